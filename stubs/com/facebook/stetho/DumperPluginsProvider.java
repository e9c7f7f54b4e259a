// Stand-in for Stetho's com.facebook.stetho.DumperPluginsProvider (dumpapp plugins), not served here.
package com.facebook.stetho;

public interface DumperPluginsProvider {
}
