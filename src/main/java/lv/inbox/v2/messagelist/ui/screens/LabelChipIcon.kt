package lv.inbox.v2.messagelist.ui.screens

import lv.inbox.mailapp.theme.R

/**
 * Ids are set explicitly, not by ordinal: ATTACHMENT is declared third but has the lowest id.
 */
enum class LabelChipIcon(val labelName: String, val iconResource: Int?, val labelColor : String? = null, val id : Int){
    UNREAD("Unread", null, null,100),
    IMPORTANT("Important", R.drawable.important_dark_icon, null, 101),
    ATTACHMENT("Attachments",R.drawable.attachment_icon, null,99),
    NEW_LABEL("New Label", R.drawable.add_label_plus_icon,null, 102)
}
