/*
 * Renders one clickable row of the file picker list for a ChooseListModel: an icon on a colored
 * shaped background followed by a label. The whole row is the click target and passes the same
 * model back through onItemClick. The icon painter and label text come from itemIcon and
 * itemLabel, while colors and background shape are read from the model's fields.
 */
package lv.inbox.v2.filepicker.data

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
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
fun PickerList(item: ChooseListModel, onItemClick: (ChooseListModel) -> Unit) {

    // This when is exhaustive over the sealed PickerType, so adding a subtype will not compile
    // until it gets a tag name here; Camera, for example, yields the tag
    // "file_picker_list_camera".
    val pickerName = when (item.pickerType) {
        PickerType.Camera -> "camera"
        PickerType.ImageGallery -> "image_gallery"
        PickerType.Document -> "document"
        PickerType.Video -> "video"
        PickerType.VoiceRecorder -> "voice_recorder"
    }

    // Clickable comes before padding, so the padded area also responds to taps; the remembered
    // interaction source keeps ripple state across recompositions.
    Row(Modifier.fillMaxWidth()
        .testTag("file_picker_list_$pickerName")
        .clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = ripple(),
            onClick = {
                onItemClick.invoke(item)
            }
        )
        .padding(Dimensions.HALF_MARGIN)
        .height(Dimensions.LIST_ICON_SIZE),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Maps the model's PickerShape to the Compose shape used to draw the icon's background.
        val shape = when (item.backgroundType) {
            PickerShape.CIRCLE -> CircleShape
            PickerShape.SQUARE -> RectangleShape
            PickerShape.ROUNDED_SQUARE -> RoundedCornerShape(Dimensions.RADIUS_SIZE)
        }
        // ContentScale.Inside never enlarges the painter beyond its own size, and the tint
        // recolors it with itemIconColor.
        Image(
            painter = itemIcon( model = item),
            contentDescription = null,
            modifier = Modifier.size(Dimensions.LIST_ICON_SIZE)
                .background(item.itemBackgroundColor, shape = shape),
            contentScale = ContentScale.Inside,
            colorFilter = ColorFilter.tint(item.itemIconColor)
        )

        // Aligned vertically to the center, which overrides the row's Top alignment for the label
        // only.
        Text(
            text = itemLabel(item),
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = Dimensions.HALF_MARGIN)
                .wrapContentHeight()
                .align(Alignment.CenterVertically),
            color = item.itemTextColor)
    }

}
