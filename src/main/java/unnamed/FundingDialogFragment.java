package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * An information dialog of the funding screens and the tickets; its OK answers the request key as
 * a fragment result and tells the host (a Listener) that the dialog under its tag was closed.
 */
public class FundingDialogFragment extends DialogFragment {
    public static final String KEY_REQUEST = "requestKey";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CANCELABLE = "cancelable";

    /** A host of the dialogs: told when one is closed, by its tag (e.g. "TradeSubmittedDialog"). */
    public interface Listener {
        void onSubmittedDialogClosed(String tag);
    }

    public static FundingDialogFragment newInstance(String requestKey, String title, boolean cancelable) {
        FundingDialogFragment fragment = new FundingDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_REQUEST, requestKey);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        setCancelable(args.getBoolean(KEY_CANCELABLE));
        String requestKey = args.getString(KEY_REQUEST);
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(KEY_TITLE))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (requestKey != null) {
                        getParentFragmentManager().setFragmentResult(requestKey, new Bundle());
                    }
                    if (getActivity() instanceof Listener) {
                        ((Listener) getActivity()).onSubmittedDialogClosed(getTag());
                    }
                })
                .create();
    }
}
