/*
 * Builds the general settings screen. It collects the stored language and the active account
 * state. It passes the derived locale, the EU-domain and trial flags, and a shared dialog flag
 * into LazyColumnContent inside a Scaffold with a transparent TopAppBar. Setting that flag from
 * the list composes SubscriptionDialog, whose dismiss action receives the same flag.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import lv.inbox.mailapp.R
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.deleteaccount.AccountDeleteModelView
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.subscription.SubscriptionDialog
import lv.inbox.v2.userdata.data.UserDataViewModel
import java.util.Locale

/**
 * The general settings screen: notification preferences, account, other and misc sections in one
 * lazy list (LazyColumnContent), and the calendar subscription dialog that the other section opens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GeneralSettingsScreenLayout(
    theme: String,
    viewModel: SettingsViewModel,
    accountDeleteViewModel: AccountDeleteModelView,
    onBackClick: () -> Unit,
    permissionViewModel: PermissionViewModel,
    onToneClick: () -> Unit,
) {
    // Collected as state, so each new language value recomposes the screen.
    val language by viewModel.getLanguage.collectAsState()
    // An empty stored language means the device's language.
    val localAppLocale = remember(language) {
        // Keyed on language, so a change creates a fresh locale state: for example "lv" gives
        // Locale("lv").
        mutableStateOf(if (language.isEmpty()) Locale.getDefault() else Locale(language))
    }
    // Obtained from the nearest ViewModelStoreOwner, so it is shared with other screens under that
    // owner.
    val userDataViewModel: UserDataViewModel = hiltViewModel()
    val activeAccountUiState by userDataViewModel.activeAccountUiState.collectAsState()
    // The same state object goes into LazyColumnContent, so the list can raise the flag and this
    // composable reads it.
    val showCalendarSubscriptionDialog = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(R.string.general_settings),
                        fontWeight = FontWeight.Bold,
                        fontSize = 20.sp
                    )
                },
                navigationIcon = { SettingsBackButton(onSettingsCloseClick = onBackClick) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .testTag("general_settings"),
            content = LazyColumnContent(
                viewModel,
                permissionViewModel,
                theme,
                onToneClick,
                localAppLocale,
                activeAccountUiState.isEuDomain,
                activeAccountUiState.isTrial,
                showCalendarSubscriptionDialog
            )
        )
    }

    // The dialog is composed only while the flag is true. Clearing the flag removes the dialog
    // from composition.
    if (showCalendarSubscriptionDialog.value) {
        SubscriptionDialog(
            purchaseViewModel = hiltViewModel(),
            onDialogDismiss = HideCalendarSubscriptionDialog(showCalendarSubscriptionDialog)
        )
    }
}
