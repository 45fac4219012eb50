/*
 * Feedback screen that inflates its own layout and builds one bottom sheet dialog, which every tap
 * of the feedback button reuses. The sheet offers two actions, an email and a store feedback
 * request, and each action dismisses the sheet after it runs. When the sheet is shown it is forced
 * to the expanded state. A resource flag can also make its window full height.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.plaid.R;

import unnamed.FeedbackEmail;

public class FeedbackView extends CoordinatorLayout {

    public FeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.dialog_feedback_main, this);

        // Inflated without a parent because the dialog, not this view, hosts it through
        // setContentView.
        View bottomSheet = LayoutInflater.from(context).inflate(R.layout.dialog_feedback_bottom_sheet, null);
        BottomSheetDialog emailFeedbackSheet = new BottomSheetDialog(context);
        // Expansion must wait for the show event, because the sheet's container exists only once
        // the dialog has been built.
        emailFeedbackSheet.setOnShowListener(dialog -> expandBottomSheet(emailFeedbackSheet, dialog));

        bottomSheet.findViewById(R.id.feedback_send_email).setOnClickListener(
                (View v) -> openFeedbackEmail(context, emailFeedbackSheet, v));
        bottomSheet.findViewById(R.id.feedback_view_in_store).setOnClickListener(
                (View v) -> openStore(context, emailFeedbackSheet, v));
        emailFeedbackSheet.setContentView(bottomSheet);

        this.findViewById(R.id.feedback_button)
                .setOnClickListener((View v) -> showSheet(emailFeedbackSheet, v));
    }

    public static void openFeedbackEmail(Context context, BottomSheetDialog feedbackSheet,
                                         @SuppressWarnings("unused") View v) {
        FeedbackEmail.send(context);
        feedbackSheet.dismiss();
    }

    public static void openStore(Context context, BottomSheetDialog feedbackSheet,
                                 @SuppressWarnings("unused") View v) {
        Util.requestFeedback(context);
        feedbackSheet.dismiss();
    }

    public static void showSheet(BottomSheetDialog feedbackSheet,
                                 @SuppressWarnings("unused") View v) {
        feedbackSheet.show();
    }

    /**
     * The container id comes from the Material bottom sheet library. If it cannot be found, the
     * sheet keeps its default state and only the optional window resize applies.
     */
    public final void expandBottomSheet(BottomSheetDialog emailFeedbackBottomSheet, @SuppressWarnings("unused") DialogInterface dialog) {
        FrameLayout bottomSheet = emailFeedbackBottomSheet.findViewById(R.id.design_bottom_sheet);
        if (getResources().getBoolean(R.bool.feedbackBottomSheetModal)) {
            // Wrap-content width and full height, applied only where the resource flag marks the
            // sheet as modal.
            emailFeedbackBottomSheet.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
