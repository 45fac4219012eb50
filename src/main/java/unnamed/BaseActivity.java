package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base of the main screens: holds the component that injects them (inject() is theirs) and hides
 * the keyboard.
 */
public abstract class BaseActivity extends AppCompatActivity implements ComponentHolder {
    private volatile ComponentManager componentManager;

    public ComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (this) {
                if (componentManager == null) {
                    componentManager = new ComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public abstract void inject();

    /** The view models the application component makes (AppUpdateViewModel, ...) come from it. */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
