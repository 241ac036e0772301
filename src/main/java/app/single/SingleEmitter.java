/*
 * Producer-side callbacks a SingleOnSubscribe uses to deliver one outcome.
 */
package app.single;

import subscription.AppConfig;

public interface SingleEmitter<T> {
    void onSubscribe(AppConfig config);
    void onSuccess(T t);
    boolean tryOnError(Throwable t);
}
