/*
 * Turns an object obtained from a nested Supplier into a result object.
 */
package functional;

public interface Transformer {

    Object transform(Supplier supplier);

    interface Supplier {
        Object get();
    }
}
