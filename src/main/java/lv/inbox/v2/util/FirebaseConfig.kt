/*
 * Fetches Firebase Remote Config and hands the value for one key to callbacks. Each get call
 * reapplies the settings and in-app defaults, then runs fetchAndActivate. When that finishes,
 * onSuccess reports whether the task succeeded, and returnValue then receives the key's value
 * either way.
 */
package lv.inbox.v2.util

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import lv.inbox.mailapp.R

class FirebaseConfig {
    companion object {
        fun get(
            configTaskName: String,
            onSuccess: (success: Boolean) -> Unit,
            returnValue: (value: Any) -> Unit
        ) {
            val firebaseConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(120)
                .build()
            firebaseConfig.setConfigSettingsAsync(configSettings)
            firebaseConfig.setDefaultsAsync(R.xml.remote_config_defaults)
            firebaseConfig
                .fetchAndActivate()
                .addOnCompleteListener { task ->
                    onSuccess.invoke(task.isSuccessful)
                    // This is a FirebaseRemoteConfigValue, not a converted type, so the receiver
                    // must convert it itself.
                    val value = firebaseConfig.getValue(configTaskName)
                    returnValue.invoke(
                        value
                    )
                }
        }
    }

}
