/*
 * Draws a six-page swipeable onboarding carousel of centered text, a page indicator and two
 * full-width buttons, and hands clicks to callbacks supplied by the caller. The carousel and its
 * indicator share one PagerState, so the highlighted dot follows swipes. That state comes from a
 * local wrapper that builds an Accompanist PagerState once and keeps it through rememberSaveable.
 * The bottom of the screen is padded by the navigation bar height, read from the root view's
 * window insets during composition. A preview renders the screen in the light theme with empty
 * callbacks.
 */
package lv.inbox.v2.onboarding.ui

import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.PagerState
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources

@OptIn(ExperimentalPagerApi::class)
@Composable
fun OnboardingScreenLayout(
    onLogInClick: () -> Unit,
    onSignUpClick: () -> Unit,
) {
    // The when below handles only indexes 0 to 5, so a different pageCount needs matching branches
    // or the extra pages show nothing. With infiniteLoop set, swiping past the last page comes
    // back to the first.
    val pagerState = rememberPagerState(pageCount = 6, infiniteLoop = true)

    // One base modifier is shared by the Box and every page Text. Modifier chains are immutable,
    // so the padding each Text adds does not leak into the other uses.
    val modifier = Modifier.fillMaxWidth()

    // Get the root window insets
    val view = LocalView.current
    val density = LocalDensity.current
    // This is null while the view is not attached to a window, and then the bottom padding falls
    // back to 0.dp. The value is read when composition runs and is not observed, so a later inset
    // change only takes effect on the next recomposition.
    val insets = ViewCompat.getRootWindowInsets(view)
    val navigationBarsInsets = insets?.getInsets(WindowInsetsCompat.Type.navigationBars())
    val navigationBarHeightDp = if (insets != null && navigationBarsInsets != null) {
        // Converts the inset from pixels to dp with the current density; for example, 126 px at
        // density 3.0 gives 42.dp.
        with(density) { navigationBarsInsets.bottom.toDp() }
    } else {
        0.dp
    }
    Surface(modifier = Modifier.fillMaxSize(), color = Color(LocalAppCustomResources.current.mainSurface)) {
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(bottom = navigationBarHeightDp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // weight(1f) gives the pager all the height left after the button column below takes
            // its natural height, and centers the pager in that space.
            Box(modifier = modifier
                .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // animateContentSize animates size changes when pages with texts of different
                // lengths change the pager's measured size.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.animateContentSize()
                ) { index ->
                    when (index) {
                        // Every branch has the same style and differs only in the string resource.
                        // The 36dp padding applies on all sides.
                        0 -> {
                            Text(
                                stringResource(id = R.string.onboarding_title_1),
                                modifier.padding(36.dp),
                                color = Color(LocalAppCustomResources.current.mainTextColor),
                                fontSize = 16.sp,
                                textAlign = TextAlign.Center
                            )
                        }

                        1 -> {
                            Text(
                                stringResource(id = R.string.onboarding_title_2),
                                modifier.padding(36.dp),
                                color = Color(LocalAppCustomResources.current.mainTextColor),
                                fontSize = 16.sp,
                                textAlign = TextAlign.Center
                            )
                        }

                        2 -> {
                            Text(
                                stringResource(id = R.string.onboarding_title_3),
                                modifier.padding(36.dp),
                                color = Color(LocalAppCustomResources.current.mainTextColor),
                                fontSize = 16.sp,
                                textAlign = TextAlign.Center
                            )
                        }

                        3 -> {
                            Text(
                                stringResource(id = R.string.onboarding_title_4),
                                modifier.padding(36.dp),
                                color = Color(LocalAppCustomResources.current.mainTextColor),
                                fontSize = 16.sp,
                                textAlign = TextAlign.Center
                            )
                        }

                        4 -> {
                            Text(
                                stringResource(id = R.string.onboarding_title_5),
                                modifier.padding(36.dp),
                                color = Color(LocalAppCustomResources.current.mainTextColor),
                                fontSize = 16.sp,
                                textAlign = TextAlign.Center
                            )
                        }

                        5 -> {
                            Text(
                                stringResource(id = R.string.onboarding_title_6),
                                modifier.padding(36.dp),
                                color = Color(LocalAppCustomResources.current.mainTextColor),
                                fontSize = 16.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
            Column(Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {
                // activeColor uses the same buttonBorder color as the button outlines and the
                // sign-up fill.
                HorizontalPagerIndicator(
                    pagerState = pagerState,
                    activeColor = Color(LocalAppCustomResources.current.buttonBorder),
                    inactiveColor =  Color(LocalAppCustomResources.current.inactivePagerColor)
                )
                // Leaves a 25dp gap between the dots and the first button.
                Spacer(modifier = Modifier.height(24.dp + 1.dp))

                // The sign-up button is filled with its own border color. Its label uses the theme
                // background color and bold weight to stand out against that fill. The test tag
                // lets UI tests find the button.
                OutlinedButton(
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight().testTag("sign_up"),
                    border = BorderStroke(width = 1.dp, color = Color(LocalAppCustomResources.current.buttonBorder)),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = Color(LocalAppCustomResources.current.buttonBorder)
                    ),
                    onClick = { onSignUpClick() },
                ) {
                    Text(
                        modifier = Modifier.padding(8.dp),
                        text = stringResource(id = R.string.sign_up),
                        color = MaterialTheme.colorScheme.background,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp,
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // The log-in button has the same border but a different fill, uncheckedBoxColor,
                // and a regular-weight label in mainTextColor. It has its own test tag for UI
                // tests.
                OutlinedButton(
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight().testTag("log_in"),
                    border = BorderStroke(width = 1.dp, color = Color(LocalAppCustomResources.current.buttonBorder)),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = Color(LocalAppCustomResources.current.uncheckedBoxColor)
                    ),
                    onClick = { onLogInClick() },
                ) {
                    Text(
                        modifier = Modifier.padding(8.dp),
                        text = stringResource(id = R.string.log_in),
                        color= Color(LocalAppCustomResources.current.mainTextColor),
                        textAlign = TextAlign.Center,
                        fontSize = 15.sp,
                    )
                }

                // Keeps the last button 16dp above the navigation bar padding applied to the outer
                // Column.
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Creates a PagerState in the rememberSaveable initializer and restores it through
 * PagerState.Saver afterwards, so the arguments only matter the first time and later changes to
 * them are ignored. As a NonRestartableComposable, this thin wrapper gets no restart scope of its
 * own and runs again only when its caller recomposes. The range annotations are lint hints and are
 * not checked here at runtime.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
@NonRestartableComposable
fun rememberPagerState(
    @IntRange(from = 0) pageCount: Int,
    @IntRange(from = 0) initialPage: Int = 0,
    @FloatRange(from = 0.0, to = 1.0) initialPageOffset: Float = 0f,
    @IntRange(from = 1) initialOffscreenLimit: Int = 1,
    infiniteLoop: Boolean = false,
): PagerState = rememberSaveable(saver = PagerState.Saver) {
    PagerState(
        pageCount = pageCount,
        currentPage = initialPage,
        currentPageOffset = initialPageOffset,
        offscreenLimit = initialOffscreenLimit,
        infiniteLoop = infiniteLoop
    )
}

@Preview(showBackground = true)
@Composable
fun OnboardingScreenLayoutPreview() {
    // Passes the "light" theme name and two empty lambdas, so button clicks in the preview do
    // nothing.
    JetPackComposeTheme("light") {
        OnboardingScreenLayout({}, {})
    }
}
