/*
 * Holds a one-element array of product names as a public constant.
 */
package unnamed;

public abstract class ProductNames {
    public static final String[] PRODUCT_NAMES = {"BlinkCard"};
}
