/*
 * A serializable tree used to show one list: the list's settings plus its groups, each holding its
 * own tasks and a hidden-or-expanded flag. Unlike OnlyTaskList, it has no timestamps, owner or
 * sync fields, is not Syncable and defines no ordering. The getters return the stored lists
 * themselves, so changes made through them alter this object.
 */
package com.tordanix.mytasklist.bean;

import java.io.Serializable;
import java.util.List;

public class TaskList implements Serializable {
    private long listId;
    private String listName;
    private boolean isHeaderShow;
    private int order;
    /**
     * Null unless passed to the full constructor or set later.
     */
    private List<TaskGroup> groupInList;//清单中的分组
    private int drawableResId;
    private int groupType;//分组方式

    public TaskList() {}

    /**
     * Sets only the name; the id, order, resource id and group type stay 0 and the group list
     * stays null.
     */
    public TaskList(String listName) {
        this.listName = listName;
    }

    /**
     * The name and groups come first and listId is sixth, which differs from the field order, so
     * check argument positions when calling.
     */
    public TaskList(String listName, List<TaskGroup> groupInList, int order, boolean isHeaderShow,
                    int drawableResId, long listId, int groupType) {
        this.isHeaderShow = isHeaderShow;
        this.listName = listName;
        this.groupInList = groupInList;
        this.order = order;
        this.drawableResId = drawableResId;
        this.listId = listId;
        this.groupType = groupType;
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

    public List<TaskGroup> getGroupInList() {
        return groupInList;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setListId(long listId) {this.listId = listId;}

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

    public void setGroupInList(List<TaskGroup> groupInList) {
        this.groupInList = groupInList;
    }

    public void setGroupType(int groupType) { this.groupType = groupType; }

    /**
     * A static nested class, so a group keeps no reference to an enclosing TaskList and serializes
     * together with its own tasks.
     */
    public static class TaskGroup implements Serializable {
        private String groupName;
        private List<Task> taskInGroup;//组内的任务
        private boolean isGroupHidden;//控制组别的隐藏或展开

        public TaskGroup(String groupName, List<Task> taskInGroup, boolean isGroupHidden) {
            this.groupName = groupName;
            this.taskInGroup = taskInGroup;
            this.isGroupHidden = isGroupHidden;
        }

        public String getGroupName() {
            return groupName;
        }

        public List<Task> getTaskInGroup() {
            return taskInGroup;
        }

        public boolean isGroupHidden() {
            return isGroupHidden;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setTaskInGroup(List<Task> taskInGroup) {
            this.taskInGroup = taskInGroup;
        }

        public void setGroupHidden(boolean groupHidden) {
            isGroupHidden = groupHidden;
        }
    }
}
