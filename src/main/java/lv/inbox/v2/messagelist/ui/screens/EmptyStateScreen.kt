/*
 * Shows a centered placeholder when a list has nothing to show. It stacks a themed image above a
 * "no results found" message, and both the drawable and the text colour are read from
 * LocalAppCustomResources.current.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources

@Composable
fun EmptyStateScreen() {
    // fillMaxSize with Arrangement.Center centres the image and text as one group inside the 32dp
    // padded area, and the test tag lets UI tests locate this screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp)
            .testTag("empty_state_screen"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Always drawn at 120 by 120 dp, whatever size the theme's emptyState drawable has.
        Image(
            painter = painterResource(LocalAppCustomResources.current.emptyState),
            contentDescription = "Empty state",
            modifier = Modifier.width(120.dp).height(120.dp)
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The colour value darkModeSystemGrey3 is wrapped with Color(...), and FontWeight(500)
        // gives a medium weight.
        Text(
            text = stringResource(R.string.no_results_found),
            style = TextStyle(
                color = Color(LocalAppCustomResources.current.darkModeSystemGrey3),
                fontSize = 16.sp,
                fontWeight = FontWeight(500),
                fontFamily = FontFamily.Default,
                letterSpacing = 0.02.sp,
                lineHeight = 21.sp
            )
        )
    }
}
