/*
 * Source that delivers its single result to a subscribing observer.
 */
package app.single;

public interface SingleSource<T> {
    void subscribe( SingleObserver<? super T> observer);
}
