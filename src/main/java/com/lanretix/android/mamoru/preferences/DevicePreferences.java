/*
 * Stores device-related settings in the private "devices" SharedPreferences file: a set of model
 * names and a version number. The model set is also cached in a static field, so isMarketMailModel
 * can answer without an instance and reads the file only on first use.
 */
package com.lanretix.android.mamoru.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import app.contacts.query.DeviceSupport;

import java.util.HashSet;
import java.util.Set;

public class DevicePreferences {
    private SharedPreferences preferences;
    private Context context;

    private DevicePreferences(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = context.getSharedPreferences("devices", Context.MODE_PRIVATE);;
    }

    /**
     * Returns null instead of throwing when the context is null.
     */
    public static DevicePreferences create(Context context) {
        return null == context ? null : new DevicePreferences(context);
    }

    private static Set<String> marketMailModels;
    private static final String KEY_MODELS = "au_market_mail_type_models";
    private static final String KEY_VERSION = "version";
    public void setMarketMailModels(Set<String> models) {
        // Updates the static cache along with the file, so later isMarketMailModel calls see the
        // new set without rereading the file.
        marketMailModels = models;
        preferences.edit().putStringSet(KEY_MODELS, models).apply();
    }

    public static boolean isMarketMailModel(Context context) {
        if (null == marketMailModels) {
            SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("devices", Context.MODE_PRIVATE);
            // An absent key yields an empty set, so every model is then reported as not in the
            // list.
            marketMailModels = preferences.getStringSet(KEY_MODELS, new HashSet<>());
        }
        return marketMailModels.contains(DeviceSupport.getDeviceModel());
    }

    public void setVersion(int version) {
        this.preferences.edit().putInt(KEY_VERSION, version).apply();
    }
}
