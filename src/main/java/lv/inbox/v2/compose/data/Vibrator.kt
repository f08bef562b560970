/*
 * Picks the device's default vibrator, asking VibratorManager from API 31 and the older vibrator
 * service below it.
 */
package lv.inbox.v2.compose.data

import android.content.Context
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager

/**
 * The device's default vibrator (through VibratorManager from API 31).
 */
fun Context.vibrator(): Vibrator =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
    } else {
        // VIBRATOR_SERVICE is deprecated from API 31, and only older devices reach this branch.
        @Suppress("DEPRECATION")
        getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }
