package unnamed;

/**
 * An update to an account's summary values.
 */
public class AccountUpdate {
}
