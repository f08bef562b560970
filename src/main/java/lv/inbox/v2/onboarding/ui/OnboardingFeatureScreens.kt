/*
 * Onboarding feature pages share one layout. Each public screen passes an analytics screen name, a
 * test tag, a title, an optional subtitle and the current theme's picture to
 * OnboardingFeatureScreen, which draws them centred and logs a screen view when it first composes.
 * The business email and labels pages carry a subtitle. The privacy and human support pages pass
 * null and show the title alone.
 */
package lv.inbox.v2.onboarding.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import coil.compose.AsyncImage
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources

@Composable
fun PrivacyAndGDPRScreenLayout() {
    // The picture id comes from LocalAppCustomResources, so it follows the theme in effect where
    // this screen is composed.
    OnboardingFeatureScreen("PrivacyAndGDPRScreenLayout", "onboarding_privacy_gdpr", R.string.privacy_gdrp, null,
        LocalAppCustomResources.current.onboardingPrivacyLogo)
}

@Composable
fun BusinessEmailScreenLayout() {
    OnboardingFeatureScreen("BusinessEmailScreenLayout", "onboarding_business_email", R.string.business_email, R.string.with_company_name,
        LocalAppCustomResources.current.onboardingBusinessEmailLogo)
}

@Composable
fun LabelsFiltersScreenLayout() {
    OnboardingFeatureScreen("LabelsFiltersScreenLayout", "onboarding_labels_filters", R.string.labels_filters, R.string.email_organization,
        LocalAppCustomResources.current.onboardingLabelsFiltersLogo)
}

@Composable
fun HumanSupportScreenLayout() {
    OnboardingFeatureScreen("HumanSupportScreenLayout", "onboarding_human_support", R.string.human_support, null,
        LocalAppCustomResources.current.onboardingHumanSupportLogo)
}

/**
 * The layout of the other feature pages (MultiAccountSupportScreenLayout and its siblings): a title,
 * an optional subtitle and the theme's picture in a fixed 328x400dp box, logged once as a screen view.
 */
@Composable
private fun OnboardingFeatureScreen(
    screenName: String,
    tag: String,
    @StringRes title: Int,
    @StringRes subtitle: Int?,
    @DrawableRes logo: Int,
) {
    // The column is fixed at 570dp high. The 100dp spacer and the 400dp picture box use 500dp of
    // it, leaving 70dp for the title and the subtitle.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(570.dp)
            .testTag(tag)
            .padding(horizontal = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Keyed on Unit, the effect runs once when the layout enters composition, and again only
        // if it leaves and comes back, not on each recomposition.
        LaunchedEffect(Unit) {
            // Screen name and screen class both get screenName, for example
            // "HumanSupportScreenLayout", so the event names the page after its composable.
            Firebase.analytics.logEvent(
                FirebaseAnalytics.Event.SCREEN_VIEW,
                bundleOf(
                    FirebaseAnalytics.Param.SCREEN_NAME to screenName,
                    FirebaseAnalytics.Param.SCREEN_CLASS to screenName,
                )
            )
        }
        Spacer(modifier = Modifier.height(100.dp))
        // The TopCenter alignment pins the text-and-picture column to the top centre, right under
        // the spacer.
        Box(contentAlignment = Alignment.TopCenter) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = stringResource(id = title),
                    style = TextStyle(
                        fontSize = 26.sp,
                        lineHeight = 36.sp,
                        fontFamily = FontFamily.Default,
                        fontWeight = FontWeight(600),
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        textAlign = TextAlign.Center,
                    )
                )
                // With a null subtitle no second text is composed, so the picture box sits
                // directly under the title.
                if (subtitle != null) {
                    Text(
                        text = stringResource(id = subtitle),
                        style = TextStyle(
                            fontSize = 18.sp,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(300),
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            textAlign = TextAlign.Center,
                        )
                    )
                }
                Box(
                    modifier = Modifier
                        .width(328.dp)
                        .height(400.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The model is a drawable resource id. The screen name doubles as the
                    // picture's accessibility description.
                    AsyncImage(
                        model = logo,
                        contentDescription = screenName,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }
        }
    }
}
