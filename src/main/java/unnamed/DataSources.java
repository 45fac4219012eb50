package unnamed;

/**
 * The application's data sources (held by MainApplication; nothing in it reads them yet).
 */
public class DataSources {
}
