package unnamed;

/**
 * The instrument selected on a chart changed; previous is null on the first selection.
 */
public interface ChartListener {
    void onSymbolChanged(String previous, String next);
}
