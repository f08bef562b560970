/*
 * Holds a single composable lambda, made once with a fixed key, that renders
 * PrivacyAndGDPRScreenLayout without arguments.
 */
package lv.inbox.v2.onboarding.ui

import androidx.compose.runtime.Composable

object `ComposableSingletons$PrivacyAndGDPRScreenLayoutKt` {
    internal var lambda_1 = androidx.compose.runtime.internal.composableLambdaInstance  ( 1814548490 , false , @Composable { PrivacyAndGDPRScreenLayout ( ) }) as ( ( androidx.compose.runtime.Composer , Int ) -> Unit )
}
