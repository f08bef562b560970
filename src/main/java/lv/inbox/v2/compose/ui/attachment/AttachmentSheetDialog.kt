/*
 * Shows a bordered two-column grid of four attachment options (camera, image gallery, document,
 * voice recorder) and reports the PickerType of whichever option is tapped. AttachmentSheetDialog
 * builds one ChooseListModel per option and sends each click to the caller's clickedType callback.
 * Item draws one option: its icon first renders at 90% scale, waits a delay based on its position,
 * then springs to full size. On tap it gives a haptic click where the API level allows, then calls
 * its click lambda.
 */
package lv.inbox.v2.compose.ui.attachment

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.compose.animation.core.FloatSpringSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.filepicker.data.ChooseListModel
import lv.inbox.v2.filepicker.data.PickerType
import lv.inbox.v2.filepicker.data.itemIcon
import lv.inbox.v2.filepicker.data.itemLabel
import lv.inbox.v2.filepicker.ui.Dimensions
import lv.inbox.v2.filepicker.ui.PickerShape

/**
 * The caller decides what each PickerType does, since this composable only forwards the tapped
 * type. The grid's options are fixed here, so PickerType.Video is never offered.
 */
@Composable
fun AttachmentSheetDialog(
    modifier: Modifier = Modifier,
    clickedType: (PickerType) -> Unit,
) {
    Box(modifier = modifier) {
        // The modifiers run in order, so the 12dp rounded border and themed background cover the
        // whole grid, and the padding then insets the cells inside them.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .border(1.dp, Color(0xFFC1C1C1), RoundedCornerShape(12.dp))
                .background(
                    Color(LocalAppCustomResources.current.attachmentBackGround),
                    RoundedCornerShape(12.dp),
                )
                .padding(horizontal = 50.dp, vertical = 16.dp)
                .testTag("compose_attachment_sheet"),
            verticalArrangement = Arrangement.spacedBy(25.dp),
            content = {
                item {
                    // The position argument only sets the scale-in delay, so cells with larger
                    // positions appear later.
                    Item(
                        ChooseListModel(
                            pickerType = PickerType.Camera,
                            backgroundType = PickerShape.CIRCLE,
                            itemBackgroundColor = Color(0xFFE72B6D),
                        ),
                        1,
                    ) {
                        clickedType(PickerType.Camera)
                    }
                }
                item {
                    Item(
                        ChooseListModel(
                            pickerType = PickerType.ImageGallery,
                            backgroundType = PickerShape.CIRCLE,
                            itemBackgroundColor = Color(0xFFB659E5),
                        ),
                        2,
                    ) {
                        clickedType(PickerType.ImageGallery)
                    }
                }
                item {
                    Item(
                        ChooseListModel(
                            pickerType = PickerType.Document,
                            backgroundType = PickerShape.CIRCLE,
                            itemBackgroundColor = Color(0xFF8172F6),
                        ),
                        3,
                    ) { clickedType(PickerType.Document) }
                }
                item {
                    // Position 5 gives a delay of 20 + 5 × 20 = 120 ms, against 80 ms for the
                    // document item at position 3.
                    Item(
                        ChooseListModel(
                            pickerType = PickerType.VoiceRecorder,
                            backgroundType = PickerShape.CIRCLE,
                            itemBackgroundColor = Color(0xFF0000FF),
                        ),
                        5,
                    ) { clickedType(PickerType.VoiceRecorder) }
                }
            },
        )
    }
}

@Composable
internal fun Item(
    model: ChooseListModel,
    position: Int,
    onModelClick: () -> Unit,
) {
    // The scale starts at 0.9 so the icon visibly grows when the launched effect sets it to 1.
    var itemScaleValue by remember {
        mutableStateOf(0.9f)
    }
    // FloatSpringSpec's first argument is the damping ratio, and 0.3 is below 1, so the scale
    // overshoots past 1 and settles back with a bounce.
    val animation by animateFloatAsState(
        targetValue = itemScaleValue,
        animationSpec = FloatSpringSpec(0.3f),
        label = "",
    )
    val context = LocalContext.current
    // From API 31 the vibrator comes from VibratorManager, and older releases use the deprecated
    // VIBRATOR_SERVICE lookup.
    val vibrator =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator!!
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    // Staggers the scale-in animation by the item's position.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once when the item enters composition. For position 1 it waits
        // 40 ms, for position 2 it waits 60 ms, and so on.
        delay(20 + (position.toLong() * 20))
        itemScaleValue = 1f
    }
    // The when has no else branch, so a new PickerShape value will not compile until it is mapped
    // here.
    val circleShape: Shape =
        when (model.backgroundType) {
            PickerShape.CIRCLE -> CircleShape
            PickerShape.SQUARE -> RectangleShape
            PickerShape.ROUNDED_SQUARE -> RoundedCornerShape(Dimensions.RADIUS_SIZE)
        }
    // These names build the test tags, for example "compose_attachment_option_camera". Video is
    // mapped only because the when must cover every PickerType.
    val pickerName =
        when (model.pickerType) {
            PickerType.Camera -> "camera"
            PickerType.ImageGallery -> "image_gallery"
            PickerType.Document -> "document"
            PickerType.Video -> "video"
            PickerType.VoiceRecorder -> "voice_recorder"
        }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Filling the cell's width and height makes the whole cell the tap target, not just the
        // icon. A null indication means no ripple is shown.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .testTag("compose_attachment_option_$pickerName")
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = null,
                    ) {
                        // VibrationEffect.createPredefined exists only from API 29, so devices
                        // below Q get no haptic feedback but the click still goes through.
                        // cancel() stops any vibration still running so that quick taps do not
                        // overlap.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            vibrator.cancel()
                            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))
                        }
                        onModelClick.invoke()
                    },
        ) {
            // The graphicsLayer comes after background and size in the chain, so the spring scale
            // applies to the tinted icon drawn inside. The circle behind it is drawn before that
            // layer.
            Image(
                painter = itemIcon(model),
                contentDescription = "",
                modifier =
                    Modifier
                        .background(model.itemBackgroundColor, circleShape)
                        .size(Dimensions.LIST_ICON_SIZE)
                        .align(Alignment.Center)
                        .graphicsLayer {
                            this.scaleX = animation
                            this.scaleY = animation
                        },
                contentScale = ContentScale.Inside,
                colorFilter =
                    ColorFilter.tint(
                        Color.White,
                    ),
            )
        }
        // The label text comes from itemLabel for the model, and its colour comes from the theme's
        // custom resources, not from a fixed value.
        Text(
            text = itemLabel(model),
            modifier =
                Modifier
                    .wrapContentWidth()
                    .wrapContentWidth(),
            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
            fontSize = 17.sp,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
@Preview(showSystemUi = true)
private fun AttachmentSheetDialogPreview() {
    // The trailing lambda fills clickedType with a no-op, so taps in the preview do nothing.
    AttachmentSheetDialog { }
}
