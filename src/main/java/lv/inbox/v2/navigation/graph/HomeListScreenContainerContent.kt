/*
 * Shows the home message list and adds a subscription flow on top of it. The injected view models
 * and callbacks pass straight through to HomeListScreenContainer, and this class supplies only the
 * subscription-click handler. A click either raises a remembered flag that shows
 * SubscriptionDialog or, when Play Services is missing, opens a billing page in a browser.
 * Dismissing the dialog clears the flag and asks UserDataViewModel to reload the user data.
 */
package lv.inbox.v2.navigation.graph

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.HomeListScreenContainer
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.subscription.PurchaseViewModel
import lv.inbox.v2.subscription.SubscriptionDialog
import lv.inbox.v2.userdata.data.UserDataViewModel

/**
 * Dependencies are fixed at construction, and the instance is called like a composable function
 * that takes the scaffold's inner padding.
 */
internal class HomeListScreenContainerContent(
  private val permissionViewModel: PermissionViewModel,
  private val themeMode: String,
  private val navController: NavHostController,
  private val authenticationViewModel: AuthenticationViewModel,
  private val envelopeViewModel: EnvelopeListViewModel,
  private val folderViewModel: FolderViewModel,
  private val labelsViewModel: LabelsViewModel,
  private val settingsViewModel: SettingsViewModel,
  private val userDataViewModel: UserDataViewModel,
  private val messageListBannerViewModel: MessageListBannerViewModel,
  private val openDrawer: () -> Unit,
  private val onProfileClick: () -> Unit,
  private val context: Context,
) {

  @Composable
  operator fun invoke(innerPadding: PaddingValues) {
    // The flag survives recomposition but not a configuration change, because it uses remember
    // rather than rememberSaveable, so an open dialog closes on rotation.
    val showSubscriptionDialog = remember { mutableStateOf(false) }

    HomeListScreenContainer(
      permissionsViewModel = permissionViewModel,
      themeMode = themeMode,
      navController = navController,
      authenticationViewModel = authenticationViewModel,
      envelopeViewModel = envelopeViewModel,
      folderViewModel = folderViewModel,
      labelsViewModel = labelsViewModel,
      settingsViewModel = settingsViewModel,
      userDataViewModel = userDataViewModel,
      messageListBannerViewModel = messageListBannerViewModel,
      modifier = Modifier.padding(innerPadding),
      onSubscriptionClick = {
        // In-app purchase needs Play Services; otherwise fall back to the web billing page
        if (GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        ) {
          // Flipping the state triggers recomposition, and the check below then renders the
          // dialog.
          showSubscriptionDialog.value = true
        } else {
          try {
            val intent = Intent(
              Intent.ACTION_VIEW,
              Uri.parse("https://billing.provider.example/premium/mail"),
            )
            // Starting an activity from a non-Activity context requires a new task, or the
            // platform throws.
            if (context !is Activity) {
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
          } catch (e: Exception) {
            // Any failure, for example no app able to handle the view intent, is only logged, so
            // the click has no visible effect.
            Log.e("HomeListScreen", "Failed to open subscription URL", e)
          }
        }
      },
      onMenuClick = openDrawer,
      onProfileClick = onProfileClick,
    )

    if (showSubscriptionDialog.value) {
      // The purchase view model is requested only while the dialog is shown, so no billing state
      // is created before the first click.
      val purchaseViewModel = hiltViewModel<PurchaseViewModel>()
      JetPackComposeTheme(themeMode) {
        // On dismiss, the flag is cleared first and then the user data is reloaded, so any
        // completed purchase can appear in the refreshed data.
        SubscriptionDialog(
          purchaseViewModel = purchaseViewModel,
          onDialogDismiss = {
            showSubscriptionDialog.value = false
            userDataViewModel.getUserDataFromLogin(context)
          },
        )
      }
    }
  }
}
