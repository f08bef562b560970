package lv.inbox.v2.filepicker.ui

/**
 * The shape of a picker item's icon background.
 */
enum class PickerShape {
    CIRCLE,
    SQUARE,
    ROUNDED_SQUARE,
}
