/*
 * Inflates the custom toolbar layout straight into a given parent and keeps its left action button
 * and title text. Because the layout is attached to the parent, the parent serves as the root
 * view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.fxtrade.R;

/**
 * Holds the children of the custom toolbar layout (a merge layout inflated into its parent).
 */
public final class ToolbarBinding {
    public final ViewGroup rootView;

    public final ImageView leftActionButton;

    public final TextView titleText;

    private ToolbarBinding(ViewGroup rootView, ImageView leftActionButton, TextView titleText) {
        this.rootView = rootView;
        this.leftActionButton = leftActionButton;
        this.titleText = titleText;
    }

    public static ToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Passing a non-null parent attaches the inflated views to it, so the lookups below find
        // the children inside the parent itself.
        inflater.inflate(R.layout.custom_toolbar, parent);
        return new ToolbarBinding(parent, parent.findViewById(R.id.left_action_button), parent.findViewById(R.id.title_text));
    }
}
