/*
 * Shows the compose subject as a single-line, transparent text field bound to the view model's
 * subjectText; every edit goes back through setSubject and comes in again through the collected
 * state.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.compose.data.ComposeViewModel

/**
 * The subject line, one line of text kept in the view model.
 */
@Composable
fun SubjectField(composeViewModel: ComposeViewModel) {
    // Recomposes with each new subject value, so the field shows what the view model holds, not
    // what was typed.
    val subject by composeViewModel.subjectText.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    // Any newline reaching onValueChange is replaced by a space, so Re:\nplan becomes Re: plan.
    // UNDISPATCHED starts setSubject at once on the current thread instead of after a dispatch,
    // and the scope ends when the field leaves composition.
    TextField(
        value = subject,
        onValueChange = { text -> coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) { composeViewModel.setSubject(text.replace("\n", " ")) } },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp)
            .testTag("compose_subject_field"),
        placeholder = {
            Text(
                text = stringResource(R.string.subject),
                color = Color(LocalAppCustomResources.current.lightModeLabelSecondary)
            )
        },
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
        )
    )
}
