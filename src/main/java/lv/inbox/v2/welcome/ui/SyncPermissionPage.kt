/*
 * Builds one onboarding page in Compose: a scrollable block with an animation, heading and
 * subtitle taken from a PageData, above a "next" button and a page indicator. SyncPermissionPage
 * gives that block weight 1f so it takes only the height the button and indicator leave, and long
 * text scrolls instead of pushing them off screen.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import lv.inbox.mailapp.R
import lv.inbox.v2.messagelist.ui.screens.PageIndicator
import lv.inbox.v2.welcome.data.LottieIntro
import lv.inbox.v2.welcome.data.PageData

@Composable
fun ScrollableTextContent(pageData: PageData, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Because size(190.dp) comes before fillMaxWidth, the width fill can only use the 190dp
        // already set, so the animation stays a 190dp square.
        LottieIntro(modifier = Modifier
            .size(190.dp)
            .fillMaxWidth()
            .align(Alignment.CenterHorizontally), pageData.animation)

        Text(
            text = stringResource(id = pageData.headerText),
            textAlign = TextAlign.Center,
            color = Color.Black,
            style = MaterialTheme.typography.headlineLarge
        )

        // The 80dp top padding sets the subtitle well apart from the heading; side padding keeps
        // the wrapped text off the screen edges.
        Text(
            modifier = Modifier.padding(start = 20.dp, end = 20.dp,top = 80.dp,bottom = 0.dp),
            text = stringResource(id = pageData.subTitleText),
            textAlign = TextAlign.Center,
            color = Color.Black,
            style = MaterialTheme.typography.headlineSmall
        )
    }
}

@Composable
fun SyncPermissionPage(pageData: PageData, pageNumber: Int, onPositiveClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Without this weight the scrolling column would have no bounded height and could crowd
        // out the button row and indicator below it.
        ScrollableTextContent(pageData = pageData, modifier = Modifier.weight(1f))

        PositiveNegativeButtonsSection(
           positiveButtonName =  stringResource(R.string.next),
            showCancel =  false,
            onCancelClick = {},
            onPositiveClick = onPositiveClick
        )
        // The page count is fixed at 3, and pageNumber is passed through unchanged, so callers
        // must use whatever numbering PageIndicator expects.
        PageIndicator(pageCount = 3, currentPage = pageNumber, modifier = Modifier)
    }
}

@Preview
@Composable
fun SynchronizePagePreview() {
    // The preview shows the calendar page as page 1 with a no-op click handler.
    SyncPermissionPage(
        pageData = PageData(R.raw.calendar,
            R.string.import_calendar,
            R.string.sync_calendar
        ),
        pageNumber = 1,
        onPositiveClick = {}
    )
}
