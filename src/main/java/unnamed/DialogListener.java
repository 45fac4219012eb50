package unnamed;

/**
 * The account that the host's funding dialogs are about (deposit, transfer, withdrawal): the
 * screens hand it to the host, whose FundingNavigator opens the flow for it. {@link AccountItem}
 * is the one implementation; the host hands it on and calls nothing on it.
 */
public interface DialogListener {
}
