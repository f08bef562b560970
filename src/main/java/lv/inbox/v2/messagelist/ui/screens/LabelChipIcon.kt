/*
 * Defines the label chips, each with display text, an optional drawable and an id. UNREAD has no
 * icon, and no entry sets labelColor.
 */
package lv.inbox.v2.messagelist.ui.screens

import lv.inbox.mailapp.theme.R

enum class LabelChipIcon(val labelName: String, val iconResource: Int?, val labelColor : String? = null, val id : Int){
    UNREAD("Unread", null, null,UNREAD_ID),
    IMPORTANT("Important", R.drawable.important_dark_icon, null, IMPORTANT_ID),
    ATTACHMENT("Attachments",R.drawable.attachment_icon, null,ATTACHMENT_ID),
    NEW_LABEL("New Label", R.drawable.add_label_plus_icon,null, NEW_LABEL_ID)
}
