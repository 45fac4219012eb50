/*
 * Tracks the notification permission in a Boolean that is null until known, then true or false.
 * attach grants at once below API 33 or when the permission is already held, and otherwise starts
 * the system request. The answer arrives only when the host activity forwards its result to
 * handleResult, which ignores other request codes.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for the notification permission (Android 13 and later) once an activity is attached, and
 * keeps the answer.
 */
public class PermissionHandler {
    public static final int REQUEST_CODE = 4101;
    private Boolean granted;

    public void attach(Activity activity) {
        if (Build.VERSION.SDK_INT < 33) {
            granted = true;
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        }
    }

    public void handleResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    public Boolean isGranted() {
        return granted;
    }
}
