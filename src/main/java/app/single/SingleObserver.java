/*
 * Consumer callbacks receiving a configuration, then one success or error.
 */
package app.single;

import subscription.AppConfig;

public interface SingleObserver<T> {
    void onSubscribe(AppConfig config);
    void onSuccess(T t);
    void onError(Throwable e);
}
