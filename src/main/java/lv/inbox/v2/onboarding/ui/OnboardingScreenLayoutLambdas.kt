/*
 * Gathers the onboarding UI's composable lambdas in one object, so each is built once under its
 * own fixed key and then reused rather than rebuilt. The pager content turns a page index into one
 * of nine feature screens. Two row-scoped texts supply button labels, and their colours are looked
 * up in LocalAppCustomResources each time they compose.
 */
package lv.inbox.v2.onboarding.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.google.accompanist.pager.PagerScope

import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources

object `ComposableSingletons$OnboardingScreenLayoutKt` {
    /**
     * Renders OnboardingScreenLayout with two empty lambdas as its arguments, so whatever they are
     * called for does nothing here.
     */
    internal var lambda_1 = androidx.compose.runtime.internal.composableLambdaInstance  ( 1959965098 , false , @Composable {
OnboardingScreenLayout ( { } , { } ) }) as ( ( androidx.compose.runtime.Composer , Int ) -> Unit )

    // Pager page content: one onboarding screen per page index
    internal var lambda_2 = run {
        // Indexes 0 to 8 each pick one screen. Any other index, such as 9 or -1, falls to the else
        // branch and composes nothing.
        val content : @Composable PagerScope. ( Int ) -> Unit = { page ->
when (page) { 0 -> { SecurePowerFullStableScreenLayout () } 1 -> { ExperienceScreenLayout () } 2 -> { PrivacyAndGDPRScreenLayout () } 3 -> { BusinessEmailScreenLayout () } 4 -> { LatestNewsScreenLayout () } 5 -> { DataLossPreventionScreenLayout () } 6 -> { MultiAccountSupportScreenLayout () } 7 -> { LabelsFiltersScreenLayout () } 8 -> { HumanSupportScreenLayout () } else -> { } } }
        androidx.compose.runtime.internal.composableLambdaInstance  ( 665365446 , false , content )
    } as ( PagerScope. ( Int , androidx.compose.runtime.Composer , Int ) -> Unit )

    /**
     * Sign-up label. Its colour is read from LocalAppCustomResources during composition, so it
     * follows whichever value is current there.
     */
    internal var lambda_3 = run {
        // Both labels share the same styling: 14 sp centred text with a 20 sp line height, weight
        // 500, 0.1 sp letter spacing and the default font family.
        val content : @Composable RowScope. () -> Unit = {
Text ( text = stringResource ( R . string . sign_up ) , modifier = Modifier . wrapContentSize ( ) , style = TextStyle ( color = Color ( LocalAppCustomResources . current . uncheckedBoxColor ) , fontSize = 14 . sp , fontWeight = FontWeight ( 500 ) , fontFamily = FontFamily . Default , letterSpacing = 0.1.sp , textAlign = TextAlign . Center , lineHeight = 20 . sp )) }
        androidx.compose.runtime.internal.composableLambdaInstance  ( 1774971204 , false , content )
    } as ( RowScope. ( androidx.compose.runtime.Composer , Int ) -> Unit )

    /**
     * Log-in label. It differs from the sign-up label only in its string resource and in taking
     * its colour from buttonBorder, so any style change must be made to both.
     */
    internal var lambda_4 = run {
        val content : @Composable RowScope. () -> Unit = {
Text ( text = stringResource ( R . string . log_in ) , modifier = Modifier . wrapContentSize ( ) , style = TextStyle ( color = Color ( LocalAppCustomResources . current . buttonBorder ) , fontSize = 14 . sp , fontWeight = FontWeight ( 500 ) , fontFamily = FontFamily . Default , letterSpacing = 0.1.sp , textAlign = TextAlign . Center , lineHeight = 20 . sp )) }
        androidx.compose.runtime.internal.composableLambdaInstance  ( - 1057279365 , false , content )
    } as ( RowScope. ( androidx.compose.runtime.Composer , Int ) -> Unit )
}
