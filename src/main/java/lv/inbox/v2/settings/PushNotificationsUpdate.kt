/*
 * Turns push notifications off by saving false, or turns them on by fetching a push token and
 * registering it with the server. Devices with Google Play services use the Firebase token. Other
 * devices use the Huawei token, tagged "HMS". The enabled flag is normally saved as true only
 * after a token has been obtained.
 */
package lv.inbox.v2.settings

import android.os.Build
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.agconnect.AGConnectOptionsBuilder
import com.huawei.hms.aaid.HmsInstanceId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun SettingsViewModel.pushNotificationsUpdate(enabled: Boolean) {
	if (!enabled) {
		settingsDataStore.savePushNotifications( false)
		return
	}

	// Below API 33 the flag is stored before any token request, so it stays true even if getting
	// the token later fails.
	if (Build.VERSION.SDK_INT < 33) {
		settingsDataStore.savePushNotifications( true)
	}

	val isGml = notificationHelper.isGooglePlayServicesAvailable()

	if (isGml) {
		// Google Play services: register the Firebase token
		FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
			if (!task.isSuccessful) {
				return@addOnCompleteListener
			}

			val token = task.result

			CoroutineScope(Dispatchers.IO).launch {
				settingsDataStore.savePushNotifications( true)
				notificationHelper.tokenToServerRegister(token, "GOOGLE")
			}
		}
	} else {
		// No Google Play services: fall back to Huawei push
		CoroutineScope(Dispatchers.IO).launch {
			try {
				val options = AGConnectOptionsBuilder().build(context)
				val appId = options.getString("client/app_id")

				val tokenHms = HmsInstanceId.getInstance(context)
					.getToken(appId, "HCM")

				// A null or empty token leaves the setting unsaved and registers nothing.
				if (tokenHms.isNullOrEmpty()) {
					return@launch
				}

				settingsDataStore.savePushNotifications( true)
				notificationHelper.tokenToServerRegister(tokenHms, "HMS")
			} catch (e: Exception) {
				Log.e("SettingsViewModel", "Failed to get HMS token", e)
			}
		}
	}
}
