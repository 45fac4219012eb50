package unnamed;

import dagger.internal.Preconditions;

/**
 * A creator of {@link AppService} instances.
 *
 */
public final class AppServiceFactory implements Provider2<AppService> {

    /**
     * Always returns the module's INSTANCE provision, passed through Preconditions.checkNotNullFromProvides.
     */
    public static AppService provideService() {
        return Preconditions.checkNotNullFromProvides(AppServiceModule.INSTANCE.provideAppService());
    }

}
