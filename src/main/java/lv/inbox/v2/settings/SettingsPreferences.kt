package lv.inbox.v2.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The app's one settings store. The delegate keeps a single instance per process, built on the
 * application context, so every reader and writer shares it.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/** The same store called as a function; its JVM name differs from the property's getter. */
@JvmName("settingsDataStore")
fun getDataStore(context: Context): DataStore<Preferences> = context.dataStore
