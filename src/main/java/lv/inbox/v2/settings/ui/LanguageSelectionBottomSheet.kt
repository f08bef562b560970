/*
 * Shows a scrollable list of languages built from two string arrays read in parallel. One array
 * gives each row's label, and the other gives the value passed to onLanguageSelected and used in
 * the row's test tag. The sheet keeps no state of its own, so which row is bold follows the
 * selectedLanguage the caller passes in.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R

@Composable
fun LanguageSelectionBottomSheet(
    selectedLanguage: String,
    onLanguageSelected: (String) -> Unit
) {
    // Index i here pairs with index i of language_array_values; if the values array is shorter,
    // labels past its end get no row at all.
    val languages = stringArrayResource(id = R.array.language_array)
    val languageValues = stringArrayResource(id = R.array.language_array_values)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
            .testTag("settings_language_sheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Title
        Text(
            text = stringResource(id = R.string.language),
            modifier = Modifier.padding(bottom = 16.dp),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )

        // Language options
        languages.forEachIndexed { index, language ->
            val languageValue = languageValues.getOrNull(index) ?: return@forEachIndexed
            // The clickable modifier comes before the padding, so the 12.dp padding counts as part
            // of the tap area. A tap only reports the value, and the bold row moves only when the
            // caller recomposes with a new selectedLanguage.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("settings_language_$languageValue")
                    .clickable { onLanguageSelected(languageValue) }
                    .padding(12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The bold test compares selectedLanguage with the display label, not with the
                // value from language_array_values, so selectedLanguage must be in label form for
                // any row to show bold.
                Text(
                    text = language,
                    fontSize = 16.sp,
                    fontWeight = if (selectedLanguage == language) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}
