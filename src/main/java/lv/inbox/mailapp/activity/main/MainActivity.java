/*
 * Hosts the main mail screen: it applies the preferred language, and when a cached account exists
 * it builds the folder view model, the layout, the message-list fragment, the bottom navigation,
 * the folder drawer, push registration and several start-up prompts. Folder, label and drawer
 * callbacks store a FragmentArgs builder in args and then select the mail tab, whose listener
 * builds a fresh EnvelopeListFragment from that builder, so args must be set before the tab is
 * selected. onResume repeats the network, sync, version, news-badge and update-time checks.
 * Activity-result launchers declared as fields handle onboarding, avatar picking, labels and
 * subscription results. Rx work is added to the inherited subscriptions collection.
 */
package lv.inbox.mailapp.activity.main;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static lv.inbox.mailapp.activity.main.LanguageContextWrapper.getUserPreferLanguage;
import static lv.inbox.mailapp.activity.main.LanguageContextWrapper.systemLocal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.compose.runtime.Composable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.github.dmstocking.optional.java.util.Optional;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.judemanutd.autostarter.AutoStartPermissionHelper;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;

import dagger.hilt.android.AndroidEntryPoint;

import de.cketti.library.changelog.NewChangeLog;

import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

import lv.inbox.android.avatar.AvatarProvider;
import lv.inbox.android.avatar.LetterTileProvider;
import lv.inbox.auth.AuthenticationHelper;
import lv.inbox.auth.SyncPermissions;
import lv.inbox.mailapp.MailAppApplication;
import lv.inbox.mailapp.R;
import lv.inbox.mailapp.activity.outbox.OutboxActivity;
import lv.inbox.mailapp.activity.settings.PreferencesActivity;
import lv.inbox.mailapp.notification.NotificationCounter;
import lv.inbox.mailapp.notification.NotificationRegistrant;
import lv.inbox.mailapp.rest.model.Envelope;
import lv.inbox.mailapp.rest.model.Folder;
import lv.inbox.mailapp.rest.model.GCMRegister;
import lv.inbox.mailapp.rest.retrofit.MailApiService;
import lv.inbox.mailapp.rest.retrofit.Oauth2ApiService;
import lv.inbox.mailapp.rest.retrofit.PushApiService;
import lv.inbox.mailapp.rest.retrofit.ServiceBuilder;
import lv.inbox.mailapp.sync.MailSyncAdapter;
import lv.inbox.mailapp.sync.MailSyncRequester;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.mailapp.util.UserPrefs;
import lv.inbox.mailapp.util.log.Logger;
import lv.inbox.mailapp.versioncheck.VersionService;
import lv.inbox.mailapp.view.BadgedDrawerArrowDrawable;
import lv.inbox.rx.RxBroadcast;
import lv.inbox.v2.filepicker.ui.FilePickerDialogActivity;
import lv.inbox.v2.folders.FolderListFragment;
import lv.inbox.v2.folders.FolderListFragmentBuilder;
import lv.inbox.v2.folders.FolderRecyclerViewAdapter;
import lv.inbox.v2.folders.FolderViewModel;
import lv.inbox.v2.folders.MoveToDialogFragment;
import lv.inbox.v2.folders.settings.FolderSettingsActivity;
import lv.inbox.v2.labels.api.UserLabelApiRepositoryImpl;
import lv.inbox.v2.labels.data.UserLabelViewModel;
import lv.inbox.v2.labels.data.UserLabelsRepositoryImpl;
import lv.inbox.v2.main.FolderDrawer;
import lv.inbox.v2.util.FirebaseConfig;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@AndroidEntryPoint
public class MainActivity extends Hilt_MainActivity implements MoveToDialogFragment.FolderChooserDialogListener, FolderListFragment.FolderSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback, FolderRecyclerViewAdapter.SelectedFolderProvider, FolderListFragment.LabelSelectedListener {

    private static final String TAG = MainActivity.class.getName();
    /**
     * Request code passed to the Play Services error dialogs in checkPlayServices; a result from
     * those dialogs comes back to onActivityResult with this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final int STORAGE_PERCENT = 95;

    private static final int MY_REQUEST_CODE = 17326;

    /**
     * The message-list fragment currently placed in the frame. onAction and selectedFolder call it
     * directly, so it must be non-null before the drawer or the folder callbacks fire. The
     * mail-tab listener replaces it on every selection.
     */
    private EnvelopeListFragment envelopeListFrag;
    /**
     * Guards initFolderList so the folder list fragment is created and committed at most once per
     * activity instance.
     */
    private Fragment flistFrag;
    /**
     * Prepares the first message list: it seeds args for the mail tab and builds an initial
     * fragment from a separate builder with the same account and push ids. An
     * IllegalStateException is only logged; envelopeListFrag then keeps its earlier value, which
     * is null on the first call.
     */
    private void initListFragment(Account account) {
        try {

            // The NEW_ROW_IDS extra is only checked for presence. When it is there, the ids come
            // from the pending row ids stored in prefs; otherwise the list gets null.
            final long[] ids = getIntent().getLongArrayExtra("NEW_ROW_IDS") == null ? null
                    : MailAppApplication.getComponent(getContext()).prefs().getPengingRowIds();

            // args is the builder the mail-tab listener reads, so this value decides what the
            // first list created in onCreate shows.
            args = FragmentArgs.ArgBuilder.newInstance()
                    .setAccount(account)
                    .setNewIdsFromPush(ids);
            // Builds the fragment from its own builder, so later changes to args do not alter it.
            // The listener replaces it when onCreate selects the mail tab.
            envelopeListFrag = EnvelopeListFragment.newInstance(FragmentArgs.ArgBuilder.newInstance()
                    .setAccount(account)
                    .setNewIdsFromPush(ids));
        } catch (IllegalStateException e) {
            Log.e(TAG, "FAILURE TO INIT FRAGMENT", e);
        }
    }

    /**
     * Injected by Hilt during super.onCreate. The launcher lambdas and listeners below read these
     * fields only when they run, after injection has happened.
     */
    @Inject protected AccountManager accountManager;
    @Inject protected AppConf appConf;
    @Inject protected VersionService versionService;
    @Inject protected Prefs prefs;
    @Inject protected MailSyncRequester syncRequester;
    @Inject protected NotificationRegistrant.Factory notificationRegistrationFactory;
    @Inject protected ServiceBuilder.Factory serviceBuilderFactory;
    @Inject protected Logger logger;
    @Inject protected UserPrefs.Factory userPrefsFactory;
    @Inject protected SyncPermissions permissions;
    @Inject protected AuthenticationHelper authenticationHelper;
    @Inject protected OkHttpClient okHttpClientBuilder;
    @Inject protected AvatarProvider avatarProvider;
    @Inject protected LetterTileProvider letterTileProvider;
    @Inject protected UserLabelApiRepositoryImpl userLabelApiRepository;
    @Inject protected UserLabelsRepositoryImpl userLabelsRepository;

    /**
     * Created in initDrawer. The image-picker result, the subscription result and onActivityResult
     * all dereference it, so those paths assume the drawer was built.
     */
    private FolderDrawer folderDrawer;
    /**
     * Created in onCreate before initDrawer, which observes its recents, loading and has-recent
     * data.
     */
    private FolderViewModel folderViewModel;
    /**
     * Must be created before getUserLabels runs; initDrawer keeps that order.
     */
    private UserLabelViewModel userLabelViewModel;
    /**
     * Shared between onLabelSelected, onFolderSelected, initListFragment and the mail-tab
     * listener. It carries the folder, account and filter for the next list that is built.
     */
    FragmentArgs.ArgBuilder args;
    /**
     * Set when the avatar picker is launched and cleared in the imagePicker callback. It prevents
     * a second launch while one picker is open.
     */
    boolean isImagePickerOnScreen;

    /**
     * Result of the onboarding screens when another account is being added. A back-click flag
     * finishes this activity with RESULT_CANCELED. Otherwise the log-in flag is stored and
     * AccountManager.addAccount starts; its callback runs onAfterAddAccount on a Handler bound to
     * the calling thread's looper. The launcher is registered as a field because registration has
     * to happen before the activity is started.
     */
    ActivityResultLauncher<Intent> onboardingScreensResultAddAdditionalAccountLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        boolean onBackClick = data.getBooleanExtra(ON_BACK_CLICK, false);
                        if (onBackClick) {
                            setResult(Activity.RESULT_CANCELED, new Intent());
                            finish();
                        } else {
                            // The preferences file and the key are both named ON_LOG_IN_CLICK;
                            // mode 0 is MODE_PRIVATE. apply() writes in the background.
                            getContext().getSharedPreferences(ON_LOG_IN_CLICK, 0).edit().putBoolean(ON_LOG_IN_CLICK, data.getBooleanExtra(ON_LOG_IN_CLICK, false)).apply();
                            AccountManager.get(getContext()).addAccount(appConf.getAccountType(), null, null, null, this,
                                    future -> onAfterAddAccount(),
                                    new Handler());
                        }
                    }
                }
            });

    /**
     * Onboarding result for the first sign-in. After the log-in flag is stored, the helper fetches
     * the account. Success reloads this activity. A canceled request finishes it. Any other error
     * is logged, shown in a toast when it has a message, and still reloads.
     */
    ActivityResultLauncher<Intent> onboardingScreensResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        boolean onBackClick = data.getBooleanExtra(ON_BACK_CLICK, false);
                        if (onBackClick) {
                            setResult(Activity.RESULT_CANCELED, new Intent());
                            finish();
                        } else {
                            getContext().getSharedPreferences(ON_LOG_IN_CLICK, 0).edit().putBoolean(ON_LOG_IN_CLICK, data.getBooleanExtra(ON_LOG_IN_CLICK, false)).apply();
                            // The account request goes into the shared subscriptions collection,
                            // as every Rx chain in this class does.
                            subscriptions.add(authenticationHelper.getAccount(this).subscribe(
                                        account -> {
                                            reloadActivity(new Intent(MainActivity.this, MainActivity.class));
                                        },
                                        ex -> {
                                            // AccountManager reports a user-abandoned account
                                            // request as OperationCanceledException, so that case
                                            // closes the screen instead of looping back through a
                                            // reload.
                                            if (ex instanceof OperationCanceledException) {
                                                finish();
                                            } else {
                                                Log.e(TAG, "Got error while fetching account", ex);
                                                if (ex.getMessage() != null) {
                                                    Toast.makeText(getContext(), "EFrror: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                                reloadActivity(new Intent(this, MainActivity.class));
                                            }
                                        }));
                        }
                    }
                }
            });

    /**
     * The POST_NOTIFICATIONS request started by askNotificationPermission; the outcome is not
     * acted on here.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

    /**
     * The camera permission request used on pre-33 devices. The callback opens the ImagePicker
     * with the camera option whether or not the permission was granted. The pick comes back
     * through onActivityResult, where ImagePicker.shouldHandle claims it.
     */
    private final ActivityResultLauncher<String> requestCameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted ->
                    ImagePicker.create(this)
                            .returnMode(ReturnMode.ALL)
                            .folderMode(true)
                            .single()
                            .showCamera(true)
                            .start());

    /**
     * The root view, found in initDrawer. It also anchors the language Snackbar, so it stays null
     * when no cached account exists.
     */
    private DrawerLayout drawerLayout;
    BottomNavigationView bottomNavigationView;
    FrameLayout frameLayout;
    private MaterialDrawerSliderView slider;
    /**
     * Null until initDrawer runs, which happens only when a cached account exists. onPostCreate
     * and onConfigurationChanged check for null before using it.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Created lazily by getArrowDrawable or getBadgedArrowDrawable and then reused on every
     * drawArrow call.
     */
    private DrawerArrowDrawable arrowDrawable;
    private BadgedDrawerArrowDrawable badgedArrowDrawable;
    /**
     * Set only when the calendar permission is requested. onRequestPermissionsResult ignores
     * results while it is null.
     */
    private Account currentAccount;

    /**
     * Last value from folderViewModel.getHasRecent. The drawer open and close handlers reuse it to
     * choose the badged or plain arrow.
     */
    private boolean hasRecentCache;

    /**
     * Tells the current list about the action, then replaces args with the label's folder and
     * account. The filter flag comes from Envelope.flagmaps keyed by "LABEL" plus the id; labelId
     * 7, for example, looks up "LABEL7". Selecting the mail tab makes the listener build a new
     * list from these args.
     */
    @Override
    public void onLabelSelected(@NonNull String folder, @Nullable Account account, int labelId) {
        onAction();
        args = FragmentArgs.ArgBuilder.newInstance()
                .setFolder(folder)
                .setAccount(account);
        args.setFilterFlag(Envelope.flagmaps.get("LABEL" + labelId));
        bottomNavigationView.setSelectedItemId(R.id.mail);
    }

    /**
     * Unlike onLabelSelected, this path sets filter flag 1 and closes the drawer only when unseen
     * is true; a plain folder pick leaves the drawer state to FolderDrawer. builder and args are
     * the same object, so setting the flag changes args.
     */
    @Override
    public void onFolderSelected(String folder, Account account, boolean unseen) {
        onAction();
        FragmentArgs.ArgBuilder builder = args = FragmentArgs.ArgBuilder.newInstance()
                .setFolder(folder)
                .setAccount(account);
        if (unseen) {
            builder.setFilterFlag(1);
            drawerLayout.closeDrawer(GravityCompat.START, true);
        }
        bottomNavigationView.setSelectedItemId(R.id.mail);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first account of the app's type is checked for network, sync and version. With
        // no account at all, those checks are skipped, but the badge, news and update steps still
        // run.
        Account[] accounts = AccountManager.get(this).getAccountsByType(appConf.getAccountType());
        if (accounts.length > 0) {
            checkNetwork(accounts[0]);
        }
        setNewsBadge();
        newsToShow();
        // Called for its effect only; the returned context is discarded.
        LanguageContextWrapper.create(getContext(), getUserPreferLanguage(getContext()));
        runUpdateCheck();
    }

    /**
     * Returns early when the bottom bar was never looked up, which is the case when onCreate found
     * no cached account. When showNews is true the bar is hidden and the list frame takes the full
     * height; otherwise a 140-pixel bottom margin keeps the list clear of the bar.
     */
    private void newsToShow() {

        if (bottomNavigationView == null) {
            return;
        }

        if (showNews()) {
            bottomNavigationView.setVisibility(View.GONE);
            setLayoutMargins(0);
        } else {
            bottomNavigationView.setVisibility(View.VISIBLE);
            setLayoutMargins(140);
        }
    }

    /**
     * Looks up the frame again on each call. The cast requires the frame's parent to be a
     * ConstraintLayout; setLayoutParams then triggers a new layout pass.
     */
    private void setLayoutMargins(int height) {
        frameLayout = findViewById(R.id.message_list_frame);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.setMargins(0,0, 0, height);
        frameLayout.setLayoutParams(layoutParams);
    }

    /**
     * True when the user's show_news preference is false and prefs.isMailPlusAccount accepts the
     * cached account. A true result hides the bottom bar.
     */
    private boolean showNews() {
        return !userNewsPreferencesIsToShow() && prefs.isMailPlusAccount(authenticationHelper.getCachedAccount());
    }

    /**
     * The stored value is the time an update check last ran, in epoch milliseconds. A value of 0
     * means it never ran and gives true. Otherwise the result is true once the time is more than
     * one day old: stored at 10:00 yesterday and now 11:00 gives true, while stored at 12:00
     * yesterday gives false.
     */
    private boolean needToShowUpdateMessage() {
        long lvate = getContext().getSharedPreferences(UPDATE_SHOW_TIME, 0).getLong(UPDATE_SHOW_TIME, 0);
        if (lvate == 0L) {
            return true;
        }
        Instant updateDate = Instant.ofEpochMilli(lvate);
        return updateDate.isBefore(Instant.now().minus(Duration.ofDays(1)));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String gemiusId() {
        return "Mailbox";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushes the preferred language's configuration into this activity's resources before any
        // layout is inflated, so strings set later come out in that language. create is called
        // twice: once for the configuration and once for the display metrics.
        getResources().updateConfiguration(LanguageContextWrapper.create(this, getUserPreferLanguage(getContext())).getResources().getConfiguration(), LanguageContextWrapper.create(this, getUserPreferLanguage(getContext())).getResources().getDisplayMetrics());

        LanguageContextWrapper.create(getContext(), getUserPreferLanguage(getContext()));

        // Runs before the cached account is read. On non-release builds, the first launch removes
        // every account of the app's type.
        deleteAllAccountOnFirstRun();

        // Everything that follows needs an account. Without one, no content view, drawer or bottom
        // bar is set up here, and later code that touches them checks for null first.
        Account startAccount = authenticationHelper.getCachedAccount();
        if (startAccount != null) {
            new StringBuilder().append("Account RECEIVED: ").append(startAccount).append(", initing UI");
            // ViewModelProvider returns the existing FolderViewModel across configuration changes,
            // so this factory builds one only on first creation, bound to the start account.
            folderViewModel = new ViewModelProvider(MainActivity.this, new ViewModelProvider.Factory() {

                @NonNull
                @Override
                @SuppressWarnings("unchecked")
                public
                <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

                    return (T) new FolderViewModel(
                            getApplication(),
                            startAccount
                    );
                }
            }).get(FolderViewModel.class);

            MailSyncAdapter.enableSyncOnce(startAccount, appConf.getContentAuthority(), this);
            // initLayout must come first: it sets the content view that findViewById and the
            // fragment transactions below depend on.
            initLayout(startAccount);
            initListFragment(startAccount);

            this.bottomNavigationView = findViewById(R.id.bottomNavigationView);
            setNewsBadge();
            newsToShow();


            // The mail item rebuilds the list from args and returns true so the item shows as
            // selected. The news item hides its badge and stores the current time as the last-seen
            // time that setNewsBadge compares against. Any other item also returns true with no
            // further action.
            bottomNavigationView.setOnItemSelectedListener(item -> {

                if (item.getItemId() == R.id.mail) {
                        // A new fragment is built on every selection, even when mail is already
                        // selected. That is how folder and label changes take effect; the field is
                        // updated so onAction and selectedFolder reach the visible list.
                        envelopeListFrag = EnvelopeListFragment.newInstance(args);

                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.message_list_frame, envelopeListFrag).
                                commit();

                        return true;

                } else if (item.getItemId() == R.id.news) {
                    bottomNavigationView.getOrCreateBadge(R.id.news).setVisible(false);
                    getContext().getSharedPreferences(NEWS_BADGE_TIME_PERIOD_MINUTES_VALUE, 0).edit().putLong(NEWS_BADGE_TIME_PERIOD_MINUTES_VALUE, System.currentTimeMillis()).apply();
                }
                    return true;
                });

                // Selecting mail runs the listener above, which places the first list built from
                // the args prepared in initListFragment.
                bottomNavigationView.setSelectedItemId(R.id.mail);

                // Called after the list fragment exists, because the FolderDrawer constructor asks
                // selectedFolder, which reads envelopeListFrag.
                initDrawer(startAccount, savedInstanceState);

                registerGCM(startAccount);
                // checkGCM only acts when push is already disabled in prefs, so it runs after
                // registerGCM has had its chance to register.
                checkGCM();

                checkIsCalendarPermissionAsked(startAccount);

                // The dialog is always built, but it is shown only on a first run with a non-empty
                // change log. Dismissing it opens languageChangeDialog, so the language prompt and
                // the notification permission request happen only after this dialog has been shown
                // and dismissed.
                NewChangeLog changelog = new NewChangeLog(this);
                AlertDialog dialog = changelog.getFullLogDialog(prefs.getThemeMode());
            dialog.setOnKeyListener((di, keyCode, event) -> {
                // Reacting to ACTION_UP alone handles one back press once. The handler marks the
                // log as seen with skipLogDialog as well as dismissing it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                    changelog.skipLogDialog();
                    return true;
                }
                return false;
            });

                dialog.setOnDismissListener(dialog1 -> languageChangeDialog(startAccount));

                if (changelog.isFirstRun() && !changelog.getChangeLog(false).isEmpty()) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        logger.e(TAG, "Failed to show changelog", e);
                    }
                }

                // Gets an access token, then requests mailbox info on an IO thread. The result is
                // not used, and stream errors are only logged. The surrounding try catches
                // failures thrown while the chain is being built, such as from getCachedAccount.
                try {
                    subscriptions.add(authenticationHelper.getAccessTokenSync(authenticationHelper.getCachedAccount())
                            .flatMap(accessToken ->
                                    serviceBuilderFactory.create(appConf.getMapiEndpoint(), Optional.of(authenticationHelper.getCachedAccount()))
                                            .build(MailApiService.class)
                                            .mailboxInfo(authenticationHelper.getCachedAccount().name))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    info -> {
                                    }, e -> Log.e(TAG, "Failed to load message", e)));
                } catch (Exception e) {
                    logger.e(TAG, "Failed to load mailboxInfo", e);
                }
            }

        }


    /**
     * The preference key is "show_news" followed by the account name, so user1 reads
     * "show_newsuser1". It defaults to true when unset. A null account name also counts as true,
     * which makes showNews false.
     */
    private boolean userNewsPreferencesIsToShow() {
        return authenticationHelper.getCachedAccount().name == null || PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("show_news" + authenticationHelper.getCachedAccount().name, true);
    }

    /**
     * Asks for notification permission first. No prompt appears when the system language equals
     * the web account's language and no preferred language is stored. Otherwise the web language
     * is mapped to an app language. A match shows a seven-second Snackbar whose OK action applies
     * that language and restarts the activity.
     */
    private void languageChangeDialog(Account account) {
        String webLang = AccountManager.get(getContext()).getUserData(account, "language");
        askNotificationPermission();
        if (systemLocal(getContext().getResources().getConfiguration()).getLanguage().equals(webLang) && getUserPreferLanguage(getContext()).isEmpty()) { return; }

            Map<String, String> langHash = getLanguageValue(webLang);
            // The empty key is the no-match marker returned by getLanguageValue.
            if (langHash.containsKey("")) { return; }
            // 7000 is a custom Snackbar duration in milliseconds. The single map entry supplies
            // the display name here and the app language code in the action.
            Snackbar.make(drawerLayout, (getResources().getString(R.string.change_language_to) + " " + langHash.entrySet().iterator().next().getValue()), 7000).setAction(R.string.ok, v -> {
                LanguageContextWrapper.create(getBaseContext(), langHash.entrySet().iterator().next().getKey());

                // Finishing and starting a new instance makes onCreate run again, which applies
                // the new language to the resources.
                finish();
                startActivity(new Intent(this, MainActivity.class));
            }).show();
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33. Earlier versions skip the
     * request, and a granted permission is not asked for again.
     */
    private void askNotificationPermission() {
        if (AndroidUtils.isPost33()) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(POST_NOTIFICATIONS);
            }
        }
    }

    // App language codes that the web app spells differently
    Map<String, String> changedLanguageValueToWeb = Map.of("et", "ee",
            "bn", "bd",
            "pa", "pk");

    /**
     * Walks the parallel value and name arrays and translates each app code through
     * changedLanguageValueToWeb before comparing it with the web code. For web code "ee", app
     * value "et" is translated to "ee" and matches, so the result maps "et" to that entry's
     * display name. The first match wins; no match returns the empty-key marker.
     */
    private Map<String, String> getLanguageValue(String webLangKey) {

        final String[] langMobileValues = getResources().getStringArray(R.array.language_array_values);
        final String[] langMobileNames = getResources().getStringArray(R.array.language_array_name);

        for (int u = 0; u < langMobileValues.length;u++)
        {
            String localeNameKey = changedLanguageValueToWeb.containsKey(langMobileValues[u]) ? changedLanguageValueToWeb.get(langMobileValues[u]) : langMobileValues[u];
            // A null code becomes an empty string, so equals is never called on null.
            String local1 = Optional.ofNullable(localeNameKey).orElse("");

            if (local1.equals(webLangKey)) {
                return Collections.singletonMap(langMobileValues[u], langMobileNames[u]);
            }
        }
        return Collections.singletonMap("", "");
    }

    /**
     * Called from the drawer callbacks and the folder and label handlers; it requires
     * envelopeListFrag to be set.
     */
    public void onAction() {
        envelopeListFrag.onAction();
    }

    /**
     * Sends a sync request only when no sync is already active for the account and authority. It
     * then waits for the first SYNC_PONG broadcast from the sync adapter. The extra SYNC_KEY 4096
     * is passed to MailSyncAdapter unchanged.
     */
    private void checkSync(Account account) {
        if (ContentResolver.isSyncActive(account, appConf.getContentAuthority())) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("SYNC_KEY", 4096);
        MailSyncAdapter.requestSync(account, appConf.getContentAuthority(), bundle, getContext());

        // Without a SYNC_PONG answer within 10 seconds the sync is treated as not working
        IntentFilter intFilt = new IntentFilter();
        intFilt.addAction(MailSyncAdapter.SYNC_PONG);
        // The category limits matches to broadcasts tagged with this app's package name.
        intFilt.addCategory(getContext().getPackageName());
        subscriptions.add(RxBroadcast
                .fromBroadcast(getContext(), intFilt)
                .first()
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        o -> {
                        },
                        ex -> {
                            // Only the timeout leads to the dialog; other stream errors are
                            // ignored.
                            if (!(ex instanceof TimeoutException)) {
                                return;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            // The device check chooses both the message and the OK action: on
                            // matching devices OK opens the autostart settings through
                            // AutoStartPermissionHelper, and elsewhere OK closes the activity.
                            builder.setMessage(AndroidUtils.isXiaomi() ? R.string.re_add_to_autostart : R.string.sync_not_working)
                                    .setTitle(R.string.sync_not_enabled)
                                    .setPositiveButton(R.string.ok, (di, i) -> {
                                        if (AndroidUtils.isXiaomi()) {
                                            AutoStartPermissionHelper.getInstance().getAutoStartPermission(this);
                                        } else {
                                            finish();
                                        }
                                        di.dismiss();
                                    })
                                    .show();
                        }));
    }

    /**
     * Does nothing while push is enabled. Otherwise, when no mobile services are present and a
     * network is up, it writes the push state as false and offers to open the preferences screen;
     * both buttons share one listener that acts only on the positive button.
     */
    private void checkGCM() {
        if (prefs.isPushEnabled()) {
            return;
        }
        if (!AndroidUtils.isGooglePlayHuaweiMobileServicesAvailable(this) && isNetworkAvailable()) {
            prefs.setPushState(false);

            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            DialogInterface.OnClickListener onClick = (di, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startActivity(new Intent(this, PreferencesActivity.class));
                }
            };
            ad.setMessage(R.string.notifications_are_disabled_coz_of_play_services)
                    .setPositiveButton(R.string.settings, onClick)
                    .setNegativeButton(R.string.cancel, onClick)
                    .show();
        }
    }

    /**
     * Skips registration when this account is already registered and prefs does not ask for a new
     * registration. Otherwise the registrant runs asynchronously, and its success and error
     * results are only logged.
     */
    private void registerGCM(Account account) {
        if (userPrefsFactory.create(account).isRegisteredWithGCM() && !prefs.haveToReregisterWithGCM(account.name)) {
            return;
        }
        notificationRegistrationFactory
                .create(account)
                .registerAsync(new NotificationRegistrant.RegistrationListener() {
                    @Override
                    public void onRegistration(String regid) {
                        new StringBuilder().append("Successfully registered with regid: ").append(regid);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e(TAG, "Error retrieving regid", t);
                    }
                });
    }

    /**
     * Syncing after restore makes the toggle icon match whether the drawer is open. The null check
     * covers starts without an account.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The intent argument is not read. The method reloads whatever list sits in the frame once the
     * account request succeeds and shows the error message in a toast on failure. With no list
     * fragment it does nothing.
     */
    private void loadMessageListData(Intent intent) {
        EnvelopeListFragment msgListFrag = (EnvelopeListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.message_list_frame);
        if (msgListFrag == null) {
            return;
        }
        subscriptions.add(authenticationHelper.getAccount(this).subscribe(
                acc -> {
                    msgListFrag.loadData();
                },
                ex -> {
                    Toast.makeText(getContext(), ex.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for the running instance only reloads the list; the setup done in onCreate
        // is not repeated.
        loadMessageListData(intent);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Activity activity, final Prefs prefs) {
        // The combined services check returns true before any dialog appears; resultCode matters
        // only for the error dialogs. Both branches show the same dialog, and cancelling it turns
        // push off; the second branch also logs that the device is unsupported. Any path that
        // reaches a dialog returns false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (AndroidUtils.isGooglePlayHuaweiMobileServicesAvailable(activity)) {
            return true;
        }
        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                    PLAY_SERVICES_RESOLUTION_REQUEST);
            dialog.setOnCancelListener(dialog1 -> prefs.setPushState(false));
            dialog.show();
        } else {
            try {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.setOnCancelListener(dialog1 -> prefs.setPushState(false));
                dialog.show();
            } catch (Exception e) {
                Log.e(TAG, "Could not show error dialog for code: " + resultCode, e);
            }
            Log.e(TAG, "This device is not supported.");
        }
        return false;
    }

    private boolean isPlus(Account account) {
        return userPrefsFactory.create(account).isPlus();
    }

    private boolean isAdsEnabled() {
        // The app config's ads flag is passed to prefs, which decides the final value from it.
        return prefs.isAdsEnabled(appConf.isAdsEnabled());
    }

    /**
     * Runs only when Play Services report SUCCESS and the last recorded check is more than a day
     * old; it then records the current time. initLayout and onResume both call it, so the second
     * call on the same day returns early.
     */
    private void runUpdateCheck() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) != ConnectionResult.SUCCESS) {
            return;
        }

        if (!needToShowUpdateMessage()) {
            return;
        }

        getContext().getSharedPreferences(UPDATE_SHOW_TIME, 0).edit().putLong(UPDATE_SHOW_TIME, System.currentTimeMillis()).apply();

    }

    private void initLayout(Account account) {
        final int rootLayoutId = R.layout.message_list_layout;
        runUpdateCheck();

        // When ads are enabled and the account is not plus, setup goes through initAdlib with the
        // layout id, the portal id and 1; otherwise the layout is set directly.
        if (isAdsEnabled() && !isPlus(account)) {
            initAdlib(rootLayoutId, appConf.getAdsPortalId(), 1);
        } else {
            setContentView(rootLayoutId);
        }
        // Home-as-up shows the navigation icon that the drawer toggle later takes over; the
        // optional covers themes without an action bar.
        Optional.ofNullable(getSupportActionBar()).ifPresent(bar -> {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDefaultDisplayHomeAsUpEnabled(true);
        });
    }

    /**
     * Offline, the only result is a notice dialog whose OK does nothing more. Online, devices that
     * pass the vendor check and run API 26 or later also get the sync check, and every online
     * start checks the app version.
     */
    private void checkNetwork(Account account) {
        if (!isNetworkAvailable()) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);

            DialogInterface.OnClickListener onNoInternet = (dialog, which) -> {
            };
            ad.setTitle(R.string.no_internet_connection)
                    .setMessage(R.string.app_usability_will_be_limited)
                    .setPositiveButton(R.string.ok, onNoInternet)
                    .show();
        } else {
            if (AndroidUtils.isXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                checkSync(account);
            }
            checkVersion();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // before isConnected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the home button to open or close the drawer; other items go to the
        // superclass.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the move-to dialog with the chosen folder and message ids. It forwards them to the
     * list currently in the frame and ignores the call when there is none.
     */
    @Override
    public void onFolderSelected(Folder folder, long[] selectedMessages) {
        EnvelopeListFragment msgListFrag = (EnvelopeListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.message_list_frame);
        if (msgListFrag != null) {
            msgListFrag.onFolderSelected(folder, selectedMessages);
        }
    }

    /**
     * commitAllowingStateLoss lets the transaction commit even after state has been saved, at the
     * cost of that change being lost if the activity is later restored.
     */
    private void initFolderList(Account account) {
        if (flistFrag != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        flistFrag = FolderListFragmentBuilder.newFolderListFragment(account);
        fm.beginTransaction()
                .replace(R.id.drawer_folder_list, flistFrag)
                .commitAllowingStateLoss();
    }

    /**
     * Skipped while the activity is finishing. Otherwise it starts a fresh task on INBOX for the
     * active user; the clear-task flags remove the current instance.
     */
    public void onAfterAddAccount() {
        if (isFinishing())
            return;
        String folder = "INBOX";
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(FolderListFragment.Companion.getSELECTED_FOLDER_NAME(), folder);
        intent.putExtra(Prefs.ACTIVE_USER, prefs.getActiveUser());
        startActivity(intent);
    }

    /**
     * Creates the plain arrow as well, so a later getArrowDrawable reuses that instance instead of
     * making another.
     */
    private BadgedDrawerArrowDrawable getBadgedArrowDrawable() {
        if (badgedArrowDrawable == null) {
            badgedArrowDrawable = new BadgedDrawerArrowDrawable(this);
            arrowDrawable = new DrawerArrowDrawable(this);
        }
        return badgedArrowDrawable;
    }

    private DrawerArrowDrawable getArrowDrawable() {
        if (arrowDrawable == null) {
            arrowDrawable = new DrawerArrowDrawable(this);
        }
        return arrowDrawable;
    }

    /**
     * Swaps the toggle's icon: the badged drawable when recent folders exist, the plain arrow
     * otherwise.
     */
    private void drawArrow(boolean recents) {
        if (recents) {
            drawerToggle.setDrawerArrowDrawable(getBadgedArrowDrawable());
        } else {
            drawerToggle.setDrawerArrowDrawable(getArrowDrawable());
        }
    }

    private void initDrawer(final Account account, Bundle savedInstanceState) {

        drawerLayout = findViewById(R.id.root);
        // The shadow drawable comes from the theme attribute, so it follows the current theme.
        drawerLayout.setDrawerShadow(getThemedDrawable(R.attr.drawerShadow), GravityCompat.START);

        // The open and close descriptions come from the material drawer library's resources.
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                com.mikepenz.materialdrawer.R.string.material_drawer_open,
                com.mikepenz.materialdrawer.R.string.material_drawer_close);

        // Stores each new value in hasRecentCache before redrawing, so the drawer open and close
        // handlers later draw the same state.
        folderViewModel.getHasRecent().observe(this, hasRecent -> drawArrow(hasRecentCache = hasRecent));

        userLabelViewModel = new ViewModelProvider(
                MainActivity.this,
                new ViewModelProvider.Factory() {
                    @NonNull
                    @Override
                    @SuppressWarnings("unchecked")
                    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                        return (T) new UserLabelViewModel(
                                userLabelsRepository,
                                userLabelApiRepository
                        );
                    }
                })
                .get(UserLabelViewModel.class);

        // Lets the slider restore its own state after recreation; this must run before
        // FolderDrawer is built on the same slider.
        slider.setSavedInstance(savedInstanceState);

        RecyclerView recyclerView = drawerLayout.findViewById(R.id.material_drawer_recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        SwipeRefreshLayout mailboxSwipeRefresh = slider.findViewById(R.id.material_drawer_swipe_refresh);
        // Pull-to-refresh forces a folder-list sync; the spinner is stopped by the isLoading
        // observer below, not here.
        mailboxSwipeRefresh.setOnRefreshListener(() -> {
            syncRequester.requestFolderListSync(account, appConf.getContentAuthority(), true, getContext());
        });

        // The view model's loading state drives the refresh spinner in both directions.
        folderViewModel.isLoading().observe(this, isLoading -> {
            Timber.tag(TAG).d("Is folders loading: " + isLoading);
            mailboxSwipeRefresh.setRefreshing(isLoading);
        });

        // Every drawer opening redraws the arrow, notifies the current list and forces a
        // folder-list sync; closing only redraws the arrow.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                drawArrow(hasRecentCache);
                onAction();

                syncRequester.requestFolderListSync(account, appConf.getContentAuthority(), true, getContext());
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                drawArrow(hasRecentCache);
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // Label loading starts before FolderDrawer is built; it needs userLabelViewModel, created
        // just above.
        getUserLabels(account);
        // FolderDrawer receives the accounts, prefs, slider and one callback per drawer action;
        // each callback below turns a drawer event into navigation in this activity.
        folderDrawer = new FolderDrawer(
                savedInstanceState,
                AccountManager.get(this),
                prefs,
                letterTileProvider,
                drawerLayout,
                slider,
                this,
                account,
                selectedFolder(),
                AccountManager.get(this).getAccountsByType(appConf.getAccountType()),
                (view, folder, hasUnseen) -> {
                    Timber.tag(TAG).d("On folder: " + folder);
                    // The outbox entry, matched ignoring case, opens OutboxActivity for this
                    // account instead of loading a list. Every other folder goes through
                    // onFolderSelected.
                    if (folder.getFullname().equalsIgnoreCase("SPECIAL/outbox")) {
                        Intent intent = new Intent(MainActivity.this, OutboxActivity.class);
                        intent.putExtra(Prefs.ACTIVE_USER, account.name);
                        startActivity(intent);
                    } else {
                        onFolderSelected(folder.getFullname(), account, hasUnseen);
                    }
                    return false;
                },
                (view, folder) -> {
                    Timber.tag(TAG).d("On folder long clicked: " + folder);
                    return false;
                },
                () -> {
                    Timber.tag(TAG).d("ON ADD ACCOUNT");
                    return true;
                },
                () -> {
                    return true;
                },
                (labelName, labelId) -> {
                    onLabelSelected(labelName, account, labelId);
                    return true;
                },
                (profile) -> {
                    Timber.tag(TAG).d("Selected profile: " + profile);
                    // Switching profile stores the new active user and restarts the task on INBOX,
                    // so the whole screen is rebuilt for that account.
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra(FolderListFragment.Companion.getSELECTED_FOLDER_NAME(), "INBOX");
                    intent.putExtra(Prefs.ACTIVE_USER, profile.name);
                    prefs.setActiveUser(profile.name);
                    startActivity(intent);
                    return true;
                },
                (profile) -> {
                    askLogout(profile);
                    return true;
                },
                profile -> {
                    startActivity(FolderSettingsActivity.Companion.newIntent(this, profile));
                    return true;
                },
                (profile) -> {
                    Intent intent = new Intent(this, PreferencesActivity.class);
                    // The preferences screen gets the account the drawer was built for.
                    intent.putExtra(Prefs.ACTIVE_USER, account.name);
                    startActivity(intent);
                    return true;
                },
                ((profile, modifiedProfile) -> {
                    // API 33 and later use FilePickerDialogActivity, whose result reaches the
                    // imagePicker launcher. Older versions request the camera permission, whose
                    // callback opens ImagePicker, and that result reaches onActivityResult.
                    if (AndroidUtils.isPost33()) {
                        showProfileAvatarPicker();
                    } else {
                        requestCameraPermissionLauncher.launch(CAMERA);
                    }
                    return true;
                }),
                () -> {
                    return true;
                });

        // Each change to the recent folders list is pushed into the drawer.
        folderViewModel.getAllRecents().observe(this, folders -> {
            folderDrawer.onRecents(folders);
        });
    }

    /**
     * A single-thread executor runs one label load off the main thread. shutdown lets that queued
     * task finish and then releases the thread.
     */
    private void getUserLabels(Account account) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> userLabelViewModel.loadLabelsFromServer(account));
        executor.shutdown();
    }

    /**
     * The asked flag is written only in onRequestPermissionsResult. If no result arrives, the
     * request is repeated on the next start.
     */
    private void checkIsCalendarPermissionAsked(Account account) {
        if (!userPrefsFactory.create(account).isCalendarPermissionAsked()) {
            currentAccount = account;
            permissions.ask(2, this);
        }
    }

    @Composable
    private void showProfileAvatarPicker() {

            // The flag blocks a second launch until the imagePicker callback clears it; the theme
            // extra tells the picker whether dark mode is on.
            if (!isImagePickerOnScreen) {
                isImagePickerOnScreen = true;
                Intent intent = new Intent(MainActivity.this, FilePickerDialogActivity.class);
                intent.putExtra(Prefs.KEY_THEME, prefs.getThemeMode().equals(Prefs.THEME_DARK));
                imagePicker.launch(intent);
            }
    }

    /**
     * Reads two remote config values in turn. When the badge flag is true, the news badge is shown
     * if the news tab was never opened or was last opened longer ago than the configured number of
     * minutes. With a 60-minute period, a last visit 30 minutes ago shows nothing and one 2 hours
     * ago shows the badge. A false flag hides the badge. The lambdas return null because the
     * callbacks expect a return value.
     */
    public void setNewsBadge() {
        if (bottomNavigationView == null) {
            return;
        }
        FirebaseConfig.Companion.get(NEWS_BADGE_VALUE, error -> null, badgeValue -> {
            if (((FirebaseRemoteConfigValue) badgeValue).asBoolean()) {
                FirebaseConfig.Companion.get(NEWS_BADGE_TIME_PERIOD_MINUTES_VALUE, error -> null, periodValue -> {
                    SharedPreferences sharedPreferences = getContext()
                            .getSharedPreferences(NEWS_BADGE_TIME_PERIOD_MINUTES_VALUE, 0);
                    long periodMinutes = ((FirebaseRemoteConfigValue) periodValue).asLong();
                    long lastSeen = sharedPreferences.getLong(NEWS_BADGE_TIME_PERIOD_MINUTES_VALUE, 0L);
                    // The last-seen time is the timestamp the news tab listener stores under this
                    // same key.
                    if (Instant.ofEpochMilli(lastSeen).isBefore(Instant.now().minus(Duration.ofMinutes(periodMinutes))) || lastSeen == 0L) {
                        BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.news);
                        badge.setVisible(true);
                        badge.setBackgroundColor(getResources().getColor(R.color.inbox_company_red));
                        badge.setVerticalOffset(10);
                        badge.setHorizontalOffset(10);
                    }
                    return null;
                });
            } else {
                bottomNavigationView.getOrCreateBadge(R.id.news).setVisible(false);
            }
            return null;
        });
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Picks made through ImagePicker after the camera permission request arrive here. The
        // first image's path and URI are handed to the drawer as the new avatar of the cached
        // account; everything else goes to the superclass.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);
            Timber.tag(TAG).d("ImagePicker.shouldHandle " + image);
            if (image != null) {
                folderDrawer.onProfileImagePicked(image.getPath(), authenticationHelper.getCachedAccount(), image.getUri());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] receivedPermissions,
            @NonNull int[] grantResults) {
        // Results are acted on only after checkIsCalendarPermissionAsked set currentAccount.
        // Whatever was granted, the account is then marked as asked.
        if (currentAccount == null) {
            return;
        }
        permissions.resolve(requestCode, currentAccount, receivedPermissions, grantResults);
        userPrefsFactory.create(currentAccount).setCalendarPermissionAsked(true);
    }

    @Override
    public String selectedFolder() {
        return envelopeListFrag.selectedFolder();
    }

    /**
     * Keys shared with other screens through intent extras and preferences.
     */
    public static final String OVER_QUOTA = "over_quota";
    public static final int THREE_MONTHS = 90;
    public static final String AVATAR_IMAGE_URL = "avatar_image_url";
    public static final String CONFIRM = "confirm";
    public static final String ON_BACK_CLICK = "on_back_click";
    public static final String ON_LOG_IN_CLICK = "on_log_in_click";
    public static final String ON_SIGN_UP_CLICK = "on_sign_up_click";
    public static final String ON_CLOSE = "on_close";
    public static final String DARK_MODE = "dark_mode";
    public static final String MESSAGE_TEXT = "message_text";
    public static final String MESSAGE_TITLE = "message_title";
    public static final String POSITIVE_BUTTON_TEXT = "positive_button_text";
    public static final String NEGATIVE_BUTTON_TEXT = "negative_button_text";
    public static final String ICON = "icon";
    /**
     * Used as both the preferences file name and the key; it holds the epoch time of the last
     * update check.
     */
    public static final String UPDATE_SHOW_TIME = "update_show_time";
    /**
     * Used as the remote config key for the badge period and also as the preferences file name and
     * key for the time the news tab was last opened.
     */
    public static final String NEWS_BADGE_TIME_PERIOD_MINUTES_VALUE = "newsBadgeTimePeriodMinutesValue";
    public static final String NEWS_BADGE_VALUE = "newsBadgeValue";
    public static final String FOLDER_LIST_NOTIFICATION_DIALOG = "folder_list_notification_dialog";
    /**
     * Set by the label activity result whatever its result code.
     */
    boolean updateLabels = false;

    /**
     * The result code is checked, but the mail_plus extra that is read is not stored anywhere.
     */
    ActivityResultLauncher<Intent> labelActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                updateLabels = true;
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        data.getBooleanExtra("mail_plus", false);
                    }
                }
            });

    /**
     * Clears the picker guard first, so a cancelled pick also allows a new launch. The returned
     * URI string is resolved through the MediaStore DATA column to a file path. That path, the
     * account and the URI go to the drawer. The cursor is closed in finally even if reading fails.
     */
    ActivityResultLauncher<Intent> imagePicker = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            uriCallback -> {

                isImagePickerOnScreen = false;
                if (uriCallback.getResultCode() == Activity.RESULT_OK) {
                    Intent data = uriCallback.getData();
                    if (data != null) {
                        String imageUri = data.getStringExtra(AVATAR_IMAGE_URL);
                        if (imageUri != null) {
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Uri selectedImage = Uri.parse(imageUri);
                            Cursor cursor = getContentResolver().query(selectedImage,
                                    filePathColumn, null, null, null);
                            try {
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                                        folderDrawer.onProfileImagePicked(picturePath, authenticationHelper.getCachedAccount(), selectedImage);
                                    }
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                        }
                    }
                }
            });

    ActivityResultLauncher<Intent> overQuotaDialogActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    result.getData();
                }
            });

    /**
     * Only a confirmed subscription makes the drawer refresh its header.
     */
    ActivityResultLauncher<Intent> showSubscriptionDialogActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        boolean confirmSubscription = data.getBooleanExtra(CONFIRM, false);
                        if (confirmSubscription) {
                            folderDrawer.updateMailPlusHeader();
                        }
                    }
                }
            });

    /**
     * Enqueues the token deletion asynchronously on the login endpoint for the account. Success
     * and failure are only logged, and nothing waits for the call to complete.
     */
    private void deleteToken(String token, Account account) {
        serviceBuilderFactory.create(appConf.getLoginEndPoint(), Optional.of(account))
                .build(Oauth2ApiService.class)
                .deleteToken()
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Timber.tag(TAG).d("Deleting token: success");
                        } else {
                            Timber.tag(TAG).d("Deleting token response code: " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Timber.tag(TAG).e("Deleting token failure ", t.getMessage());
                    }
                });

    }

    /**
     * The token is read before the dialog appears; peekAuthToken gives null when none is cached.
     * On yes, notifications and the counter are cleared, push is unregistered when only one
     * account remains, the token is deleted and the account is removed. After removal the task
     * restarts on INBOX without an active user.
     */
    private void askLogout(Account account) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        String token = accountManager.peekAuthToken(account, appConf.getAccountType());
        DialogInterface.OnClickListener onClick = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                AccountManager accountManager = AccountManager.get(getContext());
                clearAllNotifications();
                new NotificationCounter(getContext()).reset();

                List<String> accountNamesList = new LinkedList<>();
                Account[] accounts = AccountManager.get(getContext()).getAccountsByType(appConf.getAccountType());
                for (Account acc : accounts) {
                    accountNamesList.add(acc.name);
                }

                // getAccounts counts accounts of every type visible to the app, not just this
                // app's type, so push is unregistered only when exactly one account is visible in
                // total. On success the stored registration id and the push state are cleared.
                if (AccountManager.get(this).getAccounts().length == 1) {
                    GCMRegister gcmRegister = AndroidUtils.getGCMRegister(prefs.getRegId(), getContext(), accountNamesList);
                    serviceBuilderFactory.create(appConf.getMapiEndpoint(), Optional.of(account))
                            .build(PushApiService.class)
                            .unregisterByDeviceId(gcmRegister.deviceId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    s -> {
                                        prefs.removeRegId();
                                        prefs.setPushState(false);
                                    },
                                    ex -> Log.e(TAG + ".onUnregistered", ex.getMessage(), ex));
                }
                deleteToken(token, account);
                Timber.tag(TAG).d("Removing account: " + account);
                // The restart runs in the removal callback, after AccountManager has reported the
                // removal finished.
                accountManager.removeAccount(
                        account,
                        this,
                        future -> {
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra(FolderListFragment.Companion.getSELECTED_FOLDER_NAME(), "INBOX");
                            prefs.removeActiveUser();
                            startActivity(intent);
                        },
                        null
                );

            }
        };
        ad.setMessage(R.string.sure_to_logout_current_account)
                .setPositiveButton(R.string.yes, onClick)
                .setNegativeButton(R.string.no, onClick)
                .show();

    }

    private void clearAllNotifications() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications exists only from API 23, so the version check must come before it
        // is called.
        if (AndroidUtils.isPostM() && nm.getActiveNotifications().length >= 1) {
            nm.cancelAll();
        }
    }

    private void deleteAllAccountOnFirstRun() {

        // Release builds skip this entirely. On other builds the first_run flag limits the removal
        // to one launch per install.
        if (AndroidUtils.isReleaseBuild()) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences(Prefs.SHARED_PREFS, MODE_PRIVATE);
        if (!prefs.getBoolean("first_run", true)) {
            return;
        }

        Timber.tag(TAG).i("Removing all account on first run");

        // The flag is saved before any account is removed, so a failed removal is not retried on
        // the next launch.
        prefs.edit()
                .putBoolean("first_run", false)
                .apply();

        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        for (Account acc : accountManager.getAccountsByType(appConf.getAccountType())) {
            Timber.tag(TAG).d("deleteAllAccountOnFirstRun Removing account: " + acc);
            // Removal passes no activity and no callback, so the loop does not wait for each
            // account to go.
            accountManager.removeAccount(
                    acc,
                    null,
                    null);
        }
    }

    private void checkVersion() {

        // Only the first constraints result is used; a valid result does nothing.
        subscriptions.add(versionService.constraints()
                .first()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        v -> {
                            if (v.isValid()) {
                                return;
                            }
                            // The outdated-version dialog cannot be cancelled with back or an
                            // outside tap. Upgrade tries the store app's URI and falls back to the
                            // web store page when no activity handles the store app's scheme.
                            new AlertDialog.Builder(this)
                                    .setMessage(R.string.version_outdated)
                                    .setTitle(R.string.version_outdated_title)
                                    .setPositiveButton(R.string.upgrade, (di, i) -> {
                                        final String appPackageName = getPackageName();
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (android.content.ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        },
                        ex -> Log.e(TAG, "Error CheckVersion()", ex)));
    }

    private void initAdlib(int rootLayoutId, int portalId, int languageId) {
    }

}
