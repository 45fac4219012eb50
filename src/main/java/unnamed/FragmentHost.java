package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class FragmentHost {

    public abstract boolean isAttached();

    /**
     * Looks up a view within fragment host
     */
    public abstract View findViewById(int viewId);


    /**
     * @deprecated Use {@link Fragment#instantiate(Context, String, Bundle)} instead.
     */
    @Deprecated
    public Fragment instantiateFragment(Context context, String fragmentClassName, Bundle arguments) {
        // Instantiation is by class name, so the name must resolve to a Fragment subclass with a
        // public no-argument constructor.
        return Fragment.instantiate(context, fragmentClassName, arguments);
    }
}
