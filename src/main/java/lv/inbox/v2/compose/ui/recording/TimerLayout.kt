/*
 * Shows an elapsed-seconds count as red H:MM:SS text at the bottom centre of a full-size box.
 * TimerLayout passes the count to the Long extension, which splits it into hours, minutes and
 * seconds, and the test tag lets UI tests find the box.
 */
package lv.inbox.v2.compose.ui.recording

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun TimerLayout(timerCount: Long) {
    Box(
        modifier = Modifier
            .fillMaxSize().testTag("compose_timer_layout")
    ) {
        Row(
            modifier = Modifier.align(Alignment.BottomCenter),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val timerText = timerCount.convertSecondsToHMmSs()
            Text(
                text = timerText,
                color = Color.Red,
                style = MaterialTheme.typography.headlineLarge
            )
        }
    }
}

/**
 * Each field comes from modulo, so 3725 gives 5 seconds, 62 % 60 = 2 minutes and 1 hour, which is
 * "1:02:05"; hours wrap at 24, so whole days are dropped.
 */
fun Long.convertSecondsToHMmSs(): String {

    val s = this % 60
    val m = this / 60 % 60
    val h = this / (60 * 60) % 24
    return String.format("%d:%02d:%02d", h, m, s)
}

@Preview
@Composable
fun TimerLayoutPreview() {
    // 123123123 seconds renders as "0:52:03", because 34200 hours % 24 = 0.
    TimerLayout(123123123L)
}
