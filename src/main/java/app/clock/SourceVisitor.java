package app.clock;

/**
 * Receives records a station sends on its own (one-way data notifications).
 */
public interface SourceVisitor {
    void visit(Link link, RecordSet record);
}
