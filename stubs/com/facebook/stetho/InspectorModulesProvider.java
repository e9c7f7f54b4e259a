// Stand-in for Stetho's com.facebook.stetho.InspectorModulesProvider (WebKit inspector modules), not served here.
package com.facebook.stetho;

public interface InspectorModulesProvider {
}
