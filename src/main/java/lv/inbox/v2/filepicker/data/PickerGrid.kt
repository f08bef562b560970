/*
 * Draws one selectable picker option as a column with a tinted icon above a label, taking every
 * visual choice from a ChooseListModel. Tapping anywhere in the column hands that same model back
 * through onItemClick, and each cell gets a test tag built from its PickerType.
 */
package lv.inbox.v2.filepicker.data

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import lv.inbox.v2.filepicker.ui.Dimensions
import lv.inbox.v2.filepicker.ui.PickerShape

@Composable
fun PickerGrid(
    item: ChooseListModel,
    onItemClick: (ChooseListModel) -> Unit
) {
    // The when has no else branch, so a new PickerType will not compile until it gets a tag here;
    // for example, VoiceRecorder gives file_picker_grid_voice_recorder.
    val testTag = when (item.pickerType) {
        PickerType.Video -> "video"
        PickerType.Camera -> "camera"
        PickerType.Document -> "document"
        PickerType.VoiceRecorder -> "voice_recorder"
        PickerType.ImageGallery -> "image_gallery"
    }

  // clickable comes before padding, so the ripple and touch area cover the whole padded cell; the
  // remembered interaction source keeps one instance across recompositions.
  Column(
      modifier = Modifier
          .fillMaxWidth()
          .wrapContentHeight()
          .testTag("file_picker_grid_$testTag")
          .clickable(
              interactionSource = remember { MutableInteractionSource() },
              indication = ripple(),
              onClick = {
                  onItemClick(item)
              }
          )
          .padding(Dimensions.HALF_MARGIN)
  ) {

      // Picks the shape the icon's background colour is drawn in; ROUNDED_SQUARE rounds its
      // corners by RADIUS_SIZE.
      val shape = when (item.backgroundType) {
          PickerShape.CIRCLE -> CircleShape
          PickerShape.SQUARE -> RectangleShape
          PickerShape.ROUNDED_SQUARE -> RoundedCornerShape(Dimensions.RADIUS_SIZE)
      }

      // The tint recolours the painter to itemIconColor whatever the drawable's own colours are,
      // and ContentScale.Inside only shrinks an icon larger than LIST_ICON_SIZE and never enlarges
      // one.
      Image(
          painter = itemIcon(item),
          contentDescription = null,
          modifier = Modifier
              .align(alignment = Alignment.CenterHorizontally)
              .size(Dimensions.LIST_ICON_SIZE)
              .background(item.itemBackgroundColor, shape = shape),
          contentScale = ContentScale.Inside,
          colorFilter = ColorFilter.tint(color = item.itemIconColor)
      )

      // The text comes from itemLabel(item), not straight from the model's itemLabel field.
      Text(
          text = itemLabel(item),
          modifier = Modifier
              .align(alignment = Alignment.CenterHorizontally)
              .wrapContentWidth()
              .padding(horizontal = Dimensions.HALF_MARGIN)
              .wrapContentHeight(),
          color = item.itemTextColor,
      )
  }
}
