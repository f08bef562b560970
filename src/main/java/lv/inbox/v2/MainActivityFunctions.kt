/*
 * Helpers for the main activity covering intent extras, locale, theme choice and Gemius audience
 * measurement. Envelope JSON may arrive either raw or URI-encoded. It is decoded only when the raw
 * text fails to parse and the decoded text parses, and it is then encoded once for navigation.
 * initGemius sets global Gemius config, and SetGemius sends one page view per call.
 */
package lv.inbox.v2

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.LocaleList

import androidx.annotation.StyleRes

import com.gemius.sdk.Config
import com.gemius.sdk.audience.AudienceConfig
import com.gemius.sdk.audience.AudienceEvent
import com.gemius.sdk.audience.BaseEvent
import com.gemius.sdk.usertracking.DataProcessingConsentSource
import com.google.gson.Gson

import java.util.Locale

import lv.inbox.mailapp.R
import lv.inbox.v2.messagelist.model.EnvelopeModel

import timber.log.Timber

const val WIDGET_ACCOUNT_EXTRA = "widget_account"

/**
 * A non-blank widget_account extra wins; otherwise the account field of a parseable envelope is
 * used if it is non-blank; otherwise the result is null.
 */
internal fun Intent?.resolveWidgetAccountName(): String? {
    if (this == null) return null
    getStringExtra(WIDGET_ACCOUNT_EXTRA)?.takeIf { it.isNotBlank() }?.let { return it }
    return getStringExtra("envelope")
        ?.let(::decodeEnvelopeJsonIfNeeded)
        ?.let(::parseEnvelopeJson)
        ?.account
        ?.takeIf { it.isNotBlank() }
}

internal fun normalizeEnvelopeJsonForNavigation(envelopeJson: String): String =
    Uri.encode(decodeEnvelopeJsonIfNeeded(envelopeJson))

/**
 * Raw JSON that parses is returned unchanged; a percent-encoded copy fails, decodes to JSON that
 * parses, and the decoded form is returned; text that fails both ways comes back as given.
 */
private fun decodeEnvelopeJsonIfNeeded(envelopeJson: String): String {
    if (parseEnvelopeJson(envelopeJson) != null) return envelopeJson
    val decoded = Uri.decode(envelopeJson)
    return if (parseEnvelopeJson(decoded) != null) decoded else envelopeJson
}

/**
 * Any exception Gson throws, such as on malformed JSON, becomes null.
 */
private fun parseEnvelopeJson(envelopeJson: String): EnvelopeModel? =
    runCatching { Gson().fromJson(envelopeJson, EnvelopeModel::class.java) }.getOrNull()

/** Apply one explicit locale to both default locale and context configuration. */
fun updateLocale(context: Context, languageCode: String?): Context {
    // A null or blank code falls back to the current default locale.
    val locale = languageCode?.takeIf { it.isNotBlank() }
        ?.let { Locale.forLanguageTag(it) }
        ?: Locale.getDefault()

    // Force process default so ALL Locale.getDefault()/LocalizedStrings use it
    Locale.setDefault(locale)

    // Works on a copy, so the context's own configuration is left unchanged.
    val config = Configuration(context.resources.configuration)

    if (Build.VERSION.SDK_INT >= 24) {
        // API 24+: set locale list
        config.setLocales(LocaleList(locale))
    } else {
        @Suppress("DEPRECATION")
        config.setLocale(locale)
    }

    // Build a context with the localized configuration
    return context.createConfigurationContext(config)
}



@StyleRes
fun getThemeResId(isDark: Boolean): Int {
    return if (isDark) R.style.Theme_Inbox_Dark else R.style.Theme_Inbox_Light
}

// Initialize Gemius audience measurement
fun initGemius(context: Context) {

    // Consent is marked as set manually and tracking is switched on in the global config before
    // any event is sent.
    Config.setDataProcessingConsentSource(DataProcessingConsentSource.MANUAL_SETTINGS)
    Config.setUserTrackingEnabled(true)
    Config.setAppInfo("lv.inbox.mailapp", "7.0.51")

    // Set script identifier & collector host from resources
    val scriptId = context.getString(R.string.gemiusCode)
    AudienceConfig.getSingleton().scriptIdentifier = scriptId
    val collector = "https://" + context.getString(R.string.gemiusPrefix) + ".hit.gemius.pl"
    AudienceConfig.getSingleton().setHitCollectorHost(collector)
}

// Fire a full page view when a screen is shown
fun SetGemius(context: Context, nameOfScreen: String) {
    Timber.tag("GemiusPV").d("PV \u2192 %s", nameOfScreen)
    Config.setLoggingEnabled(false)
    // Sets the global app info on each call, here using the gemiusId resource rather than the
    // package name that initGemius sets.
    Config.setAppInfo(context.getString(R.string.gemiusId), "7.0.51")
    val event = AudienceEvent(context)
    event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW)
    event.addExtraParameter("screen", nameOfScreen)
    event.sendEvent()
}

fun isSystemDarkTheme(context: Context): Boolean {
    // Keeps only the night bits of uiMode, so an undefined night mode counts as light.
    val mode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

    return mode == Configuration.UI_MODE_NIGHT_YES
}
