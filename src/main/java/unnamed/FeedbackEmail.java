package unnamed;

import android.content.Context;

import com.solnofen.fxtrade.Util;

/**
 * Sends the user's feedback by email, with the app log attached (the app's own feedback mail).
 */
public final class FeedbackEmail {
    private FeedbackEmail() {
    }

    public static void send(Context context) {
        Util.requestFeedback(context);
    }
}
