package app.single;

public interface SingleOperator<Upstream, Downstream> {
    /**
     * Turns a SingleSource of Upstream values into a source of Downstream values.
     */
    SingleSource<Downstream> apply( SingleSource<Upstream> upstream);
}
