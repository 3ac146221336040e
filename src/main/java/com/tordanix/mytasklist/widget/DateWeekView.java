/*
 * Renders the day cells of a week calendar row: each day gets a progress ring, the selected day a
 * filled circle, and every cell its day number above its lunar text, with "今" standing in for
 * today. onPreviewHook sets the ring radius and the scheme text size, so it has to run before
 * onDrawScheme and onDrawSelected use them. Because the library's text paints are shared by all
 * seven cells, onDrawText resets their colours on each call before choosing one.
 */
package com.tordanix.mytasklist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tordanix.mytasklist.R;
import com.haibin.calendarview.WeekView;

import unnamed.CalendarDay;
import unnamed.DimenUtils;
import androidx.core.content.ContextCompat;

/**
 * The single-row week counterpart of DateMonthView. Every y term is dropped, so the row is centred
 * on mItemHeight / 2.
 */
public class DateWeekView extends WeekView {
    /**
     * Radius of the ring and selection circle: the smaller item side, divided by 11 with integer
     * division, times 5. A 90 by 110 cell gives 90 / 11 = 8, so 40.
     */
    public int radius;
    public Paint headerPaint = new Paint ();
    public Paint schemePaint = new Paint ();
    public Paint todayPaint = new Paint ();
    public Paint progressPaint = new Paint ();
    public Paint trackPaint = new Paint ();
    public Paint selectedCirclePaint = new Paint ();
    public Paint titlePaint = new Paint ();
    public Context context;

    public float circleRadius, textBaseline, gap;
    public int pointRadius;

    public DateWeekView(Context context) {
        super(context);

        this.context = context;

        headerPaint.setTextSize (DimenUtils.dp (8f));
        headerPaint.setColor (0xFF489DFF);
        headerPaint.setAntiAlias (true);
        headerPaint.setFakeBoldText (true);

        schemePaint.setColor (0xFF489DFF);
        schemePaint.setAntiAlias (true);
        schemePaint.setTextAlign (Paint.Align.CENTER);

        titlePaint.setAntiAlias (true);
        titlePaint.setStyle (Paint.Style.FILL);
        titlePaint.setTextAlign (Paint.Align.CENTER);
        titlePaint.setFakeBoldText (true);
        titlePaint.setColor (0xFFFFFFFF);

        todayPaint.setAntiAlias (true);
        todayPaint.setStyle (Paint.Style.FILL);
        todayPaint.setTextAlign (Paint.Align.CENTER);

        todayPaint.setColor (Color.RED);

        progressPaint.setAntiAlias (true);
        progressPaint.setStyle (Paint.Style.STROKE); // 设置画笔样式为空心
        progressPaint.setStrokeWidth (DimenUtils.dp (2.2f)); // 设置画笔大小
        progressPaint.setColor (ContextCompat.getColor (context, R.color.done)); // 设置画笔颜色

        trackPaint.setAntiAlias (true);
        trackPaint.setStyle (Paint.Style.STROKE); // 设置画笔样式为空心
        trackPaint.setStrokeWidth (DimenUtils.dp (2.2f)); // 设置画笔大小
        trackPaint.setColor (ContextCompat.getColor (context, R.color.outTime)); // 设置画笔颜色

        selectedCirclePaint.setAntiAlias (true);
        selectedCirclePaint.setStyle (Paint.Style.FILL);
        selectedCirclePaint.setColor (ContextCompat.getColor (context, R.color.themeColor));

        circleRadius = DimenUtils.dp (7f);
        pointRadius = DimenUtils.dp (3f);
        gap = DimenUtils.dp (2f);
        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics ();
        textBaseline = circleRadius - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2 + DimenUtils.dp (1f);

    }

    @Override
    public void onPreviewHook() {
        // Copies the library lunar paint's size so scheme text matches normal lunar text in size.
        schemePaint.setTextSize (mCurMonthLunarTextPaint.getTextSize ());
        // 计算圆的半径
        radius = Math.min (this.mItemWidth, this.mItemHeight) / 11 * 5;
    }

    @Override
    public void onDrawScheme(Canvas canvas, CalendarDay calendar, int x) {
        int cx = x + mItemWidth / 2;
        int cy =  mItemHeight / 2;
        // A progress of "记" draws no ring; any other string must parse as a float, where 1.0 is a
        // full turn.
        if (!calendar.getProgress ().equals ("记")) {
            // For "0.5" this is 180: the progress arc runs clockwise from the top to the bottom,
            // and the track arc starts there and sweeps the other 180. Casting truncates, so
            // "0.33" gives 118, since 0.33 * 360 = 118.8.
            int progress = (int) (Float.parseFloat (calendar.getProgress ()) * 360); // 360*进度
            // 圆的外接矩形
            RectF rectF = new RectF (cx - radius, cy - radius, cx + radius, cy + radius);
            // 绘制进度圆弧，-90f表示从顶端开始，progress为扫过的角度
            canvas.drawArc (rectF, -90f, progress, false, progressPaint);
            // 绘制背景圆弧
            canvas.drawArc (new RectF (cx - radius, cy - radius, cx + radius, cy + radius), progress - 90, 360 - progress, false, trackPaint);
        }
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, CalendarDay calendar, int x, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        int cy = mItemHeight / 2;
        // The circle uses the library's selected paint and the ring's radius, filling the space
        // inside the ring.
        canvas.drawCircle (cx, cy, radius, mSelectedPaint);
        return true;
    }

    @Override
    public void onDrawText(Canvas canvas, CalendarDay calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // For a 100-pixel item, dv / 5 = 50 / 5 = 10 and top = -100 / 6 = -16, so the number sits
        // 16 above mTextBaseLine and the lunar text 10 below.
        int dv = mItemHeight / 2;
        // The day number is drawn mItemHeight / 6 above mTextBaseLine, the lunar text mItemHeight / 10 below it.
        int top = -mItemHeight / 6;

        // Paints are shared, so each cell sets them afresh: current-month weekends turn every
        // library paint blue, all other days get dark, light and pale greys. Today's paints are
        // iconColor either way.
        if (calendar.isWeekend () && calendar.isCurrentMonth ()) {
            mCurMonthTextPaint.setColor (0xFF489DFF);
            mCurMonthLunarTextPaint.setColor (0xFF489DFF);
            mSchemeTextPaint.setColor (0xFF489DFF);
            mSchemeLunarTextPaint.setColor (0xFF489DFF);
            mOtherMonthLunarTextPaint.setColor (0xFF489DFF);
            mOtherMonthTextPaint.setColor (0xFF489DFF);
            mCurDayTextPaint.setColor (ContextCompat.getColor (context, R.color.iconColor));
            mCurDayLunarTextPaint.setColor (ContextCompat.getColor (context, R.color.iconColor));
        } else {
            mCurMonthTextPaint.setColor (0xFF333333);
            mCurMonthLunarTextPaint.setColor (0xFFCFCFCF);
            mSchemeTextPaint.setColor (0xFF333333);
            mSchemeLunarTextPaint.setColor (0xFFCFCFCF);
            mOtherMonthTextPaint.setColor (0xFFE1E1E1);
            mOtherMonthLunarTextPaint.setColor (0xFFE1E1E1);
            mCurDayTextPaint.setColor (ContextCompat.getColor (context, R.color.iconColor));
            mCurDayLunarTextPaint.setColor (ContextCompat.getColor (context, R.color.iconColor));
        }

        if (isSelected) {
            String day = !calendar.isToday () ? String.valueOf (calendar.getDay ()) : "今";
            // A selected cell draws both lines with the library's selected paints, so none of the
            // colours set above shows on it.
            canvas.drawText (day, cx, this.mTextBaseLine + top, mSelectTextPaint);
            canvas.drawText (calendar.getLunar (), cx, this.mTextBaseLine + dv / 5, this.mSelectedLunarTextPaint);
        } else {
            String day = !calendar.isToday () ? String.valueOf (calendar.getDay ()) : "今";
            // Unselected day numbers take today's paint, else the current-month paint, else the
            // other-month paint.
            canvas.drawText (day, cx, this.mTextBaseLine + top, calendar.isToday () ? mCurDayTextPaint : (calendar.isCurrentMonth () ? mCurMonthTextPaint : mOtherMonthTextPaint));
            // The lunar paint is picked in a different order from DateMonthView: after today, any
            // day with non-empty scheme text gets schemePaint, even one outside the current month.
            canvas.drawText (calendar.getLunar (), cx, this.mTextBaseLine + dv / 5, calendar.isToday () ? mCurDayLunarTextPaint : (!TextUtils.isEmpty (calendar.getSchemeText ()) ? schemePaint : (calendar.isCurrentMonth () ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint)));
        }
    }

}
