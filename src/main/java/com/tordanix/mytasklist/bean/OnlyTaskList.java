/*
 * A flat, serializable record of one task list's settings, without its groups or tasks, plus the
 * creation, edit, owner and sync fields it shares with Task and TaskStep. It sorts by its order
 * field and exposes its last edit time through Syncable.
 */
package com.tordanix.mytasklist.bean;

import java.io.Serializable;

public class OnlyTaskList implements Serializable, Comparable<OnlyTaskList>, Syncable {
    private long listId;
    private String listName;
    private boolean isHeaderShow;
    private int order;
    private int drawableResId;
    private int groupType;

    private long createTime;
    private long lastEditTime;
    private int userId;
    private int syncState;

    /**
     * Leaves every number at 0, both booleans false and the name null until the setters fill them.
     */
    public OnlyTaskList() {
    }

    /**
     * The arguments come in a different order than the fields: groupType precedes drawableResId,
     * and order follows both.
     */
    public OnlyTaskList(long listId, String listName, boolean isHeaderShow, int groupType,
                        int drawableResId, int order, long createTime, long lastEditTime, int userId, int syncState) {
        this.listId = listId;
        this.listName = listName;
        this.isHeaderShow = isHeaderShow;
        this.groupType = groupType;
        this.drawableResId = drawableResId;
        this.order = order;

        this.createTime = createTime;
        this.lastEditTime = lastEditTime;
        this.userId = userId;
        this.syncState = syncState;
    }

    public long getListId() {
        return listId;
    }

    public String getListName() {
        return listName;
    }

    public boolean isHeaderShow() {
        return isHeaderShow;
    }

    public int getOrder() {
        return order;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public int getGroupType() {
        return groupType;
    }

    @Override
    public long getLastEditTime() {
        return lastEditTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getUserId() {
        return userId;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setListId(long listId) { this.listId = listId; }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setHeaderShow(boolean headerShow) {
        isHeaderShow = headerShow;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setLastEditTime(long lastEditTime) { this.lastEditTime = lastEditTime; }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUserId(int userId) { this.userId = userId; }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }




    @Override
    public int compareTo(OnlyTaskList o) {
        // Sorts ascending by order: a list with order 2 comes before one with order 5, since 2 - 5
        // is negative. Equal orders compare as 0.
        return this.order - o.order;
    }
}
