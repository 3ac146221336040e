/*
 * Holds one user's account data as a serializable bean with field-by-field equality. The
 * constructor fills ten fields and leaves the two channel fields null until their setters run.
 * equals, hashCode and toString all read those same ten fields, so the channel fields never affect
 * equality, hashing or the printed text.
 */
package com.tordanix.mytasklist.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * @ProjectName: MyTaskList
 * @Package: com.tordanix.mytasklist.bean.UserInfo.java
 * @Description: 用户信息。
 */
public class UserInfo implements Serializable {

    /**
     * Java serialization compares this value when reading, and a stream written with a different
     * value is rejected with InvalidClassException.
     */
    private static final long serialVersionUID = 1L; //版本号

    private String userId;    //后台生成的用户id
    private String telNum;    //用户手机号
    private String email;    //邮箱
    private String password;    //密码
    private String userName;    //用户名
    private Integer userType;    //用户类别（0：普通用户；1：vip普通用户；2：vip管理员用户）
    private Integer userState;    //用户状态（0：注册用户（未验证手机）、1：注册用户（已验证手机））,2:软删除  3:用户silent登录状态
    private String headImgUrl;    //头像
    private Date registerTime;    //注册时间（本地）
    private Date updateTime;    //用户信息更新时间（本地）
    /**
     * Neither this field nor currentChannel is set by the constructor or read by equals, hashCode
     * or toString; they change only through their setters.
     */
    private String registerChannel; //用户注册渠道。
    private String currentChannel;  //用户当前使用的渠道（最新被修改的渠道）。


    /**
     * Stores each argument as given, with no null checks or validation. The Date arguments are
     * kept as the same objects, so a caller that later changes its Date also changes this user's
     * time.
     */
    public UserInfo(String userId, String telNum, String email, String password, String userName, Integer userType, Integer userState, String headImgUrl, Date registerTime, Date updateTime) {
        this.userId = userId;
        this.telNum = telNum;
        this.email = email;
        this.password = password;
        this.userName = userName;
        this.userType = userType;
        this.userState = userState;
        this.headImgUrl = headImgUrl;
        this.registerTime = registerTime;
        this.updateTime = updateTime;
    }

    /**
     * Two instances are equal only when they have exactly the same class and all ten constructor
     * fields match, where two nulls count as a match. Because it uses getClass rather than
     * instanceof, a subclass instance never equals a plain UserInfo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (null == o) {
            return false;
        } else if (getClass() != o.getClass()) {
            return false;
        } else {
            UserInfo other = (UserInfo)o;
            // Each clause is true when its field differs, checked null-safely, and any true clause
            // makes the result false. For example, userType 1 against 0 makes that clause true and
            // gives false, while two objects that differ only in currentChannel compare equal.
            return (getUserId() != null ? !getUserId().equals(other.getUserId()) : other.getUserId() != null) ||
                    (getTelNum() != null ? !getTelNum().equals(other.getTelNum()) : other.getTelNum() != null) ||
                    (getEmail() != null ? !getEmail().equals(other.getEmail()) : other.getEmail() != null) ||
                    (getPassword() != null ? !getPassword().equals(other.getPassword()) : other.getPassword() != null) ||
                    (getUserName() != null ? !getUserName().equals(other.getUserName()) : other.getUserName() != null) ||
                    (getUserType() != null ? !getUserType().equals(other.getUserType()) : other.getUserType() != null) ||
                    (getUserState() != null ? !getUserState().equals(other.getUserState()) : other.getUserState() != null) ||
                    (getHeadImgUrl() != null ? !getHeadImgUrl().equals(other.getHeadImgUrl()) : other.getHeadImgUrl() != null) ||
                    (getRegisterTime() != null ? !getRegisterTime().equals(other.getRegisterTime()) : other.getRegisterTime() != null) ||
                    (getUpdateTime() != null ? !getUpdateTime().equals(other.getUpdateTime()) : other.getUpdateTime() != null) ? false : true;
        }
    }

    public String getCurrentChannel() {
        return currentChannel;
    }

    public String getEmail() {
        return email;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getPassword() {
        return password;
    }

    public String getRegisterChannel() {
        return registerChannel;
    }

    public Date getRegisterTime() {
        return registerTime;
    }

    public String getTelNum() {
        return telNum;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getUserState() {
        return userState;
    }

    public Integer getUserType() {
        return userType;
    }

    /**
     * Combines the same ten fields as equals, in the same order, by multiplying by 31 and counting
     * a null field as 0, so equal objects hash alike. With all ten fields null the result is 31 to
     * the tenth power, wrapped to int. Setting any of these fields changes the hash, so don't
     * change an instance while it is a key in a hash-based set or map.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getUserId() == null ? 0 : getUserId().hashCode());
        result = 31 * result + (getTelNum() == null ? 0 : getTelNum().hashCode());
        result = 31 * result + (getEmail() == null ? 0 : getEmail().hashCode());
        result = 31 * result + (getPassword() == null ? 0 : getPassword().hashCode());
        result = 31 * result + (getUserName() == null ? 0 : getUserName().hashCode());
        result = 31 * result + (getUserType() == null ? 0 : getUserType().hashCode());
        result = 31 * result + (getUserState() == null ? 0 : getUserState().hashCode());
        result = 31 * result + (getHeadImgUrl() == null ? 0 : getHeadImgUrl().hashCode());
        result = 31 * result + (getRegisterTime() == null ? 0 : getRegisterTime().hashCode());
        result = 31 * result + (getUpdateTime() == null ? 0 : getUpdateTime().hashCode());
        return result;
    }

    public void setCurrentChannel(String currentChannel) {
        this.currentChannel = currentChannel;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegisterChannel(String registerChannel) {
        this.registerChannel = registerChannel;
    }

    public void setRegisterTime(Date registerTime) {
        this.registerTime = registerTime;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserState(Integer userState) {
        this.userState = userState;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    /**
     * Calls hashCode, so the printed Hash changes whenever one of the ten compared fields changes;
     * serialVersionUID always prints as 1.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + " [Hash = " + hashCode() + ", userId=" + userId + ", telNum=" + telNum + ", email="
                + email + ", password=" + password + ", userName=" + userName + ", userType=" + userType + ", userState="
                + userState + ", headImgUrl=" + headImgUrl + ", registerTime=" + registerTime + ", updateTime="
                + updateTime + ", serialVersionUID=" + serialVersionUID + "]";
    }
}
