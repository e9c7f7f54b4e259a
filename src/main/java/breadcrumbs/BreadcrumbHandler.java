package breadcrumbs;

/**
 * Receiver of breadcrumb events, handed to a BreadcrumbListener.
 */
public interface BreadcrumbHandler {
}
