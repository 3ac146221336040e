/*
 * Carries one trace record for choosing which tasks to show: the user, when it happened, the
 * chosen show type, the platform and the app version. It is an unchecked serializable bean kept by
 * TraceList in traceClickShowTypes.
 */
package com.tordanix.mytasklist.bean.trace;

import java.io.Serializable;

/**
 * equals is inherited from Object, so records compare by identity, not by field values.
 */
public class TraceClickShowType implements Serializable {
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
     * 当前显示类型的全部（0），未完成（1），已完成（2）。
     */
    private int showType;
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
     * The boxed Long is null until set, unlike the primitive fields, which read 0.
     */
    public Long getOfflineId() {
        return offlineId;
    }

    public String getPlatformType() {
        return platformType;
    }

    public int getShowType() {
        return showType;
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
     * Accepts any int; nothing here limits it to the 0, 1 or 2 named in the field comment, and a
     * new instance reads 0.
     */
    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Prints showType with userId, timestamp, date and appVersion; offlineId and platformType are
     * not included.
     */
    @Override
    public String toString() {
        return "TraceClickShowType{" +
                "userId=" + userId +
                ", timestamp=" + timestamp +
                ", date=" + date +
                ", showType=" + showType +
                ", appVersion='" + appVersion + '\'' +
                '}';
    }
}
