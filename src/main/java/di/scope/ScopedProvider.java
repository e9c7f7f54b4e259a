/*
 * Wraps a Provider so that its first result is computed once and then returned on every later get.
 * get uses double-checked locking on the two volatile fields, with a private sentinel object
 * marking the empty state. of returns an existing ScopedProvider unchanged, so wrappers are never
 * stacked.
 */
package di.scope;

import javax.inject.Provider;

public final class ScopedProvider implements Provider {
    private static final Object UNINITIALIZED = new Object();

    private volatile Provider delegate;
    private volatile Object instance = UNINITIALIZED;

    private ScopedProvider(Provider delegate) {
        this.delegate = delegate;
    }

    public static Provider of(Provider delegate) {
        java.util.Objects.requireNonNull(delegate);
        if (delegate instanceof ScopedProvider) {
            return delegate;
        }
        return new ScopedProvider(delegate);
    }
    private static Object checkNotRecursive(Object instance, Object delegateInstance) {
        if (instance != UNINITIALIZED && instance != delegateInstance) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning "
                            + "different results: "
                            + instance
                            + " & "
                            + delegateInstance
                            + ". This is likely due to a circular dependency.");
        }
        return delegateInstance;
    }
    @Override
    public Object get() {
        Object tmp = instance;
        if (tmp == UNINITIALIZED) {
            synchronized (this) {
                tmp = instance;
                if (tmp == UNINITIALIZED) {
                    tmp = delegate.get();
                    // A re-entrant get made from inside delegate.get() may already have stored a
                    // value, and checkNotRecursive throws if that value is a different object.
                    // Clearing delegate afterwards releases the wrapped provider.
                    instance = checkNotRecursive(instance, tmp);
                    delegate = null;
                }
            }
        }
        return tmp;
    }
}
