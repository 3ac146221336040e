/*
 * Base for the app's screens. onCreate sets the layout, then calls initData, initViews and
 * bindListeners in that fixed order, so subclasses can read data in initViews and use views in
 * bindListeners.
 */
package com.tordanix.mytasklist.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.Toaster;

public abstract class BaseActivity extends AppCompatActivity {
    public Context context;

    //通用toast
    public void showToast(String message) {
        Toaster.makeText(message).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        context = this;
        initData();
        initViews();
        bindListeners();
        // Static, so it holds the simple class name of the most recently created screen.
        activityName = getClass().getSimpleName();
    }

    /**
     * 设置布局文件
     *
     * @return 布局文件ID
     */
    public abstract int getLayoutId();

    //初始化数据
    public abstract void initData();

    //绑定监听器
    public abstract void bindListeners();

    //初始化视图
    public abstract void initViews();

    //当前界面的类名
    public static String activityName;
}
