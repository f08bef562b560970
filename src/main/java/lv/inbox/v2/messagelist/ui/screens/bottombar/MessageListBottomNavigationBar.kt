/*
 * Draws the message list's bottom tab bar (mail, news and, when a remote-config flag is on, files)
 * and switches tabs through the NavController. Selection is derived from the back stack, so the
 * highlighted tab follows whatever screen is current. A red dot can sit on the news tab. It is
 * decided once per composition by checkNewsBadgeVisibility, which compares a stored timestamp with
 * a remote-configured number of minutes. Opening the news tab hides the dot and writes that
 * timestamp through saveNewsBadgeTimestamp, which restarts the quiet period.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import android.content.Context
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.theme.R as ThemeR
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.util.FirebaseConfig

@Composable
fun MessageListBottomNavigationBar(
    themeMode: String,
    navController: NavController,
) {
    val context = LocalContext.current
    // Starts hidden, so the dot appears only after the asynchronous check reports true or stays
    // hidden if it never calls back.
    var showNewsBadge by remember { mutableStateOf(false) }

    // Read once inside remember, so a later remote-config change adds or drops the files tab only
    // when this composable re-enters composition.
    val showWebDavFiles = remember {
        FirebaseRemoteConfig.getInstance().getBoolean("showWebDavFiles")
    }
    // The Unit key runs the check once per entry into composition; assigning the state from the
    // callback triggers the recomposition that shows the dot.
    LaunchedEffect(Unit) {
        checkNewsBadgeVisibility(context) { isVisible ->
            showNewsBadge = isVisible
        }
    }

    // List order is tab order: mail and news are always present, and files comes third only when
    // the flag is true.
    val items = buildList {
        add(
            BottomNavItem(
                route = Screen.HomeListScreen.route,
                title = stringResource(R.string.mail),
                selectedIcon = ThemeR.drawable.mail_bottom_bar_selected,
                unselectedIcon = ThemeR.drawable.mail_bottom_bar_unselected
            )
        )
        add(
            BottomNavItem(
                route = Screen.NewsScreen.route,
                title = stringResource(R.string.news),
                selectedIcon = ThemeR.drawable.news_bottom_bar_selected,
                unselectedIcon = ThemeR.drawable.news_bottom_bar_unselected
            )
        )
        if (showWebDavFiles) {
            add(
                BottomNavItem(
                    route = Screen.FilesScreen.route,
                    title = "Files",
                    selectedIcon = ThemeR.drawable.files_bottom_bar_selected,
                    unselectedIcon = ThemeR.drawable.files_bottom_bar_unselected
                )
            )
        }
    }

    val bottomInsetPx = WindowInsets.navigationBars
        .asPaddingValues()
        .calculateBottomPadding() // Dp

    JetPackComposeTheme(themeMode) {
        NavigationBar(
            modifier = Modifier.height(90.dp),
            containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary)
        ) {
            // Observing the back stack as state recomposes the bar on every navigation, so the
            // selection never lags behind the screen.
            val navBackStackEntry by navController.currentBackStackEntryAsState()
            val currentDestination = navBackStackEntry?.destination
            items.forEach { item ->

                val isNewsTab = item.route == Screen.NewsScreen.route
                // Selection is an exact string comparison between the destination route and the
                // tab route.
                val selected = currentDestination?.route == item.route
                val iconRes = if (selected) item.selectedIcon else item.unselectedIcon

                // Bottom padding equals the system navigation-bar inset, which keeps icons above
                // it. Any tab that is neither mail nor news gets the "bottom_nav_files" test tag.
                NavigationBarItem(
                    selected = selected,
                    onClick = {
                        if (!selected) {
                            // The surrounding check ignores taps on the already selected tab.
                            // Leaving for news clears the dot immediately rather than waiting for
                            // the next remote check.
                            if (isNewsTab) {
                                showNewsBadge = false
                                saveNewsBadgeTimestamp(context)
                            }
                            // Popping to the start destination with saveState, plus
                            // launchSingleTop and restoreState, keeps one copy of each tab on the
                            // stack and brings back a tab's earlier state when it is reopened.
                            navController.navigate(item.route) {
                                popUpTo(navController.graph.startDestinationId) {
                                    saveState = true
                                }
                                launchSingleTop = true
                                restoreState = true
                            }
                        }
                    },
                    icon = if (isNewsTab && showNewsBadge) {
                        {
                            // BadgedBox wraps the icon only for the news tab while the dot flag is
                            // set; every other case uses the plain icon below.
                            BadgedBox(
                                badge = {
                                    Badge(containerColor = Color(context.getColor(R.color.inbox_company_red)))
                                }
                            ) {
                                Icon(
                                    painter = painterResource(iconRes),
                                    contentDescription = item.title,
                                    tint = Color.Unspecified,
                                )
                            }
                        }
                    } else {
                        {
                            Icon(
                                painter = painterResource(iconRes),
                                contentDescription = item.title,
                                tint = Color.Unspecified,
                            )
                        }
                    },
                    modifier = Modifier
                        .padding(
                            top = 10.dp,
                            bottom = bottomInsetPx
                        )
                        .testTag(
                            if (item.route == Screen.HomeListScreen.route) "bottom_nav_mail" else if (isNewsTab) "bottom_nav_news" else "bottom_nav_files"
                        ),
                )
            }
        }
    }
}

/**
 * Reports through the callback whether the news dot should show. It passes false unless the remote
 * flag is a true remote-config value; otherwise it applies the time-period rule.
 */
private fun checkNewsBadgeVisibility(
    context: Context,
    callback: (Boolean) -> Unit,
) {
    val currentTimeValueKey = "newsBadgeValue"
    val timePeriodValueKey = "newsBadgeTimePeriodMinutesValue"

    FirebaseConfig.get(currentTimeValueKey, {}) { returnValue ->
        if (returnValue is FirebaseRemoteConfigValue && returnValue.asBoolean()) {
            FirebaseConfig.get(timePeriodValueKey, {}) { timePeriodValue ->
                val sharedPreferences = context.getSharedPreferences(timePeriodValueKey, Context.MODE_PRIVATE)

                // A non-remote-config value yields a zero-minute period, so the dot shows whenever
                // any time has passed since the last visit.
                val timePeriodMinutes = if (timePeriodValue is FirebaseRemoteConfigValue) {
                    timePeriodValue.asLong()
                } else {
                    0L
                }

                val lastShownTime = sharedPreferences.getLong(timePeriodValueKey, 0)
                val currentTime = System.currentTimeMillis()
                // With 60 minutes the threshold is 3,600,000 ms; a visit two hours ago (7,200,000
                // ms) shows the dot, one ten minutes ago does not. A stored 0 (never visited)
                // always shows it.
                val shouldShow = (currentTime - lastShownTime) > (timePeriodMinutes * 60 * 1000) || lastShownTime == 0L

                callback(shouldShow)
            }
        } else {
            callback(false)
        }
    }
}

/**
 * Stores the current time as the last news visit, the value checkNewsBadgeVisibility measures the
 * period from.
 */
fun saveNewsBadgeTimestamp(context: Context) {
    val timePeriodValueKey = "newsBadgeTimePeriodMinutesValue"
    val sharedPreferences = context.getSharedPreferences(timePeriodValueKey, Context.MODE_PRIVATE)
    // apply() writes in the background, so a check run right afterwards in the same process still
    // sees the new value through the in-memory preferences.
    sharedPreferences.edit().putLong(timePeriodValueKey, System.currentTimeMillis()).apply()
}
