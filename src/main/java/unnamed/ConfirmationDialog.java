/*
 * Keeps the title, texts and listeners given to the constructor in fields, and builds a fresh
 * AlertDialog from them each time the fragment asks for its dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A two-button confirmation shown as a dialog fragment.
 */
public class ConfirmationDialog extends DialogFragment {
    private final String title;
    private final String message;
    private final String positiveText;
    private final DialogInterface.OnClickListener positiveListener;
    private final String negativeText;
    private final DialogInterface.OnClickListener negativeListener;

    public ConfirmationDialog(String title, String message, String positiveText,
            DialogInterface.OnClickListener positiveListener, String negativeText,
            DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        // A dialog that is not cancelable ignores the back button and touches outside it, so only
        // the two buttons close it.
        setCancelable(cancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener still gives a button that just dismisses the dialog. A null or empty
        // button text leaves that button out. requireContext throws if the fragment is not
        // attached, but the fragment only creates its dialog while attached.
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }
}
