/*
 * Renders the settings home screen as a Compose Scaffold with a transparent top bar, whose close
 * button calls onSettingsCloseClick, above a single column of rows. Six navigation rows are built
 * with AddNew, each forwarding one of the caller's click lambdas. They sit in two groups, and the
 * second group follows a "more" header and a divider. An app-information section ends the screen
 * with read-only text: the installed version name from getAppVersion and the device's Android
 * release and API level from Build.VERSION. The layout keeps no state, leaves all navigation to
 * the callbacks, and takes text colors from LocalAppCustomResources rather than the Material color
 * scheme.
 */
package lv.inbox.v2.settings.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.theme.R as ThemeR
import lv.inbox.v2.navigationdrawer.AddNew

/**
 * Design-time preview entry point that wraps its content in JetPackComposeTheme with the "light"
 * theme mode.
 */
@Preview
@Composable
fun MainSettingsLayoutPreview(
   ) {
    JetPackComposeTheme(themeMode = "light") {
    }
}

/**
 * Stateless screen composable: each callback runs when its matching row or the close button is
 * tapped, so the caller decides what navigation follows. Text colors are read from
 * LocalAppCustomResources, so the composable must run inside a theme that provides that
 * composition local.
 */
@Composable
fun MainSettingsLayout(
    themeMode:String,
    onSettingsCloseClick : () ->Unit,
    onGeneralClick:() ->Unit,
    onFolderSettingsClick:() ->Unit,
    onLabelSettingsClick:() ->Unit,
    onSupportClick:() ->Unit,
    onFeedbackClick:()->Unit,
    onAboutClick:() ->Unit

) {
        // The content lambda receives the Scaffold's inner padding as it, and the Column applies
        // it so the rows start below the top bar instead of under it. The Column's Offscreen
        // compositing strategy draws its children into a separate layer first and then draws that
        // layer to the screen.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { },
                    navigationIcon = {
                        IconButton(onClick = { onSettingsCloseClick() },
                            modifier = Modifier.testTag("settings_back")){
                            // The close icon comes from the theme's custom resources and is tinted
                            // with colorScheme.surface, so its color follows the active color
                            // scheme.
                            Icon(painter = painterResource(id = LocalAppCustomResources.current.closeBtnIC),
                                contentDescription = "",
                                tint = MaterialTheme.colorScheme.surface
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = androidx.compose.ui.graphics.Color.Transparent
                    )
                )

            },

        ) { it ->
            Column(
                modifier= Modifier
                    .padding(it)
                    .fillMaxSize()
                    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // First group: General, folder settings and labels, each passing the background
                // color from the color scheme. The folder icon is read from
                // LocalAppCustomResources, so it can differ by theme. The other two icons are
                // fixed drawables from the theme module's R.
                AddNew(
                    onClick = onGeneralClick,
                    textResource = R.string.general,
                    painterResource = ThemeR.drawable.settings_icon,
                    color = MaterialTheme.colorScheme.background,
                )
                AddNew(
                    onClick = onFolderSettingsClick,
                    textResource = R.string.folder_settings,
                    painterResource = LocalAppCustomResources.current.folderDefault,
                    color = MaterialTheme.colorScheme.background,
                )
                AddNew(
                    onClick = onLabelSettingsClick,
                    textResource = R.string.labels,
                    painterResource = ThemeR.drawable.unread_circle_icon,
                    color = MaterialTheme.colorScheme.background,
                )

                // Section header row with a fixed height of 37dp. SpaceBetween has only one child
                // to place here, so the text stays at the start edge.
                Row(
                    modifier= Modifier
                        .fillMaxWidth()
                        .height(37.dp)
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight of 500 sets the header apart from the value rows further down,
                    // which use 400.
                    Text(
                        text = stringResource(id = R.string.more),
                        style = TextStyle(
                            fontSize = 16.sp,
                            lineHeight = 21.sp,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(500),
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            letterSpacing = 0.02.sp,
                        )
                    )
                }
                // A full-width divider separates the "more" header from the support, feedback and
                // about rows that follow.
                HorizontalDivider(modifier = Modifier.fillMaxWidth())
                // Second group starts here, and every row in it follows the same AddNew pattern as
                // the first group.
                AddNew(
                    onClick = onSupportClick,
                    textResource = R.string.support,
                    painterResource = ThemeR.drawable.support_icon,
                    color = MaterialTheme.colorScheme.background,
                )
                AddNew(
                    onClick = onFeedbackClick,
                    textResource = R.string.feedback,
                    painterResource = ThemeR.drawable.feedback_icon,
                    color = MaterialTheme.colorScheme.background,
                )
                AddNew(
                    onClick = onAboutClick,
                    textResource = R.string.about_as,
                    painterResource = ThemeR.drawable.about_as_icon,
                    color = MaterialTheme.colorScheme.background,
                )
                // Header for the read-only app information block, styled the same way as the
                // "more" header.
                Row(
                    modifier= Modifier
                        .fillMaxWidth()
                        .height(37.dp)
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.app_information),
                        style = TextStyle(
                            fontSize = 16.sp,
                            lineHeight = 21.sp,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(500),
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            letterSpacing = 0.02.sp,
                        )
                    )
                }
                HorizontalDivider(modifier = Modifier.fillMaxWidth())
                // The context is captured here because getAppVersion is a plain function outside
                // composition and cannot read LocalContext on its own.
                val context = LocalContext.current
                // Rows that show a value are 56dp tall. SpaceBetween places the label at the start
                // and the value at the end of the row.
                Row(
                    modifier= Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.app_version),
                        style = TextStyle(
                            fontSize = 16.sp,
                            lineHeight = 21.sp,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(400),
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            letterSpacing = 0.02.sp,
                        )
                    )
                    // This calls PackageManager on each recomposition of this scope, and the
                    // result is not remembered between recompositions.
                    Text(
                        text = getAppVersion(context),
                        style = TextStyle(
                            fontSize = 16.sp,
                            lineHeight = 21.sp,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(400),
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            letterSpacing = 0.02.sp,

                            )
                    )
                }
                Row(
                    modifier= Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.android_version),
                        style = TextStyle(
                            fontSize = 16.sp,
                            lineHeight = 21.sp,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(400),
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            letterSpacing = 0.02.sp,
                        )
                    )
                    // The text is built from the device's build constants, for example RELEASE
                    // "14" with SDK_INT 34 gives "Android 14 (API 34)". TextAlign.End only affects
                    // lines inside this Text's own width, for example when a long release string
                    // wraps.
                    Text(
                        text = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
                        textAlign =   TextAlign.End,
                        style = TextStyle(
                            fontSize = 16.sp,
                            lineHeight = 21.sp,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(400),
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            letterSpacing = 0.02.sp,
                        )
                    )
                }
            }
    }
}

/**
 * Returns the version name of the running app's own package. The result is "Unknown" when the
 * package lookup throws NameNotFoundException or when versionName is null. Exceptions of any other
 * type are not caught and reach the caller.
 */
fun getAppVersion(context: Context): String {
    // The default is set up front, so both the null branch and the catch branch return it without
    // any extra code.
    var result = "Unknown"
    try {
        // A flags value of 0 requests the basic PackageInfo with no extra sections. versionName is
        // nullable there, which is why the null check follows.
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        if (versionName != null) {
            result = versionName
        }
    } catch (e: PackageManager.NameNotFoundException) {
        // The stack trace is only printed, and the function still returns the "Unknown" default
        // rather than failing.
        e.printStackTrace()
    }
    return result
}
