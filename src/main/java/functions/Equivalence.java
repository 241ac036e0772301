package functions;

/**
 * Decides whether two values count as the same.
 */
public interface Equivalence<T, U> {
    boolean equivalent(T first, U second);
}
