/*
 * A RecyclerView that can stretch its own height to reach the bottom of the screen, measured from
 * its position in the window or from a given y coordinate. adjustHeight does the sizing, and it
 * also runs each time a hover begins.
 */
package com.tordanix.mytasklist.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.DisplayUtil;

public class TaskRecyclerView extends RecyclerView {
    public final Context context;
    public TaskRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    @Override
    public void onHoverChanged(boolean hovered) {
        if (hovered){
            // Resizes before passing the event on, using the view's own position in the window.
            adjustHeight(0);
        }
        super.onHoverChanged(hovered);
    }

    /**
     * 根据窗口可用区域自适应该view高度
     * @param topY 计算高度时使用的纵坐标，为0时取自身在窗口内的纵坐标
     * @return 自适应后的高度
     */
    public int adjustHeight(int topY) {
        //获取屏幕的高度值
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight;
        int statusBarHeight = DisplayUtil.getStatusBarHeight(context);
        // Above Android 7.0 (API 24) the status bar height is added to heightPixels to get the full screen
        // height.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            //安卓7.0及以下
            screenHeight = dm.heightPixels;
        } else {
            //安卓7.0以上
            screenHeight = dm.heightPixels + statusBarHeight;
        }
        //获得自己在当前窗口的位置
        int[] location = new int[2];
        getLocationInWindow(location); //获取在当前窗口内的坐标
        int y = location[1];
        int top;
        if (topY == 0)
            top = y;
        else
            top = topY;
        // For example, a 2000 px screen plus a 60 px status bar, with the view at y = 300, gives
        // 1760 px. This writes into the existing layout params, so the view must already have
        // them.
        int adjustViewHeight = screenHeight - top;

        //给layout设置值
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.height = adjustViewHeight;
        this.setLayoutParams(layoutParams);
        this.requestLayout();
        return adjustViewHeight;
    }
}
