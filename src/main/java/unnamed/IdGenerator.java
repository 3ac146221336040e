/*
 * All instances share the static lastId, guarded by a class-wide lock.
 */
package unnamed;

/**
 * Ids for new lists, tasks, steps and offline users: the current time in microsecond steps
 * (16 digits), never the same twice in one process.
 */
public class IdGenerator {
    private static long lastId;

    public long nextId() {
        synchronized (IdGenerator.class) {
            // Two calls in one millisecond give t×1000 and t×1000+1, and a clock that steps back
            // cannot make an id repeat.
            lastId = Math.max(System.currentTimeMillis() * 1000, lastId + 1);
            return lastId;
        }
    }

    /** A task's alarm request code: the id folded into a non-negative int. */
    public int toNotificationId(long taskId) {
        return (int) Math.abs(taskId % Integer.MAX_VALUE);
    }
}
