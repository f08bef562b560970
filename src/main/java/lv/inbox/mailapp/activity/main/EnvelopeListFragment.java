/*
 * Declares constants used as keys, a numeric group id and strings, alongside a setSubMenu method
 * that returns at once without using its arguments.
 */
package lv.inbox.mailapp.activity.main;

import android.content.Context;
import android.view.SubMenu;

import lv.inbox.mailapp.widget.InboxFragment;
import lv.inbox.v2.labels.data.UserLabel;

public class EnvelopeListFragment extends InboxFragment {
    public static final int USER_LABEL_GROUP = 332211;
    private static final String TAG = EnvelopeListFragment.class.getCanonicalName();
    /**
     * The key is prefixed with the fully qualified class name, so it cannot clash with a plain key
     * such as "ENVELOPE_ROWID".
     */
    public static final String ENVELOPE_ROWID = EnvelopeListFragment.class.getName() + ".ENVELOPE_ROWID";

    public static String MESSAGE_ENVELOPE = "MESSAGE_ENVELOPE";

    public static final String NEED_TO_SHOW_PUSH_SNACKBAR = "needToShowPushSnackBar";
    public final static String FILTER_QUERY = "FILTER_QUERY";
    public final static String FILTER_FLAG_KEY = "FILTER_KEY";
    public final static String FROM_MAIN_ACTIVITY = "FROM_MAIN_ACTIVITY";

    /**
     * Returns immediately, so the passed submenu is left unchanged.
     */
    public static void setSubMenu(Context context, SubMenu labelsSubmenu, UserLabel userLabel) {
        return;
    }
}
