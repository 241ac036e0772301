// Stand-in for the SpatiaLite Java binding (jsqlite, javasqlite API): called while the database
// file is locked by another connection.
package jsqlite;

public interface BusyHandler {
    /**
     * @param table the table or file that is locked
     * @param count how many times this handler was called for the same lock
     * @return true to wait and retry, false to give up with an error
     */
    boolean busy(String table, int count);
}
