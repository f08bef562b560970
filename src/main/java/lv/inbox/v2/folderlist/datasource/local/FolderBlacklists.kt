package lv.inbox.v2.folderlist.datasource.local

/**
 * Matched against fullname exactly, so case and the INBOX/ prefix matter.
 */
val blacklistFolderUnread = listOf("INBOX/spam", "INBOX/lists", "INBOX/social", "INBOX/trash")
val blacklistFolderRecent = listOf("INBOX/draft", "INBOX/trash", "INBOX/sent")
