/*
 * Constant values shared across the app, with no logic of their own.
 */
package unnamed;

/**
 * Task states, sync states and list grouping shared by the data layer and the screens.
 */
public class AppConstants {
    /**
     * The value is 86400000, which fits in an int.
     */
    public static final int DAY_MILLIS = 24 * 60 * 60 * 1000;
    /** Tasks overdue by more whole days than this are no longer offered for postponing. */
    public static final int MAX_OVERDUE_DAYS = 15;

    /**
     * Finished and ended tasks have negative codes; a task that is not yet due has 1.
     */
    public static final int STATUS_DONE = -2;
    public static final int STATUS_ENDED = -1;
    public static final int STATUS_NOT_DUE = 1;

    /** Rows marked deleted, waiting for the server; reads leave them out. */
    public static final int SYNC_STATE_SKIPPED = -1;
    /** Steps cleared from their task. */
    public static final int SYNC_STATE_STEP_SKIPPED = -2;
    /**
     * Sync states 0 to 2 are rows that are new, edited or local; the negative states sit below
     * them.
     */
    public static final int SYNC_STATE_NEW = 0;
    public static final int SYNC_STATE_MODIFIED = 1;
    public static final int SYNC_STATE_LOCAL = 2;
    /** The placeholder step is stored as synced (9), so it is never uploaded. */
    public static final int SYNC_STATE_PLACEHOLDER = 9;

    /** Nine digits, as the editor's list menu takes a list id's first nine digits as item id. */
    public static final long DEFAULT_LIST_ID = 100000000L;

    /** The app's WeChat id, a setting (system property mytasklist.wxAppId), not a working key. */
    public static final String WX_APP_ID = System.getProperty("mytasklist.wxAppId", "wx-app-id-not-set");

    /**
     * Priorities rise with the number, from 1 to 3.
     */
    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_MEDIUM = 2;
    public static final int PRIORITY_HIGH = 3;

    /**
     * Grouping modes for task lists, numbered 0 to 4.
     */
    public static final int GROUP_TYPE_NONE = 0;
    public static final int GROUP_TYPE_SET_DATE = 1;
    public static final int GROUP_TYPE_STATUS = 2;
    /** Also the grouping of a list the user adds. */
    public static final int GROUP_TYPE_RELATIVE_DAY = 3;
    public static final int GROUP_TYPE_DUE_WINDOW = 4;
}
