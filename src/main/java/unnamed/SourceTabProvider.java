package unnamed;

/**
 * A screen that names the tab it belongs to, for the analytics "Source Tab" property.
 */
public interface SourceTabProvider {
    String getSourceTab();
}
