package event;

/**
 * Product data attached to an event.
 */
public abstract class ProductData {
}
