/*
 * Handle for requesting more items from a stream or cancelling it.
 */
package reactive.streams;

public interface Subscription {

    void cancel();

    void request(long n);
}
