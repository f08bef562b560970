/*
 * Describes one mail folder for display and comparison. Its raw name is translated for the UI, its
 * full name picks the icon and decides equality, and its state falls back to a fresh FolderState
 * when absent. getOutBox builds the local outbox entry from v2's outbox constants, and
 * FOLDER_OUTBOX is that entry with no unread messages.
 */
package lv.inbox.mailapp.rest.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import lv.inbox.mailapp.R;

/**
 * A mail folder as the mail API lists it.
 */
public class Folder {

    /**
     * Built once when the class loads, with an unread count of 0; getOutBox gives an outbox with a
     * count.
     */
    public static final Folder FOLDER_OUTBOX = getOutBox(0);

    private final String name;
    private final String fullname;
    private final String path;
    private final Boolean isSpecial;
    private final long unread;
    private long recent;
    private long total;
    private final FolderState state;
    /**
     * Gson reads this field from the JSON key push_enabled.
     */
    @SerializedName("push_enabled")
    private boolean pushEnabled = true;

    public Folder(String name, String fullname, String path, Boolean isSpecial, long unread, FolderState state) {
        this.name = name;
        this.fullname = fullname;
        this.path = path;
        this.isSpecial = isSpecial;
        this.unread = unread;
        this.state = state;
    }

    public static Folder getOutBox(int size) {
        // Name, full name and path come from v2's outbox constants, with the path equal to the
        // full name; the folder is marked special and its unread count is size.
        return new Folder(lv.inbox.v2.folderlist.model.Folder.MAILBOX_OUTBOX,
                lv.inbox.v2.folderlist.model.Folder.MAILBOX_OUTBOX_FULL,
                lv.inbox.v2.folderlist.model.Folder.MAILBOX_OUTBOX_FULL, true, size, new FolderState());
    }

    public static String getTranslationIdByFolder(String name, Context context) {
        return lv.inbox.v2.folderlist.model.Folder.Companion.getTranslationIdByFolder(name, context);
    }

    public String getName(Context context) {
        return getTranslationIdByFolder(name, context);
    }

    public String getUntranslatedName() {
        return name;
    }

    public String getFullname() {
        return fullname;
    }

    public long getUnread() {
        return unread;
    }

    public FolderState getState() {
        // A missing state gives a new FolderState on each call, so changes made to that object are
        // not kept in the folder.
        return state == null ? new FolderState() : state;
    }

    public boolean isDefaultFolder() {
        // Membership is tested by full name, not by the raw or translated name.
        return lv.inbox.v2.folderlist.model.Folder.Companion.getDefaultFolderList().contains(fullname);
    }

    /**
     * The theme attribute of the folder's icon.
     */
    public int getIconRes() {
        // fullname must not be null here, since a switch on a null String throws
        // NullPointerException; any full name not listed gets the generic folder icon.
        switch (fullname) {
            case lv.inbox.v2.folderlist.model.Folder.MAILBOX_INBOX_FULL: return R.attr.iconFolderInbox;
            case lv.inbox.v2.folderlist.model.Folder.MAILBOX_SENT_FULL: return R.attr.iconFolderSent;
            case lv.inbox.v2.folderlist.model.Folder.MAILBOX_DRAFT_FULL: return R.attr.iconFolderDraft;
            case lv.inbox.v2.folderlist.model.Folder.MAILBOX_SPAM_FULL: return R.attr.iconFolderSpam;
            case lv.inbox.v2.folderlist.model.Folder.MAILBOX_TRASH_FULL: return R.attr.iconFolderTrash;
            case lv.inbox.v2.folderlist.model.Folder.MAILBOX_OUTBOX_FULL: return R.attr.iconFolderOutbox;
            case lv.inbox.v2.folderlist.model.Folder.MAILBOX_LISTS_FULL: return R.attr.iconFolderLists;
            case lv.inbox.v2.folderlist.model.Folder.MAILBOX_SOCIAL_FULL: return R.attr.iconFolderSocial;
            default: return R.attr.iconFolder;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests only on the full name; a folder whose full name is null equals no folder,
        // not even itself.
        return o instanceof Folder && fullname != null && fullname.equals(((Folder) o).fullname);
    }

    @Override
    public int hashCode() {
        // Hashes the same full name that equals compares, so equal folders get equal hash codes.
        return fullname == null ? 0 : fullname.hashCode();
    }

    @Override
    public String toString() {
        return fullname;
    }

    /**
     * The body of a rename: the folder's new full name.
     */
    public static class FolderUpdate {
        public final String name;

        public FolderUpdate(String name) {
            this.name = name;
        }
    }
}
