package lv.inbox.v2.navigation.graph

import android.content.Context
import lv.inbox.mailapp.R

// App language codes that the web app spells differently
private val changedLanguageValueToWeb = mapOf("et" to "ee", "bn" to "bd", "pa" to "pk")

/**
 * The app language matching the web app's language code, as a one-entry map from the app's code to
 * its name ("ee" gives "et" to its name). With no match both are empty strings.
 */
fun getLanguageValue(context: Context, webLangKey: String): Map<String, String> {
    val langMobileValues = context.resources.getStringArray(R.array.language_array_values)
    val langMobileNames = context.resources.getStringArray(R.array.language_array_name)
    for (u in langMobileValues.indices) {
        val localeNameKey = changedLanguageValueToWeb[langMobileValues[u]] ?: langMobileValues[u]
        if (localeNameKey == webLangKey) {
            return mapOf(langMobileValues[u] to langMobileNames[u])
        }
    }
    return mapOf("" to "")
}

private const val FIRST_LAUNCH_PREFS = "first_launch_prefs"
private const val FIRST_LAUNCH_KEY = "first_launch"
private var firstLaunch: Boolean? = null

/**
 * True for the whole of the app's first run after installation, false afterwards: the first call
 * of a run reads and clears the stored flag, later calls of the same run repeat its answer.
 */
fun isFirstLaunch(context: Context): Boolean {
    firstLaunch?.let { return it }
    val prefs = context.getSharedPreferences(FIRST_LAUNCH_PREFS, Context.MODE_PRIVATE)
    val first = prefs.getBoolean(FIRST_LAUNCH_KEY, true)
    if (first) prefs.edit().putBoolean(FIRST_LAUNCH_KEY, false).apply()
    firstLaunch = first
    return first
}
