package lv.inbox.v2.message.ui

import android.content.res.Configuration
import android.os.Build
import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.message.data.MessageCacheKey
import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.message.model.Attachment
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.AppConfig
import lv.inbox.v2.proxy.ProxyWebView

/**
 * Shows one message with two layouts. In landscape the header, attachments, spam warning and body
 * scroll together inside one Scaffold. In portrait the header stays fixed above a Scaffold that
 * holds the rest. The loading overlay, file-opening effects and both bottom sheets are emitted
 * after either layout.
 */
@Composable
fun MessageScaffoldContent(
    envelope: EnvelopeModel,
    envelopeViewModel: EnvelopeListViewModel,
    message: Message?,
    labelsViewModel: LabelsViewModel,
    messageViewModel: MessageViewModel,
    folderViewModel: FolderViewModel,
    navController: NavController,
    themeMode: String,
    language: String,
    showImages: Boolean,
    onMessageReplyClick: (Message) -> Unit,
    onMessageReplyAllClick: (Message) -> Unit,
    onDeleteMessageClick: () -> Unit,
    onForwardButtonClick: (Message) -> Unit,
    onLabelMarkAsClick: (EnvelopeModel, UserLabel) -> Unit,
    onSendToEmail: (EmailAddress) -> Unit,
    onSearch: (EmailAddress) -> Unit,
    onSubscriptionDialogClick: () -> Unit,
) {
    // Get context in composable scope
    val context = LocalContext.current
    
    // Local override for showing images, set when the user asks to show them
    // Use envelope.msguid as key so the state is reset per message
    val showImagesState = remember(key1 = envelope.msguid) { mutableStateOf(false) }
    // When user clicks "Show Images", force it to true for this message
    val effectiveShowImages = showImages || showImagesState.value
    
    // Check if message has remote images
    // Memoize based on messageText to prevent recalculation on every recomposition
    val hasRemoteImages: Boolean = remember(message?.messageText) {
        // Any "<img" tag matches, in any letter case, and so does the exact literal below, which
        // is case-sensitive. A null message or null text gives false, so the "Show Images" item
        // stays hidden until the body has loaded.
        message?.messageText?.let { text ->
            text.contains("<img", ignoreCase = true) || 
            text.contains("https://ads.example")
        } ?: false
    }
    
    // Determine if "Show Images" should be available
    // Only show if: not already showing images from settings, user hasn't clicked it, and message has images
    val showRemoteImagesMenuItem: Boolean = !showImages && !showImagesState.value && hasRemoteImages
   
    // These are not keyed by message, so a clicked URL and its open sheet carry over if the
    // envelope changes while they are set.
    val clickedUrlState = remember { mutableStateOf<String?>(null) }
    // The proxy sheet is shown only when this flag is true and clickedUrlState is non-null. Both
    // are set together on a link click.
    val showProxySheet = remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    // Attachment bottom sheet state
    val clickedAttachmentState = remember { mutableStateOf<Attachment?>(null) }
    // This flag and clickedAttachmentState are separate. Dismissing the sheet clears only the
    // flag, so the last attachment stays in state until another is clicked.
    val showAttachmentSheet = remember { mutableStateOf(false) }
    val attachmentSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    // Collect labels data
    val labelsListState by labelsViewModel.labelsListState.collectAsState()
    // An empty string means no error. The snackbar effect below is keyed on this value.
    val errorState by messageViewModel.errorState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Translation state
    val translatedContentMap by messageViewModel.translatedContent.collectAsState()
    val isTranslating by messageViewModel.isTranslating.collectAsState()
    val isDownloadingAttachment by messageViewModel.isDownloadingAttachment.collectAsState()
    
    // Get translated content for current message if available
    val currentTranslation = translatedContentMap[MessageCacheKey(envelope.folder, envelope.msguid)]
    
    // Show error in snackbar
    LaunchedEffect(errorState) {
        // Mapping only the exact text "No internet connection" to the localized string. Any other
        // error text is shown as it is.
        if (errorState.isNotEmpty()) {
            val errorMessage = if (errorState == "No internet connection") {
                context.getString(lv.inbox.mailapp.R.string.no_internet_connection)
            } else {
                errorState
            }
            // showSnackbar suspends until the snackbar is dismissed or times out, so clearError
            // runs only after it has been seen.
            snackbarHostState.showSnackbar(
                message = errorMessage,
                duration = androidx.compose.material3.SnackbarDuration.Short
            )
            // Resetting to empty changes the effect key. This lets the same error text trigger a
            // new snackbar later. Without the reset, a repeated identical error would not change
            // the key and would show nothing.
            messageViewModel.clearError()
        }
    }
    
    // Detect landscape orientation
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Created in both orientations so remember keeps a stable call order, but only the landscape
    // column scrolls with it.
    val scrollState = rememberScrollState()
    
    if (isLandscape) {
        //  Scrollable single column for all sections in landscape mode
        val backgroundColor = MaterialTheme.colorScheme.background
        
        // Here the header sits inside the scrolling column, so it scrolls away with the body and
        // the bottom bar stays pinned.
        Scaffold(
            topBar = {},
            bottomBar = {
                MessageBottomBar(
                    message = message,
                    envelope = envelope,
                    labelsListState = labelsListState,
                    themeMode = themeMode,
                    folderViewModel = folderViewModel,
                    envelopeViewModel = envelopeViewModel,
                    messageViewModel = messageViewModel,
                    navController = navController,
                    onForwardClick = onForwardButtonClick,
                    onReplyClick = onMessageReplyClick,
                    onReplyAllClick = onMessageReplyAllClick,
                    onDeleteClick = onDeleteMessageClick,
                    onLabelMarkAsClick = onLabelMarkAsClick,
                    onTranslateClick = TranslateMessageAction(messageViewModel, envelope),
                    onSubscriptionDialogClick = onSubscriptionDialogClick,
                    showRemoteImagesMenuItem = showRemoteImagesMenuItem,
                    onShowRemoteImagesClick = {
                        // Set local state to true for this message to show images
                        showImagesState.value = true
                    }
                )
            },
            snackbarHost = {
                SnackbarHost(hostState = snackbarHostState)
            },
            containerColor = backgroundColor
        ) { scaffoldPadding ->
            // All sections in one scrollable column for landscape mode
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(scaffoldPadding)
                    .background(backgroundColor)
                    .verticalScroll(scrollState)
            ) {
                // Message Top Section
                MessageTopSection(
                    envelope = envelope,
                    labelListState = labelsListState,
                    navController = navController,
                    labelsViewModel = labelsViewModel,
                    envelopeViewModel = envelopeViewModel,
                    onSendToEmail = onSendToEmail,
                    onSearch = onSearch
                )

                Column(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp)
                ) {
                    // Message Attachments (if any)
                    if (message != null) {
                        // Keying on msguid discards this section's remembered state when another
                        // message is shown, so nothing from the previous message carries over.
                        key("attachments_${message.msguid}") {
                            MessageAttachmentSection(
                                message = message,
                                onAttachmentClick = { attachment ->
                                    // Show attachment bottom sheet
                                    clickedAttachmentState.value = attachment
                                    showAttachmentSheet.value = true
                                }
                            )
                        }
                        
                        // Spam Warning
                        key("spam_${message.msguid}") {
                            MessageSpamWarning(
                                message = message,
                                envelope = envelope,
                                context = context,
                                envelopeViewModel = envelopeViewModel,
                                navController = navController
                            )
                        }
                        

                    }
                    
                    // Message Content (WebView) or Loading Indicator - show loading when message is null
                    if (message == null) {
                        // Show loading centered in a fixed-height box
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(200.dp),  // Fixed height so it stays visible
                            contentAlignment = Alignment.Center
                        ) {
                            // The spinner uses the light-mode label color in every theme mode.
                            val appResources = LocalAppCustomResources.current
                            CircularProgressIndicator(color = Color(appResources.lightModeLabelPrimary))
                        }
                    } else {
                        // Use translation if available, otherwise use original
                        val displayContent = currentTranslation ?: message.messageText
                        
                        // Add key to force WebView recreation when message changes
                        key("webview_${message.msguid}_${effectiveShowImages}") {
                            // Use effectiveShowImages instead of showImages to respect "Show Images" button click
                            val isInternal = envelope.internalEmail
                            val androidVersion = Build.VERSION.SDK_INT
                            // A null token is passed to the WebView as an empty string. The proxy
                            // sheet below passes it through as null.
                            val tokenVal = envelopeViewModel.getToken() ?: ""
                            
                            // Dark theme is allowed for non-internal mail where the WebView can darken it
                            val useProxy = !isInternal && androidVersion >= 29
                            
                            // Dark theme is allowed only for non-internal mail on API level 29
                            // or higher. The key includes effectiveShowImages, so pressing "Show
                            // Images" rebuilds the WebView and reloads the body with images. Only
                            // this landscape call passes isLandscape = true.
                            MessageWebViewContainer(
                                htmlContent = displayContent,
                                token = tokenVal,
                                language = language,
                                showImages = effectiveShowImages,
                                allowDarkTheme = useProxy,
                                clickedUrl = clickedUrlState.value,
                                onClickUrl = { url ->
                                    clickedUrlState.value = url
                                    showProxySheet.value = true
                                },
                                onProxyClose = {
                                    showProxySheet.value = false
                                    clickedUrlState.value = null
                                },
                                onPageFinished = {},
                                themeMode = themeMode,
                                isLandscape = true
                            )
                        }
                    }
                }
            }
        }
    } else {
        // Portrait layout. The header sits above the Scaffold and does not scroll. The Scaffold
        // fills the rest, with its bottom bar at the screen bottom.
        val backgroundColor = MaterialTheme.colorScheme.background
        
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor)
            ) {
                // Message Top Section - Standard header (no custom layout in portrait)
                MessageTopSection(
                    envelope = envelope,
                    labelListState = labelsListState,
                    navController = navController,
                    labelsViewModel = labelsViewModel,
                    envelopeViewModel = envelopeViewModel,
                    onSendToEmail = onSendToEmail,
                    onSearch = onSearch
                )

                //  Use Box with contentAlignment to force top alignment
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart  // Force content to top-start
                ) {
                    // The snackbar host here belongs to the inner Scaffold, so snackbars appear
                    // above its bottom bar and below the fixed header.
                    Scaffold(
                        topBar = {},
                        bottomBar = {
                            MessageBottomBar(
                                message = message,
                                envelope = envelope,
                                labelsListState = labelsListState,
                                themeMode = themeMode,
                                folderViewModel = folderViewModel,
                                envelopeViewModel = envelopeViewModel,
                                messageViewModel = messageViewModel,
                                navController = navController,
                                onForwardClick = onForwardButtonClick,
                                onReplyClick = onMessageReplyClick,
                                onReplyAllClick = onMessageReplyAllClick,
                                onDeleteClick = onDeleteMessageClick,
                                onLabelMarkAsClick = onLabelMarkAsClick,
                                onTranslateClick = TranslateMessageAction(messageViewModel, envelope),
                                onSubscriptionDialogClick = onSubscriptionDialogClick,
                                showRemoteImagesMenuItem = showRemoteImagesMenuItem,
                                onShowRemoteImagesClick = {
                                    // Set local state to true for this message to show images
                                    showImagesState.value = true
                                }
                            )
                        },
                        snackbarHost = {
                            SnackbarHost(hostState = snackbarHostState)
                        },
                        containerColor = backgroundColor
                    ) { scaffoldPadding ->
                        Column(
                            modifier = Modifier
                                .padding(scaffoldPadding)
                                .padding(horizontal = 16.dp, vertical = 0.dp)
                        ) {
                            // Message Attachments (if any)
                            if (message != null) {
                                // Keyed per message, the same way as the landscape attachment
                                // section.
                                key("attachments_${message.msguid}") {
                                    MessageAttachmentSection(
                                        message = message,
                                        onAttachmentClick = { attachment ->
                                            // Show attachment bottom sheet
                                            clickedAttachmentState.value = attachment
                                            showAttachmentSheet.value = true
                                        }
                                    )
                                }
                                
                                // Spam Warning
                                key("spam_${message.msguid}") {
                                    MessageSpamWarning(
                                        message = message,
                                        envelope = envelope,
                                        context = context,
                                        envelopeViewModel = envelopeViewModel,
                                        navController = navController
                                    )
                                }
                                

                            }
                            
                            // Message Content (WebView) or Loading Indicator - show loading when message is null
                            if (message == null) {
                                // Show loading centered in the remaining space
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(1f),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The loading box uses weight(1f) here to take the leftover
                                    // height. Landscape uses a fixed 200.dp, because weight has no
                                    // bounded height to share inside a vertically scrolled column.
                                    val appResources = LocalAppCustomResources.current
                                    CircularProgressIndicator(color = Color(appResources.lightModeLabelPrimary))
                                }
                            } else {
                                // Use translation if available, otherwise use original
                                val displayContent = currentTranslation ?: message.messageText
                                
                                // Add key to force WebView recreation when message changes
                                key("webview_${message.msguid}_${effectiveShowImages}") {
                                    // Use effectiveShowImages instead of showImages to respect "Show Images" button click
                                    val isInternal = envelope.internalEmail
                                    val androidVersion = Build.VERSION.SDK_INT
                                    // A null token becomes an empty string, the same as in
                                    // landscape.
                                    val tokenVal = envelopeViewModel.getToken() ?: ""
                                    
                                    // Dark theme is allowed for non-internal mail where the WebView can darken it
                                    val useProxy = !isInternal && androidVersion >= 29
                                    
                                    // Both orientations build this container with the same
                                    // arguments, except that isLandscape is left at its default
                                    // here.
                                    MessageWebViewContainer(
                                        htmlContent = displayContent,
                                        token = tokenVal,
                                        language = language,
                                        showImages = effectiveShowImages,
                                        allowDarkTheme = useProxy,
                                        clickedUrl = clickedUrlState.value,
                                        onClickUrl = { url ->
                                            clickedUrlState.value = url
                                            showProxySheet.value = true
                                        },
                                        onProxyClose = {
                                            showProxySheet.value = false
                                            clickedUrlState.value = null
                                        },
                                        onPageFinished = {},
                                        themeMode = themeMode
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    // Loading overlay for translation and attachment download
    if (isTranslating || isDownloadingAttachment) {
        // The overlay shows while translating or downloading. Its background is the secondary fill
        // color at 80% alpha, so the message stays faintly visible behind the 48.dp spinner.
        val appResources = LocalAppCustomResources.current
        val loadingColor = Color(appResources.lightModeLabelPrimary)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(appResources.lightModeFillSecondary).copy(alpha = 0.8f)),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(48.dp),
                color = loadingColor
            )
        }
    }
    
    // Collect downloaded file and open it
    val downloadedFile by messageViewModel.downloadedFile.collectAsState()
    // Keyed on the file value, so a non-null file opens once per distinct value. Emitting the same
    // file again does not reopen it until the value changes.
    LaunchedEffect(downloadedFile) {
        downloadedFile?.let { file ->
            context.openFile(file)
        }
    }
    
    // Collect open file events
    LaunchedEffect(Unit) {
        // This runs for as long as this composable is in composition. Only the file part of each
        // event is used, and the second component is ignored.
        messageViewModel.openFileEvents.collect { (file, _) ->
            context.openFile(file)
        }
    }
    
    // Collect download completed - show toast
    LaunchedEffect(Unit) {
        // One short toast per emission. The emitted value itself is not read.
        messageViewModel.downloadCompleted.collect {
            android.widget.Toast.makeText(
                context,
                context.getString(lv.inbox.mailapp.R.string.attachment_downloaded_successfully),
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
    }
    
    // Attachment Bottom Sheet Modal
    if (showAttachmentSheet.value && message != null) {
        // The sheet also requires a non-null message, because the download callbacks read its
        // folder and msguid.
        ModalBottomSheet(
            onDismissRequest = {
                showAttachmentSheet.value = false
            },
            sheetState = attachmentSheetState,
            containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary)
        ) {
            // The close is posted at 150 ms and the download at 200 ms, so the download starts
            // about 50 ms after the sheet is told to hide. The attachment is read when the post
            // runs, not when the button is pressed.
            AttachmentBottomSheet(
                onAttachmentDownloadClick = {
                    // Close bottom sheet after a short delay to allow it to close smoothly
                    // The actual download indicator will be shown in the attachment item itself
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        showAttachmentSheet.value = false
                    }, 150)
                    
                    // Start download after bottom sheet closes
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        // If no attachment is set by the time this runs, nothing is downloaded.
                        AttachmentDownloadAction(clickedAttachmentState, messageViewModel, context, message, showAttachmentSheet)()
                    }, 200)
                },
                onAttachmentOpenClick = {
                    // Close bottom sheet after a short delay to allow it to close smoothly
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        // The same 150 ms close and 200 ms start as the download path.
                        showAttachmentSheet.value = false
                    }, 150)
                    
                    // Start download/open after bottom sheet closes
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        // This opens the cached copy, or downloads the attachment and then opens it.
                        // The opened file comes back through the openFileEvents collector above.
                        AttachmentShowAction(clickedAttachmentState, messageViewModel, message, context, showAttachmentSheet)()
                    }, 200)
                }
            )
        }
    }
    
    // Proxy Bottom Sheet Modal
    if (showProxySheet.value && clickedUrlState.value != null) {
        // Swiping the sheet away clears only the flag and leaves clickedUrlState set. The
        // ProxyWebView close clears both.
        ModalBottomSheet(
            onDismissRequest = {
                showProxySheet.value = false
            },
            sheetState = sheetState,
            containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary)
        ) {
            val tokenVal = envelopeViewModel.getToken()
            // The enclosing condition has already checked that this is non-null in this
            // composition.
            val clickedUrl = clickedUrlState.value!!
            // The URL string is turned into bytes as UTF-8 and encoded with the URL-safe alphabet,
            // which uses '-' and '_' in place of '+' and '/'. Because NO_WRAP and NO_PADDING are
            // not passed, the result keeps '=' padding and Base64's line breaks, including a
            // trailing newline. For example, the 3 bytes "a.b" encode to "YS5i" plus a newline. A
            // 4-byte input encodes to 8 characters ending in "==".
            val url = AppConfig.url("https://mail.example/link-proxy?url=${Base64.encodeToString(clickedUrl.toByteArray(), Base64.URL_SAFE)}")
            ProxyWebView(
                themeMode = themeMode,
                context = context,
                language = language,
                base64Url = url,
                url = clickedUrl,
                t = tokenVal,
                onProxyClose = {
                    showProxySheet.value = false
                    clickedUrlState.value = null
                }
            )
        }
    }
}
