/*
 * Runs mail sync for one account under the Android sync framework. onPerformSync reads a bitmask
 * from the request bundle and calls one handler for each set bit, in a fixed order: it pushes
 * queued local operations, pulls envelopes and folders, searches, and syncs profile data. Handlers
 * share the MailApiService clients that onPerformSync rebuilds on each run, a fresh
 * EnvelopeDataSource per call for local storage, and the differentUidvalidity flag, which envelope
 * sync sets and folder sync reads. Progress and the end of a run go out as package-scoped
 * broadcasts, and handleException sorts failures into SyncResult counters. Some auth failures
 * re-request the same sync, keeping a retry count in the bundle.
 */
package lv.inbox.mailapp.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.github.dmstocking.optional.java.util.Optional;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import lv.inbox.mailapp.MailAppApplication;
import lv.inbox.mailapp.R;
import lv.inbox.mailapp.dal.envelope.EnvelopeDataSource;
import lv.inbox.mailapp.dal.envelope.RXEnvelopeDataSource;
import lv.inbox.mailapp.dal.oplog.OpLogDataSource;
import lv.inbox.mailapp.dal.oplog.OpLogHelper;
import lv.inbox.mailapp.dal.outbox.OutboxDataSource;
import lv.inbox.mailapp.rest.AuthorizationException;
import lv.inbox.mailapp.rest.ResourceForbiddenException;
import lv.inbox.mailapp.rest.model.Envelope;
import lv.inbox.mailapp.rest.model.Folder;
import lv.inbox.mailapp.rest.model.FolderDelta;
import lv.inbox.mailapp.rest.model.FolderState;
import lv.inbox.mailapp.rest.model.Message;
import lv.inbox.mailapp.rest.model.MessageList;
import lv.inbox.mailapp.rest.model.MessagesMove;
import lv.inbox.mailapp.rest.model.MsgUIDSet;
import lv.inbox.mailapp.rest.model.MultipleMessageUpdate;
import lv.inbox.mailapp.rest.model.PurgeBatch;
import lv.inbox.mailapp.rest.model.RestResource;
import lv.inbox.mailapp.rest.retrofit.MailApiService;
import lv.inbox.mailapp.rest.retrofit.MailerApiService;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.mailapp.util.log.Logger;
import lv.inbox.v2.BaseApplication;
import lv.inbox.v2.folders.data.FolderRepository;
import lv.inbox.v2.folders.data.FolderSync;
import lv.inbox.v2.labels.data.LabelAdvancedSearch;
import lv.inbox.v2.rest.UserAuthentication;
import lv.inbox.v2.sync.userdata.UserDataSyncer;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Handlers also talk through instance fields: each onPerformSync that passes its guards replaces
 * service and noCacheService, while differentUidvalidity keeps its value between runs on the same
 * instance.
 */
public class MailSyncAdapter extends AbstractThreadedSyncAdapter {
	private static final String TAG = MailSyncAdapter.class.getName();
	private static final String KEY_SYNC_ENABLED = "sync_enabled";
	/**
	 * Only the two profile sync methods log their errors here; every other path logs through the
	 * injected Logger, which onPerformSync flushes before its final status broadcast.
	 */
	private Timber.Tree log = Timber.tag(TAG);

	@Inject
	FolderSync folderSync;
	@Inject
	Logger logger;
	@Inject
	AccountManager accountManager;
	@Inject
	FolderRepository folderRepository;
	@Inject
	lv.inbox.mailapp.rest.retrofit.ServiceBuilder.Factory serviceBuilderFactory;
	@Inject
	protected lv.inbox.v2.rest.ServiceBuilder.Factory serviceBuilderFactoryV2;
	@Inject
	MailerApiService.Factory mailerApiServiceFactory;
	@Inject
	ContentResolver contentResolver;
	@Inject
	AppConf appConf;
	@Inject
	protected UserDataSyncer.Factory userDataSyncerFactory;
	@Inject
	Prefs prefs;

	/**
	 * This name is both the SharedPreferences file name and the key inside it that
	 * getMessageSyncLimit reads; the default applies when the key is absent.
	 */
	public static final String MESSAGE_UID_SYNC_LIMIT = "messageUidSyncLimit";
	public static final int MESSAGE_UID_SYNC_LIMIT_DEFAULT = 1000;
	/**
	 * Token type under which getAccessToken looks up the access token in the AccountManager cache,
	 * and under which it copies the token there.
	 */
	private static final String AUTH_TOKEN_TYPE = "Bearer";
	private MailApiService service;
	/**
	 * Same endpoint and account as service but built with disableCache; syncFolderState uses it
	 * for folder info.
	 */
	private MailApiService noCacheService;
	private Message message;
	/**
	 * Bundle key for the int bitmask of sync modes; onPerformSync falls back to SYNC_ALL when the
	 * key is missing.
	 */
	public final static String SYNC_KEY = "SYNC_KEY";
	/**
	 * When true, onPerformSync replaces the requested mask with SYNC_ENVELOPES and skips the
	 * remote profile sync. A quick sync that loads new envelopes then also refreshes the folder
	 * state.
	 */
	public static final String FROM_PUSH = "from_push";
	public final static String SYNC_MAIL_PLUS = "SYNC_MAIL_PLUS";
	public final static String SYNC_PONG = MailSyncAdapter.class.getName()
			+ ".SYNC_PONG";
	public final static String SYNC_STATE = MailSyncAdapter.class.getName()
			+ ".SYNC_STATE";
	public final static String SYNC_MESSAGE = MailSyncAdapter.class.getName()
			+ ".SYNC_MESSAGE";
	public final static String SYNC_ACCOUNT = MailSyncAdapter.class.getName()
			+ ".SYNC_ACCOUNT";
	public final static String SYNC_IS_SYNCING = MailSyncAdapter.class
			.getName() + ".SYNC_IS_SYNCING";
	// Syncing modes
	public static final int SYNC_LOAD_MORE = 64;
	/**
	 * Each mode is its own power of two, so callers combine modes with | into SYNC_KEY and
	 * onPerformSync tests each one with &.
	 */
	public static final int SYNC_TO_SERVER = 32;
	public static final int SYNC_FOLDERS = 8;
	public static final int SYNC_ENVELOPES = 2;
	public static final int SYNC_ONE_MESSAGE = 4;
	public static final int SYNC_FOLDER_STATE = 128;
	public static final int SYNC_FULL_RESYNC = 512;
	public static final int SYNC_PING = 4096;
	public static final int SYNC_SEARCH_ON_SERVER = 256;
	/**
	 * 9258 = 8192 + 1024 + 32 + 8 + 2, that is PROFILE | DELIVER_MESSAGES | TO_SERVER | FOLDERS |
	 * ENVELOPES. ADVANCED_SEARCH is left out, so a default run does no advanced search even though
	 * the deliver bit is set.
	 */
	public static final int SYNC_ALL = 9258;
	public static final int SYNC_DELIVER_MESSAGES = 1024;
	public static final int SYNC_ADVANCED_SEARCH = 16384;
	public static final int SYNC_PROFILE = 8192;

	/**
	 * Chunk size for one fillEmptyMsgSet pass: 50 when AndroidUtils.isPreICS() is true, 100
	 * otherwise. A failed pass halves it.
	 */
	private int howManyFetch = AndroidUtils.isPreICS() ? 50 : 100;
	public static final String QUERY_KEY = "QUERY_KEY";
	public static final String FOLDER_KEY = "FOLDER_KEY";
	public static final String FORCE_SYNC_FOLDER_LIST = "FORCE_SYNC_FOLDER_LIST";
	public static final String MSGUID_KEY = "MSGUID_KEY";
	/**
	 * The auth retry paths keep this count in the request bundle itself; once it exceeds 5, no new
	 * request is made.
	 */
	public static final String RETRY_KEY = "retry";
	/**
	 * syncEnvelopes sets this when a quick sync finds new message uids, and syncFolders then asks
	 * for a refreshed folder list. In onPerformSync envelopes run before folders, so the same run
	 * already sees the flag.
	 */
	boolean differentUidvalidity = false;

	@SuppressWarnings("unused")
	public static void enableSyncOnce(Account account, String contentAuthority,
	                                  final Context ctx) {
	}

	public static void requestSync(Account account, String authority,
	                               Bundle bundle, Context ctx) {
		requestSync(account, authority, bundle);
	}

	public static void requestSync(Account account, String authority, Bundle bundle) {
		// Writes into the caller's bundle, so a retry that passes its own bundle back keeps
		// RETRY_KEY and the original SYNC_KEY. Expedited and manual ask the framework to run the
		// request promptly, ignoring the usual sync settings and backoff.
		bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.requestSync(account, authority, bundle);
	}

	/**
	 * Perform sync using bundles. SYNC_KEY can be used for selective sync
	 * actions.
	 */
	@Override
	public void onPerformSync(Account account, Bundle bundle, String authority,
	                          ContentProviderClient provider, SyncResult syncResult) {
		// Does nothing when the account is no longer registered with AccountManager.
		if (!accountExists(account))
			return;

		// initializeInjection swallows injection errors, so missing dependencies show up here. A
		// parse exception counts as a hard error, so the framework does not treat the run as a
		// retryable soft failure.
		if (logger == null || appConf == null || serviceBuilderFactory == null) {
			Log.e(TAG, "MailSyncAdapter not properly initialized - injection failed. logger=" +
					(logger != null) + ", appConf=" + (appConf != null));
			syncResult.stats.numParseExceptions++;
			return;
		}

		logger.setKey("account", account.name);
		logger.d(TAG, "onPerformSync: " + account.name + ", bundle: " + bundle);

		// Both clients are built per run for this account and kept in fields; the handler methods
		// read those fields instead of taking the clients as parameters.
		service = serviceBuilderFactory.create(appConf.getMapiEndpoint(), Optional.of(account)).build(MailApiService.class);
		noCacheService = serviceBuilderFactory.create(appConf.getMapiEndpoint(), Optional.of(account)).disableCache()
				.build(MailApiService.class);

		// A push request discards any mask it carries and syncs envelopes only, for FOLDER_KEY or
		// INBOX.
		int syncAction = bundle.getInt(SYNC_KEY, SYNC_ALL);
		if (bundle.getBoolean(FROM_PUSH, false)) {
			syncAction = SYNC_ENVELOPES;
		}

		if ((syncAction & SYNC_PING) == SYNC_PING) {
			sendPong();
		}

		// Queued local operations go to the server before envelopes are pulled, so the quick sync
		// that follows reads server state after the successful ones were applied.
		if ((syncAction & SYNC_TO_SERVER) == SYNC_TO_SERVER) {
			syncToServer(account, bundle, authority, provider, syncResult);

		}

		if ((syncAction & SYNC_ENVELOPES) == SYNC_ENVELOPES) {
			syncEnvelopes(account, bundle, authority, provider, syncResult);
		}

		if ((syncAction & SYNC_ONE_MESSAGE) == SYNC_ONE_MESSAGE) {
			syncOneMessage(account, bundle, authority, provider, syncResult);
		}

		if ((syncAction & SYNC_FOLDERS) == SYNC_FOLDERS) {
			syncFolders(account, bundle, authority, provider, syncResult);
		}

		if ((syncAction & SYNC_LOAD_MORE) == SYNC_LOAD_MORE) {
			syncLoadMore(account, bundle, authority, provider, syncResult);
		}

		if ((syncAction & SYNC_FOLDER_STATE) == SYNC_FOLDER_STATE) {
			syncFolderState(account, bundle, authority, provider, syncResult);
		}

		if ((syncAction & SYNC_SEARCH_ON_SERVER) == SYNC_SEARCH_ON_SERVER) {
			syncSearchOnServer(account, bundle, authority, provider,
					syncResult);
		}

		if ((syncAction & SYNC_FULL_RESYNC) == SYNC_FULL_RESYNC) {
			syncFullResync(account, bundle, authority, provider, syncResult);
		}

		// Advanced search needs both bits. No other handler reads either bit, so either one alone
		// does nothing.
		if ((syncAction & SYNC_DELIVER_MESSAGES) == SYNC_DELIVER_MESSAGES
				&& (syncAction & SYNC_ADVANCED_SEARCH) == SYNC_ADVANCED_SEARCH) {
			syncAdvancedSearchOnServer(account, bundle, syncResult);
		}

		// With the profile bit set, the full profile sync runs; without it, every request except a
		// push still pulls profile data from the server.
		if ((syncAction & SYNC_PROFILE) == SYNC_PROFILE) {
			syncProfile(account, bundle);
		} else {
			if (!bundle.getBoolean(FROM_PUSH, false)) {
				syncProfileFromRemote(account, bundle, authority, provider, syncResult);
			}
		}

		// SEND BROADCAST stop syncing
		logger.d(TAG, "Sync End");
		logger.flush();
		// An empty message with isSyncing false tells listeners the run has ended. Badge errors
		// are caught so that they cannot escape once the sync work is done.
		sendStatus(account, "", false);
		try {
			updateBadge(account);
		} catch (Throwable badgeError) {
			// Badge failures must not break the sync
			Log.e(TAG, "Failed to update badge", badgeError);
		}
	}

	/**
	 * Token errors are swallowed, so without a cached token this sync is skipped and SyncResult is
	 * not touched. SYNC_MAIL_PLUS chooses performMailPlusSync over performSync.
	 */
	private void syncProfile(Account account, Bundle bundle) {
		String token = null;
		try {
			token = getAccessToken(account);
		} catch (Throwable ignore) {
		}
		if (token != null) {
			UserDataSyncer syncer = userDataSyncerFactory.create(new UserAuthentication(account, token));
			try {
				if (bundle.getBoolean(SYNC_MAIL_PLUS, false)) {
					syncer.performMailPlusSync();
				} else {
					syncer.performSync();
				}
			} catch (Exception e) {
				log.e("Profile sync failed", e);
			}
		}
	}

	/**
	 * Uses the same token handling as syncProfile but runs performSyncFromServer. Failures are
	 * only logged and are not recorded in syncResult.
	 */
	private void syncProfileFromRemote(Account account, Bundle bundle, String s, ContentProviderClient provider, SyncResult syncResult) {
		String token = null;
		try {
			token = getAccessToken(account);
		} catch (Throwable ignore) {
		}
		if (token != null) {
			UserDataSyncer syncer = userDataSyncerFactory.create(new UserAuthentication(account, token));
			try {
				syncer.performSyncFromServer();
			} catch (Exception e) {
				log.e("syncProfileFromRemote sync failed", e);
			}
		}
	}

	/**
	 * Reply to SYNC_PING. An intent matches only filters that list all of its categories, so
	 * receivers must declare the package-name category to get the pong.
	 */
	private void sendPong() {
		Intent intent = new Intent();
		intent.setAction(SYNC_PONG);
		intent.addCategory(this.getContext().getPackageName());
		logger.d(TAG, "PING BROADCAST, sending, app: "
				+ this.getContext().getPackageName() + ", hashcode: "
				+ intent.hashCode());
		this.getContext().sendBroadcast(intent);
	}

	/**
	 * Performs full resync
	 */
	private void syncFullResync(final Account account, final Bundle bundle,
	                            String authority, ContentProviderClient provider,
	                            final SyncResult syncResult) {
		logger.d(TAG, "syncFullResync: " + account.name);
		// Without FOLDER_KEY the full resync targets INBOX.
		String pFolder = bundle.getString(FOLDER_KEY);
		final String folder = pFolder == null ? "INBOX" : pFolder;
		sendStatus(account,
				getString(R.string.synhronizing) + ": "
						+ Folder.getTranslationIdByFolder(folder, getContext()),
				true);

		String token = null;

		final EnvelopeDataSource dataSource = new EnvelopeDataSource(getContext(),
				account.name);
		// The stored folder state is dropped first and written back only after the uid set and the
		// first envelope chunk are saved. A failure in between leaves no state, so the next
		// envelope sync falls back to another full resync.
		dataSource.removeState(folder);

		try {
			token = getAccessToken(account);
			final String finalToken = token;
			logger.d(TAG, "Doing full sync");
			logger.d(TAG, "saveMsgUIDSet REST");
			// Blocks until the server's full uid set for the folder arrives. With only an onNext
			// callback, a failed call is rethrown on this thread and lands in the catch blocks
			// below.
			service.uidsByFolder(account.name, folder).toBlocking().subscribe(msgUidSet -> {
				logger.d(TAG, "saveMsgUIDSet SQLITE SAVE");
				dataSource.saveMsgUIDSet(folder, msgUidSet);
				logger.d(TAG, "saveMsgUIDSet SQLITE SAVE DONE");
				logger.d(TAG, "saveMsgUIDSet fillEmptyMsgSet, state: " + dataSource.getState(folder));
				// Loads envelopes for one chunk of uids that have none yet; later chunks are
				// loaded by syncLoadMore.
				fillEmptyMsgSet(folder,
						dataSource, account, finalToken);
				logger.d(TAG, "saveMsgUIDSet fillEmptyMsgSet END");
				dataSource.saveState(folder, msgUidSet.getState());
			});

		} catch (AuthorizationException e) {
			// Each auth failure raises RETRY_KEY and re-requests the same bundle, so failures one
			// to five each schedule another run and the sixth (6 > 5) stops. The
			// AuthorizationException that getAccessToken throws when no token is cached arrives
			// here.
			handleException(token, e, syncResult, account);
			bundle.putInt(RETRY_KEY, bundle.getInt(RETRY_KEY, 0) + 1);
			int i = bundle.getInt(RETRY_KEY, 0);
			if (i > 5) {
				return;
			}
			logger.d(TAG, "Retrying sync try: " + i);
			requestSync(account, appConf.getContentAuthority(), bundle,
					getContext());
		} catch (AuthenticatorException t) {
			logger.e(TAG, t.getMessage(), t);
			handleException(token, t, syncResult, account);
			bundle.putInt(RETRY_KEY, bundle.getInt(RETRY_KEY, 0) + 1);
			int i = bundle.getInt(RETRY_KEY, 0);
			if (i > 5) {
				return;
			}
			logger.d(TAG, "Retrying sync try: " + i);
			requestSync(account, appConf.getContentAuthority(), bundle,
					getContext());
		} catch (Exception e) {
			// Other failures are counted but not retried.
			logger.e(TAG, e.getMessage(), e);
			handleException(token, e, syncResult, account);
		}
	}

	/**
	 * Perform envelope search on server
	 */
	private void syncSearchOnServer(final Account account, Bundle bundle,
	                                String authority, ContentProviderClient provider,
	                                SyncResult syncResult) {
		logger.d(TAG, "syncSearchOnServer: " + account.name);
		sendStatus(account, getString(R.string.searching), true);

		String folder = bundle.getString(FOLDER_KEY);

		// The search text and folder become a query object, which Gson serializes to JSON and
		// which is URL-encoded as UTF-8. Results are requested 100 at a time.
		RestResource.Query query_obj = RestResource.Query.buildSearchQuery(bundle.getString(QUERY_KEY), folder);
		String query = new Gson().toJson(query_obj);

		final EnvelopeDataSource dataSource = new EnvelopeDataSource(getContext(),
				account.name);

		try {
			service.searchFolder(account.name, folder, 100
					, URLEncoder.encode(query, "UTF-8")).toBlocking()
					.subscribe(messageList -> {
						// Keeps the server's next-page link under the account, the folder and the
						// JSON query string.
						saveSearchUri(account, folder, query, messageList.next);
						logger.d(TAG, "syncSearchOnServer saving fetched envelopes: "
								+ messageList.getMessages().length);
						dataSource.saveEnvelopes(messageList.getMessages());
						logger.d(TAG, "syncSearchOnServer saving fetched envelopes DONE");
			}, e -> {
				// The error is rethrown so that the outer catch records it in syncResult.
				logger.e(TAG, "Rest call failed", e);
				removeUri(account);
				throw new RuntimeException(e);
			});
		} catch (Exception e) {
			removeUri(account);
			logger.e(TAG, e.getMessage(), e);
			handleException(null, e, syncResult, account);
		}
	}

	/**
	 * Posts QUERY_KEY as a LabelAdvancedSearch and saves every returned envelope, using the same
	 * error path as syncSearchOnServer.
	 */
	private void syncAdvancedSearchOnServer(Account account, Bundle bundle, SyncResult syncResult) {
		logger.d(TAG, "syncSearchOnServer: " + account.name);
		sendStatus(account, getString(R.string.searching), true);

		String query = bundle.getString(QUERY_KEY);

		final EnvelopeDataSource dataSource = new EnvelopeDataSource(getContext(),
				account.name);

		try {
			service.advancedSearch(account.name, new LabelAdvancedSearch(query)).toBlocking()
					.subscribe(messageList -> {
						dataSource.saveEnvelopes(messageList.getMessages());
						logger.d(TAG, "syncAdvancedSearchOnServer saving fetched envelopes DONE");
					}, e -> {
						logger.e(TAG, "Rest call failed", e);
						removeUri(account);
						throw new RuntimeException(e);
					});
		} catch (Exception e) {
			removeUri(account);
			logger.e(TAG, e.getMessage(), e);
			handleException(null, e, syncResult, account);
		}
	}

	/**
	 * Clears every entry in the preferences file named after the account, including all saved
	 * search links.
	 */
	private void removeUri(Account account) {
		getContext().getSharedPreferences(account.name, Context.MODE_PRIVATE)
				.edit().clear().commit();
	}

	/**
	 * The key joins account name, folder and query with dots; a null folder or query turns into
	 * the text null inside the key.
	 */
	private void saveSearchUri(Account account, String folder, String query,
	                           String uri) {
		final String msgSetUri = account.name + "." + folder + "." + query;
		getContext().getSharedPreferences(account.name, Context.MODE_PRIVATE)
				.edit().putString(msgSetUri, uri).apply();
	}

	/**
	 * Returns the saved link for this account, folder and query. Otherwise it builds a first-page
	 * folder resource of 100 items, with the search query when one is given, and stores it under
	 * the same key for the next call.
	 */
	private String getSearchUri(RestResource rest, Account account, String folder,
	                            String query) {
		final String msgSetUri = account.name + "." + folder + "." + query;
		SharedPreferences prefs = getContext().getSharedPreferences(
				account.name, Context.MODE_PRIVATE);
		String savedUri = prefs.getString(msgSetUri, null);

		if (savedUri != null) {
			return savedUri;
		} else {
			if (query != null) {
				rest.setSearchQuery(RestResource.Query.buildSearchQuery(query, folder));
			}
			String newUri = rest.getFolderResource(folder, 100);
			prefs.edit().putString(msgSetUri, newUri).apply();
			return newUri;
		}
	}

	/**
	 * Syncs folder state
	 */
	private void syncFolderState(final Account account, Bundle bundle,
	                             String authority, ContentProviderClient provider,
	                             SyncResult syncResult) {
		logger.d(TAG, "syncFolderState: " + account.name);
		sendStatus(account, getString(R.string.sync_folder_state), true);
		String pFolder = bundle.getString(FOLDER_KEY);
		String folder = pFolder == null ? "INBOX" : pFolder;
		try {
            // The fresh folder info is passed to FolderSync. A server error is recorded inside the
            // error callback, which does not rethrow it.
            noCacheService.folderInfo(account.name, folder).toBlocking().subscribe(folder1 -> folderSync.onSingleFolderUpdatedBlocking(account, folder1),
                    e -> {
                        logger.e(TAG, "Error while calling folderInfo", e);
                        handleException(null, e, syncResult, account);
                    });
		} catch (Exception e) {
			logger.e(TAG, "Failed to fetch folder state", e);
			handleException(null, e, syncResult, account);
		}
	}

	/**
	 * Refresh folders
	 */
	private void syncFolders(final Account account, Bundle bundle,
	                         String authority, ContentProviderClient provider,
	                         final SyncResult syncResult) {
		logger.d(TAG, "syncFolders: " + account.name);
		sendStatus(account, getString(R.string.sync_folders), true);
		final OutboxDataSource dbHelper = new OutboxDataSource(getContext());
		// The folder list is fetched with refresh when a quick sync saw new uids, when
		// FORCE_SYNC_FOLDER_LIST is set, or when the request is an upload sync.
		boolean refresh = differentUidvalidity || bundle.getBoolean(FORCE_SYNC_FOLDER_LIST, false) || bundle.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD);

		try {
			service.folders(account.name, refresh).toBlocking().subscribe(m -> {
				List<Folder> folders = new ArrayList<>();
				Collections.addAll(folders, m);
				// A local Outbox entry, with OutboxDataSource's count for the account, goes in at
				// index 5. For example, 8 server folders become 9, with Outbox sixth; 5 or fewer
				// server folders get no Outbox.
				if (folders.size() > 5) {
					folders.add(5, Folder.getOutBox(dbHelper.size(account)));
				}
				folderSync.onFolderListUpdatedBlocking(getContext(), account, folders);
			}, e -> {
				logger.e(TAG, "Failed to sync folders", e);
				handleException(null, e, syncResult, account);
			});
		} catch (Exception e) {
			logger.e(TAG, "Observable failed in syncFolders", e);
			handleException(null, e, syncResult, account);
		}
	}

	/**
	 * Syncs all actions from OpLog to server
	 */
	private void syncToServer(final Account account, Bundle bundle,
	                          String authority, ContentProviderClient provider,
	                          final SyncResult syncResult) {
		logger.d(TAG, "syncToServer: " + account.name + ", bundle: " + bundle);
		sendStatus(account, getString(R.string.sync_to_server), true);
		String token = null;
		try {
			token = getAccessToken(account);
			OpLogDataSource opLogDbHelper = new OpLogDataSource(getContext(),
					account, appConf);
            // Actions are replayed in the order getUnappliedActions returns them. A failing action
            // is marked with failAction and the loop goes on; a successful one is deleted from the
            // log.
            OpLogHelper.Action[] actions = opLogDbHelper.getUnappliedActions();
			logger.d(TAG, "Found unapplied actions: " + actions.length);
            for (OpLogHelper.Action action : actions) {
                try {
                    applyActionToServer(action, account);
                    // An action is removed only when applyActionToServer returns without throwing.
                    // An unknown action code also returns normally, so that action is removed too.
                    opLogDbHelper.removeAction(action.id);
                } catch (Exception e) {
                    logger.e(TAG, "Failed to syncToServer", e);
                    opLogDbHelper.failAction(action);
                    handleException(token, e, syncResult, account);
                }
            }
		} catch (Exception e) {
			logger.e(TAG, "Failed to syncToServer observable creation", e);
			handleException(token, e, syncResult, account);
		}
	}

    /**
     * Replays one logged action by its actionCode and blocks until the server answers. Every error
     * is thrown to syncToServer, either from the error callback or from the no-argument blocking
     * subscribe.
     */
    private void applyActionToServer(OpLogHelper.Action action, Account account) throws Exception {
		switch (action.actionCode) {
			// Code 1 moves messages. The uids are copied into a Long array for MessagesMove, and
			// after the move a sync of the target folder is requested.
			case 1:
                OpLogHelper.MoveAction movea = OpLogHelper.moveActionFromString(action.action);
                Long[] msguids = new Long[movea.msguids.length];
                for (int i = 0; i < movea.msguids.length; i++) msguids[i] = movea.msguids[i];
                MessagesMove messagesMove = new MessagesMove(msguids, movea.toFolder);
                service.moveMessages(account.name, movea.fromFolder,
                        messagesMove)
                        .toBlocking()
                        .subscribe(o -> {
                        }, e -> {
                            logger.e(TAG, "failed to move message", e);
                            throw new RuntimeException(e);
                        });
                new MailSyncRequester().requestFolderSync(account, appConf.getContentAuthority(), movea.toFolder, false, getContext());
                break;
			case 2:
                OpLogHelper.DeleteAction deletea = OpLogHelper.deleteActionFromString(action.action);
				// Delete sends the uid list as a JSON string. Delete and flag use the account name
				// stored in the action, not the account being synced.
				String msguidsstr = new Gson().toJson(deletea.msguids);
				service.deleteMessages(deletea.account, deletea.folder, msguidsstr)
						.toBlocking()
						.subscribe();
				break;
			case 3:
				OpLogHelper.FlagAction flaga = OpLogHelper.flagActionFromString(action.action);
				Long[] flagguids = new Long[flaga.msguids.length];
				for (int i = 0; i < flaga.msguids.length; i++) flagguids[i] = flaga.msguids[i];
				// Envelope.flagbitsToString turns the flag bit into its server name, and set is
				// passed along for all listed uids.
				MultipleMessageUpdate messageUpdate = MultipleMessageUpdate.Builder.create(flagguids,
						Envelope.flagbitsToString.get(flaga.flag),
						flaga.set);
				service.updateMessageFlags(flaga.account, flaga.folder,
						messageUpdate).toBlocking().subscribe();
				break;
			case 4:
			    OpLogHelper.PurgeAction purgea = OpLogHelper.purgeActionFromString(action.action);
				EnvelopeDataSource ds = new EnvelopeDataSource(getContext(), account.name);
                // Purge sends every maguid stored locally for the folder. Through flatMap, the
                // folder's local messages are deleted only after the server call emits.
                long[] allMaguidsInFolder = ds.getAllMaguidsInFolder(purgea.folder);
				RXEnvelopeDataSource rxe = new RXEnvelopeDataSource(new EnvelopeDataSource(getContext(), account.name));
                service.purgeMessages(new PurgeBatch[]{new PurgeBatch(purgea.folder, allMaguidsInFolder)})
                        .flatMap(ignored -> rxe.deleteMessageByFolder(purgea.folder))
                        .toBlocking().subscribe();
                break;
			default:
				logger.e(TAG, "Unknown actionid passed: " + action.actionCode);
				break;
		}
	}

	private void syncOneMessage(Account account, Bundle bundle,
	                            String authority, ContentProviderClient provider,
	                            SyncResult syncResult) {
		sendStatus(account, getString(R.string.fetching_message), true);
		logger.d(TAG, "syncOneMessage: " + account.name);
	}

	/**
	 * Loads more messages from server.
	 */
	private void syncLoadMore(Account account, Bundle bundle, String authority,
	                          ContentProviderClient provider, SyncResult syncResult) {
		// Loads one more chunk, up to howManyFetch, of envelopes for uids that are known locally
		// but not yet loaded, in FOLDER_KEY or INBOX.
		logger.d(TAG, "syncLoadMore: " + account.name);
		String pFolder = bundle.getString(FOLDER_KEY);
		final String folder = pFolder == null ? "INBOX" : pFolder;
		sendStatus(account, getString(R.string.load_more_from_server), true);
		String token = null;
		final EnvelopeDataSource dataSource = new EnvelopeDataSource(getContext(),
				account.name);
		try {
			token = getAccessToken(account);
			fillEmptyMsgSet(folder,
					dataSource, account, token);
		} catch (Exception e) {
			logger.e(TAG, "Failed syncLoadMore", e);
			handleException(token, e, syncResult, account);
		}
	}

	/**
	 * Syncs all envelopes from server, or uses quick sync (QSYNC)
	 */
	private void syncEnvelopes(final Account account, final Bundle bundle,
	                           final String authority, ContentProviderClient provider,
	                           final SyncResult syncResult) {
		logger.d(TAG, "syncEnvelopes: " + account.name);
		String pFolder = bundle.getString(FOLDER_KEY);
		final String folder = pFolder == null ? "INBOX" : pFolder;
		sendStatus(
				account,
				getString(R.string.synhronizing) + ": "
						+ Folder.getTranslationIdByFolder(folder, getContext()),
				true);
		String token = null;
		final EnvelopeDataSource dataSource = new EnvelopeDataSource(getContext(),
				account.name);
		try {
			token = getAccessToken(account);
			logger.d(TAG, "DOING SYNC");
			// A quick sync needs both local rows and a saved state. Otherwise, for example after
			// syncFullResync dropped the state, the whole folder is resynced.
			if (!dataSource.isEmpty(folder) && dataSource.getState(folder) != null) {
				logger.d(TAG, "XXX STATE Doing quick sync");
				FolderState state = dataSource.getState(folder);
				// The delta is requested from the stored highestmodseq and uidvalidity. On an
				// unsuccessful response the method logs and returns, without changing local data
				// and without counting an error.
				Response response = service.blockingQsync(account.name, folder,
						state.highestmodseq, state.uidvalidity).execute();
				if (!response.isSuccessful()) {
					logger.e(TAG, "blockingQsync responded with error: " + response.errorBody().string());
					return;
				}
				FolderDelta delta = (FolderDelta) response.body();
				// A changed uidvalidity means the stored uids no longer identify the same
				// messages, so the delta is discarded and a full resync runs.
				if (delta.getState().uidvalidity != dataSource.getState(folder).uidvalidity) {
					syncFullResync(account, bundle, authority, provider, syncResult);
					return;
				}
				/*
			 * Save flag changes
			 */
				int affected_rows = dataSource.deleteByMsgUids(folder,
						delta.getVanishedMsguids());

				logger.d(TAG, "Deleted " + affected_rows + " rows by changes recieved from server");
				affected_rows = dataSource.applyFlagChanges(folder,
						delta.getFlagChanges());

				logger.d(TAG, "Applyied flags:  " + affected_rows + " rows by changes recieved from server");
				/*
			 * Save new MSGUIDS
			 */
				MsgUIDSet mSet = dataSource.getNewMsgUidSet(folder, delta);
				logger.d(TAG, "Added msguids:  " + mSet.getMsguids().length + " changes recieved from server");
				// Caps a burst of new uids. With the default limit of 1000, a delta with 1500 new
				// uids goes through lastLimit(1000) before any envelopes are fetched.
				if (mSet.getMsguids().length >= getMessageSyncLimit()) {
					mSet.lastLimit(getMessageSyncLimit());
					mSet.getMsguids();
					logger.d(TAG, "Added msguids: 2 " + mSet.getMsguids().length + " changes recieved from server");
				}

				// With no new uids the stored state is not rewritten, so a delta with only
				// vanished uids or flag changes is asked for again from the same highestmodseq.
				if (mSet.getMsguids().length > 0) {
					// Load full envelopes
					differentUidvalidity = true;
					// Envelopes for all new uids come in one request. The uid set, the envelopes
					// and the delta's state are saved only after it succeeds, so an error response
					// keeps the old state.
					response = service.blockingMessagesByMsgUIDs(account.name, folder, mSet).execute();
					if (!response.isSuccessful()) {
						logger.e(TAG, "blockingMessagesByMsgUIDs responded with error: " + response.errorBody().string());
						return;
					}
					MessageList result = (MessageList) response.body();
					dataSource.saveMsgUIDSet(folder, mSet);
					dataSource.saveEnvelopes(result.getMessages());
					dataSource.saveState(folder, delta.getState());
					// A push request never sets SYNC_FOLDER_STATE, so the folder state is
					// refreshed here with a bundle that holds only the folder.
					if (bundle.getBoolean(FROM_PUSH, false)) {
						Bundle b = new Bundle();
						b.putString(FOLDER_KEY, folder);
						syncFolderState(account, b, authority, provider,
								syncResult);
					}
				}
			} else {
				logger.d(TAG, "XXX STATE DOING FULL SYNC");
				syncFullResync(account, bundle, authority, provider, syncResult);
			}
		} catch (AuthorizationException e) {
			handleException(token, e, syncResult, account);
			bundle.putInt(RETRY_KEY, bundle.getInt(RETRY_KEY, 0) + 1);
			int i = bundle.getInt(RETRY_KEY, 0);
			if (i > 5) {
				return;
			}
			logger.d(TAG, "Retrying sync try: " + i);
			requestSync(account, appConf.getContentAuthority(), bundle, getContext());
		} catch (AuthenticatorException t) {
			logger.e(TAG, "Auth failed to syncEnvelopes", t);
			handleException(token, t, syncResult, account);
			bundle.putInt(RETRY_KEY, bundle.getInt(RETRY_KEY, 0) + 1);
			int i = bundle.getInt(RETRY_KEY, 0);
			if (i > 5) {
				return;
			}
			logger.d(TAG, "Retrying sync try: " + i);
			requestSync(account, appConf.getContentAuthority(), bundle, getContext());
		} catch (Exception e) {
			logger.e(TAG, "Failed to syncEnvelopes", e);
			handleException(token, e, syncResult, account);
		}

	}

    /**
     * Read on every call, so a changed preference takes effect at the next quick sync.
     */
    public int getMessageSyncLimit() {
        return getContext().getSharedPreferences(MESSAGE_UID_SYNC_LIMIT, Context.MODE_PRIVATE).getInt(MESSAGE_UID_SYNC_LIMIT, MESSAGE_UID_SYNC_LIMIT_DEFAULT);
    }

    private void fillEmptyMsgSet(String folder,
                                 final EnvelopeDataSource dataSource, Account account,
                                 String token) {
        fillEmptyMsgSet(folder, dataSource, account, token, howManyFetch);
    }

	private void fillEmptyMsgSet(String folder,
                                 final EnvelopeDataSource dataSource, Account account,
                                 String token, int howManyMaguids) {
		logger.d(TAG, "saveMsgUIDSet dataSource.getEmptyMsgUids");
		// Asks local storage for up to howManyMaguids uids in the folder that still have no
		// envelope.
		long[] arr = dataSource.getEmptyMsgUids(folder, howManyMaguids);
		logger.d(TAG, "saveMsgUIDSet dataSource.getEmptyMsgUids END");
		MsgUIDSet msgset = new MsgUIDSet(arr, null);
        service.messagesByMsgUIDs(account.name, folder, msgset)
                .toBlocking()
                .subscribe(result -> dataSource.saveEnvelopes(result.getMessages()), e -> {
                    // Each failure retries with half the chunk, using integer division: 100, 50,
                    // 25, 12, 6. When the call for 6 also fails, the error is thrown, because 6 is
                    // below 10.
                    if (howManyMaguids < 10) throw new RuntimeException("While messagesByMsgUIDs", e);
                    // retry with half the chunk.
                    fillEmptyMsgSet(folder, dataSource, account, token, howManyMaguids / 2);
                });
	}

	/**
	 * Checks types in this order and the first match wins. IO errors count as soft errors, which
	 * the framework retries with backoff. Cancellation, auth and unknown errors count as hard
	 * errors, and a forbidden resource is not counted at all.
	 */
	private void handleException(String token, Throwable e, SyncResult result,
	                             Account account) {
		logger.d(TAG, "Handling sync exception: " + e.toString());
		if (e instanceof OperationCanceledException) {
			result.stats.numParseExceptions++;
			return;
		}
		if (e instanceof IOException) {
			result.stats.numIoExceptions++;
			return;
		}
		// A token is invalidated only when the caller got one; this drops it from the
		// AccountManager cache.
		if (e instanceof AuthenticatorException
				|| e instanceof AuthorizationException) {
			result.stats.numAuthExceptions++;
			if (token != null) {
				accountManager.invalidateAuthToken(appConf.getAccountType(),
						token);
			}
			return;
		}
		// Also clears the account's stored password. Here token may be null, and no counter is
		// raised.
		if (e instanceof ResourceForbiddenException) {
			logger.d(TAG, "invalidateAuthToken " + appConf.getAccountType()
					+ ", clearing password for " + account.name);
			accountManager.invalidateAuthToken(appConf.getAccountType(), token);
			accountManager.clearPassword(account);
			return;
		}
		result.stats.numParseExceptions++;
	}

	/**
	 * Broadcasts the current sync status
	 *
	 * @param account
	 * @param message
	 * @param isSyncing
	 */
	public void sendStatus(Account account, String message, boolean isSyncing) {
		Intent intent = new Intent();
		intent.setAction(SYNC_STATE);
		// As in sendPong, the package-name category limits delivery to receivers whose filter
		// declares it.
		intent.addCategory(this.getContext().getPackageName());
		intent.putExtra(SYNC_MESSAGE, message);
		intent.putExtra(SYNC_ACCOUNT, account.name);
		intent.putExtra(SYNC_IS_SYNCING, isSyncing);
		logger.d(TAG, "BROADCAST, sending, app: "
				+ this.getContext().getPackageName() + ", hashcode: "
				+ intent.hashCode() + ", account: " + account.name);
		this.getContext().sendBroadcast(intent);
	}

	private final static String NULL_QUERY = null;

	/**
	 * Fetches the full message for an envelope with a freshly built client. The token lookup only
	 * checks that a token is cached, and the method returns null when it fails.
	 */
	private Message getMessageRefAndContinue(final Envelope env,
	                                         final Account account) {
		try {
			getAccessToken(account);
		} catch (Exception e) {
			logger.e(TAG, "Error while retrieving token", e);
			return null;
		}
		final MailApiService service = serviceBuilderFactory.create(
				appConf.getMapiEndpoint(),
				Optional.of(account)).build(MailApiService.class);
		logger.d(TAG, "ACTION_CONTINUE_FROM_DRAFT Gettting message "
				+ account.name + ", folder=" + env.getFolder() + ", "
				+ env.getMsguid());
		// toBlocking().first() waits for the first message and throws if the call fails or emits
		// nothing.
		return service.message(account.name, env.getFolder(),
                env.getMsguid(), "html", true, false, 128000L).toBlocking().first();
	}

	private String getString(int id) {
		return getContext().getResources().getString(id);
	}

	/**
	 * Reads cached tokens only, since peekAuthToken neither prompts nor contacts a server. A token
	 * found under the account type is copied to the Bearer type for the next lookup. With neither
	 * present, AuthorizationException sends callers into their auth handling.
	 */
	private String getAccessToken(Account account)
			throws AuthenticatorException, OperationCanceledException,
			IOException, AuthorizationException {
		String token = accountManager.peekAuthToken(account, AUTH_TOKEN_TYPE);
		if (token == null || token.isEmpty()) {
			token = accountManager.peekAuthToken(account, appConf.getAccountType());
			if (token != null && !token.isEmpty()) {
				accountManager.setAuthToken(account, AUTH_TOKEN_TYPE, token);
			}
		}
		if (token == null || token.isEmpty()) {
			throw new AuthorizationException("access_token is null");
		}
		return token;
	}

	/**
	 * Looks for a matching name among AccountManager's accounts of the same type.
	 */
	private boolean accountExists(Account account) {
		Account[] accounts = AccountManager.get(getContext())
				.getAccountsByType(account.type);
		for (Account a : accounts) {
			if (a.name.equals(account.name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both constructors call initializeInjection, so creating the adapter can block on the
	 * migration latch.
	 */
	public MailSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		// Initialize Dagger dependency injection
		initializeInjection(context);
	}

	public MailSyncAdapter(Context context, boolean autoInitialize,
	                       boolean allowParallelSyncs) {
		super(context, autoInitialize, allowParallelSyncs);
		// Initialize Dagger dependency injection
		initializeInjection(context);
	}

	/**
	 * Blocks the constructing thread for up to 30 seconds on
	 * BaseApplication.migrationCompleteLatch, then injects even if the wait timed out.
	 */
	private void initializeInjection(Context context) {
		// Wait for migration to complete before injection
		try {
			if (!BaseApplication.migrationCompleteLatch.await(30, java.util.concurrent.TimeUnit.SECONDS)) {
				Log.w(TAG, "Token migration did not complete in time, proceeding with injection");
			}
		} catch (InterruptedException e) {
			Log.e(TAG, "Interrupted while waiting for migration", e);
			// Restores the interrupt flag that await cleared, so callers further up still see the
			// interrupt.
			Thread.currentThread().interrupt();
		}

		try {
			// Errors are logged and swallowed. Fields left unset stay null, and onPerformSync
			// stops at its dependency check when logger, appConf or serviceBuilderFactory is among
			// them.
			MailAppApplication.getComponent(context).inject(this);
		} catch (Exception e) {
			Log.e(TAG, "Injection failed in MailSyncAdapter", e);
			// Don't rethrow - onPerformSync checks for missing dependencies
		}
	}

	/**
	 * Puts the INBOX unread count on the launcher icon only when the badge preference is 1 and
	 * this account is the active user. A count of zero removes the badge.
	 */
	private void updateBadge(Account account) {
		Prefs prefs = new Prefs(this.getContext(), appConf);
		if (prefs.badge() != 1) {
			return;
		}
		if (!account.name.equals(prefs.getActiveUser())) {
			return;
		}
        int unreadCount = folderRepository.javaUnreadCountFor(account.name, "INBOX");
		if (unreadCount > 0) {
			ShortcutBadger.applyCount(getContext(), unreadCount);
		} else {
			ShortcutBadger.removeCount(getContext());
		}
	}

}
