/*
 * Caches the first value a factory produces and returns it on every later get, whether the wrapper
 * comes from create or asLazy. create skips wrapping a delegate that is already a ScopedProvider,
 * and asLazy skips wrapping one that is already Lazy.
 */
package app.inject;

public final class ScopedProvider<T> implements provider.Factory<T>, lazy.Lazy<T> {
    /**
     * Sentinel distinct from null, so a delegate that returns null still has that null cached and
     * is not called again.
     */
    private static final Object UNINITIALIZED = new Object();
    private volatile provider.Factory<T> delegate;
    private volatile Object instance = UNINITIALIZED;

    public static <P extends provider.Factory<T>, T> lazy.Lazy<T> asLazy(P delegate) {
        if (delegate instanceof lazy.Lazy) {
            return (lazy.Lazy) delegate;
        }
        return new ScopedProvider(Preconditions.checkNotNull(delegate));
    }

    private ScopedProvider(provider.Factory<T> delegate) {
        this.delegate = delegate;
    }

    public static <P extends provider.Factory<T>, T> provider.Factory<T> create(P delegate) {
        Preconditions.checkNotNull(delegate);
        return (delegate instanceof ScopedProvider) ? delegate : new ScopedProvider(delegate);
    }

    @Override
    public T get() {
        T t = (T) this.instance;
        // Double-checked locking: the delegate is invoked at most once.
        if (t == UNINITIALIZED) {
            synchronized (this) {
                t = (T) this.instance;
                if (t == UNINITIALIZED) {
                    t = this.delegate.get();
                    Object current = this.instance;
                    // Monitor locks are reentrant, so a delegate that calls back into this get on
                    // the same thread runs the delegate again and stores a value first; the outer
                    // call accepts that value only if it is the same object.
                    if (current != UNINITIALIZED && current != t) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + t + ". This is likely due to a circular dependency.");
                    }
                    this.instance = t;
                    // Dropping the delegate lets it be collected; it is never read again because
                    // instance no longer holds the sentinel.
                    this.delegate = null;
                }
            }
        }
        return t;
    }
}
