/*
 * Ignores its argument and copies the showTranslate remote config boolean into the given state;
 * Remote Config returns false when the key has no value.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

@Suppress("KotlinFunctionalExpressionCanBeSimplified")
internal class TranslateFlagLoader(
    private val isTranslateEnabledDelegate: MutableState<Boolean>,
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        isTranslateEnabledDelegate.value =
            FirebaseRemoteConfig.getInstance().getBoolean("showTranslate")
    }
}
