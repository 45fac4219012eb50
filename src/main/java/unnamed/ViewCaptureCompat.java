/*
 * Gives version-checked access to a View's autofill id, its content capture session and its
 * content capture importance. Each public method checks SDK_INT first and only then calls a nested
 * class that makes the single View call; below the required level it returns null or does nothing.
 * Results are wrapped in AutofillInfo or ContentCaptureInfo.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

/**
 * Version-guarded helpers for a view's autofill id and content capture session.
 */
public class ViewCaptureCompat {

    /**
     * @see Api26Impl
     */
    public static AutofillInfo getAutofillInfo(View view) {
        // O is API 26; on older versions there is no autofill id, so null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AutofillId autofillId = Api26Impl.getAutofillId(view);
            return AutofillInfo.wrap(autofillId);
        }
        return null;
    }

    /**
     * @see ContentCaptureSessionApi
     */
    public static ContentCaptureInfo getContentCaptureInfo(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentCaptureSession session = ContentCaptureSessionApi.getSession(view);
            // With no session there is nothing to wrap, so null is returned rather than an empty
            // wrapper.
            if (session == null) {
                return null;
            }
            return ContentCaptureInfo.wrap(session, view);
        }
        return null;
    }

    /**
     * @see Api30Impl
     */
    public static void setImportantForContentCapture(
            View view,
            int importantForContentCapture
    ) {
        // Below API 30 the call is skipped without any signal to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30Impl.setImportantForContentCapture(view, importantForContentCapture);
        }
    }

    /**
     * {@link View} related functions added in API 26.
     */
    public static class Api26Impl {

        /**
         * Reached only from behind the API 26 check in getAutofillInfo.
         */
        public static AutofillId getAutofillId(View view) {
            return view.getAutofillId();
        }
    }

    /**
     * {@link View} related functions added in API 29.
     */
    public static class ContentCaptureSessionApi {

        /**
         * Reached only from behind the API 29 check in getContentCaptureInfo.
         */
        public static ContentCaptureSession getSession(View view) {
            return view.getContentCaptureSession();
        }
    }

    /**
     * {@link View} related functions added in API 30.
     */
    public static class Api30Impl {

        public static void setImportantForContentCapture(
                View view,
                int importantForContentCapture
        ) {
            // Reached only from behind the API 30 check in the outer method.
            view.setImportantForContentCapture(importantForContentCapture);
        }
    }
}
