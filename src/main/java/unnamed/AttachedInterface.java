package unnamed;

/**
 * Told when the chart view is attached to its window (CombinedChartComponents hands it to
 * CandlesGraphView.setCGVAttachedInterface). No caller asks anything of it yet.
 */
public interface AttachedInterface {
}
