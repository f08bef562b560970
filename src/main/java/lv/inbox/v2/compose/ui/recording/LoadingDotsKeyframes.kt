package lv.inbox.v2.compose.ui.recording

import androidx.compose.animation.core.KeyframesSpec
import androidx.compose.animation.core.LinearOutSlowInEasing

// A dot rises to full value at 200 ms, drops back at 400 ms and stays idle until the 2000 ms cycle ends.
object LoadingDotsKeyframes :
    (KeyframesSpec.KeyframesSpecConfig<Float>) -> Unit {

    /**
     * Each easing applies to the segment starting at its keyframe, so both rise and fall ease out.
     */
    override fun invoke(keyframes: KeyframesSpec.KeyframesSpecConfig<Float>) {
        keyframes.apply {
            durationMillis = 2000
            0f at 0 with LinearOutSlowInEasing
            1f at 200 with LinearOutSlowInEasing
            0f at 400 with LinearOutSlowInEasing
            0f at 2000
        }
    }
}
