/*
 * Picks a Material color scheme and a matching bundle of app-specific drawables and colors from a
 * theme-mode string. It also supplies a copy of the configuration that carries the requested
 * locale, plus one shared locale state, through composition locals. The content is then wrapped in
 * MaterialTheme. The light and dark resource bundles and color schemes are built once at file
 * level and are only chosen among, never rebuilt. A separate helper sorts the current screen width
 * and height into size classes.
 */
package lv.inbox.mailapp.theme

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.util.Locale

// Theme names.
const val THEME_DEFAULT = "default"
/**
 * These mode strings are compared with themeMode in JetPackComposeTheme, and "light" and "dark"
 * are also stored as themeResourceName in the two resource bundles below.
 */
const val THEME_LIGHT = "light"
const val THEME_DARK = "dark"

// Locals used by theme-sensitive colors/icons.
val LocalAppCustomResources = staticCompositionLocalOf<AppCustomResources> {
    // This is the fallback when no provider is above the reader. Being a static local, a changed
    // provided value recomposes the whole provided subtree rather than only the readers.
    LightAppCustomResources
}

/**
 * The local holds a MutableState rather than a Locale, so a write to .value in JetPackComposeTheme
 * reaches every reader that got the same state object and recomposes them.
 */
val LocalAppLocale = compositionLocalOf<MutableState<Locale>> {
    // Without an enclosing provider, the state starts at the JVM default locale.
    mutableStateOf(Locale.getDefault())
}

// Drawable, raw and color resources of the light theme.
@SuppressLint("ResourceType")
val LightAppCustomResources = AppCustomResources(
    themeResourceName = THEME_LIGHT,
    arrowBack = R.drawable.arrow_back,
    arrowDown = R.drawable.keyboard_arrow_down,
    notificationsLottieRes = R.raw.light_notifications_lottie,
    logoEnvelope = R.drawable.inbox_logo_envelope_light,
    onboardingBusinessEmailLogo = R.drawable.onboarding_business_email_logo,
    onboardingDataLossLogo = R.drawable.onboarding_data_loss_logo,
    onboardingExperienceLogo = R.drawable.onboarding_experience_logo,
    onboardingHumanSupportLogo = R.drawable.onboarding_human_support,
    onboardingLabelsFiltersLogo = R.drawable.onboarding_labels_filters_logo,
    onboardingLatestNewsLogo = R.drawable.onboarding_latest_news_logo,
    onboardingLogoMultiAccountSupportLogo = R.drawable.onboarding_multi_account_support_logo,
    onboardingPrivacyLogo = R.drawable.onboarding_privacy_logo,
    envelopeLogo = R.drawable.envelope_logo,
    folderInbox = R.drawable.folder_inbox_dark,
    folderSent = R.drawable.folder_sent_darkl,
    folderDraft = R.drawable.folder_draft_dark,
    spamIconFolder = R.drawable.spam_icon_folder_dark,
    folderTrash = R.drawable.folder_trash_dark,
    folderOutbox = R.drawable.folder_outbox_dark,
    folderLists = R.drawable.folder_list_white,
    folderSocial = R.drawable.folder_social_dark,
    folderDefault = R.drawable.folder_default_dark,
    folderScheduled = R.drawable.folder_outbox_dark,
    emptyState = R.drawable.empty_state,
    0xFF000000.toInt(),
    0xFFFFFFFF.toInt(),
    0xFF808084.toInt(),
    0xFFFFFFFF.toInt(),
    0x80C6C6C8.toInt(),
    0x2E747480,
    0xFF242424.toInt(),
    0xFFCC0717.toInt(),
    0xFF48484A.toInt(),
    0xFF48484A.toInt(),
    0xFFB2B2B4.toInt(),
    0xFFFFFFFF.toInt(),
    0x00E0E0E1,
    0xFFFAE6E8.toInt(),
    0xFFE3E3E3.toInt(),
    0xFFFFFFFF.toInt(),
    0xFFFFFFFF.toInt(),
    0xFF000000.toInt(),
    0xFFFFFFFF.toInt(),
    0xFF000000.toInt(),
    0xFFFFFFFF.toInt(),
    0xFF000000.toInt(),
    0xFFFFFFFF.toInt(),
    0xFFFFFFFF.toInt(),
    0xFF000000.toInt(),
    0xFF8E8E93.toInt(),
    0xFF8E8E93.toInt(),
    0xFF8E8E93.toInt(),
    0xFF000000.toInt(),
    0xFF808084.toInt(),
    0xFFCCCCCE.toInt(),
    0xFFF4F4F5.toInt(),
    0xFF000000.toInt(),
    0xFFF2F2F7.toInt(),
    0xFFFFFFFF.toInt(),
    0xFFF5F4F5.toInt(),
    closeBtnIC = lv.inbox.mailapp.R.drawable.ic_close,
    accentColor1 = 0xFFCC0717.toInt(),
    darkModeLabelPrimary = 0xFFFFFFFF.toInt(),
    lightModeLabelInverted = 0xFFFFFFFF.toInt(),
    mainTextColor = 0xFF000000.toInt(),
)

// Drawable, raw and color resources of the dark theme.
@SuppressLint("ResourceType")
val DarkAppCustomResources = AppCustomResources(
    themeResourceName = THEME_DARK,
    arrowBack = R.drawable.arrow_white,
    arrowDown = R.drawable.arrow_down_white,
    notificationsLottieRes = R.raw.black_notifications_lottie,
    logoEnvelope = R.drawable.inbox_logo_envelope_dark,
    onboardingBusinessEmailLogo = R.drawable.onboarding_business_email_logo_dark,
    onboardingDataLossLogo = R.drawable.onboarding_data_loss_logo_dark,
    onboardingExperienceLogo = R.drawable.onboarding_experience_logo_dark,
    onboardingHumanSupportLogo = R.drawable.onboarding_human_support_dark,
    onboardingLabelsFiltersLogo = R.drawable.onboarding_labels_filters_logo_dark,
    onboardingLatestNewsLogo = R.drawable.onboarding_latest_news_logo_dark,
    onboardingLogoMultiAccountSupportLogo = R.drawable.onboarding_multi_account_support_logo_dark,
    onboardingPrivacyLogo = R.drawable.onboarding_privacy_logo_dark,
    envelopeLogo = R.drawable.envelope_logo_dark,
    folderInbox = R.drawable.folder_inbox,
    folderSent = R.drawable.folder_sent,
    folderDraft = R.drawable.folder_draft,
    spamIconFolder = R.drawable.spam_icon_folder,
    folderTrash = R.drawable.folder_trash,
    folderOutbox = R.drawable.folder_outbox_white,
    folderLists = R.drawable.list_folder_icon,
    folderSocial = R.drawable.folder_social,
    folderDefault = R.drawable.folder_default,
    folderScheduled = R.drawable.folder_scedl,
    emptyState = R.drawable.empty_state_dark,
    0xFFFFFFFF.toInt(),
    0xFF000000.toInt(),
    0xFF8D8D93.toInt(),
    0xFF3A3A3C.toInt(),
    0x80C6C6C8.toInt(),
    0x2E747480,
    0xFF242424.toInt(),
    0xFFCC0717.toInt(),
    0xFF8E8E93.toInt(),
    0xFF3A3A3C.toInt(),
    0xFF5E5E61.toInt(),
    0xFF1C1C1E.toInt(),
    0x008D8D93,
    0xFF511E21.toInt(),
    0xFF2C2C2E.toInt(),
    0xFF2C2C2E.toInt(),
    0xFF000000.toInt(),
    0xFF000000.toInt(),
    0xFFFFFFFF.toInt(),
    0xFFFFFFFF.toInt(),
    0xFF000000.toInt(),
    0xFFFFFFFF.toInt(),
    0xFF000000.toInt(),
    0xFFFFFFFF.toInt(),
    0xFF000000.toInt(),
    0xFF8E8E93.toInt(),
    0xFF8E8E93.toInt(),
    0xFF8E8E93.toInt(),
    0xFFFFFFFF.toInt(),
    0xFF808084.toInt(),
    0xFF38383B.toInt(),
    0xFF3A3A3C.toInt(),
    0xFFFFFFFF.toInt(),
    0xFF3A3A3C.toInt(),
    0xFF000000.toInt(),
    0xFF2C2C2E.toInt(),
    closeBtnIC = lv.inbox.mailapp.R.drawable.ic_close,
    accentColor1 = 0xFFCC0717.toInt(),
    darkModeLabelPrimary = 0xFFFFFFFF.toInt(),
    lightModeLabelInverted = 0xFF000000.toInt(),
    mainTextColor = 0xFFFFFFFF.toInt(),
)

/**
 * Roles not named here, such as onSurface, keep the defaults of darkColorScheme.
 */
private val DarkTheme = darkColorScheme(
    primary = primaryDark,
    onPrimary = onPrimaryDark,
    primaryContainer = primaryContainerDark,
    onPrimaryContainer = onPrimaryContainerDark,
    secondary = secondaryDark,
    onSecondary = onSecondaryDark,
    secondaryContainer = secondaryContainerDark,
    onSecondaryContainer = onSecondaryContainerDark,
    tertiary = tertiaryDark,
    onTertiary = onTertiaryDark,
    tertiaryContainer = tertiaryContainerDark,
    onTertiaryContainer = onTertiaryContainerDark,
    background = backgroundDark,
    onBackground = onBackgroundDark,
    surface = surfaceDark,
    surfaceVariant = surfaceVariantDark,
    onSurfaceVariant = onSurfaceVariantDark,
    error = errorDark,
    onError = onErrorDark,
    errorContainer = errorContainerDark,
    onErrorContainer = onErrorContainerDark,
    outline = outlineDark,
)

/**
 * Unlike the other roles, surface takes a literal color here instead of a named value.
 */
private val LightTheme = lightColorScheme(
    primary = primaryLight,
    onPrimary = onPrimaryLight,
    primaryContainer = primaryContainerLight,
    onPrimaryContainer = onPrimaryContainerLight,
    secondary = secondaryLight,
    onSecondary = onSecondaryLight,
    secondaryContainer = secondaryContainerLight,
    onSecondaryContainer = onSecondaryContainerLight,
    tertiary = tertiaryLight,
    onTertiary = onTertiaryLight,
    tertiaryContainer = tertiaryContainerLight,
    onTertiaryContainer = onTertiaryContainerLight,
    background = backgroundLight,
    onBackground = onBackgroundLight,
    surface = Color(0xFFFFE0E0E0),
    surfaceVariant = surfaceVariantLight,
    onSurfaceVariant = onSurfaceVariantLight,
    error = errorLight,
    onError = onErrorLight,
    errorContainer = errorContainerLight,
    onErrorContainer = onErrorContainerLight,
    outline = outlineLight,
)

// Color variations that only override the surface color.
private val PurpleTheme = lightColorScheme(
    surface = Color(0xFFFF99FF)
)

/**
 * Each variation sets only surface, and every other role keeps the lightColorScheme defaults. They
 * are reachable only through the exact lowercase names matched in JetPackComposeTheme.
 */
private val BlueTheme = lightColorScheme(
    surface = Color(0xFFFF2196F3)
)

private val GreenTheme = lightColorScheme(
    surface = Color(0xFFFF4CAF50)
)

private val RedTheme = lightColorScheme(
    surface = Color(0xFFFFF44336)
)

private val PinkTheme = lightColorScheme(
    surface = Color(0xFFEC407A)
)

/**
 * Selecting "orange" still yields LightAppCustomResources, because the resource switch matches
 * only the three named modes.
 */
private val OrangeTheme = lightColorScheme(
    surface = Color(0xFFFFFF9800)
)

/**
 * The caller must pass themeMode, and the locale defaults to the JVM default at the time of the
 * call.
 */
@Composable
fun JetPackComposeTheme(
    themeMode: String, //Used to select from predefined themes
    locale: Locale = Locale.getDefault(),
    isTransparentSystemUI: Boolean = true,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    // The state is read from an outer provider or from the default, then provided again below, so
    // nested readers and nested calls of this function share one state object.
    val appLocaleState = LocalAppLocale.current
    val configuration = LocalConfiguration.current

    // The copy is rebuilt only when the locale or the ambient configuration changes. Copying first
    // leaves the ambient Configuration object, which other readers hold, unmodified.
    val localizedConfiguration = remember(locale, configuration) {
        Configuration(configuration).apply {
            setLocale(locale)
        }
    }

    // The effect runs after the first composition and again each time locale changes, so the first
    // frame still sees the previous state value.
    LaunchedEffect(locale) {
        Locale.setDefault(locale)
        // Assigning the state triggers recomposition of every reader of appLocaleState.value,
        // including readers above this call that share the object.
        appLocaleState.value = locale
    }

    // Matching is exact and case-sensitive. For example, "blue" gives BlueTheme, while "Dark" or
    // "system" falls to else and gives LightTheme.
    val colorScheme = when (themeMode) {
        THEME_LIGHT -> LightTheme
        THEME_DARK -> DarkTheme
        // isSystemInDarkTheme reads the current configuration, so a system dark-mode switch
        // recomposes this and picks the other scheme.
        THEME_DEFAULT -> if (isSystemInDarkTheme()) DarkTheme else LightTheme

        // Optional color variations
        "blue" -> BlueTheme
        "purple" -> PurpleTheme
        "green" -> GreenTheme
        "red" -> RedTheme
        "pink" -> PinkTheme
        "orange" -> OrangeTheme

        // Default to LightTheme for undefined or unrecognized themes
        else -> LightTheme
    }

    // AppCustomResources theme-based content because specific drawable can't be obtained from theme.
    val appCustomResources = when (themeMode) {
        // This mirrors the colorScheme switch for the three named modes, and any other string gets
        // the light bundle.
        THEME_DARK -> DarkAppCustomResources
        THEME_LIGHT -> LightAppCustomResources
        THEME_DEFAULT -> if (isSystemInDarkTheme()) DarkAppCustomResources else LightAppCustomResources
        else -> LightAppCustomResources
    }

    // Descendants reading LocalConfiguration get the localized copy instead of the ambient
    // configuration, while the locale state and the resource bundle are exposed alongside it.
    CompositionLocalProvider(
        LocalConfiguration provides localizedConfiguration,
        LocalAppLocale provides appLocaleState,
        LocalAppCustomResources provides appCustomResources,
    ) {
        // Shapes and typography are passed through from the enclosing MaterialTheme values
        // (library defaults if there is none), so only the color scheme changes.
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = MaterialTheme.shapes,
            typography = MaterialTheme.typography,
            content = content
        )
    }
}

/**
 * The current configuration's dp dimensions are turned into a WindowSizeInfo holding the raw sizes
 * and a size class for each axis.
 */
@Composable
fun rememberWindowSize(): WindowSizeInfo {
    val configuration = LocalConfiguration.current

    // screenWidthDp and screenHeightDp are already in dp, and .dp only wraps them in the Dp type
    // for comparison.
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp

    val widthSizeClass = when {
        // The comparisons are strict, so 411dp gives Compact, exactly 600dp gives Medium, and
        // 840dp or more gives Expanded.
        screenWidth < 600.dp -> WindowType.Compact
        screenWidth < 840.dp -> WindowType.Medium
        else -> WindowType.Expanded
    }

    val heightSizeClass = when {
        // Height uses its own breakpoints. For example, 780dp is not below 700 but is below 900,
        // so it gives Medium.
        screenHeight < 700.dp -> WindowType.Compact
        screenHeight < 900.dp -> WindowType.Medium
        else -> WindowType.Expanded
    }

    // The arguments are positional, in the order width, height, width class, height class.
    return WindowSizeInfo(
        screenWidth,
        screenHeight,
        widthSizeClass,
        heightSizeClass
    )
}
