/*
 * Callback given an emitter when a subscription starts, to drive it.
 */
package app.single;

public interface SingleOnSubscribe<T> {
    void subscribe(SingleEmitter<T> emitter);
}
