/*
 * Shows one mail message in a WebView and handles its attachments, printing, forwarding and menu
 * entries. loadMessage looks up the envelope by rowid in the local envelope source and stores it
 * in the envelope field. It then gets an access token, fetches the message HTML, and on the main
 * thread configures the WebView, renders a print-only header plus the styled body, and fills the
 * attachment list. Tapping an attachment opens a dialog that either hands a bearer-authenticated
 * request to DownloadManager, or fetches the file into the cache directory and opens it through
 * FileProvider. The header helpers read the envelope field, while the menu and forward actions
 * read the message field, which is set only inside the delayed render step.
 */
package lv.inbox.mailapp.activity.message;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.compose.runtime.Composable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gemius.sdk.Config;
import com.github.dmstocking.optional.java.util.Optional;

import dagger.hilt.android.AndroidEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.inject.Inject;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.activity.PermissionGranted;
import lv.inbox.mailapp.activity.main.AttachmentRecyclerViewAdapter;
import lv.inbox.mailapp.activity.main.EnvelopeListFragment;
import lv.inbox.mailapp.activity.main.FragmentArgs;
import lv.inbox.mailapp.activity.main.LanguageContextWrapper;
import lv.inbox.mailapp.dal.envelope.RXEnvelopeDataSource;
import lv.inbox.mailapp.rest.model.Attachment;
import lv.inbox.mailapp.rest.model.EmailAddress;
import lv.inbox.mailapp.rest.model.Envelope;
import lv.inbox.mailapp.rest.model.Message;
import lv.inbox.mailapp.rest.retrofit.CachedMessageApiService;
import lv.inbox.mailapp.rest.retrofit.MailApiService;
import lv.inbox.mailapp.rest.retrofit.ServiceBuilder;
import lv.inbox.mailapp.rest.retrofit.UriDownloader;
import lv.inbox.mailapp.rest.retrofit.converter.FileConverterFactory;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.DateUtil;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.mailapp.util.StringUtils;
import lv.inbox.mailapp.widget.BubbleSpan;
import lv.inbox.mailapp.widget.FullScreenLoadingProgress;
import lv.inbox.v2.MainActivity;
import lv.inbox.v2.labels.api.UserLabelApiRepositoryImpl;
import lv.inbox.v2.labels.data.UserLabel;
import lv.inbox.v2.labels.data.UserLabelJavaObservable;
import lv.inbox.v2.labels.data.UserLabelsRepositoryImpl;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@AndroidEntryPoint
public class MessageFragment extends Hilt_MessageFragment implements PermissionGranted {
    public static final String PROXY_URL = "proxy_url";
    public static final String PROXY_URL_BASE64 = "proxy_url_base64";
    public static final String SEARCH_EMAIL = "search_email";
    private static final String TAG = MessageFragment.class.getName();
    /**
     * Request code passed to askPermissionOn when write-storage permission is missing;
     * onPermissionGranted ignores any other code.
     */
    static final int MY_PERMISSIONS_REQUEST_DOWNLOAD_ATTACH = 2;
    /**
     * Either alternative matching anywhere in the raw message text counts as an image. The result
     * feeds imageInMessage, which decides whether the show-remote-images menu item can appear.
     */
    private static final Pattern IMAGE_IN_MESSAGE = Pattern.compile("https://b.ads.example|<img");
    private final static String SHOW_REMOTE_IMAGES = MessageFragment.class.getName() + ".SHOW_REMOTE_IMAGES";
    @Inject
    protected CachedMessageApiService.Factory cachedMessageApiServiceFactory;
    @Inject
    protected RXEnvelopeDataSource.Factory rxenvelopeDatasource;
    @Inject
    protected UriDownloader.Factory urlDownloaderFactory;
    @Inject
    protected ServiceBuilder.Factory serviceBuilderFactory;
    private Timber.Tree log = Timber.tag("MessageFragment");
    private Envelope envelope;
    private FragmentArgs fragArgs;
    @Inject
    protected OkHttpClient okHttpClientBuilder;
    ActivityResultLauncher<Intent> labelActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                data.getBooleanExtra("mail_plus", false);
            }
        }
    });

    /**
     * Used only by createPDFViaWebView to reach the PrintManager. It is set only by the
     * one-argument constructor, which newInstance uses; the no-argument constructor leaves it
     * null.
     */
    Context originalContext;

    public MessageFragment(Context originalContext) {
        this.originalContext = originalContext;
    }

    /**
     * Android needs a public no-argument constructor to re-create the fragment after process death
     * or a configuration change.
     */
    public MessageFragment() {}

    /**
     * Shown while forwardAsAttachment downloads the .eml file. It is hidden on success, on error
     * and in onPause.
     */
    private FullScreenLoadingProgressWithBytesLoaded loading;
    View view;
    private LinearLayout messageDetails;
    private TextView showAttachments;
    private LinearLayout showAttachmentsContainer;
    private RecyclerView attachmentListView;
    AttachmentRecyclerViewAdapter attachmentRecyclerViewAdapter;
    private RecyclerView labelListView;
    private ConstraintLayout failedAuthNotification;
    private TextView attachmentCount;
    private TextView showDetails;
    private WebView webView;
    private String folder;
    private boolean imageInMessage;
    private Button showRemoteImagesButton;
    /**
     * Local row id of the envelope; both loadMessage and delete use it to address the stored
     * envelope.
     */
    private long rowid;
    /**
     * Assigned only inside the delayed render callback in loadMessage, so it stays null until the
     * first render runs. addReplyAllMenu and getHtmlForWebView check for that null.
     */
    private Message message;
    /**
     * Set after the first onPrepareOptionsMenu pass so that the label submenu and the mark-as-spam
     * item are added only once, even though the framework calls the method repeatedly.
     */
    private boolean menuPrepared = false;
    @Inject
    protected UserLabelsRepositoryImpl userLabelsRepository;
    @Inject
    protected UserLabelApiRepositoryImpl userLabelApiRepository;

    AtomicReference<List<UserLabel>> userLabels = new AtomicReference<List<UserLabel>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageContextWrapper.create(getContext(), LanguageContextWrapper.getUserPreferLanguage(getContext()));
        // Reads account and folder from the fragment arguments. It must run before anything that
        // calls fragArgs, such as loadMessage or onPrepareOptionsMenu.
        fragArgs = FragmentArgs.newInstance(this);
        // Built from the activity in onCreate, so onPause can rely on it being non-null.
        loading = new FullScreenLoadingProgressWithBytesLoaded(getActivity());
        setHasOptionsMenu(true); //We're programmatically adding items to app bar
    }

    @Override
    public void onPause() {
        // Hides the progress dialog when the fragment leaves the foreground, so the dialog does
        // not stay on screen over another activity.
        loading.hide();
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return view;
    }

    /**
     * Fetches a WebView resource itself when its URL starts with the mail API prefix, adding the
     * token as a bearer header instead of keeping it in the query string. Any other URL, and any
     * exception, returns currentResponse unchanged. execute() blocks on the network, so callers
     * must not be on the main thread.
     */
    public static WebResourceResponse interceptRequest(WebView webView, String url, String tokenValue, Context appContext, WebResourceResponse currentResponse) {
        // Removes the first access_token pair only when an ampersand follows it. For example,
        // "a=1&access_token=xyz&b=2" becomes "a=1&b=2", while a token that is the last parameter
        // stays in the URL.
        String newUrl = url.replaceFirst("access_token=[^&]+&", "");
        Log.d(TAG, "Requesting to load: " + newUrl);
        if (newUrl.startsWith("https://mapi.mail.example")) {
            Log.d(TAG, "Loading: " + newUrl);
            try {
                // A new client is built on each call, but all of them share the disk cache in
                // cacheDir/http_cache, capped at 1000*1024*1024 = 1,048,576,000 bytes.
                OkHttpClient okHttpClient = new OkHttpClient.Builder().cache(new Cache(new File(appContext.getCacheDir(), "http_cache"), 1000 * 1024 * 1024L)).build();
                Headers headers = new Headers.Builder().add("Authorization", "Bearer " + tokenValue).build();
                Request request = new Request.Builder()
                        .url(newUrl)
                        .get()
                        .headers(headers)
                        .cacheControl(new CacheControl.Builder().maxAge(30, TimeUnit.DAYS).build())
                        .build();
                Response httpResponse = okHttpClient.newCall(request).execute();
                // The status code is only logged; the body is handed to the WebView whatever the
                // status.
                Log.d(TAG, "Loaded, response code: " + httpResponse.code());
                String contentTypeValue = null;
                String encodingValue = null;
                InputStream is = null;
                ResponseBody body = httpResponse.body();
                // With no body, the WebView gets a response whose MIME type, encoding and stream
                // are all null.
                if (body != null) {
                    MediaType contentType = body.contentType();
                    if (contentType != null) {
                        contentTypeValue = contentType.toString();
                        // The encoding is passed only when the Content-Type declares a charset;
                        // otherwise it stays null.
                        if (contentType.charset() != null) {
                            encodingValue = contentType.charset().toString();
                        }
                    }
                    is = body.byteStream();
                }
                Log.d(TAG, "Loaded: " + newUrl + ", contentTypeValue=" + contentTypeValue + ", encodingValue=" + encodingValue);
                return new WebResourceResponse(contentTypeValue, encodingValue, is);
            } catch (Exception e) {
                Log.e(TAG, "Failed to load custom resource, falling back to default", e);
                return currentResponse;
            }
        }
        return currentResponse;
    }

    private void showSpamFolderLinkWarning() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.you_cannot_open_links_from_spam_folder)
                .setNeutralButton(R.string.ok, (dialog, which) -> {
                })
                .show();
    }

    /**
     * Loads and renders the message. showImages decides whether the WebView fetches images
     * automatically, and showRemoteImages calls this again with true. The chain runs: envelope by
     * rowid, access token, then the message in "html" form with a size argument of 500*1024 =
     * 512,000. The first render is delayed by 100 ms.
     */
    private void loadMessage(boolean showImages) {
        RXEnvelopeDataSource localEnvelopeDataSource = rxenvelopeDatasource.create(fragArgs.getAccount().name);
        // Lambdas cannot assign captured locals, so the envelope's unseen flag travels from the
        // flatMap to the subscriber through this holder.
        final AtomicBoolean unseen = new AtomicBoolean(false);

        var envelopesObservable = localEnvelopeDataSource
                .getEnvelopeByRowId(rowid)
                .flatMap(envelope -> {
                    // Stored before the message request because printHeader and its helpers read
                    // this.envelope while building the page.
                    this.envelope = envelope;
                    final Account account = envelope.getAccount();
                    unseen.set(envelope.isUnseen());
                    return authenticationHelper.getAccessTokenSync(account).flatMap(token ->
                            cachedMessageApiServiceFactory.create(account)
                                    .message(account.name, envelope.getFolder(), envelope.getMsguid(), "html", true, false, 500 * 1024L)
                    );
                });
        // The lookup, token and network work run on the io scheduler. Results come back on the
        // main thread because every step after that touches views.
        subscriptions.add(
                envelopesObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(message -> {
                                    final WebSettings settings = webView.getSettings();
                                    // The user agent arrives through a callback, possibly after
                                    // the page has started loading, and is applied to the settings
                                    // object whenever it is resolved.
                                    Config.getSdkUserAgent(getContext(), new Config.UserAgentCallback() {
                                        @Override
                                        public void onUserAgentResolved(String userAgent) {
                                            settings.setUserAgentString(userAgent);
                                        }
                                    });
                                    this.showNotifySenderBottomDialog(message, fragArgs.getAccount(), unseen.get());
                                    // The authentication-failure banner is suppressed for messages
                                    // already in INBOX/spam.
                                    if (message.hasAuthFail() && !message.getFolder().equals("INBOX/spam")) {
                                        TextView spam = view.findViewById(R.id.failed_auth_notification_txt);
                                        spam.setText(Html.fromHtml(getStringWarningMessageById(R.string.message_validity_auth_failed)));
                                        showAuthFailWarning();
                                    }
                                    // Rendering is posted 100 ms later. The isAdded check stops it
                                    // from touching resources, context or views if the fragment
                                    // was detached during that delay.
                                    webView.postDelayed(() -> {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        this.message = message;

                                        // The spam warning reuses the same banner text view, so
                                        // when both conditions hold, its wording replaces the
                                        // authentication-failure text.
                                        if (isSpamMessage(message)) {
                                            showSpamWarning();
                                        }

                                        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                                        settings.setSupportZoom(true);
                                        settings.setBuiltInZoomControls(true);
                                        // Outside pre-Jelly Bean devices, pinch zoom stays enabled
                                        // but the on-screen zoom buttons are hidden.
                                        if (!AndroidUtils.isPreJB()) {
                                            settings.setDisplayZoomControls(false);
                                        }
                                        settings.setUseWideViewPort(true);
                                        settings.setJavaScriptEnabled(false);
                                        // With false, the page renders without images until
                                        // showRemoteImages reloads it with true.
                                        settings.setLoadsImagesAutomatically(showImages);
                                        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                                        settings.setDefaultTextEncodingName("utf-8");
                                        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                                        AndroidUtils.addDarkThemeWebView(settings, prefs.getThemeMode(), getContext());
                                        // Checked against the raw body before it is wrapped, so
                                        // the header's logo img tag does not count as an image in
                                        // the message.
                                        imageInMessage = IMAGE_IN_MESSAGE.matcher(message.getMessageText()).find();
                                        message.getMessageText();
                                        String messageHtml = getHtmlForWebView(message.getMessageText());
                                        // The page is the print header document, then the styled
                                        // body document, then a stylesheet link. The relative
                                        // style.css is resolved against the asset base URL.
                                        String htmlTemplate = printHeader(message) + messageHtml + "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";

                                        webView.loadDataWithBaseURL("file:///android_asset/", htmlTemplate, "text/html", "UTF-8", null);
                                        webView.setInitialScale(100);

                                        //attachments part
                                        Attachment[] attachments = message.getAttachments();
                                        // Picks the plural form from the count; for 0 attachments
                                        // the count text is set, but the container is not made
                                        // visible.
                                        attachmentCount.setText(getResources().getQuantityString(R.plurals.attachments_count, attachments.length, attachments.length));

                                        if (attachments.length > 0) {
                                            showAttachmentsContainer.setVisibility(View.VISIBLE);
                                            try {
                                                if (this.message.getAttachments().length > 0) {
                                                    attachmentRecyclerViewAdapter = new AttachmentRecyclerViewAdapter(FragmentComponentManager.findActivity(getContext()), this.message.getAttachments(), (attachment, context) -> {
                                                        // On Android 10 and newer, or when write-storage
                                                        // permission is already granted, the attachment
                                                        // dialog opens at once. Otherwise permission is
                                                        // requested with code 2, and the tap itself is not
                                                        // replayed after the grant.
                                                        if (AndroidUtils.isPost10() || (ContextCompat.checkSelfPermission(
                                                                context, Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                        ) == PackageManager.PERMISSION_GRANTED)) {
                                                            onAttachAction(attachment, context);
                                                        } else {
                                                            askPermissionOn(MY_PERMISSIONS_REQUEST_DOWNLOAD_ATTACH, Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
                                                        }
                                                    });
                                                    attachmentListView.setAdapter(attachmentRecyclerViewAdapter);
                                                }
                                            } catch (Exception e) {
                                                Log.e(TAG, "Got error while fetching attachment", e);
                                            }
                                        }
                                    }, 100);
                                },
                                t -> {
                                    // Any failure in the envelope, token or message step replaces
                                    // the page with a plain text notice.
                                    Log.e(TAG, "Failed to load message", t);
                                    webView.loadDataWithBaseURL(null, "Failed to load message", "text/html", "utf-8", null);
                                }
                        ));
    }

    /**
     * Returns true only when the attributes array is non-null, the folder is not INBOX/spam, and
     * one attribute equals "blacklisted" exactly. For example, attributes {"seen","blacklisted"}
     * in INBOX give true, while the same attributes in INBOX/spam give false.
     */
    public static boolean isSpamMessage(Message message) {
        if (message.getAttributes() != null && !message.getFolder().equals("INBOX/spam")) {
            if (message.getAttributes().length > 0) {
                for (String attribute : message.getAttributes()) {
                    if (attribute.equals("blacklisted")) return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds the banner HTML for Html.fromHtml: the warning text given by id in a dark red font, a
     * space, then the move-to-spam prompt underlined in blue.
     */
    private String getStringWarningMessageById(int id) {
        return "<font color=#a94442>"
                + getResources().getString(id)
                + "</font> " + "<u><font color=blue>"
                + getResources().getString(R.string.move_to_spam_in_spam_dialog)
                + "</font></u>";
    }

    private void showSpamWarning() {
        TextView spam = view.findViewById(R.id.failed_auth_notification_txt);
        spam.setText(Html.fromHtml(getStringWarningMessageById(R.string.spam_dialog_message)));

        // Both warnings share the failedAuthNotification container, so making it visible shows
        // whichever text was set last.
        showAuthFailWarning();
    }

    /**
     * Sends the message to the receiptRead endpoint for this.folder once a token is available. The
     * reply is ignored and failures are only logged.
     */
    private void receiptReadServerCall(Message message, Account account) {
        authenticationHelper.getAccessTokenSync(account)
                .flatMap(token -> this.serviceBuilderFactory.create(appConf.getMapiEndpoint(), Optional.of(account)).build(MailApiService.class)
                        .receiptRead(account.name, this.folder, message.getMsguid(), message))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {

                }, t -> {
                    Log.e(TAG, "Failed to call receiptRead", t);
                });
    }

    private void showAuthFailWarning() {
        failedAuthNotification.setVisibility(View.VISIBLE);
    }

    /**
     * Handles a single DownloadManager completion broadcast, then unregisters itself. On
     * completion it opens the downloaded file in a viewer. If no app handles the MIME type, it
     * shows a dialog naming that type instead.
     */
    BroadcastReceiver attachmentDownloadCompleteReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null) {
                // Unregistering first means a registration serves one broadcast; unregistering
                // again would throw, so it must be registered anew for each download it should
                // handle.
                getActivity().unregisterReceiver(attachmentDownloadCompleteReceive);
            }
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // A missing id extra falls back to 0.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = downloadManager.getUriForDownloadedFile(downloadId);

                String mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId);
                try {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    // Lets the viewer app read the content URI returned by DownloadManager.
                    viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    viewIntent.setDataAndType(uri, mimeType);
                    context.startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    new AlertDialog.Builder(context)
                            .setMessage(context.getString(R.string.attachment_handler_not_found_for_type) + ": " + mimeType.toLowerCase())
                            .setNeutralButton(R.string.ok, (dialog, which) -> {
                            })
                            .show();
                }
            }
        }
    };

    /**
     * Gets a token interactively for the fragment's account and enqueues an authenticated
     * DownloadManager request for the attachment's href appended to the API endpoint. On Android 9
     * and newer the default save path is used. Older versions try the user's save path first and
     * fall back to the default path if building or enqueuing the request throws.
     */
    public void OnAttachmentDownloadClicked(Attachment attachment, Context context) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            authenticationHelper.getAccessToken(fragArgs.getAccount(), getActivity())
                    .forEach(token -> {
                        Uri downloadUri = Uri.parse(appConf.getMapiEndpoint() + attachment.href);
                        String destFolder = prefs.getSaveAttachmentDefaultPath();
                        String defaultPath = prefs.getSaveAttachmentPath();
                        if (AndroidUtils.isPost9()) {
                            manager.enqueue(makeRequest(downloadUri, token, destFolder, attachment.name, attachment.mime.toLowerCase()));
                        } else {

                            try {
                                manager.enqueue(makeRequest(downloadUri, token, defaultPath, attachment.name, attachment.mime.toLowerCase()));
                            } catch (Exception ex) {
                                manager.enqueue(makeRequest(downloadUri, token, destFolder, attachment.name, attachment.mime.toLowerCase()));
                            }
                        }
                    }, t -> Log.e(TAG, "Failed to get access token", t));
        }
    }

    /**
     * Subscribes to the user labels and rebuilds the submenu on each emission. It clears the
     * submenu first, so repeated emissions do not duplicate entries, then adds one item per label
     * through EnvelopeListFragment.setSubMenu.
     */
    private void addUsersLabelMenu(SubMenu labelsSubMenu) {
        subscriptions.add(
                new UserLabelJavaObservable().getUserLabels(MessageFragment.this, userLabelsRepository, userLabelApiRepository)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(userUserLabels -> {
                            labelsSubMenu.clear();
                            // Iterable.forEach exists only from API 24, so older devices use the
                            // plain loop, which does the same thing.
                            if (AndroidUtils.isPostNougat()) {
                                userUserLabels.forEach(userLabel -> {
                                    EnvelopeListFragment.setSubMenu(getContext(), labelsSubMenu, userLabel);
                                });
                            } else {
                                for (UserLabel userLabel : userUserLabels) {
                                    EnvelopeListFragment.setSubMenu(getContext(), labelsSubMenu, userLabel);
                                }
                            }
                        }, t -> Log.e(TAG, "Failed to load user labels", t)));
    }

    /**
     * Builds the download request: the name is sanitized and the destination becomes a file: URI
     * inside destFolder. The MIME type is guessed from the lowercased extension, falling back to
     * defaultMime. For example, "Report.PDF" gives the extension "pdf" and "application/pdf". The
     * completion notification stays visible after the download.
     */
    private DownloadManager.Request makeRequest(Uri downloadUri, String token, String destFolder, String fileName, String defaultMime) {
        fileName = sanitizeFileName(fileName);

        log.i("Downloading " + downloadUri + ", to folder: " + destFolder);

        Uri destUri = Uri.parse("file:" + new File(destFolder, fileName).toString());
        String mime = getMimeType(destUri.toString().toLowerCase());
        if (mime == null) {
            // let's try defaults
            mime = defaultMime;
        }
        return new DownloadManager.Request(downloadUri)
                .addRequestHeader("Authorization", "Bearer " + token)
                .setDestinationUri(destUri)
                .setMimeType(mime)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDescription("Downloaded to: " + destFolder);
    }

    /**
     * Splits on dots, trims each part, drops blank parts, rejoins with dots, then URI-encodes. For
     * example, " my file . .pdf" becomes "my file.pdf" and then "my%20file.pdf"; ".hidden" becomes
     * "hidden". Uri.encode also turns "/" into %2F, so the name stays a single path segment.
     */
    private String sanitizeFileName(String fileName) {
        String[] stockArr = fileName.split("\\.");
        List<String> sanitizeArray = new LinkedList<>();
        for (String elem : stockArr) {

            if (!elem.trim().equals("")) sanitizeArray.add(elem.trim());
        }

        return Uri.encode(StringUtils.join(sanitizeArray, "."));
    }

    /**
     * Downloads the attachment straight into cachedFile through the file converter, then opens it.
     * On a download error the partial file is deleted, because OnAttachmentShowClickedByDownloadIt
     * reuses any existing cached file without checking it.
     */
    public void createAttachmentFile(Attachment attachment, File cachedFile) {
        authenticationHelper.getAccessToken(fragArgs.getAccount(), getActivity()).subscribe(token -> {
            this.serviceBuilderFactory.create(appConf.getMapiEndpoint(), Optional.of(fragArgs.getAccount()))
                    .setConverterFactory(FileConverterFactory.create(cachedFile))
                    .build(MailApiService.class)
                    .getAttachment(attachment.href)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> {
                        // A null result means there is nothing to show, so the viewer is not
                        // started.
                        if (file == null) {
                            return;
                        }
                        showAttachmentFile(file.getPath(), attachment);
                    }, t -> {
                        if (cachedFile.exists()) cachedFile.delete();
                        log.e("Error by downloading file", t);
                    });
        }, t -> Log.e(TAG, "Failed to get access token", t));
    }

    /**
     * Opens an attachment from the cache, downloading it first if needed. The cache name is
     * folder, message uid (or the attachment id if no message is loaded yet), attachment id and
     * attachment name, joined with underscores and URL-encoded. For example, "INBOX_42_3_a b.pdf"
     * becomes "INBOX_42_3_a+b.pdf".
     */
    public void OnAttachmentShowClickedByDownloadIt(final Attachment attachment) {
        long messageId = Optional.ofNullable(this.message).isPresent() ? this.message.getMsguid() : attachment.id;
        String fileName = URLEncoder.encode(this.folder + "_" + messageId + "_" + attachment.id + "_" + attachment.name);
        File cacheDir = getContext().getCacheDir();
        File cachedFile = new File(cacheDir, fileName);

        // An existing file is reused as-is, so a second tap opens it without network access.
        if (!cachedFile.exists()) {
            createAttachmentFile(attachment, cachedFile);
        } else {
            showAttachmentFile(cachedFile.getPath(), attachment);
        }
    }

    /**
     * Opens a cached file through FileProvider, using the authority from the file_provider string
     * resource. The MIME type comes from the path's extension, or else from the attachment's own
     * type. If no app can handle it, the cached file is deleted, so the next tap downloads it
     * again, and a dialog names the type.
     */
    private void showAttachmentFile(String path, Attachment attachment) {
        File file = new File(path);
        try {
            String uri = Uri.parse(path).toString().toLowerCase();
            String mime = getMimeType(uri);
            if (mime == null) {
                // let's try defaults
                mime = attachment.mime.toLowerCase();
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(
                            getContext(), getContext().getString(R.string.file_provider), file),
                    mime
            );
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (file.exists()) file.delete();
            new AlertDialog.Builder(getContext())
                    .setMessage(getContext().getString(R.string.attachment_handler_not_found_for_type) + ": " + attachment.mime.toLowerCase())
                    .setNeutralButton(R.string.ok, (dialog, which) -> {
                    })
                    .show();
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Runs on every menu preparation. The show-remote-images item is visible only when the
        // preference does not already load images and the body matched the image pattern.
        if (menu.findItem(R.id.message_view_action_show_remote_images) != null) {
            menu.findItem(R.id.message_view_action_show_remote_images).setVisible(!prefs.haveToShowImages() && imageInMessage);
        }

        // Called before the menuPrepared check so reply-all can appear once the message loads,
        // even if the menu was first prepared before that.
        addReplyAllMenu(menu);

        if (menuPrepared) return;

        // The label submenu and the mark-as-spam item are added only outside INBOX/spam and
        // INBOX/trash, compared case-insensitively.
        if (!this.fragArgs.getFolder().equalsIgnoreCase("INBOX/spam") && !this.fragArgs.getFolder().equalsIgnoreCase("INBOX/trash")) {
            addUsersLabelMenu(menu.findItem(R.id.user_labels).getSubMenu());
        }

        if (!this.fragArgs.getFolder().equalsIgnoreCase("INBOX/spam") && !this.fragArgs.getFolder().equalsIgnoreCase("INBOX/trash")) {
            // Order value 106 places the item among the menu's other entries by order; the item
            // has no id of its own.
            menu.add(Menu.NONE, Menu.NONE, 106, R.string.mark_as_spam)
                    .setOnMenuItemClickListener(menuItem -> {
                        return true;
                    });
        }
        menuPrepared = true;
    }

    /**
     * Makes reply-all visible when the message has any CC, more than one To address, or any BCC.
     * For example, one To with no CC or BCC leaves the item unchanged. The item is never hidden
     * here, and nothing happens before the message is set.
     */
    private void addReplyAllMenu(Menu menu) {
        if (this.message != null) {
            boolean isEmailToManyReceivers = (this.message.getCCs() != null && this.message.getCCs().length > 0)
                    || this.message.getTo().length > 1
                    || (this.message.getBCCs() != null && this.message.getBCCs().length > 0);

            if (isEmailToManyReceivers && menu.findItem(R.id.message_view_action_reply_all) != null) {
                menu.findItem(R.id.message_view_action_reply_all).setVisible(true);
            }
        }
    }

    private void showMoveToDialog(final long[] rowids) {
    }

    /**
     * Builds a complete HTML document whose header paragraphs have the email-header class. The
     * embedded CSS hides that class on screen and shows it only for print media, so the header
     * appears only when printed. The order is logo, date, From, To, Cc, Bcc, Subject, attachments,
     * then a rule. this.envelope must already be set.
     */
    private String printHeader(Message message) {
        String date = "<p style=\"line-height:0.1\"class=\"email-header\">" + DateUtil.dateToLongString(this.envelope.getRecievedDateTime(), getActivity()) + "</p>";

        // String.valueOf turns a null subject into the text "null" before escaping.
        String subject = "<p style=\"line-height:0.1\"class=\"email-header\">Subject: " + Html.escapeHtml(String.valueOf(this.envelope.getSubject())) + "</p>";

        String template = "<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "<head>\n" +
                "    <meta charset=\"UTF-8\">\n" +
                "    <title>Title</title>\n" +
                "    <style>\n" +
                "        .email-header {\n" +
                "            display: none;\n" +
                "        }\n" +
                "        @media print {\n" +
                "            .email-header {\n" +
                "                display: block;\n" +
                "            }\n" +
                "        }\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body>";

        template += printLogo() + date + printFromHeader() + printToHeader() + printCcHeader() + printBccHeader() + subject + printAttachments(message) + " <hr class=\"email-header\" style=\"line-height:1\">" +
                "</body>\n" +
                "</html>";

        return template;
    }

    /**
     * Returns an empty string when there are no attachments. Otherwise it returns one paragraph
     * listing each escaped name followed by "; ", so "a.pdf" and "b.txt" give "Attachments: a.pdf;
     * b.txt; ".
     */
    private String printAttachments(Message message) {
        StringBuilder result = new StringBuilder();
        if (message.getAttachments().length > 0) {
            result = new StringBuilder("<p style=\"line-height:1\"class=\"email-header\">Attachments: ");

            Attachment[] attachments = message.getAttachments();
            for (Attachment attachment : attachments) {
                result.append(Html.escapeHtml(String.valueOf(attachment.name))).append("; ");
            }
            result.append("</p>");
        }

        return result.toString();
    }

    /**
     * Takes the second dot-separated part of the account's domain_name user data and points an img
     * at the drawable of that name with "_logo.png". For example, "a.b.c" gives "b_logo.png". A
     * null domain or one without a dot throws, which is caught and leaves no logo.
     */
    private String printLogo() {
        AccountManager accountManager = AccountManager.get(getContext());
        String result;
        String userDomain = accountManager.getUserData(fragArgs.getAccount(), "domain_name");

        try {
            String lv = userDomain.split("\\.")[1];
            result = "<img class=\"email-header\" height=\"60\" width=\"60\" src=\"file:///android_res/drawable/" + lv + "_logo.png\" style=\"position: absolute; top: 0; right: 0;\"/>\n";
        } catch (Exception ex) {
            Log.e(TAG, "No inbox logo for print");
            result = "";
        }
        return result;
    }

    private String printFromHeader() {
        // The From row is left out when the envelope has no senders; the text shown is
        // getFromAddress, escaped.
        return this.envelope.getFroms().length > 0 ? "<p style=\"line-height:1\"class=\"email-header\">From: " + Html.escapeHtml(String.valueOf(this.envelope.getFromAddress())) + "</p>" : "";
    }

    private String printToHeader() {
        // The To, Cc and Bcc rows each appear only when their list is non-empty, with addresses
        // joined by addressesToFullStringString and HTML-escaped.
        return this.envelope.getTo().length > 0 ? "<p style=\"line-height:1\"class=\"email-header\">To: " + Html.escapeHtml(addressesToFullStringString(this.envelope.getTo())) + "</p>" : "";
    }

    private String printCcHeader() {
        return this.envelope.getCCs().length > 0 ? "<p style=\"line-height:1\"class=\"email-header\">Cc: " + Html.escapeHtml(addressesToFullStringString(this.envelope.getCCs())) + "</p>" : "";
    }

    private String printBccHeader() {
        return this.envelope.getBCCs().length > 0 ? "<p style=\"line-height:1\"class=\"email-header\">Bcc: " + Html.escapeHtml(addressesToFullStringString(this.envelope.getBCCs())) + "</p>" : "";
    }

    /**
     * Prints whatever the WebView currently shows; the print CSS makes the hidden header visible
     * in the output. It needs originalContext, which only the one-argument constructor sets.
     */
    private void createPDFViaWebView() {
        PrintManager printManager = (PrintManager) originalContext.getSystemService(Context.PRINT_SERVICE);
        String jobName = "inbox_pdf";
        printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
    }

    private void showRemoteImages() {
        // Reloads the whole message with image loading turned on.
        loadMessage(true);
    }

    /**
     * Downloads the current message as an .eml file into the cache and offers it through an
     * ACTION_SEND chooser as message/rfc822, passing a FileProvider URI and the account name.
     * this.message must already be loaded. The loading dialog is hidden on both success and error.
     */
    private void forwardAsAttachment() {
        loading.show();
        Account account = fragArgs.getAccount();
        authenticationHelper.getAccessTokenSync(account)
                .flatMap((String token) -> {
                    String messageFolder = this.message.getFolder();
                    long messageId = this.message.getMsguid();
                    // The name is the SHA-1 of "account-folder-uid" plus ".eml", so the same
                    // message always maps to the same cache file.
                    File cachedFile = new File(getContext().getCacheDir(), StringUtils.sha1Encode(account.name + "-" + messageFolder + "-" + messageId) + ".eml");
                    return this.serviceBuilderFactory.create(appConf.getMapiEndpoint(), Optional.of(account))
                            .setConverterFactory(FileConverterFactory.create(cachedFile))
                            .build(MailApiService.class)
                            .messageEmlAsByteStream(account.name, messageFolder, messageId);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    loading.hide();
                    if (file == null) {
                        return;
                    }
                    Uri fileUri = FileProvider.getUriForFile(getContext(), getContext().getString(R.string.file_provider), file);
                    Intent shareIntent = new Intent();
                    shareIntent.putExtra(Prefs.ACTIVE_USER, account.name);
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("message/rfc822");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    startActivity(shareIntent);
                }, (t) -> {
                    loading.hide();
                    Log.e(TAG, "Error while loading message", t);
                });
    }

    private void showMessageSource() {
    }

    private void showMainActivity() {
        // When the fragment came from the main activity, finishing returns to it. Otherwise
        // MainActivity is started for this account with CLEAR_TOP, so an existing instance is
        // brought forward rather than stacked, using a slide animation.
        if (fragArgs.isFromMainActivity()) { // just finish activity
            getActivity().finish();
        } else { // go back to main activity
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra(Prefs.ACTIVE_USER, fragArgs.getAccountName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Shows the attachment name with three choices: cancel does nothing, download goes through
     * DownloadManager, and show opens the cached copy.
     */
    public void onAttachAction(final Attachment attachment, final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        builder.setPositiveButton(R.string.download_attachment, (dialog, which) -> OnAttachmentDownloadClicked(attachment, context));
        builder.setNeutralButton(R.string.show_attachment, (dialog, which) -> OnAttachmentShowClickedByDownloadIt(attachment));
        builder.setMessage(attachment.name);
        builder.show();
    }

    /**
     * Sets state 4 on the envelope row in the background and finishes the activity right away,
     * without waiting for the update to finish.
     */
    private void delete() {
        rxenvelopeDatasource.create(fragArgs.getAccountName())
                .setEnvelopeState(rowid, 4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .forEach(num -> Timber.tag(TAG).d("Hidden: " + rowid));
        getActivity().finish();
    }

    private SpannableString getUnderLineString(String name) {
        SpannableString spannableString = new SpannableString(name);
        // Add UnderlineSpan to spannable string
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        return spannableString;
    }


    /**
     * Concatenates one bubble span per address with no separator between them; null gives an empty
     * builder.
     */
    private SpannableStringBuilder addressesToString(EmailAddress[] addresses) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        if (addresses != null) {
            for (EmailAddress address : addresses) {
                result.append(addressToString(address));
            }
        }
        return result;
    }

    /**
     * Joins printable addresses with ", ", skipping the separator when the text so far already
     * ends in a comma after trimming. For example, "p1" and "p2" give "p1, p2", but "p1," and "p2"
     * give "p1,p2". Null gives "".
     */
    private String addressesToFullStringString(EmailAddress[] addresses) {
        StringBuilder result = new StringBuilder();
        if (addresses != null) {
            for (EmailAddress address : addresses) {
                if (result.length() > 0) {
                    if (!result.toString().trim().endsWith(",")) result.append(", ");
                }
                result.append(address.toMailPrintableAddress());
            }
        }
        return result.toString();
    }

    private CharSequence addressToString(EmailAddress address) {
        BubbleSpan result = new BubbleSpan(getActivity());
        return result.spanBuilderFromString(address.toMailAddress(), address.getPersonal());
    }

    /**
     * Get HTML to be displayed in the WebView.
     *
     * @param originalText Message body
     * @return HTML string to display.
     */
    private String getHtmlForWebView(String originalText) {
        // Looks up the theme's background, foreground and highlight colors. Those given as color
        // resources color the page background, text and links. HTML messages keep their own
        // colors, so the body CSS is added only when no message is loaded or the message is plain
        // text. If a color lookup throws, the default style is kept.
        String textToWebViewString = "";
        int[] attrs = new int[]{android.R.attr.colorBackground,
                android.R.attr.colorForeground, android.R.attr.textColorHighlight};
        TypedArray ta = getContext().getTheme()
                .obtainStyledAttributes(attrs);

        int backColor = ta.getResourceId(0, -1);
        int foreColor = ta.getResourceId(1, -1);
        int linkColor = ta.getResourceId(2, -1);
        ta.recycle();

        //if message is in html format we do not need to update the text color.
        if ((message == null || !message.isHtml()) && backColor > 0 && foreColor > 0) {
            try {
                textToWebViewString = "body { background-color: "
                        + toHtmlColor(getContext().getResources().getColor(backColor))
                        + ";color: "
                        + toHtmlColor(getContext().getResources().getColor(foreColor))
                        + ";}a:link { color: "
                        + toHtmlColor(getContext().getResources().getColor(linkColor)) + "; }";
            } catch (Exception ex) {
                // colors could not be resolved, keep the default style
            }
        }
        // Quoted replies get a thin grey left border, a small left margin and left padding.
        String quotecss = "blockquote {"
                + "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0border-left: 1px solid #CCC;"
                + "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0margin: 0pt 0pt 0pt 0.8ex;"
                + "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0padding-left: 1ex;"
                + "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0};";
        // The device-width viewport keeps the page as wide as the screen, and the theme colors
        // come before the quote style in the same style block.
        String htmlStyle = "<html><head><style type=\"text/css\">"
                + textToWebViewString
                + quotecss
                + "</style>"
                + "<meta name=\"viewport\" content=\"width=device-width\"/>"
                + "</head><body>" + originalText + "</body></html>";
        return htmlStyle;
    }

    /**
     * Method to return HTML color in a string
     *
     * @param color color value
     * @return color Hex string
     */
    private String toHtmlColor(int color) {
        // Masks off the alpha byte before formatting six hex digits. For example, 0xFF336699
        // becomes 0x336699, giving "#336699".
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * Keeps the context needed for printing and stores the built arguments, which onCreate reads
     * back through FragmentArgs.
     */
    public static MessageFragment newInstance(FragmentArgs.ArgBuilder argBuilder, Context originalContext) {
        MessageFragment fragment = new MessageFragment(originalContext);
        fragment.setArguments(argBuilder.build());
        return fragment;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Only the attachment-download request code is handled, and only while the fragment is
        // still attached; the grant is just logged.
        if (requestCode != MY_PERMISSIONS_REQUEST_DOWNLOAD_ATTACH) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        Log.e(TAG, "Permission has been granted");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. On a grant, the callback runs on a new Timer thread
        // with no delay, not on the main thread.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    onPermissionGranted(requestCode);
                }
            }, 0);
        }
    }

    /**
     * Maps the URL's extension to a MIME type, returning null when there is no extension or the
     * extension is unknown. For example, "file:/x/report.pdf" gives "application/pdf".
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
    }

    private void showNotifySenderBottomDialog(Message message, Account account, boolean unseen) {
    }

    @Composable
    private void showSpamProxyActivity(String url, Account account) {
    }

    /**
     * Progress dialog that can show how many bytes have loaded; the context is kept so the loading
     * label can be looked up.
     */
    public static class FullScreenLoadingProgressWithBytesLoaded extends FullScreenLoadingProgress {
        private final Context context;

        public FullScreenLoadingProgressWithBytesLoaded(Context context) {
            super(context);
            this.context = context;
        }

        public void update(long bytes) {
            // Shows the loading label followed by the byte count in human-readable form, using
            // StringUtils.bytesToHumanReadable.
            getProgressDialog().setMessage(context.getString(R.string.loading) + " " + StringUtils.bytesToHumanReadable(bytes));
        }
    }

}
