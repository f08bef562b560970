/*
 * Defines the op log's action codes and the payload classes stored with them, and converts
 * payloads to and from JSON with one shared Gson instance. A row's action code decides which
 * fromString method reads its JSON: ACTION_MOVE with moveActionFromString, ACTION_DELETE with
 * deleteActionFromString, ACTION_FLAG with flagActionFromString, and ACTION_PURGE with
 * purgeActionFromString. Gson maps fields by name, so renaming a field leaves it at its default
 * when older rows are read.
 */
package lv.inbox.mailapp.dal.oplog;

import com.google.gson.Gson;

/**
 * The actions the op log records, kept as JSON in its action column.
 */
public class OpLogHelper {

    /**
     * Stored in the action_code column. Changing a value makes rows already logged be read as a
     * different action.
     */
    public static final int ACTION_MOVE = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_FLAG = 3;
    public static final int ACTION_PURGE = 4;

    private static final Gson GSON = new Gson();

    /**
     * One stored row: its id, action code and the action as JSON.
     */
    public static class Action {
        /**
         * The row's _id, which removeAction and failAction take to find the row.
         */
        public final long id;
        public final int actionCode;
        /**
         * The JSON text, still unparsed.
         */
        public final String action;

        public Action(long id, int actionCode, String action) {
            this.id = id;
            this.actionCode = actionCode;
            this.action = action;
        }
    }

    /**
     * msguids are the messages that the move takes from fromFolder to toFolder.
     */
    public static class MoveAction {
        public final String account;
        public final String fromFolder;
        public final String toFolder;
        public final long[] msguids;

        public MoveAction(String account, String fromFolder, String toFolder, long[] msguids) {
            this.account = account;
            this.fromFolder = fromFolder;
            this.toFolder = toFolder;
            this.msguids = msguids;
        }
    }

    public static class DeleteAction {
        public final String account;
        public final String folder;
        public final long[] msguids;

        public DeleteAction(String account, String folder, long[] msguids) {
            this.account = account;
            this.folder = folder;
            this.msguids = msguids;
        }
    }

    /**
     * Every msguid belongs to folder. flag and set are kept exactly as passed to
     * OpLogDataSource.flagMessage.
     */
    public static class FlagAction {
        public final String account;
        public final String folder;
        public final long[] msguids;
        public final int flag;
        public final boolean set;

        public FlagAction(String account, String folder, long[] msguids, int flag, boolean set) {
            this.account = account;
            this.folder = folder;
            this.msguids = msguids;
            this.flag = flag;
            this.set = set;
        }
    }

    /**
     * Names only a folder and carries no msguids.
     */
    public static class PurgeAction {
        public final String account;
        public final String folder;

        public PurgeAction(String account, String folder) {
            this.account = account;
            this.folder = folder;
        }
    }

    /**
     * Takes Object so any of the four action classes can be passed. The JSON carries no type tag,
     * so only the action code stored beside it tells the types apart.
     */
    public static String actionToString(Object action) {
        return GSON.toJson(action);
    }

    public static MoveAction moveActionFromString(String action) {
        return GSON.fromJson(action, MoveAction.class);
    }

    public static DeleteAction deleteActionFromString(String action) {
        return GSON.fromJson(action, DeleteAction.class);
    }

    public static FlagAction flagActionFromString(String action) {
        return GSON.fromJson(action, FlagAction.class);
    }

    public static PurgeAction purgeActionFromString(String action) {
        return GSON.fromJson(action, PurgeAction.class);
    }
}
