/*
 * Holds the display settings for one picker option: its PickerType plus label, icon resource,
 * background shape and three colours, where every field except pickerType has a default.
 */
package lv.inbox.v2.filepicker.data

import android.annotation.SuppressLint
import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import lv.inbox.v2.filepicker.ui.PickerShape

@SuppressLint("ParcelCreator")
data class ChooseListModel(
    val pickerType: PickerType,
    val itemLabel: String = "",
    @DrawableRes val itemIcon: Int = 0,
    val backgroundType: PickerShape = PickerShape.SQUARE,
    val itemTextColor: Color = Color.Gray,
    val itemIconColor: Color = Color.White,
    val itemBackgroundColor: Color = Color.Transparent
)
