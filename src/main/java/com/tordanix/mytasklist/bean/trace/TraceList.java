/*
 * Gathers the in-memory lists of each trace record kind behind one lazily created shared instance.
 * Callers get it from getInstance and add or read records directly through the public list fields.
 */
package com.tordanix.mytasklist.bean.trace;

import java.util.ArrayList;
import java.util.List;

public class TraceList {
    private static final Object lock = new Object();
    private static volatile TraceList singleton = null;

    private TraceList() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each building one, and volatile makes the finished instance
     * visible to other threads.
     */
    public static TraceList getInstance() {
        if (singleton == null) {
            synchronized (lock) {
                if (singleton == null) {
                    singleton = new TraceList();
                }
            }
        }
        return singleton;
    }

    /**
     * The lock guards only creating the instance, not list access, and nothing in this class ever
     * empties these lists.
     */
    public List<TraceAddTask> traceAddTasks = new ArrayList<TraceAddTask>();
    public List<TraceClickList> traceClickLists = new ArrayList<>();
    public List<TraceClickShowType> traceClickShowTypes = new ArrayList<>();
    public List<TraceClickStatus> traceClickStatuses = new ArrayList<>();
    public List<TraceClickTask> traceClickTasks = new ArrayList<>();
    public List<TraceStartup> traceStartups = new ArrayList<>();

    @Override
    public String toString() {
        return "TraceList{" +
                "traceAddTasks=" + traceAddTasks +
                ", traceClickLists=" + traceClickLists +
                ", traceClickShowTypes=" + traceClickShowTypes +
                ", traceClickStatuses=" + traceClickStatuses +
                ", traceClickTasks=" + traceClickTasks +
                ", traceStartups=" + traceStartups +
                '}';
    }
}
