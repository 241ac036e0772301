package lazy;

/**
 * A value computed on the first get() and the same value returned on every later call
 */
public interface Lazy<T> {
    T get();
}
