package lv.inbox.mailapp.widget;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import lv.inbox.auth.AuthenticationHelper;
import lv.inbox.mailapp.activity.PermissionGranted;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's fragments: the injected settings and token helper, and the subscriptions
 * that end with the fragment.
 */
public class InboxFragment extends Fragment {
    @Inject
    protected Prefs prefs;
    @Inject
    protected AppConf appConf;
    @Inject
    protected AuthenticationHelper authenticationHelper;

    protected final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onDestroy() {
        subscriptions.clear();
        super.onDestroy();
    }

    /**
     * Tells the listener at once when the permission is held; otherwise asks for it, and the
     * answer comes to onRequestPermissionsResult with the request code.
     */
    public void askPermissionOn(int requestCode, String permission, PermissionGranted listener) {
        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted(requestCode);
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }
}
