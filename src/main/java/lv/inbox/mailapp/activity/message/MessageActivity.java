/*
 * Shows the messages of one folder in a swipeable pager and moves them to another folder chosen in
 * a dialog. handleIntent reads the account, folder, filter and row ids from the launching intent.
 * It runs in onCreate before anything that depends on those fields, and again on every onResume.
 * onCreate may then request a full-screen banner, builds the envelope adapter for the folder, and
 * restores the pager position that onSaveInstanceState saved. moveMessagesTo records the move in
 * the operation log, deletes the local rows, requests a server sync and closes the activity.
 */
package lv.inbox.mailapp.activity.message;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.github.dmstocking.optional.java.util.Optional;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import lv.inbox.android.avatar.AvatarProvider;
import lv.inbox.mailapp.R;
import lv.inbox.mailapp.activity.main.EnvelopeCursorAdapter;
import lv.inbox.mailapp.activity.main.EnvelopeListFragment;
import lv.inbox.mailapp.dal.envelope.EnvelopeDataSource;
import lv.inbox.mailapp.dal.envelope.RXEnvelopeDataSource;
import lv.inbox.mailapp.dal.oplog.OpLogDataSource;
import lv.inbox.mailapp.dal.oplog.RXOpLogDataSource;
import lv.inbox.mailapp.notification.NotificationCounter;
import lv.inbox.mailapp.rest.model.EnvelopeKey;
import lv.inbox.mailapp.rest.model.Folder;
import lv.inbox.mailapp.rest.retrofit.ServiceBuilder;
import lv.inbox.mailapp.sync.MailSyncAdapter;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.mailapp.widget.FullScreenLoadingProgress;
import lv.inbox.v2.banner.FullBannerViewModel;
import lv.inbox.v2.folders.FolderListFragment;
import lv.inbox.v2.folders.FolderRecyclerViewAdapter;
import lv.inbox.v2.folders.MoveToDialogFragment;
import lv.inbox.v2.rest.AdsBannerService;

import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Pages through the messages of a folder and lets the user move them to another folder.
 */
@AndroidEntryPoint
public class MessageActivity extends Hilt_MessageActivity implements
        MoveToDialogFragment.FolderChooserDialogListener, FolderRecyclerViewAdapter.SelectedFolderProvider {

    public static final String FULL_SCREEN_BANNER = "FULL_SCREEN_BANNER";
    private static final String TAG = "lv.inbox.mailapp.activity.message.MessageActivity";
    /**
     * Bundle key for the pager page index; onSaveInstanceState writes it and onCreate reads it
     * back.
     */
    private static final String VISIBLE_ITEM = "VISIBLE_ITEM";
    @Inject
    protected EnvelopeDataSource.Factory envelopeDatasource;
    @Inject
    protected RXEnvelopeDataSource.Factory rxenvelopeDatasource;
    @Inject
    protected ServiceBuilder.AdsFactory serviceBuilderAdsFactory;
    @Inject
    protected AdsBannerService adsBannerService;
    @Inject
    protected AvatarProvider avatarProvider;
    protected long cursorEnvelopeRowId;
    private String cursorFolderName, cursorQuery;
    private int cursorFlag, cursorPosition;
    /**
     * Row ids passed as NEW_ROW_IDS; stays empty when the intent carries none.
     */
    private long[] showRowIds = new long[]{};

    private Account account;
    private ViewPager viewPager;
    private EnvelopeCursorAdapter cursorAdapter;
    /**
     * Pager index restored from saved state; 0 on a fresh start.
     */
    private int visibleItem = 0;
    private FullScreenLoadingProgress loadingProgress;

    /**
     * Progress view shown while a move runs; it is hidden again on error or completion.
     */
    private MessageFragment.FullScreenLoadingProgressWithBytesLoaded loading;
    private boolean internalEmail;
    private final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The pager is only assigned in onCreate, so this check skips saving while it does not
        // exist yet.
        if (viewPager != null) {
            bundle.putInt(VISIBLE_ITEM, viewPager.getCurrentItem());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCounter notificationCounter = new NotificationCounter(getApplicationContext());
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        notificationCounter.reset();
        // Re-reads the intent on each resume so the account and folder fields match it; on first
        // launch this runs a second time, right after onCreate's call.
        handleIntent(getIntent());
    }

    @Override
    public String gemiusId() {
        return "Message View";
    }

    private void showFullScreenBannerDialog() {
        // Plus and EU-domain accounts get no banner; the check needs account, so handleIntent must
        // have run first.
        if (prefs.isMailPlusAccount(account) || prefs.isEuDomain(account)) return;
        // The provider keeps one model per activity scope, so the factory only builds a new
        // FullBannerViewModel when none exists yet; after a rotation the existing one is reused.
        FullBannerViewModel fullBannerViewModel = new ViewModelProvider(this,
                new ViewModelProvider.Factory() {

                    @NonNull
                    @Override
                    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                        return (T) new FullBannerViewModel(serviceBuilderAdsFactory,
                                adsBannerService,
                                prefs);
                    }
                }).get(FullBannerViewModel.class);

        // The value is stored as text; parseBoolean gives false for null or for anything other
        // than "true", ignoring case.
        boolean isLocationAccepted = Boolean
                .parseBoolean(AccountManager.get(getContext()).getUserData(
                        account, "is_location_accepted"
                ));

        // Without location consent, age and gender are sent as the literal text "null". With
        // consent, a missing age becomes "0" and a missing gender becomes "null".
        String age = isLocationAccepted ? Optional
                .ofNullable(AccountManager.get(getContext())
                        .getUserData(account, "age"))
                .orElse("0") : "null";

        String gender = isLocationAccepted ? Optional
                .ofNullable(AccountManager.get(getContext())
                        .getUserData(account, "gender"))
                .orElse("null") : "null";

        // Region falls back to "en" when no language is stored; the user id and domain id below
        // fall back to the text "null".
        String region = Optional
                .ofNullable(AccountManager.get(getContext())
                        .getUserData(account, "language"))
                .orElse("en");

        String upuid = Optional
                .ofNullable(AccountManager.get(getContext())
                        .getUserData(account, "id"))
                .orElse("null");

        String anzsid = Optional
                .ofNullable(AccountManager.get(getContext())
                        .getUserData(account, "domain_id"))
                .orElse("null");

        fullBannerViewModel.getFullScreenBanner(
                account,
                "app_mquota",
                region,
                age, gender, upuid, anzsid, "1"
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_pager);

        ActionBar ab = getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);

        // Must run before the banner and adapter below, which read account, internalEmail and
        // cursorFolderName.
        handleIntent(getIntent());

        loading = new MessageFragment.FullScreenLoadingProgressWithBytesLoaded(this);

        // Messages opened as internal email skip the banner.
        if (!internalEmail) {
            showFullScreenBannerDialog();
        }

        // The adapter starts with a null cursor and is bound to the folder name taken from the
        // intent.
        cursorAdapter = new EnvelopeCursorAdapter(
                R.layout.message_list_item_compact,
                cursorFolderName,
                getApplicationContext(),
                null,
                false,
                appConf,
                avatarProvider,
                prefs);

        viewPager = (ViewPager) findViewById(R.id.pager);

        if (savedInstanceState != null) {
            // Restores the page shown before a configuration change; defaults to the first page.
            visibleItem = savedInstanceState.getInt(VISIBLE_ITEM, 0);
        }

        // A progress view that also sets the title to the loading text while shown and clears the
        // title when hidden.
        loadingProgress = new FullScreenLoadingProgress(this) {

            @Override
            public void show() {
                MessageActivity.this.setTitle(R.string.loading);
                super.show();
            }

            @Override
            public void hide() {
                MessageActivity.this.setTitle("");
                super.hide();
            }
        };
    }

    private void handleIntent(Intent intent) {

        new StringBuilder().append("Intent: ").append(intent.getExtras());

        // Missing extras fall back to defaults: false, -1 for the position and row id, 0 for the
        // filter, and null for the strings.
        internalEmail = intent.getBooleanExtra("INTERNAL_EMAIL", false);

        cursorPosition = intent.getIntExtra(EnvelopeListFragment.ENVELOPE_POSITION, -1);
        cursorEnvelopeRowId = intent.getLongExtra(EnvelopeListFragment.ENVELOPE_ROWID, -1);
        cursorFolderName = intent
                .getStringExtra(FolderListFragment.Companion.getSELECTED_FOLDER_NAME());
        cursorFlag = intent.getIntExtra("FILTER_KEY", 0);
        cursorQuery = intent.getStringExtra("FILTER_QUERY");

        // The account name comes from the intent and the account type from app configuration.
        account = new Account(intent.getStringExtra(Prefs.ACTIVE_USER),
                appConf.getAccountType());

        // When new row ids are passed they replace showRowIds; otherwise reloadMainWhenUserChanges
        // is called for the account.
        if (intent.getLongArrayExtra("NEW_ROW_IDS") != null) {
            showRowIds = intent.getLongArrayExtra("NEW_ROW_IDS");
        } else {
            reloadMainWhenUserChanges(account);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new StringBuilder().append("CURRENT FOLDER: ").append(cursorFolderName);

        // Picks a menu by exact folder name: spam, queue and trash each have their own menu, and a
        // null or any other name gets the default one.
        if (cursorFolderName != null && cursorFolderName.equals("INBOX/spam")) {
            this.getMenuInflater().inflate(R.menu.message_view_menu_spam, menu);
        } else if (cursorFolderName != null && cursorFolderName.equals("INBOX/queue")) {
            this.getMenuInflater().inflate(R.menu.message_queue_menu, menu);
        } else if (cursorFolderName != null && cursorFolderName.equals("INBOX/trash")) {
            this.getMenuInflater().inflate(R.menu.trash_view_menu, menu);
            // In the trash menu, the move item's title is replaced with the move string.
            menu.findItem(R.id.message_view_action_move).setTitle(R.string.move);
        } else {
            this.getMenuInflater().inflate(R.menu.message_view_menu, menu);
        }
        return true;
    }

    /**
     * Requests a sync of the envelope's folder with sync code 160, while the overload below uses
     * 162.
     */
    public static void requestSyncToServer(final EnvelopeKey envelope, final Account activeAccount,
                                           AppConf appConf, Context context) {
        final Bundle extrasBundle = new Bundle();
        extrasBundle.putString("FOLDER_KEY", envelope.getFolder());
        extrasBundle.putInt("SYNC_KEY", 160);
        MailSyncAdapter.requestSync(activeAccount, appConf.getContentAuthority(), extrasBundle,
                context);
    }

    @Override
    public void onFolderSelected(Folder selected, long[] checkedEnvelopes) {
        // Dialog callback: the checked envelopes are moved to the chosen folder.
        moveMessagesTo(checkedEnvelopes, selected);
    }

    public void moveMessagesTo(final long[] envelopesToMove, final Folder selected) {
        loading.show();
        Account account = this.account;
        final Account arAccount = account;

        // Both data sources are built here for the current account rather than taken from the
        // injected factories.
        final RXEnvelopeDataSource envelopeDatasource = new RXEnvelopeDataSource(
                new EnvelopeDataSource(this.getContext(), this.account.name));

        final RXOpLogDataSource opLogDatasource = new RXOpLogDataSource(
                new OpLogDataSource(this.getContext(), this.account, this.appConf));

        final MessageActivity _this = this;
        subscriptions.add(
                envelopeDatasource
                        .getMsgUidsByRowIds(envelopesToMove)
                        .flatMap((l) -> {
                            List<Observable<Integer>> obl = new LinkedList<>();
                            // Only the first row id is looked up, to learn the source folder, and
                            // every uid in l is moved from that folder. For example, rows {12, 40}
                            // give one lookup for row 12 and a single move of both uids. An empty
                            // array looks up nothing, so the merged stream completes at once and
                            // only the loading view is hidden.
                            for (long rowId : Arrays.copyOf(envelopesToMove,
                                    Math.min(1, envelopesToMove.length))) {
                                obl.add(
                                        envelopeDatasource.getEnvelopeByRowId(rowId)
                                                .flatMap(env -> {
                                                    Observable<Integer> ob = opLogDatasource
                                                            .moveMessage(env.getFolder(),
                                                                    selected.getFullname(), l);
                                                    // concatWith subscribes to the delete only after the
                                                    // operation-log move completes, so local rows are
                                                    // removed after the move is recorded.
                                                    final Observable<Integer> listObservable = ob
                                                            .concatWith(
                                                                    envelopeDatasource
                                                                            .deleteByMsgUids(
                                                                                    env.getFolder(),
                                                                                    l));

                                                    return listObservable;
                                                }));
                            }
                            return Observable.merge(obl);
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (result) -> {
                                    // Each emitted result requests a sync of the target folder and
                                    // finishes the activity.
                                    requestSyncToServer(arAccount, selected.getFullname(),
                                            appConf.getContentAuthority(),
                                            getContext());
                                    finish();
                                },
                                (e) -> {
                                    // On failure the activity stays open, with the progress hidden
                                    // and an error toast shown.
                                    loading.hide();
                                    _this.showExceptionToast(e);
                                },
                                loading::hide
                        )

        );
    }

    @Override
    public @Nullable
    String selectedFolder() {
        // Tells the folder adapter which folder is current; null when the intent had no folder.
        return cursorFolderName;
    }

    /**
     * Asks the sync adapter to sync one folder with sync code 162.
     */
    public static void requestSyncToServer(Account account, String folder, String contentAuthority,
                                           Context baseContext) {
        final Bundle extrasBundle = new Bundle();
        extrasBundle.putString("FOLDER_KEY", folder);
        extrasBundle.putInt("SYNC_KEY", 162);
        MailSyncAdapter.requestSync(account, contentAuthority, extrasBundle, baseContext);
    }

}
