/*
 * Draws a voice-recording control bar in Compose, plus a standalone three-dot loading animation.
 * RecordControlButtons is the entry point: it keeps a saveable pressed flag and combines it with
 * the caller's timerValue to choose what to show. It shows either a mic button or a pulsing pause
 * button (VoiceRecorderAnimation), then a prompt, a timer or a recording row, and, once a
 * recording exists and is not active, RecordingSelectionChoose for delete or save. Every button
 * click first runs the vibrate helper, and the delete and save clicks also log a Firebase
 * screen_view event before calling back to the caller.
 */
package lv.inbox.v2.compose.ui.recording

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.delay
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.theme.Teal200
import lv.inbox.v2.compose.data.vibrator
import lv.inbox.v2.compose.ui.vibrate

/**
 * Bounces three dots in a staggered wave, with each dot rising up to 15dp above its baseline and
 * returning to it.
 */
@Composable
fun LoadingDotsAnimating() {
    // Each Animatable starts at 0, so all dots begin on the baseline before their animation
    // starts.
    val animatable0 = remember { Animatable(0F) }
    val animatable1 = remember { Animatable(0F) }
    val animatable2 = remember { Animatable(0F) }

    // The list is rebuilt on every recomposition, but its elements are remembered, so the effects
    // keyed on them below are not relaunched.
    val animatables = listOf(animatable0, animatable1, animatable2)

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        animatables.forEachIndexed { index, animatable ->
            LaunchedEffect(animatable) {
                // The delay runs once, before the infinite animation starts, so the 0, 100 and
                // 200ms offsets persist across every cycle and form the wave.
                delay(index * 100L)
                animatable.animateTo(
                    targetValue = 1f,
                    animationSpec = infiniteRepeatable(
                        // The keyframe timings come from LoadingDotsKeyframes, and
                        // RepeatMode.Restart jumps back to the first keyframe each cycle.
                        animation = keyframes(LoadingDotsKeyframes),
                        repeatMode = RepeatMode.Restart,
                    ),
                )
            }
        }
        // Reading each Animatable's value here makes this part of the composable recompose on
        // every animation frame, which feeds fresh offsets into the graphicsLayer blocks below.
        val dys = animatables.map { it.value }
        // Despite its name, this holds 15dp converted to pixels, which is the maximum lift of a
        // dot.
        val density = LocalDensity.current.run { 15.dp.toPx() }

        Row(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            dys.forEachIndexed { index, dy ->
                Box(
                    modifier = Modifier
                        .size(25.dp)
                        .graphicsLayer {
                            // The value is negated because a positive translationY moves a view
                            // down. For example, dy = 0.5 lifts the dot 7.5dp, and dy = 1 lifts it
                            // the full 15dp.
                            translationY = -dy * density
                        },
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                color = Teal200,
                                shape = CircleShape
                            ),
                    )
                }
                // Spacers go only between dots, so three dots give two spacers and a total width
                // of 3×25 + 2×10 = 95dp.
                if (index != dys.size - 1) {
                    Spacer(
                        modifier = Modifier.width(10.dp)
                    )
                }
            }
        }
    }
}

/**
 * Holds two 40dp round buttons inside a 100dp box: delete on the left and save on the right.
 */
@Composable
fun RecordingSelectionChoose(onRecordDelete: () -> Unit, onRecordSave: () -> Unit) {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .width(100.dp)
            .padding(start = 1.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.wrapContentHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {

            Box(
                modifier = Modifier
                    .clickable {
                        // Haptic feedback and analytics run before the caller's callback, so they
                        // fire even if the callback changes the state that hides these buttons.
                        vibrate(context.vibrator())
                        // Logs a screen_view event whose screen name and screen class are both set
                        // to the same label, so each button press is recorded as its own screen.
                        Firebase.analytics.logEvent(
                            FirebaseAnalytics.Event.SCREEN_VIEW,
                            bundleOf(
                                FirebaseAnalytics.Param.SCREEN_NAME to "VoiceRecorderDeleteRecord",
                                FirebaseAnalytics.Param.SCREEN_CLASS to "VoiceRecorderDeleteRecord",
                            ),
                        )
                        onRecordDelete()
                    }
                    .size(40.dp)
                    .background(color = Color.White, shape = CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.delete_recorder),
                    contentDescription = "Delete record",
                    modifier = Modifier
                        .width(30.dp)
                        .height(30.dp),
                    tint = Color(0xFFCE2127),
                )
            }

            // The weighted spacer takes whatever width the two 40dp buttons leave, which pushes
            // the save button to the right edge of the box.
            Spacer(Modifier.weight(1f))

            Box(
                modifier = Modifier
                    .clickable {
                        vibrate(context.vibrator())
                        Firebase.analytics.logEvent(
                            FirebaseAnalytics.Event.SCREEN_VIEW,
                            bundleOf(
                                FirebaseAnalytics.Param.SCREEN_NAME to "VoiceRecorderSaveRecord",
                                FirebaseAnalytics.Param.SCREEN_CLASS to "VoiceRecorderSaveRecord",
                            ),
                        )
                        onRecordSave()
                    }
                    .size(40.dp)
                    .background(color = Color.White, shape = CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.check_recorder),
                    contentDescription = "Save record",
                    modifier = Modifier
                        .width(30.dp)
                        .height(30.dp),
                    tint = Color(0xFF45C945),
                )
            }
        }
    }
}

/**
 * Draws two pulsing rings behind a 40dp pause circle. Each ring grows from 1× to 3× size while
 * fading out over 4000ms, and then restarts.
 */
@Composable
fun VoiceRecorderAnimation() {
    val animatable0 = remember { Animatable(0F) }
    val animatable1 = remember { Animatable(0F) }
    val animatables = listOf(animatable0, animatable1)

    // This spec is rebuilt on each recomposition, but each LaunchedEffect below only uses the spec
    // it captured on its first launch.
    val spec = infiniteRepeatable<Float>(
        animation = tween(
            durationMillis = 4000,
            delayMillis = 0,
            easing = FastOutLinearInEasing,
        ),
        repeatMode = RepeatMode.Restart,
    )

    animatables.forEachIndexed { index, animatable ->
        LaunchedEffect(animatable) {
            // The second ring starts 1000ms later, so the two rings stay a quarter cycle apart.
            // When one ring resets to 0, the other is at 0.25 (scale 1.5, alpha 0.75).
            delay(index * 1000L)
            animatable.animateTo(
                targetValue = 1f,
                animationSpec = spec,
            )
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Reading the values during composition triggers a recomposition on each frame, which
        // passes new scales and alphas to the graphicsLayer blocks.
        val sizes = animatables.map { it.value }

        Box(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            contentAlignment = Alignment.TopStart,
        ) {
            sizes.forEach { item ->
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .align(Alignment.Center)
                        .graphicsLayer {
                            // Scale follows 2×item + 1. For example, item 0.5 gives a scale of 2,
                            // so a 40dp ring is drawn at 80dp with alpha 0.5. The scaling happens
                            // in the graphics layer, so layout still reserves only 40dp.
                            scaleX = (item * 2) + 1
                            scaleY = (item * 2) + 1
                            alpha = 1 - item
                        },
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(color = Color(0x50, 0x6D, 0xF9), shape = CircleShape),
                    )
                }
            }

            // This circle is declared after the rings, so Box draws it on top of them, and the
            // pause icon stays fully visible.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .align(Alignment.Center)
                    .background(color = Color(0x50, 0x6D, 0xF9), shape = CircleShape),
                contentAlignment = Alignment.TopStart,
            ) {
                Icon(
                    imageVector = Icons.Filled.Pause,
                    contentDescription = "Audio",
                    modifier = Modifier
                        .size(25.dp)
                        .align(Alignment.Center),
                    tint = Color.White,
                )
            }
        }
    }
}

@Composable
@Preview
fun RecordControlButtonsPreview() {
    // A timerValue of 0 previews the idle state: the mic button with the prompt text.
    RecordControlButtons(0L)
}

/**
 * Renders four states from isPressedRecordButton and timerValue. Not pressed with timer 0 shows
 * the mic and a prompt. Pressed with timer 0 shows the pulsing button and the prompt. Pressed with
 * a nonzero timer shows the pulsing button and RecordingRow. Not pressed with a nonzero timer
 * shows the mic, the timer, and delete/save.
 */
@Composable
fun RecordControlButtons(
    timerValue: Long,
    onRecord: () -> Unit = { /* Intentionally empty */ },
    onStop: () -> Unit = { /* Intentionally empty */ },
    onToggleRecord: () -> Unit = { /* Intentionally empty */ },
) {
    // rememberSaveable keeps the flag across configuration changes. The flag changes only through
    // clicks in this composable and never follows timerValue, so the caller must keep its own
    // recording state in step with these callbacks.
    var isPressedRecordButton by rememberSaveable {
        mutableStateOf(
            false,
        )
    }

    val context = LocalContext.current
    // The test tag lets UI tests find the whole bar. The inner tags compose_record_start and
    // compose_record_pause tell the two button states apart.
    Surface(
        modifier = Modifier
            .padding(start = 32.dp)
            .testTag("compose_record_controls"),
    ) {
        // The border is applied before the background, and both use 12dp corners so their outlines
        // match. The fixed 80dp height includes the 16dp inner padding.
        Row(
            modifier = Modifier
                .border(
                    width = 1.dp,
                    color = Color(0xFFC1C1C1),
                    shape = RoundedCornerShape(12.dp),
                )
                .fillMaxWidth()
                .height(80.dp)
                .background(
                    color = Color(LocalAppCustomResources.current.attachmentBackGround),
                    shape = RoundedCornerShape(12.dp),
                )
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Button
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Both branches call the same onRecord callback and then flip the flag, so the
                    // caller gets no argument saying whether this click starts or pauses
                    // recording.
                    if (!isPressedRecordButton) {
                        // indication = null removes the ripple. Each branch remembers its own
                        // interaction source, so switching branches discards the other branch's
                        // source.
                        Box(
                            modifier = Modifier
                                .padding(start = 20.dp)
                                .testTag("compose_record_start")
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = {
                                        vibrate(context.vibrator())
                                        onRecord()

                                        // flip
                                        isPressedRecordButton = !isPressedRecordButton
                                    },
                                )
                                .size(40.dp)
                                .background(
                                    color = Color(0x50, 0x6D, 0xF9),
                                    shape = CircleShape,
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The mic icon is centered inside the 40dp tinted circle.
                            Icon(
                                painter = painterResource(id = R.drawable.mic_recorder),
                                contentDescription = "Audio recorder",
                                modifier = Modifier
                                    .size(25.dp)
                                    .align(Alignment.Center),
                                tint = Color.White,
                            )
                        }
                    } else {
                        Box(
                            modifier = Modifier
                                .padding(start = 20.dp)
                                .testTag("compose_record_pause")
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = {
                                        vibrate(context.vibrator())
                                        onRecord()

                                        // flip
                                        isPressedRecordButton = !isPressedRecordButton
                                    },
                                )
                                .size(40.dp)
                                .background(
                                    color = Color(0x50, 0x6D, 0xF9),
                                    shape = CircleShape,
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The pulsing rings can be drawn up to three times the size of this
                            // 40dp box because they are scaled in the graphics layer, which
                            // changes drawing but not layout.
                            VoiceRecorderAnimation()
                        }
                    }
                    // The content to the right depends on both inputs. An active press with a
                    // running timer shows RecordingRow. Otherwise, a nonzero timer shows only the
                    // timer, and a zero timer shows the prompt text.
                    Spacer(modifier = Modifier.width(35.dp))

                    // Another elements on row:
                    if (isPressedRecordButton && timerValue != 0L) {
                        RecordingRow(timerValue)
                    } else {
                        // This branch covers both a paused recording with a nonzero timer and a
                        // pressed button while the timer is still 0.
                        if (timerValue != 0L) {
                            TimerView(timerValue)
                        } else {
                            Text(
                                text = stringResource(id = R.string.press_to_record_voice),
                                style = TextStyle(
                                    fontSize = 14.sp,
                                    lineHeight = 20.sp,
                                    fontFamily = FontFamily.Default,
                                    fontWeight = FontWeight(400),
                                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                                    letterSpacing = 0.25.sp,
                                ),
                            )
                        }
                    }

                    // Delete and save appear only when a recording exists (nonzero timer) and is
                    // not active. The weighted spacer pushes them to the end of the row.
                    if (timerValue != 0L && !isPressedRecordButton) {
                        Spacer(
                            Modifier.weight(1f),
                        )
                        // Delete maps to onStop and save maps to onToggleRecord. Both callbacks
                        // set the flag to false, so the bar shows the mic button afterwards.
                        RecordingSelectionChoose(
                            onRecordDelete = {
                                onStop()
                                isPressedRecordButton = false
                            },
                            onRecordSave = {
                                onToggleRecord()
                                isPressedRecordButton = false
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the timer, a red recording dot and a "recording" label, spaced 8dp apart in a 25dp-high
 * row.
 */
@Composable
fun RecordingRow(timerValue: Long) {
    Row(
        modifier = Modifier
            .height(25.dp)
            .wrapContentSize(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TimerView(timerValue)
        Icon(
            painter = painterResource(id = R.drawable.recording_dot),
            contentDescription = "Recording dot",
            tint = Color.Red,
        )
        // Uses the same text style as TimerView and the prompt in RecordControlButtons, so a
        // change to one of these styles should be repeated in the others to keep them matching.
        Text(
            text = stringResource(id = R.string.recording),
            style = TextStyle(
                fontSize = 14.sp,
                lineHeight = 20.sp,
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight(400),
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                letterSpacing = 0.25.sp,
            ),
        )
    }
}

/**
 * Formats timerValue with the convertSecondsToHMmSs extension and draws it in the shared 14sp
 * label style.
 */
@Composable
fun TimerView(timerValue: Long) {
    Text(
        text = timerValue.convertSecondsToHMmSs(),
        style = TextStyle(
            fontSize = 14.sp,
            lineHeight = 20.sp,
            fontFamily = FontFamily.Default,
            fontWeight = FontWeight(400),
            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
            letterSpacing = 0.25.sp,
        ),
    )
}

@Composable
@Preview
fun RecordingSelectionChoosePreview() {
    // The empty lambdas let the preview render the delete and save buttons without a caller.
    RecordingSelectionChoose({}, {})
}

@Composable
@Preview
fun RecordingRowPreview() {
    // A nonzero value previews the timer text formatting next to the recording dot and label.
    RecordingRow(123123L)
}
