package provider;

import app.inject.Provider;

/**
 * A provider that builds its value on request; the type the app.inject wrappers delegate to
 */
public interface Factory<T> extends Provider<T> {
}
