package lv.inbox.mailapp.activity;

/**
 * Told when a permission asked for with a request code has been granted.
 */
public interface PermissionGranted {
    void onPermissionGranted(int requestCode);
}
