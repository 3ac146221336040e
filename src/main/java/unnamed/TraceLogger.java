/*
 * Each static method builds one trace record of its own type and fills the same common fields:
 * user id, offline id, time, day, platform and version. It adds one action-specific number and
 * appends the record to the matching list on the TraceList passed in. Nothing is sent or cleared
 * here; the records stay in those lists for other code to read.
 */
package unnamed;

import com.tordanix.mytasklist.bean.trace.TraceAddTask;
import com.tordanix.mytasklist.bean.trace.TraceClickList;
import com.tordanix.mytasklist.bean.trace.TraceClickShowType;
import com.tordanix.mytasklist.bean.trace.TraceClickStatus;
import com.tordanix.mytasklist.bean.trace.TraceClickTask;
import com.tordanix.mytasklist.bean.trace.TraceList;
import com.tordanix.mytasklist.bean.trace.TraceStartup;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Records user actions into TraceList's in-memory lists, stamped with the time, the day (yyyyMMdd),
 * platform TaskStatus.CHANNEL and TaskStatus.APP_VERSION; offlineId is 0 for a signed-in user.
 */
public class TraceLogger {
    /**
     * Formats the instant in the default time zone as eight digits and parses them to an int of
     * the form year·10000 + month·100 + day, so later days compare as larger numbers. A fresh
     * SimpleDateFormat is made on every call rather than shared.
     */
    private static int today(long now) {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(now));
    }

    public static void traceStartup(TraceList traceList, int userId, String device, String system, String appVersion,
                                    int listPosition, long offlineId) {
        // The clock is read once, so the timestamp and the day always describe the same instant,
        // even across midnight.
        long now = System.currentTimeMillis();
        TraceStartup trace = new TraceStartup();
        trace.setUserId(userId);
        trace.setOfflineId(offlineId);
        trace.setTimestamp(now);
        trace.setDate(today(now));
        trace.setDevice(device);
        trace.setSystem(system);
        trace.setPlatformType(TaskStatus.CHANNEL);
        // Unlike the other records, the startup record takes its version from the appVersion
        // argument, alongside the device and system strings that only this record carries.
        trace.setAppVersion(appVersion);
        trace.setCurrentListPosition(listPosition);
        // Appends to the list owned by traceList. Each call adds one record and never replaces an
        // earlier one.
        traceList.traceStartups.add(trace);
    }

    public static void traceAddTask(TraceList traceList, int userId, int listPosition, long offlineId) {
        long now = System.currentTimeMillis();
        TraceAddTask trace = new TraceAddTask();
        trace.setUserId(userId);
        trace.setOfflineId(offlineId);
        trace.setTimestamp(now);
        trace.setDate(today(now));
        trace.setPlatformType(TaskStatus.CHANNEL);
        trace.setAppVersion(TaskStatus.APP_VERSION);
        // The add-task record carries the list position that was current when the task was added.
        trace.setCurrentListPosition(listPosition);
        traceList.traceAddTasks.add(trace);
    }

    public static void traceClickTask(TraceList traceList, int userId, int position, long offlineId) {
        long now = System.currentTimeMillis();
        TraceClickTask trace = new TraceClickTask();
        trace.setUserId(userId);
        trace.setOfflineId(offlineId);
        trace.setTimestamp(now);
        trace.setDate(today(now));
        trace.setPlatformType(TaskStatus.CHANNEL);
        trace.setAppVersion(TaskStatus.APP_VERSION);
        // position is the clicked task's position as the caller counts it.
        trace.setPosition(position);
        traceList.traceClickTasks.add(trace);
    }

    public static void traceClickList(TraceList traceList, int userId, int position, long offlineId) {
        long now = System.currentTimeMillis();
        TraceClickList trace = new TraceClickList();
        trace.setUserId(userId);
        trace.setOfflineId(offlineId);
        trace.setTimestamp(now);
        trace.setDate(today(now));
        trace.setPlatformType(TaskStatus.CHANNEL);
        trace.setAppVersion(TaskStatus.APP_VERSION);
        // The list record keeps the clicked list's position in its own field, clickListPosition.
        trace.setClickListPosition(position);
        traceList.traceClickLists.add(trace);
    }

    public static void traceClickStatus(TraceList traceList, int userId, int taskStatus, long offlineId) {
        long now = System.currentTimeMillis();
        TraceClickStatus trace = new TraceClickStatus();
        trace.setUserId(userId);
        trace.setOfflineId(offlineId);
        trace.setTimestamp(now);
        trace.setDate(today(now));
        trace.setPlatformType(TaskStatus.CHANNEL);
        trace.setAppVersion(TaskStatus.APP_VERSION);
        // Records the picked status exactly as given.
        trace.setTaskStatus(taskStatus);
        traceList.traceClickStatuses.add(trace);
    }

    public static void traceClickShowType(TraceList traceList, int userId, int showType, long offlineId) {
        long now = System.currentTimeMillis();
        TraceClickShowType trace = new TraceClickShowType();
        trace.setUserId(userId);
        trace.setOfflineId(offlineId);
        trace.setTimestamp(now);
        trace.setDate(today(now));
        trace.setPlatformType(TaskStatus.CHANNEL);
        trace.setAppVersion(TaskStatus.APP_VERSION);
        // Records the chosen show type exactly as given.
        trace.setShowType(showType);
        traceList.traceClickShowTypes.add(trace);
    }
}
