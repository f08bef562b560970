/*
 * Chooses what a file picker entry shows: a ChooseListModel's own icon or label when set, and
 * otherwise a default picked by its PickerType.
 */
package lv.inbox.v2.filepicker.data

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import lv.inbox.mailapp.R

/**
 * The item's own icon when it names one, otherwise the icon of its picker type.
 */
@Composable
fun itemIcon(model: ChooseListModel): Painter {
    // Zero is taken as no icon resource, so only a nonzero id is loaded.
    if (model.itemIcon != 0) return painterResource(model.itemIcon)
    // The when has no else branch, so it must cover every PickerType, and a new type needs a
    // branch here and in itemLabel. The vector painter is remembered across recompositions.
    return rememberVectorPainter(
        when (model.pickerType) {
            PickerType.Camera -> Icons.Filled.PhotoCamera
            PickerType.ImageGallery -> Icons.Filled.Image
            PickerType.Document -> Icons.Filled.Description
            PickerType.Video -> Icons.Filled.Videocam
            PickerType.VoiceRecorder -> Icons.Filled.Mic
        }
    )
}

/**
 * The item's own label when it has one, otherwise the name of its picker type.
 */
@Composable
fun itemLabel(model: ChooseListModel): String {
    // An empty label counts as none, so the type's string resource is used instead.
    if (model.itemLabel.isNotEmpty()) return model.itemLabel
    return stringResource(
        when (model.pickerType) {
            PickerType.Camera -> R.string.attachment_camera
            PickerType.ImageGallery -> R.string.attachment_gallery
            PickerType.Document -> R.string.attachment_document
            PickerType.Video -> R.string.attachment_video
            PickerType.VoiceRecorder -> R.string.subject_voice_email
        }
    )
}
