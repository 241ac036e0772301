/*
 * Provider whose target is supplied later: setDelegate accepts one non-null factory, and get
 * forwards to it, throwing IllegalStateException if get is called before that.
 */
package app.inject;

public final class DelegateFactory<T> implements Provider<T> {
    private provider.Factory<T> delegate;

    public void setDelegate(provider.Factory<T> delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException();
        } else if (this.delegate != null) {
            throw new IllegalStateException();
        } else {
            this.delegate = delegate;
        }
    }

    @Override
    public T get() {
        provider.Factory<T> delegate = this.delegate;
        if (delegate != null) {
            return delegate.get();
        }
        throw new IllegalStateException();
    }
}
