/*
 * Dialog that lets the user pick a destination folder for a set of envelope ids, leaving one named
 * folder out of the list. newInstance stores the ids and the skipped name as arguments. onAttach
 * requires the host activity to implement FolderChooserDialogListener. onCreate prepares prefs and
 * config and starts watching the folder list URI. onCreateDialog builds an AlertDialog backed by
 * FolderCursorAdapter and starts the loader once an access token arrives. Loaded cursors are
 * swapped into the adapter. A click reports the folder and ids to the host and dismisses the
 * dialog, and later content changes restart the loader.
 */
package lv.inbox.mailapp.activity.folders;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.activity.auth.AuthenticationHelper;
import lv.inbox.mailapp.activity.auth.InboxAccountAuthenticator;
import lv.inbox.mailapp.dal.InboxContentUriResolver;
import lv.inbox.mailapp.dal.folder.FolderDataSource;
import lv.inbox.mailapp.rest.model.Folder;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.mailapp.widget.FullScreenLoadingProgress;

public class ChooseMoveToDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	private static final String TAG = ChooseMoveToDialogFragment.class.getName();

	/**
	 * Bundle keys shared by newInstance, which writes the arguments, and the two getters below,
	 * which read them.
	 */
	private static String ARG_IDS = "ids";

	private static String ARG_SKIP_FOLDER_NAME = "folder_name";

	private AppConf appConf;

	private FolderCursorAdapter cursorAdapter;

	protected Prefs prefs;

	private FullScreenLoadingProgress loading;

	private FolderChooserDialogListener mCallback;

	/**
	 * Registered in onCreate and unregistered in onDestroy. Any change under the folder list URI
	 * re-fetches a token and restarts the loader. The two-argument onChange, whose super
	 * implementation forwards to the one-argument onChange, reaches initLoader(true) as well.
	 */
	private ContentObserver observer = new ContentObserver(new Handler())
	{
		@Override
		public boolean deliverSelfNotifications()
		{
			return super.deliverSelfNotifications();
		}

		@TargetApi(16)
		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			initLoader(true);
		}

		@TargetApi(16)
		@Override
		public void onChange(boolean selfChange, Uri uri)
		{
			super.onChange(selfChange, uri);
		}
	};

	/**
	 * Create a new instance of ChooseMoveToDialogFragment for the given envelope ids,
	 * leaving the named folder out of the list.
	 */
	public static ChooseMoveToDialogFragment newInstance(long[] checkedItems, String folderName)
	{
		ChooseMoveToDialogFragment f = new ChooseMoveToDialogFragment();

		// Supply the ids and the folder to skip as arguments.
		Bundle args = new Bundle();
		args.putLongArray(ARG_IDS, checkedItems);
		args.putString(ARG_SKIP_FOLDER_NAME, folderName);
		f.setArguments(args);
		Log.d(TAG, "PASSED ARGS: " + args);
		return f;
	}

	private long[] getCheckedEnvelopeIds()
	{
		return getArguments().getLongArray(ARG_IDS);
	}

	private String getSkipFolderName()
	{
		// Bundle returns the default both when the key is missing and when null was stored, so
		// newInstance(ids, null) makes the query skip "".
		return getArguments().getString(ARG_SKIP_FOLDER_NAME, "");
	}

	/**
	 * Feeds a Cursor to the AlertDialog's list by delegating row creation and binding to a
	 * FolderRecyclerViewAdapter, so rows share its layout and click listener. newView stores the
	 * holder as the view tag, and bindView depends on that tag when a row is reused.
	 */
	public static class FolderCursorAdapter extends CursorAdapter
	{
		private int layoutResourceId;

		private final FolderRecyclerViewAdapter recyclerAdapter;

		public FolderCursorAdapter(int textViewResourceId, Activity context, Cursor c, boolean autoRequery)
		{
			super(context, c, autoRequery);
			layoutResourceId = textViewResourceId;
			recyclerAdapter = new FolderRecyclerViewAdapter(textViewResourceId, context, c, context.getLayoutInflater());
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			FolderRecyclerViewAdapter.ViewHolder holder = recyclerAdapter.onCreateViewHolder(parent, layoutResourceId);
			View view = holder.container;
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View row, Context context, Cursor cursor)
		{
			FolderRecyclerViewAdapter.ViewHolder holder = (FolderRecyclerViewAdapter.ViewHolder) row.getTag();
			recyclerAdapter.onBindViewHolder(holder, cursor);
		}

		public void setOnItemClickListener(FolderRecyclerViewAdapter.OnFolderClickListener onItemClickListener)
		{
			recyclerAdapter.setOnFolderClickListener(onItemClickListener);
		}

	}

	// Container Activity must implement this interface
	public interface FolderChooserDialogListener
	{
		public void onFolderSelected(Folder folder, long[] ids);
	}

	/**
	 * Fails early with a clearer message, because the click handler calls mCallback with no null
	 * check.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// Verify that the host activity implements the callback interface
		try
		{
			// Instantiate the FolderChooserDialogListener so we can send events to the host
			mCallback = (FolderChooserDialogListener) activity;
		}
		catch (ClassCastException e)
		{
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement FolderChooserDialogListener.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loading = new FullScreenLoadingProgress(getActivity());
		prefs = new Prefs(getContext());
		appConf = AppConf.get(getContext().getApplicationContext());

		final ContentResolver resolver = getContext().getContentResolver();
		// Passing true also reports changes to URIs below the folder list URI.
		resolver.registerContentObserver(InboxContentUriResolver.getFolderListUri(appConf), true, observer);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getContext().getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Stays visible until onLoadFinished or onLoaderReset hides it.
		loading.show();
		cursorAdapter = new FolderCursorAdapter(R.layout.folder_list_item, getActivity(), null, true);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.pick_folder);
		// No click listener is set on the builder. Selection goes through the adapter's folder
		// listener set below, which dismisses the dialog itself.
		builder.setAdapter(cursorAdapter, null);
		// The adapter already exists at this point, so onLoadFinished has something to swap the
		// cursor into, whenever the token and the load complete.
		initLoader(false);
		final AlertDialog dialog = builder.create();
		cursorAdapter.setOnItemClickListener(new FolderRecyclerViewAdapter.OnFolderClickListener()
		{
			@Override
			public void onItemClick(View view, Folder folder)
			{
				mCallback.onFolderSelected(folder, getCheckedEnvelopeIds());
				dialog.dismiss();
			}
		});
		return dialog;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		loading.show();
		final Account account = new Account(prefs.getActiveUser(), appConf.getAccountType());
		return new FolderDataSource(getContext(), account, appConf).getCursorLoaderWithSkipFolder(getSkipFolderName
				());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		loading.hide();
		// A null cursor is only logged, so any rows already shown stay in place.
		if (cursorAdapter != null && data != null)
		{
			cursorAdapter.swapCursor(data);
		}
		else
		{
			Log.e(TAG, "cursorAdapter OR cursor is NULL");
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		loading.hide();
		if (cursorAdapter != null)
		{
			// swapCursor returns the old cursor without closing it; the loader owns and closes its
			// cursors.
			cursorAdapter.swapCursor(null);
		}
		else
		{
			Log.d(TAG, "OnLoadFinished: mAdapter is null");
		}
	}

	/**
	 * First obtains an access token, then starts the loader with that token in its args. With
	 * restart false, initLoader keeps an existing loader under the id shared with
	 * FolderListFragment and keeps its data. With restart true, restartLoader discards it and
	 * queries again, as content changes need. On failure, a short toast shows the exception
	 * message.
	 */
	private void initLoader(final boolean restart)
	{
		final AuthenticationHelper authenticationHelper = new AuthenticationHelper(getActivity(), new Prefs
				(getActivity()), appConf);
		authenticationHelper.getAccessToken(new InboxAccountAuthenticator.OnAuthTokenRecievedListener()
		{
			@Override
			public void onAuthTokenRecieved(String accessToken, Account account)
			{
				final Bundle args = new Bundle(1);
				args.putString(Prefs.ACCESS_TOKEN, accessToken);
				if (restart)
				{
					getLoaderManager().restartLoader(FolderListFragment.FOLDER_LIST_LOADER_ID, args,
							ChooseMoveToDialogFragment.this);
				}
				else
				{
					getLoaderManager().initLoader(FolderListFragment.FOLDER_LIST_LOADER_ID, args,
							ChooseMoveToDialogFragment.this);
				}
			}

			@Override
			public void onError(Exception e)
			{
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns the application context rather than the activity. It still dereferences
	 * getActivity(), so it only works while the fragment is attached.
	 */
	private Context getContext()
	{
		return getActivity().getApplicationContext();
	}

}
