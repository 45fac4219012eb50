package unnamed;

import com.solnofen.fxtrade.ClosingInterface;

/**
 * The host that closes trades and cancels orders: ClosingInterface under the name the image-view
 * activities use.
 */
public interface TradeClosingListener extends ClosingInterface {
}
