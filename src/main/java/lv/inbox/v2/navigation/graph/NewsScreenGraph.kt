/*
 * Registers the news destination in the navigation graph and builds its screen. The screen is a
 * themed scaffold with the news app bar and news content, an optional user label editor, and a
 * modal sheet for picking the news language. The language starts from the account's stored
 * "news_language" user data when that is present, otherwise from the device locale, and both pass
 * through normalizeNewsLanguage. Choosing a language in the sheet updates the state that the app
 * bar and the content both read, then hides the sheet and removes it only after hiding finishes.
 */
package lv.inbox.v2.navigation.graph

import android.accounts.AccountManager
import android.annotation.SuppressLint
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import java.util.Locale
import kotlinx.coroutines.launch
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.labels.ui.UserLabelLayout
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.news.ui.NewsActivityLayout
import lv.inbox.v2.news.ui.NewsAppBar
import lv.inbox.v2.news.ui.NewsLanguageSelectionBottomSheet

@SuppressLint(
    "CoroutineCreationDuringComposition",
    "UnrememberedMutableState",
    "StateFlowValueCalledInComposition",
    "UnusedBoxWithConstraintsScope"
)
fun NavGraphBuilder.addNewsScreen(
    themeMode: String,
    authenticationViewModel: AuthenticationViewModel,
    envelopeViewModel: EnvelopeListViewModel,
    labelsViewModel: LabelsViewModel,
    drawerState: DrawerState
) {
    composable(route = Screen.NewsScreen.route) {
        val context = LocalContext.current

        JetPackComposeTheme(themeMode = themeMode) {
            // While true, the label editor is composed ahead of the scaffold; its back action sets
            // the flag to false again.
            var showUserLabelLayoutFromNavigation by remember { mutableStateOf(false) }
            if (showUserLabelLayoutFromNavigation) {
                UserLabelLayout(
                    labelsViewModel = labelsViewModel,
                    themeMode = themeMode,
                    onMailPlusClick = { println() },
                    onBackClick = { showUserLabelLayoutFromNavigation = false },
                    onSaveLabel = { newLabel -> labelsViewModel.saveLabel(userLabel = newLabel) }
                )
            }

            // This value is computed on every recomposition but is used only as the fallback
            // inside the remember below, so a later locale change does not replace a language that
            // was already chosen.
            val defaultNewsLanguage = normalizeNewsLanguage(Locale.getDefault().language)
            // The remember has no keys, so the account lookup runs once per composition of this
            // destination. A blank stored value counts as absent. For example, a stored "ET"
            // becomes "ee", and with no account on a device whose language is "in" the result is
            // "id".
            var newsLanguage by remember {
                val accountLanguage = authenticationViewModel.account?.let { account ->
                    AccountManager.get(context).getUserData(account, "news_language")
                        ?.takeIf { it.isNotBlank() }
                        ?.let(::normalizeNewsLanguage)
                }
                mutableStateOf(accountLanguage ?: defaultNewsLanguage)
            }
            val coroutineScope = rememberCoroutineScope()
            var showLanguageBottomSheet by remember { mutableStateOf(false) }
            val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

            Scaffold(
                topBar = {
                    NewsAppBar(
                        drawerStateNews = drawerState,
                        newsLanguage = newsLanguage,
                        onLanguageChangeClick = { showLanguageBottomSheet = true }
                    )
                },
                content = { padding ->
                    Surface(
                        modifier = Modifier.padding(padding),
                        color = Color.Transparent
                    ) {
                        // Remembered so the Mail Plus check on the view model runs once, not on
                        // every recomposition of the content.
                        val isMailPlus = remember { envelopeViewModel.isMailPlusAccount(context) }
                        NewsActivityLayout(
                            isMailPlusAccount = isMailPlus,
                            newsLanguage = newsLanguage
                        )
                    }
                }
            )

            // The sheet is composed only while this flag is true; a dismiss request clears the
            // flag through onDismissRequest.
            if (showLanguageBottomSheet) {
                // The colour is read from the theme's custom resources here because
                // CompositionLocal values can only be read within composition.
                val lightModeFillSecondary = Color(LocalAppCustomResources.current.lightModeFillSecondary)
                ModalBottomSheet(
                    onDismissRequest = { showLanguageBottomSheet = false },
                    sheetState = bottomSheetState,
                    containerColor = lightModeFillSecondary
                ) {
                    // With no account, the sheet opens without the language selection content.
                    authenticationViewModel.account?.let { account ->
                        NewsLanguageSelectionBottomSheet(
                            account = account,
                            themeMode = themeMode,
                            onLanguageSelected = {
                                newsLanguage = it
                                coroutineScope.launch { bottomSheetState.hide() }.invokeOnCompletion {
                                    // The flag is cleared in invokeOnCompletion, so the sheet
                                    // leaves composition only after the hide animation completes
                                    // or the job is cancelled.
                                    showLanguageBottomSheet = false
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lowercases with Locale.ROOT so the result does not depend on the device locale, then maps "et"
 * to "ee", "in" to "id", and empty or null to "en". Any other value passes through lowercased, so
 * "LV" becomes "lv".
 */
private fun normalizeNewsLanguage(language: String?): String {
    return when (val normalized = language?.lowercase(Locale.ROOT)) {
        "et" -> "ee"
        "in" -> "id"
        "", null -> "en"
        else -> normalized
    }
}
