package unnamed;

import android.app.Activity;

import com.solnofen.fxtrade.login.PlatformSelectActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The platforms the app can sign in to: a pair per server environment (PRODUCTION 0/1, STAGING 2/3,
 * UAT 4/5, the codes the sign-in screen uses), practice at the even index and live after it, so that
 * each is the list neighbour MainApplication.createClients takes for the other mode, each on the
 * endpoint setting of its key (Platform); and the screen that signs in to them.
 */
public final class PlatformConfig {
    private static final PlatformConfig INSTANCE = new PlatformConfig();

    private final List<Platform> platforms = Collections.unmodifiableList(Arrays.asList(
            new Platform(0, "practice", "PRODUCTION", false),
            new Platform(1, "live", "PRODUCTION", true),
            new Platform(2, "practice", "STAGING", false),
            new Platform(3, "live", "STAGING", true),
            new Platform(4, "practice", "UAT", false),
            new Platform(5, "live", "UAT", true)));

    private PlatformConfig() {
    }

    public static PlatformConfig getInstance() {
        return INSTANCE;
    }

    public List<Platform> getPlatforms() {
        return platforms;
    }

    public Class<? extends Activity> getLoginActivityClass() {
        return PlatformSelectActivity.class;
    }
}
