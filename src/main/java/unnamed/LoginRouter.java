package unnamed;

import android.app.Activity;

import com.solnofen.fxtrade.login.PlatformSelectActivity;

/**
 * Which activity signs the user in (the platform select / sign-in screen).
 */
public final class LoginRouter {
    private static final LoginRouter INSTANCE = new LoginRouter();

    private LoginRouter() {
    }

    public static LoginRouter getInstance() {
        return INSTANCE;
    }

    public Class<? extends Activity> getLoginActivity() {
        return PlatformSelectActivity.class;
    }
}
