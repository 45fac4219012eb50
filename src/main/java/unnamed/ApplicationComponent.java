package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The application's dependency component, written by hand: it makes the real classes that the
 * injected application, activities and fragments receive, each application-wide one once.
 */
public class ApplicationComponent {
    public final Application application;
    private SharedPreferences sharedPreferences;
    private ObjectMapper objectMapper;
    private FeatureFlagManager featureFlagManager;
    private AnalyticsTracker analyticsTracker;

    public ApplicationComponent(Application application) {
        this.application = application;
    }

    public ActivityComponent activityComponent(Activity activity) {
        return new ActivityComponent(this, activity);
    }

    /** The view models made here; null for any other class. */
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T createViewModel(Class<T> modelClass) {
        return null;
    }

    /** The application preferences (the same file MainApplication reads). */
    public synchronized SharedPreferences sharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = application.getSharedPreferences("FXTrade_Preferences", 0);
        }
        return sharedPreferences;
    }

    public synchronized FeatureFlagManager featureFlagManager() {
        if (featureFlagManager == null) {
            featureFlagManager = new FeatureFlagManager(
                    com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance());
        }
        return featureFlagManager;
    }

    /** The analytics trackers (Firebase, Amplitude) record into the app's own event log. */
    public synchronized AnalyticsTracker analyticsTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = new AnalyticsTracker() {
                @Override
                public void track(AnalyticsEvent event) {
                    Analytics.get().track(event.getName(), event.getParams());
                }

                @Override
                public void setUserId(UserData userData) {
                    Analytics.get().track("set_user", java.util.Collections.singletonMap("id", userData.getId()));
                }
            };
        }
        return analyticsTracker;
    }

    public synchronized ObjectMapper objectMapper() {
        if (objectMapper == null) {
            objectMapper = new ObjectMapper();
        }
        return objectMapper;
    }
}
