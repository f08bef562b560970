/*
 * Shows the folders of one account as a swipe-to-refresh list fed by a cursor loader, and lets the
 * user open, resync, create, rename or delete folders. Rows come from a local store through the
 * loader. A content observer on the folder-list URI restarts the loader whenever that store
 * changes. Server operations therefore never edit the list directly: they request a folder sync
 * and let the stored rows flow back in. Create, rename and delete first obtain an auth token, then
 * run the REST call on an AsyncTask and request a forced sync on success. The account travels in
 * the fragment arguments, written by ArgBuilder and read through FragmentArgs.
 */
package lv.inbox.mailapp.activity.folders;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.activity.auth.InboxAccountAuthenticator;
import lv.inbox.mailapp.activity.outbox.OutboxActivity;
import lv.inbox.mailapp.dal.InboxContentUriResolver;
import lv.inbox.mailapp.dal.folder.FolderDataSource;
import lv.inbox.mailapp.rest.MailRestClient;
import lv.inbox.mailapp.rest.model.Folder;
import lv.inbox.mailapp.rest.model.RestResource;
import lv.inbox.mailapp.rest.model.RestResult;
import lv.inbox.mailapp.sync.MailSyncAdapter;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.widget.DividerItemDecoration;
import lv.inbox.mailapp.widget.FullScreenLoadingProgress;
import lv.inbox.mailapp.widget.InboxFragment;

public class FolderListFragment
        extends InboxFragment
        implements LoaderManager.LoaderCallbacks<Cursor>
{

    /**
     * Derived from the class name, so every instance uses the same loader id and restartLoader
     * replaces the previous folder loader rather than adding a second one.
     */
    final public static int FOLDER_LIST_LOADER_ID = FolderListFragment.class.getName().hashCode();

    /**
     * Key names are prefixed with the class name to keep them apart from other extras; neither is
     * read or written elsewhere in this class.
     */
    final public static String SELECTED_FOLDER_HREF = FolderListFragment.class.getName() + ".SELECTED_FOLDER_HREF";
    final public static String SELECTED_FOLDER_NAME = FolderListFragment.class.getName() + ".SELECTED_FOLDER_NAME";

    /**
     * Reads the account from this fragment's arguments on each call; assigned in onCreate, so it
     * is null before then.
     */
    private FragmentArgs fragArgs;
    /**
     * Created with no cursor in onCreateView; the loader supplies and replaces its cursor later.
     */
    private FolderRecyclerViewAdapter cursorAdapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Progress indicator that drives the swipe-refresh spinner instead of a separate view; show
     * and hide touch swipeRefresh, so they may only run after onCreateView has assigned it.
     */
    private FullScreenLoadingProgress loading = new FullScreenLoadingProgress(getContext()) {
        @Override
        public void show() {
            swipeRefresh.setRefreshing(true);
        }

        @Override
        public void hide() {
            swipeRefresh.setRefreshing(false);
        }
    };
    private SwipeRefreshLayout swipeRefresh;
    private final String TAG = FolderListFragment.class.getName();

    /**
     * Restarts the folder loader on any change under the folder-list URI. The two-argument
     * onChange only calls super, whose default implementation forwards to onChange(boolean), so
     * newer platforms still reach initLoader.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            initLoader();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
        }
    };

    public FolderListFragment() {
        super();
    }

    /**
     * Convenience form that never forces the folder list; searchString goes into the bundle under
     * FOLDER_KEY.
     */
    static public void requestFolderSync(Context context, Account account, String searchString) {
        requestFolderSync(context, account, searchString, false);
    }

    /**
     * Builds the sync extras and hands them to MailSyncAdapter for the given account; the context
     * is used only to look up the content authority. Unlike the instance-level requestFolderSync,
     * this bundle carries a FOLDER_KEY and a different SYNC_KEY value.
     */
    static public void requestFolderSync(Context context, Account account, String searchString, boolean forceSync) {
        Bundle requestBundle = new Bundle();
        requestBundle.putBoolean("FORCE_SYNC_FOLDER_LIST", forceSync);
        requestBundle.putString("FOLDER_KEY", searchString);
        requestBundle.putInt("SYNC_KEY", 130);

        MailSyncAdapter.requestSync(account, AppConf.get(context).getContentAuthority(), requestBundle);
    }

    /**
     * A null intent means no account was added, so the hosting activity closes; otherwise the
     * activity is reloaded with its own current intent, not the one passed in.
     */
    @Override
    protected void onAfterAddAccount(Intent intent) {
        if(null == intent) getActivity().finish();
        else reloadActivity(getActivity().getIntent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained instance is not recreated on configuration changes, so onCreate and onDestroy
        // run once for it and the registration below stays paired with the unregister in
        // onDestroy.
        setRetainInstance(true);
        fragArgs = FragmentArgs.newInstance(this);
        ContentResolver cr = this.getContext().getContentResolver();
        // Registered with notifyForDescendants true, so a change to any URI beneath the
        // folder-list URI also triggers a reload.
        cr.registerContentObserver(InboxContentUriResolver.getFolderListUri(this.appConf), true, observer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the resolver would keep calling into
        // this fragment after it is destroyed.
        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "OnCreate");

        // A new adapter is built each time the view is created, so a recreated view never reuses
        // the previous one; it has no cursor until the loader delivers one.
        this.cursorAdapter = new FolderRecyclerViewAdapter(R.layout.folder_list_item, getActivity(), null, getLayoutInflater(savedInstanceState));
        this.swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.folder_list, container, false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "On Refresh");
                // Pull-to-refresh always forces the folder-list sync; the spinner the gesture
                // shows is hidden by loading.hide when a load finishes or resets.
                requestFolderSync(true);
            }
        });
        // The list lives inside the inflated SwipeRefreshLayout, which is itself returned as the
        // fragment's root view.
        RecyclerView listView = (RecyclerView) swipeRefresh.findViewById(R.id.listView);
        listView.setAdapter(cursorAdapter);

        // One span with orientation 1, the value of StaggeredGridLayoutManager.VERTICAL, which
        // lays items out as a plain vertical list.
        this.layoutManager = new StaggeredGridLayoutManager(1, 1);
        listView.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator ia = new DefaultItemAnimator();
        listView.setItemAnimator(ia);

        listView.addItemDecoration(new DividerItemDecoration(getActivity()));

        // Taps open the folder; long presses offer the folder action menu.
        cursorAdapter.setOnFolderClickListener(new FolderRecyclerViewAdapter.OnFolderClickListener() {
            @Override
            public void onItemClick(View v, Folder folder) {
                Log.d(TAG, "Selected Folder: " + folder.toString());
                showFolder(folder);
            }
        });

        cursorAdapter.setOnFolderLongClickListener(new FolderRecyclerViewAdapter.OnFolderClickListener() {
            @Override
            public void onItemClick(View v, final Folder folder) {
                showFolderActions(folder);
            }
        } );

        // Restarted on each view creation so the fresh adapter receives a cursor; the fragment is
        // already added at this point, so the guard in initLoader passes.
        initLoader();
        return swipeRefresh;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.folder_list_menu, menu);
    }

    /**
     * Only the create-folder item is handled here; any other item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.folder_list_menu_create_folder:
                Log.d(TAG, "Creating folder");
                showCreateFolderDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Offers Resync to every folder and, for non-default folders, Delete and Rename as well. The
     * listener switches on the item index, so userFolderActions must keep the order Resync,
     * Delete, Rename; default folders can only produce index 0.
     */
    private void showFolderActions(final Folder folder) {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        final String[] defaultFolderActions = { getResources().getString(R.string.Resync) };
        final String[] userFolderActions = { getResources().getString(R.string.Resync), getResources().getString(R.string.delete_folder), getResources().getString(R.string.rename_folder) };
        final String[] items = folder.isDefaultFolder() ? defaultFolderActions : userFolderActions;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    // Resync
                    case 0:
                        Log.d(TAG, "showFolderActions requestSync");
                        final Bundle requestBundle = new Bundle();
                        // Resync targets this folder alone by putting its full name under
                        // FOLDER_KEY, with the same SYNC_KEY value as the static
                        // requestFolderSync.
                        requestBundle.putString("FOLDER_KEY", folder.getFullname());
                        requestBundle.putInt("SYNC_KEY", 130);
                        MailSyncAdapter.requestSync(fragArgs.getAccount(), appConf.getContentAuthority(), requestBundle);
                        break;
                    case 1:
                        handleDeleteAction(folder);
                        break;
                    case 2:
                        showRenameFolderDialog(folder);
                        break;
                }
            }

            // Deletes on the server, then requests a forced folder sync; the row disappears only
            // once that sync rewrites the store and the observer reloads.
            private void handleDeleteAction(final Folder folder) {
                FolderListFragment.this.getAuthTokenForAccount(FolderListFragment.this.fragArgs.getAccount(), new InboxAccountAuthenticator.OnAuthTokenRecievedListener() {
                    @Override
                    public void onAuthTokenRecieved(final String token, final Account account) {
                        // A new AsyncTask is created per delete, since an AsyncTask instance can
                        // execute only once.
                        new AsyncTask<String, Void, RestResult<?>>() {
                            @Override
                            protected void onPreExecute() {
                                // The task can outlive the fragment, so UI work runs only while it
                                // is still added to an activity.
                                if (isAdded()) {
                                    loading.show();
                                }
                            }

                            @Override
                            protected RestResult<?> doInBackground(String... strings) {
                                RestResult<?> result;
                                RestResource restResource = new RestResource(appConf, account.name, token);
                                MailRestClient restClient = new MailRestClient(restResource, getContext());
                                // execute always passes the folder's full name, so the branch that
                                // returns an empty RestResult is not reached from this call.
                                if(0 < strings.length) {
                                    String f = strings[0];
                                    result = restClient.deleteFolder(f);
                                } else {
                                    result = new RestResult<>();
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(RestResult<?> restResult) {
                                if (isAdded()) {
                                    loading.hide();
                                    // Errors are reported with the exception held by the result;
                                    // success triggers refresh, a forced folder-list sync.
                                    if(restResult.isError()) {
                                        showExceptionToast(restResult.getException());
                                    } else {
                                        refresh();
                                    }
                                }
                            }
                        }.execute(folder.getFullname());
                    }

                    @Override
                    public void onError(Exception e) {
                        showExceptionToast(e);
                    }
                });
            }
        };
        // Cancel needs no action because the dialog dismisses itself when one of its buttons is
        // pressed.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // no-op
            }
        };
        ab
                .setItems(items, listener)
                .setTitle(folder.getName(getContext()) + " " + getResources().getString(R.string.actions))
                .setNegativeButton(R.string.cancel, dialogClickListener)
                .show();
    }

    private void showCreateFolderDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        final EditText folderEditText = new EditText(getActivity());

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // The name is read when Yes is pressed, after the user has typed it, and
                        // is passed on unchanged, including an empty entry.
                        createFolder(folderEditText.getText().toString());
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;

                    default:
                }
            }
        };

        ab
                .setView(folderEditText)
                .setTitle(R.string.create_folder)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener)
                .show();
    }

    private void showRenameFolderDialog(final Folder folder) {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        final EditText folderEditText = new EditText(getActivity());

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Passes the current full name as the source, not the display name shown
                        // in the title, and the typed text as the new name.
                        renameFolder(folder.getFullname(), folderEditText.getText().toString());
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;

                    default:
                }
            }
        };

        ab
                .setView(folderEditText)
                .setTitle(getResources().getString(R.string.rename_folder) + ": " + folder.getName(getContext()))
                .setPositiveButton(R.string.ok, dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener)
                .show();
    }

    /**
     * Follows the same token, task and refresh sequence as createFolder, but with two arguments:
     * strings[0] is the current full name and strings[1] the new name. execute always supplies
     * both, so doInBackground makes no length check.
     */
    private void renameFolder(final String folderName, final String toFolder) {
        getAuthTokenForAccount(fragArgs.getAccount(), new InboxAccountAuthenticator.OnAuthTokenRecievedListener() {
            @Override
            public void onAuthTokenRecieved(final String token, final Account account) {
                new AsyncTask<String, Void, RestResult<?>>() {
                    @Override
                    protected void onPreExecute() {
                        if (isAdded()) {
                            loading.show();
                        }
                    }

                    @Override
                    protected RestResult<?> doInBackground(String... strings) {
                        RestResult<?> result;
                        RestResource restResource = new RestResource(appConf, account.name, token);
                        MailRestClient restClient = new MailRestClient(restResource, getContext());
                        result = restClient.renameFolder(strings[0], strings[1]);
                        return result;
                    }

                    @Override
                    protected void onPostExecute(RestResult<?> restResult) {
                        if (isAdded()) {
                            loading.hide();
                            if(restResult.isError()) {
                                showExceptionToast(restResult.getException());
                            } else {
                                refresh();
                            }
                        }
                    }
                }.execute(folderName, toFolder);
            }

            @Override
            public void onError(Exception e) {
                showExceptionToast(e);
            }
        });
    }

    /**
     * Gets an auth token for the fragment's account, then creates the folder on a background
     * thread. A failed token request and an error result both end in an exception toast.
     */
    private void createFolder(final String folderName) {
        getAuthTokenForAccount(fragArgs.getAccount(), new InboxAccountAuthenticator.OnAuthTokenRecievedListener() {
            @Override
            public void onAuthTokenRecieved(final String token, final Account account) {
                new AsyncTask<String, Void, RestResult<?>>() {
                    @Override
                    protected void onPreExecute() {
                        if (isAdded()) {
                            loading.show();
                        }
                    }

                    @Override
                    protected RestResult<?> doInBackground(String... strings) {
                        RestResult<?> result;
                        RestResource restResource = new RestResource(appConf, account.name, token);
                        MailRestClient restClient = new MailRestClient(restResource, getContext());
                        if(0 < strings.length) {
                            String f = strings[0];
                            result = restClient.createFolder(f);
                        } else {
                            result = new RestResult<>();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(RestResult<?> restResult) {
                        if (isAdded()) {
                            loading.hide();
                            if(restResult.isError()) {
                                showExceptionToast(restResult.getException());
                            } else {
                                refresh();
                            }
                        }
                    }
                }.execute(folderName);
            }

            @Override
            public void onError(Exception e) {
                showExceptionToast(e);
            }
        });
    }

    /**
     * Forced variant, used after a successful create, rename or delete.
     */
    private void refresh() {
        this.requestFolderSync(true);
    }

    private void requestFolderSync() {
        this.requestFolderSync(false);
    }

    /**
     * Both the forced and unforced paths land here. Unlike the single-folder resync and the static
     * variant, this bundle carries no FOLDER_KEY.
     */
    private void requestFolderSync(boolean force) {
        Log.d(TAG, "MailSyncAdapter.requestSync");
        final Bundle requestBundle = new Bundle();
        requestBundle.putBoolean("FORCE_SYNC_FOLDER_LIST", force);
        requestBundle.putInt("SYNC_KEY", 8);
        MailSyncAdapter.requestSync(fragArgs.getAccount(), appConf.getContentAuthority(), requestBundle);
    }

    /**
     * The outbox opens in its own activity. Any other folder is reported to the host activity by
     * full name, together with the inherited account field. A host that does not implement
     * FolderSelectedListener causes a RuntimeException wrapping the ClassCastException.
     */
    private void showFolder(Folder folder) {
        if(folder.equals(Folder.FOLDER_OUTBOX)) {
            Intent intent = new Intent(getActivity(), OutboxActivity.class);
            startActivity(intent);
        } else {
            try {
                FolderSelectedListener listener = (FolderSelectedListener) getActivity();
                listener.onFolderSelected(folder.getFullname(), account);
            } catch (ClassCastException e) {
                throw new RuntimeException("Parent activity must implement FolderSelectedListener", e);
            }
        }
    }

    /**
     * Ignores id and args. Shows the spinner for the duration of the load; onLoadFinished or
     * onLoaderReset hides it. Without an activity no data source can be built, so a
     * NullPointerException is thrown instead.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context ctx = getActivity();
        if (ctx != null) {
            loading.show();
            FolderDataSource folderDataSource = new FolderDataSource(ctx, fragArgs.getAccount(), appConf);
            Loader<Cursor> loader = folderDataSource.getCursorLoader();
            return loader;
        } else {
            throw new NullPointerException("Could not create CoursorLoader, context is null");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        loading.hide();
        // A null or empty cursor means nothing is stored yet, so a non-forced sync is requested.
        // The adapter always takes the new cursor, since the loader closes the previous one. Once
        // the sync writes rows, the observer reloads.
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(cursor);
        }
        if (cursor == null || cursor.getCount() < 1) {
            Log.d(TAG, "Requesting initial folder sync");
            requestFolderSync();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor the loader is about to close, so the list never reads from a closed
        // cursor.
        loading.hide();
        if(null != this.cursorAdapter)
            this.cursorAdapter.swapCursor(null);
        else Log.d(TAG, "OnLoadFinished: mAdapter is null");
    }

    /**
     * restartLoader discards any running load and calls onCreateLoader again, so each observer
     * change yields a fresh query. It is skipped while the fragment is not attached to an
     * activity.
     */
    private void initLoader() {
        if(isAdded()) {
            getLoaderManager().restartLoader(FOLDER_LIST_LOADER_ID, null, this);
        }
    }

    /**
     * The only way this class sets arguments; FragmentArgs.getAccount depends on the bundle built
     * here.
     */
    public static Fragment newInstance(ArgBuilder builder) {
        Fragment frag = new FolderListFragment();
        frag.setArguments(builder.build());
        return frag;
    }

    /**
     * Must be implemented by the host activity; showFolder casts the activity to this type for
     * every folder except the outbox.
     */
    public interface FolderSelectedListener {
        void onFolderSelected(String href, Account account);
    }

    /**
     * Wraps the fragment rather than copying its arguments, so each call reads the current bundle.
     * getArguments must not be null, which holds for fragments created through newInstance.
     */
    public static class FragmentArgs {
        private final Fragment fragment;

        public static FragmentArgs newInstance(Fragment fragment) {
            FragmentArgs fragArgs = new FragmentArgs(fragment);
            return fragArgs;
        }

        private FragmentArgs(Fragment fragment) {
            this.fragment = fragment;
        }

        public Account getAccount() {
            return this.fragment.getArguments().getParcelable(MailSyncAdapter.SYNC_ACCOUNT);
        }

        /**
         * Null when no account was stored in the arguments.
         */
        public String getAccountName() {
            Account acc = this.getAccount();
            return acc != null ? acc.name : null;
        }
    }

    /**
     * Writes the account under the same key that FragmentArgs.getAccount reads. build is private,
     * so only code in FolderListFragment, such as newInstance, can turn it into arguments.
     */
    public static class ArgBuilder {
        private final Bundle bundle;

        private ArgBuilder() {
            this.bundle = new Bundle();
        }

        public static ArgBuilder newInstance() {
            return new ArgBuilder();
        }

        public ArgBuilder setAccount(Account acc) {
            this.bundle.putParcelable(MailSyncAdapter.SYNC_ACCOUNT, acc);
            return this;
        }

        private Bundle build() {
            return this.bundle;
        }
    }

}
