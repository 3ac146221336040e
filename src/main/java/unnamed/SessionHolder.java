package unnamed;

/**
 * The owner of a TaskDao session; TaskSyncManager hands itself in.
 */
public interface SessionHolder {
}
