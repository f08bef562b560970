/*
 * Plays a Lottie animation from a raw resource id on an endless loop, tagged so UI tests can find
 * it.
 */
package lv.inbox.v2.welcome.data

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition

@Composable
fun LottieIntro(modifier: Modifier, image: Int) {
    // The composition value stays null until the resource finishes loading, so nothing is drawn at
    // first; IterateForever then repeats it indefinitely.
    LottieAnimation(
        composition = rememberLottieComposition(LottieCompositionSpec.RawRes(image)).value,
        modifier = modifier.testTag("welcome_lottie_intro"),
        iterations = LottieConstants.IterateForever
    )
}
