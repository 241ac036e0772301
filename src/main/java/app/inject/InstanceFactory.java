/*
 * Wraps a fixed, non-null instance as both a provider and a lazy value; every get returns that
 * same object.
 */
package app.inject;

public final class InstanceFactory<T> implements Provider<T>, lazy.Lazy<T> {
    private static final InstanceFactory<Object> NULL_INSTANCE_FACTORY = new InstanceFactory<>(null);
    private final T instance;

    public static <T> Provider<T> of(T instance) {
        // A null argument raises NullPointerException here, so of never yields a factory that
        // holds null.
        return new InstanceFactory(Preconditions.checkNotNullWithMessage(instance, "instance cannot be null"));
    }

    private InstanceFactory(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return this.instance;
    }
}
