/*
 * Maps mail folder names to user-facing labels. Folder constants come as short names and as full
 * paths under the INBOX namespace, and a private table links short names, their lowercase forms
 * and full paths to string resources. getTranslationIdByFolder first settles the UI language
 * through normalizeLanguageCode, returns fixed Outbox text for English and Russian, and otherwise
 * resolves the trimmed name through the table, falling back to the name itself.
 */
package lv.inbox.v2.folderlist.model

import android.content.Context
import android.os.Build
import java.util.Locale
import lv.inbox.mailapp.R

class Folder {
    companion object {
        const val MAILBOX_INBOX = "INBOX"
        const val MAILBOX_SENT = "Sent"
        const val MAILBOX_DRAFT = "Draft"
        const val MAILBOX_SPAM = "Spam"
        const val MAILBOX_TRASH = "Trash"
        const val MAILBOX_OUTBOX = "Outbox"
        const val MAILBOX_LISTS = "Lists"
        const val MAILBOX_SOCIAL = "Social"

        const val MAILBOX_INBOX_FULL = "INBOX"
        const val MAILBOX_SENT_FULL = "INBOX/sent"
        const val MAILBOX_DRAFT_FULL = "INBOX/draft"
        const val MAILBOX_SPAM_FULL = "INBOX/spam"
        const val MAILBOX_TRASH_FULL = "INBOX/trash"
        const val MAILBOX_OUTBOX_FULL = "INBOX/outbox"
        const val MAILBOX_LISTS_FULL = "INBOX/lists"
        const val MAILBOX_SOCIAL_FULL = "INBOX/social"

        const val MAILBOX_DEFAULT_FULL = "Default"

        /**
         * Lookup is exact and case-sensitive after trimming, so "Draft", "draft" and "INBOX/draft"
         * all resolve to R.string.drafts while "INBOX/Draft" does not. The lowercase keys are
         * computed once, with the default locale, when the class initialises. Some keys repeat,
         * such as "INBOX" from both inbox constants; mapOf keeps the last pair, and both carry the
         * same resource.
         */
        private val foldersOrig: Map<String, Int> = mapOf(
            MAILBOX_DRAFT to R.string.drafts,
            MAILBOX_DRAFT.lowercase(Locale.getDefault()) to R.string.drafts,
            MAILBOX_INBOX to R.string.inbox,
            MAILBOX_SENT to R.string.sent,
            MAILBOX_SPAM to R.string.spam,
            MAILBOX_TRASH to R.string.trash,
            MAILBOX_OUTBOX to R.string.outbox_queue,
            MAILBOX_LISTS to R.string.lists,
            MAILBOX_SOCIAL to R.string.social,

            MAILBOX_INBOX.lowercase(Locale.getDefault()) to R.string.inbox,
            MAILBOX_SENT.lowercase(Locale.getDefault()) to R.string.sent,
            MAILBOX_SPAM.lowercase(Locale.getDefault()) to R.string.spam,
            MAILBOX_TRASH.lowercase(Locale.getDefault()) to R.string.trash,
            MAILBOX_OUTBOX.lowercase(Locale.getDefault()) to R.string.outbox_queue,
            MAILBOX_LISTS.lowercase(Locale.getDefault()) to R.string.lists,
            MAILBOX_SOCIAL.lowercase(Locale.getDefault()) to R.string.social,

            MAILBOX_DRAFT_FULL to R.string.drafts,
            MAILBOX_INBOX_FULL to R.string.inbox,
            MAILBOX_SENT_FULL to R.string.sent,
            MAILBOX_SPAM_FULL to R.string.spam,
            MAILBOX_TRASH_FULL to R.string.trash,
            MAILBOX_OUTBOX_FULL to R.string.outbox_queue,
            "$SPECIAL_NS/outbox" to R.string.outbox_queue,
            MAILBOX_LISTS_FULL to R.string.lists,
            MAILBOX_SOCIAL_FULL to R.string.social,
            MAILBOX_LISTS_FULL.lowercase(Locale.getDefault()) to R.string.lists,
            MAILBOX_SOCIAL_FULL.lowercase(Locale.getDefault()) to R.string.social,
        )

        const val DEFAULT_NS = "INBOX"
        /**
         * Also forms the "SPECIAL/outbox" key in the lookup table, which resolves to the outbox
         * label.
         */
        const val SPECIAL_NS = "SPECIAL"

        /**
         * Full paths in a fixed order, inbox first and outbox last.
         */
        val defaultFolderList: List<String> = listOf(
            MAILBOX_INBOX_FULL,
            MAILBOX_SENT_FULL,
            MAILBOX_DRAFT_FULL,
            MAILBOX_SPAM_FULL,
            MAILBOX_TRASH_FULL,
            MAILBOX_LISTS_FULL,
            MAILBOX_SOCIAL_FULL,
            MAILBOX_OUTBOX_FULL
        )

        /**
         * Reduces a language tag to its lowercase primary language and rewrites the legacy codes
         * in, iw and ji to id, he and yi, so "in-ID" yields "id". An empty tag yields an empty
         * string.
         */
        internal fun normalizeLanguageCode(code: String): String {
            return when (Locale.forLanguageTag(code).language.lowercase(Locale.ROOT)) {
                "in" -> "id"
                "iw" -> "he"
                "ji" -> "yi"
                else -> Locale.forLanguageTag(code).language.lowercase(Locale.ROOT)
            }
        }

        fun getTranslationIdByFolder(name: String, context: Context): String {
            // Fall back to the configuration locale when the default locale has no language
            var language: String =
                normalizeLanguageCode(Locale.getDefault().language)
            // An empty default-locale language is replaced by the first configured locale; from
            // API 24 the configuration exposes a locale list, earlier only a single locale.
            if (language.isBlank()) {
                language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    normalizeLanguageCode(
                        context.resources.configuration.locales.get(0).language
                    )
                } else {
                    normalizeLanguageCode(
                        context.resources.configuration.locale.language
                    )
                }
            }

            // These two checks compare the untrimmed name and skip the resource table, returning
            // literal text for English and Russian.
            if (language == "en" && (name == "Outbox" || name == "INBOX/outbox")) {
                return "Outbox"
            }

            if (language == "ru" && (name == "Outbox" || name == "INBOX/outbox")) {
                return "Исходящие"
            }

            // Trims before lookup; on a miss the original, untrimmed name is returned, so "
            // INBOX/sent " gives the localized sent label and "Archive" gives "Archive".
            return foldersOrig[name.trim()]?.let {
                context.getString(it)
            } ?: name
        }
    }
}
