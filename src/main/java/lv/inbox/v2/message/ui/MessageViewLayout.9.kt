package lv.inbox.v2.message.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import lv.inbox.v2.banner.FullScreenBannerDialog
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel

// Banner handler composable: decides whether the full-screen banner applies
// and manages the state of its dialog.
@Composable
private fun BannerHandler(
    envelope: EnvelopeModel,
    envelopeViewModel: EnvelopeListViewModel,
    messageListBannerViewModel: MessageListBannerViewModel,
    onSubscriptionDialogClick: () -> Unit,
    hasShownBanner: Boolean,
    onBannerShown: () -> Unit,
) {
    val context = LocalContext.current
    val fullBannerState by messageListBannerViewModel.fullBannerState.collectAsState()

    val bannerData by remember(fullBannerState.banner) {
        derivedStateOf {
            fullBannerState.banner
        }
    }
    // The account checks run again only when these keys change.
    val shouldShowBanner = remember(bannerData, envelope.internalEmail, context) {
        val url = bannerData?.app_mquota?.url
        (url ?: "").isNotEmpty() &&
            !envelope.internalEmail &&
            !envelopeViewModel.isEuDomain(context) &&
            !envelopeViewModel.isMailPlusAccount(context)
    }
    var showFullBannerDialog by remember { mutableStateOf(false) }

    // Open the dialog once when the banner applies and has not been shown yet
    LaunchedEffect(shouldShowBanner, hasShownBanner) {
        // Checking the open flag keeps a restarted effect from calling onBannerShown again while
        // the dialog is already up.
        if (shouldShowBanner && !hasShownBanner && !showFullBannerDialog) {
            showFullBannerDialog = true
            onBannerShown()
        }
    }

    if (showFullBannerDialog) {
        // The url is re-checked when drawing because bannerData can change after opening, and a
        // blank url draws nothing.
        val appMquota = bannerData?.app_mquota?.takeIf { !it.url.isNullOrBlank() }
        appMquota?.let { mquotaInfo ->
            FullScreenBannerDialog(
                mquotaInfo,
                { onSubscriptionDialogClick() },
                {
                    // Dismissal only clears the local flag; hasShownBanner from the caller is what
                    // keeps it from reopening.
                    showFullBannerDialog = false
                },
                { mid, type, duration ->
                    messageListBannerViewModel.setLastTimeToShow(mid, type, duration)
                },
            )
        }
    }
}
