package lv.inbox.v2.compose.ui

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * A short click, cancelling a vibration still running so quick taps don't pile up.
 */
fun vibrate(vibrator: Vibrator) {
    vibrator.cancel()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator.vibrate(20)
    }
}
