package subscription;

/**
 * The handle an app.single observer or emitter receives first, before its single result
 */
public interface AppConfig {
}
