package app.inject;

/**
 * Supplies instances of T
 */
public interface Provider<T> {
    T get();
}
