/*
 * Callback contract for receiving a subscription, stream items, completion or error.
 */
package reactive.streams;

public interface Subscriber<T> {
    void onError(Throwable e);

    void onSubscribe(Subscription s);


    void onNext(T item);

    void onComplete();
}
