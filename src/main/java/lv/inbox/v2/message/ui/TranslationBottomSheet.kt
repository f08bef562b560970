/*
 * Renders a bottom-sheet column with a bold "translate to" heading and one full-width, tappable
 * row per target language. The language that matches currentLanguage is left out. Tapping a row
 * passes that language's code to onLanguageSelected and then calls onDismiss. Rows are separated
 * by thin dividers.
 */
package lv.inbox.v2.message.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources

@Composable
fun TranslationBottomSheet(
  currentLanguage: String?,
  onLanguageSelected: (String) -> Unit,
  onDismiss: () -> Unit,
) {
  val customResources = LocalAppCustomResources.current
  // The list is rebuilt on every recomposition. Each code is also used as a test-tag suffix, for
  // example "translation_language_lv".
  val languages = listOf(
    Language("en", "English"),
    Language("lv", "Latvian"),
    Language("ru", "Russian"),
    Language("lt", "Lithuanian"),
    Language("et", "Estonian"),
    Language("fr", "French"),
    Language("de", "German"),
    Language("es", "Spanish"),
    Language("hi", "Hindi"),
    Language("ar", "Arabic"),
    Language("bn", "Bengali"),
    Language("id", "Bahasa (indonesian)"),
    Language("pa", "Punjabi (india)"),
  )
  // A null currentLanguage, or a code that is not in the list, keeps all 13 entries. A
  // currentLanguage of "lv" keeps 12.
  val filtered = languages.filter { it.code != currentLanguage }
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .padding(bottom = 32.dp)
      .testTag("translation_sheet"),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Text(
      text = stringResource(R.string.translate_to),
      modifier = Modifier.padding(16.dp),
      color = Color(customResources.lightModeLabelPrimary),
      fontSize = 18.sp,
      fontWeight = FontWeight.Bold,
    )
    for (language in filtered) {
      Text(
        text = language.name,
        modifier = Modifier
          .fillMaxWidth()
          .testTag("translation_language_${language.code}")
          .clickable {
            // The selection is reported before the dismissal, so the caller already has the chosen
            // code when the sheet is asked to close.
            onLanguageSelected(language.code)
            onDismiss()
          }
          .padding(horizontal = 16.dp, vertical = 12.dp),
        color = Color(customResources.lightModeLabelPrimary),
        fontSize = 16.sp,
      )
      // A divider follows every row except the last one in filtered, so 12 rows get 11 dividers.
      if (language != filtered.last()) HorizontalDivider(thickness = 0.5.dp, color = Color.Gray.copy(alpha = 0.3f))
    }
  }
}
