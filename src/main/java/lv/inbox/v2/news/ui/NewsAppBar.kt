/*
 * Draws the news screen's top bar with a menu button and a language flag button. The menu button
 * opens the drawer state passed in. The flag button looks up its icon from the current language
 * symbol and passes clicks to the caller. The bar keeps no state of its own: drawer opening runs
 * in a coroutine scope tied to the composition, and changing the language is left to the callback.
 */
package lv.inbox.v2.news.ui

import androidx.compose.material3.DrawerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import kotlinx.coroutines.launch
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.news.NewsLanguage

@Preview
@Composable
fun NewsAppBarPreview() {
    // The theme is given empty content, so this preview shows no bar.
    JetPackComposeTheme("light") {}
}

@Composable
fun NewsAppBar(
    drawerStateNews: DrawerState,
    newsLanguage: String,
    onLanguageChangeClick: () -> Unit
) {
    // DrawerState.open is a suspend function, so clicks launch it in this scope, which is
    // cancelled when the bar leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    TopAppBar(
        title = { },
        modifier = Modifier.testTag(
            "news_app_bar"
        ),
        navigationIcon = {
            IconButton(
                onClick = {
                    coroutineScope.launch {
                        drawerStateNews.open()
                    }
                },
                modifier = Modifier
                    .testTag(
                        "news_menu"
                    )
            ) {
                Icon(Icons.Filled.Menu, contentDescription = "Menu")
            }
        },
        actions = {
            IconButton(
                onClick = { onLanguageChangeClick() },
                modifier = Modifier
                    .testTag(
                        "news_language"
                    )
            ) {
                // Unknown language symbols fall back to the English flag
                val languageIcon =
                    NewsLanguage.entries.firstOrNull { it.languageSymbol == newsLanguage }
                // Tint Unspecified keeps the flag's own colours; matching is exact, so a symbol
                // "LV" rather than "lv" also shows the English flag.
                Icon(
                    painter = painterResource(
                        languageIcon?.languageIcon
                            ?: NewsLanguage.ENGLISH.languageIcon
                    ),
                    contentDescription = "Change language",
                    tint = Color.Unspecified
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.background
        )
    )
}
