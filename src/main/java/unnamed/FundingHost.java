package unnamed;

/**
 * An activity that hosts the deposit screens and the floating amount field they track.
 */
public interface FundingHost extends FundingFlowInterface, FloatingFieldHost {
}
