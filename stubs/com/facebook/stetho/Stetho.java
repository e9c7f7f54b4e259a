// Stand-in for Facebook Stetho (com.facebook.stetho:stetho), not served here: builds the initializer but opens no debug bridge.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {
    private Stetho() {
    }

    public static InitializerBuilder newInitializerBuilder(Context context) {
        return new InitializerBuilder(context);
    }

    public static DumperPluginsProvider defaultDumperPluginsProvider(Context context) {
        return new DumperPluginsProvider() {
        };
    }

    public static InspectorModulesProvider defaultInspectorModulesProvider(Context context) {
        return new InspectorModulesProvider() {
        };
    }

    public static void initialize(Initializer initializer) {
        initializer.start();
    }

    public static class InitializerBuilder {
        final Context context;
        DumperPluginsProvider dumperPlugins;
        InspectorModulesProvider inspectorModules;

        InitializerBuilder(Context context) {
            this.context = context.getApplicationContext();
        }

        public InitializerBuilder enableDumpapp(DumperPluginsProvider plugins) {
            dumperPlugins = plugins;
            return this;
        }

        public InitializerBuilder enableWebKitInspector(InspectorModulesProvider modules) {
            inspectorModules = modules;
            return this;
        }

        public Initializer build() {
            return new Initializer(context);
        }
    }

    public static class Initializer {
        private final Context context;

        Initializer(Context context) {
            this.context = context;
        }

        void start() {
        }
    }
}
