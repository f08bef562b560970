/*
 * Draws a one-screen welcome page as a single centered vertical column: an intro animation, a
 * heading, the logo image, a short message, a confirm button and a page indicator at the bottom.
 * The page keeps no state of its own. The only action leaves through the caller's
 * onGetStartedClick, which the button invokes directly.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.Image
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.v2.welcome.data.LottieIntro
import lv.inbox.mailapp.R
import lv.inbox.v2.messagelist.ui.screens.PageIndicator

@Composable
fun WelcomePage(onGetStartedClick: () -> Unit) {

    // Padding is applied before fillMaxWidth, so the 10dp margin sits outside the full-width area.
    Column(
        modifier = Modifier
            .padding(10.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally

    ) {

        // The animation is given the raw resource and a fixed 200dp square, centered in the
        // column.
        LottieIntro(
            modifier = Modifier
                .size(200.dp)
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally),
            image = R.raw.mail_envelope
        )

        Text(
            text = stringResource(id = R.string.welcome_to),
            modifier = Modifier.padding(top = 10.dp),
            color = Color.Black,
            style = MaterialTheme.typography.headlineLarge
        )


        // The logo is stretched across the width but kept 100dp tall.
        Image(
            painter = painterResource(id = R.drawable.inbox_color_logo),
            contentDescription = "",
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .padding(start = 3.dp, end = 3.dp)
        )

        Text(
            text = stringResource(id = R.string.enjoy_app),
            modifier = Modifier
                .padding(20.dp)
                .wrapContentHeight(),
            color = Color.Black,
            fontSize = 18.sp,
            textAlign = TextAlign.Center
        )

        // RoundedCornerShape(50) is a percentage, so the ends are fully rounded into a pill shape.
        // The 50dp bottom padding keeps space between the button and the indicator.
        OutlinedButton(
            onClick = onGetStartedClick,
            modifier = Modifier
                .padding(start = 30.dp, top = 30.dp, end = 30.dp, bottom = 50.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = colorResource(id = R.color.inbox_company_red)
            )
        ) {
            Text(
                text = stringResource(R.string.got_it),
                modifier = Modifier.padding(5.dp),
                fontSize = 16.sp
            )
        }

        // When the column's height is bounded, this weighted spacer takes the leftover height,
        // which pushes the indicator to the bottom edge.
        Spacer(
            modifier = Modifier.weight(1f).background(Color.Transparent)
        )

        // The indicator gets the fixed arguments 3 and 0 and a plain Modifier.
        PageIndicator(3, 0, Modifier)

    }
}

@Preview
@Composable
fun WelcomePagePreview() {
    // The empty lambda means the button does nothing in the preview.
    WelcomePage {

    }
}
