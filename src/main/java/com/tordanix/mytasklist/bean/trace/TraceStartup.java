/*
 * Carries one app-startup trace record: the user, when it happened, the device and system, the
 * platform, the app version and a list position recorded on reinstall. It is a plain serializable
 * bean with unchecked getters and setters, and TraceList stores instances in traceStartups.
 */
package com.tordanix.mytasklist.bean.trace;

import java.io.Serializable;

/**
 * equals is not overridden, so two startup records with identical values are still different
 * objects to a list.
 */
public class TraceStartup implements Serializable {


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
     * 客户端设备
     */
    private String device;
    /**
     * 客户端系统版本
     */
    private String system;
    /**
     * 系统平台
     */
    private String platformType;
    /**
     * 当前的app版本号
     */
    private String appVersion;
    /**
     * 卸载重装时记录到列表中的位置id
     */
    private int currentListPosition;

    public String getAppVersion() {
        return appVersion;
    }

    public int getCurrentListPosition() {
        return currentListPosition;
    }

    public int getDate() {
        return date;
    }

    public String getDevice() {
        return device;
    }

    /**
     * Returns null until setOfflineId is called, since offlineId is a boxed Long while the int and
     * long fields start at 0.
     */
    public Long getOfflineId() {
        return offlineId;
    }

    public String getPlatformType() {
        return platformType;
    }

    public String getSystem() {
        return system;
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

    /**
     * Stores any int without checking it. A record that never had it set reads 0, which can't be
     * told apart from a stored position 0.
     */
    public void setCurrentListPosition(int currentListPosition) {
        this.currentListPosition = currentListPosition;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setOfflineId(Long offlineId) {
        this.offlineId = offlineId;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Prints currentListPosition under the label currentListId and leaves out offlineId and
     * platformType, so search logs for that label rather than the field name.
     */
    @Override
    public String toString() {
        return "TraceStartup{" +
                ", userId=" + userId +
                ", timestamp=" + timestamp +
                ", date=" + date +
                ", device='" + device + '\'' +
                ", system='" + system + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", currentListId=" + currentListPosition +
                '}';
    }
}
