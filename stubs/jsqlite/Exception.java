// Stand-in for the SpatiaLite Java binding (jsqlite, javasqlite API): the exception its calls throw.
package jsqlite;

public class Exception extends java.lang.Exception {

    public Exception(String message) {
        super(message);
    }

    public Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
