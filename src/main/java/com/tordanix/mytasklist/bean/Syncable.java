/*
 * Declares the edit timestamp that any object to be synced must expose.
 */
package com.tordanix.mytasklist.bean;

//需要同步的对象实现这个接口，以提供用于同步的字段
public interface Syncable {
    long getLastEditTime();
}
