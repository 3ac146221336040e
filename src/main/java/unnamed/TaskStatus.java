/*
 * Constants only: endpoint URLs built from one base address, integer codes for the main screen's
 * list types and filter tabs, and the version and channel strings that TraceLogger stamps into its
 * records.
 */
package unnamed;

/**
 * The server's addresses and what the client tells it about itself.
 */
public class TaskStatus {
    /** The server replacement's address; set the system property mytasklist.server to move it. */
    public static final String BASE_URL = System.getProperty("mytasklist.server", "http://127.0.0.1:8090/");

    /**
     * Each endpoint is BASE_URL plus a path with no leading slash, so the base must end in "/"; a
     * base of X/ gives X/user/login. All of them are fixed when the class loads, so setting the
     * property afterwards changes nothing.
     */
    public static final String LOGIN = BASE_URL + "user/login";
    public static final String SEND_SMS_CODE = BASE_URL + "user/sendSmsCode";
    public static final String CHECK_NEW_USER = BASE_URL + "user/checkNewUser";
    public static final String CHECK_THIRD_PARTY_BINDING = BASE_URL + "user/checkThirdPartyBinding";
    public static final String BIND_PHONE = BASE_URL + "user/bindPhone";
    public static final String BIND_EMAIL = BASE_URL + "user/bindEmail";
    public static final String BIND_THIRD_PARTY = BASE_URL + "user/bindThirdParty";
    public static final String UNBIND_THIRD_PARTY = BASE_URL + "user/unbindThirdParty";
    public static final String CHANGE_PHONE = BASE_URL + "user/changePhone";
    public static final String CHANGE_PASSWORD = BASE_URL + "user/changePassword";
    public static final String CANCEL_ACCOUNT = BASE_URL + "user/cancelAccount";
    public static final String SYNC_TASKS = BASE_URL + "task/sync";
    public static final String UPLOAD_TRACE = BASE_URL + "trace/upload";
    public static final String SUBMIT_FEEDBACK = BASE_URL + "feedback/submit";

    /** What the main screen shows: a user's list, a day of the calendar, or the recent tasks. */
    public static final int LIST_TYPE_CUSTOM = 1;
    /**
     * List types run from 1 to 3; 0 is not one of them.
     */
    public static final int LIST_TYPE_CALENDAR = 2;
    public static final int LIST_TYPE_RECENT = 3;

    /** The filter tabs over a list. */
    public static final int FILTER_ALL = 0;
    /**
     * Filter codes run from 0 to 5, with 0 meaning no filter.
     */
    public static final int FILTER_NOT_STARTED = 1;
    public static final int FILTER_STARTED = 2;
    public static final int FILTER_FINISHED = 3;
    public static final int FILTER_DELAYED = 4;
    public static final int FILTER_TODAY = 5;

    /**
     * TraceLogger writes CHANNEL as the platform type of every record. It writes APP_VERSION into
     * every record except the startup one, which takes its version from the caller.
     */
    public static final String APP_VERSION = "1.0";
    public static final String CHANNEL = "android";
}
