/*
 * Answers every breadcrumb event by logging one fixed debug message; the handler argument is
 * ignored.
 */
package breadcrumbs;

import crashlytics.CrashlyticsLogger;

public class BreadcrumbEventHandler implements BreadcrumbListener {

    @Override
    public void onEvent(BreadcrumbHandler handler) {
        CrashlyticsLogger.getInstance().debug("Could not register handler for breadcrumbs events.");
    }
}
