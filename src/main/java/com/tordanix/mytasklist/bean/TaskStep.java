/*
 * Holds one checklist step that belongs to a task through taskId, with its text, done state and
 * position, plus the shared creation, edit, owner and sync fields. It reports lastEditTime through
 * Syncable and sorts by stepOrder in ascending order.
 */
package com.tordanix.mytasklist.bean;

import java.io.Serializable;

public class TaskStep implements Serializable, Comparable<TaskStep>, Syncable {
    private long stepId;
    private long taskId;
    private int stepStatus;//1已完成，2未完成，
    private String stepContent;//步骤描述

    private int stepOrder;

    //公共
    private long createTime;
    private long lastEditTime;
    private int userId;
    private int syncState;

    public TaskStep() {
    }

    /**
     * Sets only the text, parent task, owner and sync state. stepId, stepStatus, stepOrder and
     * both times stay 0, so the status is neither 1 nor 2 until it is set.
     */
    public TaskStep(String stepContent, long taskId, int userId, int syncState) {
        this.taskId = taskId;
        this.stepContent = stepContent;
        this.userId = userId;
        this.syncState = syncState;

    }

    public long getStepId() {
        return stepId;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getStepStatus() {
        return stepStatus;
    }

    public String getStepContent() {
        return stepContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getLastEditTime() {
        return lastEditTime;
    }

    public int getStepOrder() {
        return stepOrder;
    }

    public int getUserId() {
        return userId;
    }

    public int getSyncState() {
        return syncState;
    }


    public void setStepId(long stepId) {
        this.stepId = stepId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setStepStatus(int stepStatus) {
        this.stepStatus = stepStatus;
    }

    public void setStepContent(String stepContent) {
        this.stepContent = stepContent;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastEditTime(long lastEditTime) {
        this.lastEditTime = lastEditTime;
    }

    public void setStepOrder(int stepOrder) {
        this.stepOrder = stepOrder;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }


    @Override
    public int compareTo(TaskStep o) {
        // Sorts ascending by position: order 1 comes before order 4 because 1 - 4 is negative.
        return this.stepOrder - o.stepOrder;
    }
}
