package lv.inbox.mailapp.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

/**
 * Asks for a run of the mail sync adapter; the extras are the keys and SYNC_KEY bits that
 * MailSyncAdapter reads.
 */
public class MailSyncRequester {

    /**
     * Syncs the folder list (SYNC_FOLDERS); force makes the server refresh it first.
     */
    public void requestFolderListSync(Account account, String authority, boolean force, Context context) {
        Bundle extras = new Bundle();
        extras.putBoolean("FORCE_SYNC_FOLDER_LIST", force);
        extras.putInt("SYNC_KEY", 8);
        requestSync(account, authority, extras);
    }

    /**
     * Syncs a folder's envelopes and state (SYNC_ENVELOPES + SYNC_FOLDER_STATE).
     */
    public void requestFolderSync(Account account, String authority, String folder, boolean force, Context context) {
        Bundle extras = new Bundle();
        extras.putBoolean("FORCE_SYNC_FOLDER_LIST", force);
        extras.putString("FOLDER_KEY", folder);
        extras.putInt("SYNC_KEY", 130);
        requestSync(account, authority, extras);
    }

    /**
     * Applies the op log to the server, then syncs the folder (SYNC_TO_SERVER + SYNC_ENVELOPES +
     * SYNC_FOLDER_STATE).
     */
    public void requestSyncToServer(Account account, String authority, String folder, Context context) {
        Bundle extras = new Bundle();
        extras.putString("FOLDER_KEY", folder);
        extras.putInt("SYNC_KEY", 162);
        requestSync(account, authority, extras);
    }

    private static void requestSync(Account account, String authority, Bundle extras) {
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(account, authority, extras);
    }
}
