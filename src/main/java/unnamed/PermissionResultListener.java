package unnamed;

/**
 * grantResults[i] holds the outcome for permissions[i], and both arrays have the same length.
 */
public interface PermissionResultListener {
    /**
     * Callback for the result from requesting permissions.
     *
     * @param requestCode  code which was used for request
     * @param permissions  requested permissions
     * @param grantResults granted results for enquired permissions
     */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions,
                                       int[] grantResults);
}
