package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * The bounds the number pad keeps clear of while an indicator setting is edited: the list header
 * of the settings panel and the other visible entry fields.
 */
public class HeaderInputMethodProvider {
    public final Context context;
    public final View header;
    public EditText[] fields = new EditText[0];

    public HeaderInputMethodProvider(Context context, View header) {
        this.context = context;
        this.header = header;
    }

    public void setBounds(EditText[] fields) {
        this.fields = fields;
    }
}
