package unnamed;

/**
 * The one app database, opened on first use with the application's context.
 */
public final class DatabaseProvider {
    private static Database database;

    private DatabaseProvider() {
    }

    public static synchronized Database get() {
        if (database == null) {
            database = new Database(BaseApplication.instance, "fxtrade.db");
        }
        return database;
    }
}
