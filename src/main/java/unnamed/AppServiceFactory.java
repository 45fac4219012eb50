package unnamed;

/**
 * A creator of {@link AppService} instances.
 *
 */
public final class AppServiceFactory implements Provider2<AppService> {

    /**
     * Always returns the module's INSTANCE provision, passed through Preconditions2.checkNotNull.
     */
    public static AppService provideService() {
        return Preconditions2.checkNotNull(AppServiceModule.INSTANCE.provideAppService());
    }

}
