package unnamed;

import android.app.Activity;

/**
 * The component of one activity (and of its fragments), written by hand: it injects them with
 * what the application component makes.
 */
public class ActivityComponent {
    public final ApplicationComponent app;
    public final Activity activity;

    public ActivityComponent(ApplicationComponent app, Activity activity) {
        this.app = app;
        this.activity = activity;
    }
}
