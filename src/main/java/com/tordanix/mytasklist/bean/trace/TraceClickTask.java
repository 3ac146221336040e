/*
 * Carries one trace record for a click on a task: the user, when it happened, the task's position
 * in the list, the platform and the app version. It is an unchecked serializable bean gathered by
 * TraceList in traceClickTasks.
 */
package com.tordanix.mytasklist.bean.trace;

import java.io.Serializable;

/**
 * Records compare by identity, since equals and hashCode are not overridden.
 */
public class TraceClickTask implements Serializable {
    /**
     * 在线则为0，离线为插入表的位置
     */
    private Long offlineId;
    /**
     * 如果是登录用户则传其用户id
     */
    private int userId;
    /**
     * 自动生成
     */
    private long timestamp;
    /**
     * 该操作发生的日期：精确到天
     */
    private int date;
    /**
     * 点击的任务在list中位置
     */
    private int position;
    /**
     * 系统平台
     */
    private String platformType;
    /**
     * 当前的app版本号
     */
    private String appVersion;

    public String getAppVersion() {
        return appVersion;
    }

    public int getDate() {
        return date;
    }

    /**
     * The boxed Long reads null until set, whereas position, date, userId and timestamp read 0.
     */
    public Long getOfflineId() {
        return offlineId;
    }

    public String getPlatformType() {
        return platformType;
    }

    public int getPosition() {
        return position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getUserId() {
        return userId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setOfflineId(Long offlineId) {
        this.offlineId = offlineId;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    /**
     * Accepts any int, with no bounds check against the list it refers to.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * The printed text includes position but not offlineId or platformType.
     */
    @Override
    public String toString() {
        return "TraceClickTask{" +
                "userId=" + userId +
                ", timestamp=" + timestamp +
                ", date=" + date +
                ", position=" + position +
                ", appVersion='" + appVersion + '\'' +
                '}';
    }
}
