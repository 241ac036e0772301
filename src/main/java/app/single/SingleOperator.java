package app.single;

public interface SingleOperator<Upstream, Downstream> {
    /**
     * Turns a StationHandler of Upstream values into a source of Downstream values.
     */
    SingleSource<Downstream> apply( StationHandler<Upstream> upstream);
}
