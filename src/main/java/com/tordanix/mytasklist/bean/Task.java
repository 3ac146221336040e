/*
 * Holds one task: its name, status, owning list, scheduling times, repeat and priority settings,
 * step flags, and the shared creation, edit, owner and sync fields. It is serializable and reports
 * lastEditTime through Syncable. Its natural order is the display sort described in compareTo.
 */
package com.tordanix.mytasklist.bean;

import java.io.Serializable;

public class Task implements Serializable, Comparable<Task>, Syncable {
    private long taskId;
    private String taskName;
    private String taskDescribe;
    private int taskStatus;//已完成1，未完成2，放弃3
    //任务清单
    private long taskListId;
    private int taskOrder;//用于排序

    //日期
    private String setDate;//格式化的日期
    /**
     * Compared as a plain number, so a larger value means a later time.
     */
    private long setTime;//用于比较。yyyyMMddHHmm
    private long startTime;//yyyyMMddHHmm
    private long endTime;
    private long alertTime;

    //循环、优先级
    private int repeatWay;//1单次，2每天，3每周，4每月，0自定义
    /**
     * Read only when repeatWay is 0.
     */
    private String repeatCustom;//1~7连写代表自定义的重复周期，如6，7代表周六、日重复，136代表周一、三、六重复
    private int priority;//优先级0无，1~3L M H

    private int delayNum;//该任务的延时次数

    //步骤
    private boolean haveStep;//是否有步骤子项
    private boolean isHideStep;

    private int parentTaskId;//原始任务的taskId
    private boolean firstFinishStep;
    //公共
    private long createTime;
    private long lastEditTime;
    private int userId;
    private int syncState;

    public Task() {
    }

    /**
     * setTime, startTime, endTime, the hide-step and first-finish-step flags and syncState are not
     * arguments. They start at 0 or false and must be set through the setters afterwards.
     */
    public Task(long taskId, String taskName, String taskDescribe, int taskStatus, long taskListId,
                int taskOrder, String setDate, long createTime, long lastEditTime, int priority,
                int parentTaskId, boolean haveStep, long alertTime,
                int repeatWay, String repeatCustom, int delayNum, int userId) {

        this.taskId = taskId;
        this.taskName = taskName;
        this.taskDescribe = taskDescribe;
        this.taskStatus = taskStatus;

        this.taskListId = taskListId;
        this.taskOrder = taskOrder;

        this.setDate = setDate;
        this.createTime = createTime;
        this.lastEditTime = lastEditTime;
        this.priority = priority;
        this.parentTaskId = parentTaskId;
        this.haveStep = haveStep;

        this.alertTime = alertTime;
        this.repeatWay = repeatWay;
        this.repeatCustom = repeatCustom;

        this.delayNum = delayNum;
        this.userId = userId;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskDescribe() {
        return taskDescribe;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public long getSetTime() { return setTime; }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getTaskListId() {
        return taskListId;
    }

    public int getTaskOrder() {
        return taskOrder;
    }


    public String getSetDate() {
        return setDate;
    }

    @Override
    public long getLastEditTime() {
        return lastEditTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getPriority() {
        return priority;
    }

    public int getParentTaskId() {
        return parentTaskId;
    }

    public boolean getHaveStep() {
        return haveStep;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public int getRepeatWay() {
        return repeatWay;
    }

    public String getRepeatCustom() {
        return repeatCustom;
    }

    public int getDelayNum() {
        return delayNum;
    }

    public boolean getHideStep() {
        return isHideStep;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isFirstFinishStep() {
        return firstFinishStep;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskDescribe(String taskDescribe) {
        this.taskDescribe = taskDescribe;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setSetTime(long setTime) {
        this.setTime = setTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setAlertTime(long alertTime) {
        this.alertTime = alertTime;
    }

    public void setTaskListId(long taskListId) {
        this.taskListId = taskListId;
    }

    public void setTaskOrder(int taskOrder) {
        this.taskOrder = taskOrder;
    }

    public void setSetDate(String setDate) {
        this.setDate = setDate;
    }

    public void setLastEditTime(long lastEditTime) {
        this.lastEditTime = lastEditTime;
    }

    public void setCreateTime(long createTime) { this.createTime = createTime; }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setParentTaskId(int parentTaskId) {
        this.parentTaskId = parentTaskId;
    }

    public void setHaveStep(boolean haveStep) {
        this.haveStep = haveStep;
    }

    public void setRepeatWay(int repeatWay) {
        this.repeatWay = repeatWay;
    }

    public void setRepeatCustom(String repeatCustom) {
        this.repeatCustom = repeatCustom;
    }

    public void setDelayNum(int delayNum) {
        this.delayNum = delayNum;
    }

    public void setHideStep(boolean hideStep) {
        isHideStep = hideStep;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setFirstFinishStep(boolean firstFinishStep) {
        this.firstFinishStep = firstFinishStep;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }


    @Override
    public int compareTo(Task o) {
        //优先级（高 先） 任务状态（大 先） 时间（晚 先） 创建时间（早 先）
        int byPriority = Integer.compare(o.priority, priority),
                byStatus = Integer.compare(o.taskStatus, taskStatus),
                bySetTime = Long.compare(o.setTime, setTime),
                byCreateTime = Long.compare(createTime, o.createTime);
        // Priority 3 against priority 1 gives a negative result, so the first task sorts first
        // whatever its status. With equal priority, status 3 (abandoned) sorts before 2
        // (unfinished), which sorts before 1 (finished). Then setTime 5 sorts before setTime 3,
        // and a task whose setTime was never set keeps 0 and sorts after those that have one.
        if (byPriority != 0)
            return byPriority;
        if (byStatus != 0)
            return byStatus;
        else if (bySetTime != 0)
            return bySetTime;
        else
            return byCreateTime;
    }

}
