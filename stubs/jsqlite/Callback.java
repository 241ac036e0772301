// Stand-in for the SpatiaLite Java binding (jsqlite, javasqlite API): receives the rows of
// Database.exec.
package jsqlite;

public interface Callback {
    void columns(String[] coldata);

    void types(String[] types);

    /**
     * @return true to stop reading further rows
     */
    boolean newrow(String[] rowdata);
}
