package unnamed;

/**
 * A configuration handed to every network service (TradeFacade.notifyListeners); null resets it.
 */
public final class ClientConfig {
}
