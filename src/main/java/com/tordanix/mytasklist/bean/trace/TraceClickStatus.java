/*
 * Carries one trace record for a tab click: the user, when it happened, which tab was clicked, the
 * platform and the app version. It is an unchecked serializable bean collected by TraceList in
 * traceClickStatuses.
 */
package com.tordanix.mytasklist.bean.trace;

import java.io.Serializable;

/**
 * Without an equals override, two records with the same values are distinct to list operations
 * such as contains and remove.
 */
public class TraceClickStatus implements Serializable {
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
     * 点击的是首标签（默认：0），子标签二（2），子标签三（3）。
     **/
    private int taskStatus;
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
     * Yields null until set, because offlineId is a boxed Long while the other numeric fields are
     * primitives defaulting to 0.
     */
    public Long getOfflineId() {
        return offlineId;
    }

    public String getPlatformType() {
        return platformType;
    }

    public int getTaskStatus() {
        return taskStatus;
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
     * Stores any int without a check against the 0, 2 and 3 named in the field comment; an unset
     * record reads 0.
     */
    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Includes taskStatus but omits offlineId and platformType.
     */
    @Override
    public String toString() {
        return "TraceClickStatus{" +
                "userId=" + userId +
                ", timestamp=" + timestamp +
                ", date=" + date +
                ", taskStatus=" + taskStatus +
                ", appVersion='" + appVersion + '\'' +
                '}';
    }
}
