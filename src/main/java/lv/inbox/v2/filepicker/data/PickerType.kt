/*
 * Declares the fixed set of picker kinds that PickerList maps to tags.
 */
package lv.inbox.v2.filepicker.data

sealed class PickerType {
    object Camera : PickerType()
    object ImageGallery : PickerType()
    object Document : PickerType()
    object Video : PickerType()
    object VoiceRecorder : PickerType()
}
