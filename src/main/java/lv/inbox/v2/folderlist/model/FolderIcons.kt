/*
 * Pairs known folder names with drawable icons; each constant holds a folder name taken from
 * Folder and a drawable resource from the theme R class.
 */
package lv.inbox.v2.folderlist.model

import androidx.annotation.DrawableRes
import lv.inbox.mailapp.theme.R

/**
 * The inbox entry uses the short name, which equals the full path "INBOX".
 */
enum class FolderIcons( val folderName: String, @DrawableRes val resource: Int) {
    MAILBOX_INBOX(Folder.MAILBOX_INBOX, R.drawable.folder_inbox),
    MAILBOX_SENT(Folder.MAILBOX_SENT_FULL, R.drawable.folder_sent),
    MAILBOX_DRAFT(Folder.MAILBOX_DRAFT_FULL, R.drawable.folder_draft),
    MAILBOX_SPAM(Folder.MAILBOX_SPAM_FULL, R.drawable.spam_icon_folder),
    MAILBOX_TRASH(Folder.MAILBOX_TRASH_FULL, R.drawable.folder_trash),
    MAILBOX_OUTBOX(Folder.MAILBOX_OUTBOX_FULL, R.drawable.folder_outbox_white),
    MAILBOX_LISTS(Folder.MAILBOX_LISTS_FULL, R.drawable.list_folder_icon),
    MAILBOX_SOCIAL(Folder.MAILBOX_SOCIAL_FULL, R.drawable.folder_social),
    MAILBOX_DEFAULT(Folder.MAILBOX_SOCIAL_FULL, R.drawable.folder_default)
}
