package breadcrumbs;

/**
 * Told when a breadcrumb handler is offered for registration.
 */
public interface BreadcrumbListener {

    /**
     * The handler itself is passed, so the listener can keep or use it.
     */
    void onEvent(BreadcrumbHandler handler);
}
