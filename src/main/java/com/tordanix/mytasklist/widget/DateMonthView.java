/*
 * Draws each day cell of the month grid for the haibin CalendarView: a ring showing the day's
 * progress, a filled circle behind the selected day, and the day number over its lunar text.
 * onPreviewHook has to run before drawing, since it sets the radius that onDrawScheme and
 * onDrawSelected use and sizes the scheme text paint. The library's text paints are shared by all
 * cells, so onDrawText recolours them on every call before picking one, keeping a weekend colour
 * from leaking into the next cell. Today's number is replaced by "今".
 */
package com.tordanix.mytasklist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tordanix.mytasklist.R;
import com.haibin.calendarview.MonthView;

import unnamed.CalendarDay;
import unnamed.DimenUtils;
import androidx.core.content.ContextCompat;

public class DateMonthView extends MonthView {
    /**
     * Radius of the ring and selection circle, 5/11 of the smaller item side with the integer
     * division done first: a 100 by 120 cell gives 100 / 11 = 9, then 9 * 5 = 45.
     */
    public int radius;
    public Paint boldTextPaint = new Paint ();
    public Paint schemeTextPaint = new Paint ();
    public Paint fillTextPaint = new Paint ();
    public Paint progressPaint = new Paint ();
    public Paint trackPaint = new Paint ();
    public Paint selectedCirclePaint = new Paint ();
    public Paint titlePaint = new Paint ();
    public Context context;

    public float circleRadius, textBaseline, gap;
    public int pointRadius;

    public DateMonthView(Context context) {
        super (context);

        this.context = context;

        boldTextPaint.setTextSize (DimenUtils.dp (8f));
        boldTextPaint.setColor (0xffffffff);
        boldTextPaint.setAntiAlias (true);
        boldTextPaint.setFakeBoldText (true);

        schemeTextPaint.setColor (0xFF489DFF);
        schemeTextPaint.setAntiAlias (true);
        schemeTextPaint.setTextAlign (Paint.Align.CENTER);

        titlePaint.setAntiAlias (true);
        titlePaint.setStyle (Paint.Style.FILL);
        titlePaint.setTextAlign (Paint.Align.CENTER);
        titlePaint.setFakeBoldText (true);
        titlePaint.setColor (0xFFFFFFFF);

        selectedCirclePaint.setAntiAlias (true);
        selectedCirclePaint.setStyle (Paint.Style.FILL);
        selectedCirclePaint.setColor (ContextCompat.getColor (context, R.color.themeColor));

        fillTextPaint.setAntiAlias (true);
        fillTextPaint.setStyle (Paint.Style.FILL);
        fillTextPaint.setTextAlign (Paint.Align.CENTER);

        progressPaint.setAntiAlias (true);
        progressPaint.setStyle (Paint.Style.STROKE);
        progressPaint.setStrokeWidth (DimenUtils.dp (2.2f)); // 设置画笔大小
        progressPaint.setColor (ContextCompat.getColor (context, R.color.done)); // 设置画笔颜色

        trackPaint.setAntiAlias (true);
        trackPaint.setStyle (Paint.Style.STROKE);
        trackPaint.setStrokeWidth (DimenUtils.dp (2.2f)); // 设置画笔大小
        trackPaint.setColor (ContextCompat.getColor (context, R.color.outTime)); // 设置画笔颜色

        circleRadius = DimenUtils.dp (7f);
        pointRadius = DimenUtils.dp (3f);
        gap = DimenUtils.dp (2f);
        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics ();
        textBaseline = circleRadius - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2 + DimenUtils.dp (1f);

    }

    @Override
    public void onPreviewHook() {
        // The scheme paint takes the library lunar paint's size, so a day's scheme text is as
        // large as ordinary lunar text.
        schemeTextPaint.setTextSize (mCurMonthLunarTextPaint.getTextSize ());
        // 计算圆的半径
        radius = Math.min (this.mItemWidth, this.mItemHeight) / 11 * 5;
    }

    @Override
    public void onDrawScheme(Canvas canvas, CalendarDay calendar, int x, int y) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        // The progress string "记" gets no ring at all; any other value must parse as a float
        // fraction of a full turn.
        if (!calendar.getProgress ().equals ("记")) {
            // For "0.25" this gives 90, so the progress arc sweeps clockwise from 12 to 3 o'clock
            // and the track arc covers the remaining 270 degrees from there; the cast truncates,
            // so "0.999" gives 359.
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
    public boolean onDrawSelected(Canvas canvas, CalendarDay calendar, int x, int y, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        // The filled circle uses the library's selected paint at the ring's radius, so it covers
        // the area inside the ring.
        canvas.drawCircle (cx, cy, radius, mSelectedPaint);
        return true;
    }

    @Override
    public void onDrawText(Canvas canvas, CalendarDay calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        float baselineY = y;
        int cx = x + mItemWidth / 2;
        // The day number sits mItemHeight / 6 above mTextBaseLine and the lunar text mItemHeight / 10
        // below it. With an item height of 120 that is 20 above and 12 below.
        int top = -mItemHeight / 6;
        int dv = mItemHeight / 2;

        // Every call resets all the library paints: current-month weekends turn them blue, and
        // every other cell, other-month weekends included, gets the grey scheme. Today's paints
        // get iconColor in both branches.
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
            // A selected day draws both lines with the library's selected paints, so the weekend
            // colours chosen above do not show on it.
            canvas.drawText (day, cx, this.mTextBaseLine + y + top, mSelectTextPaint);
            canvas.drawText (calendar.getLunar (), cx, this.mTextBaseLine + baselineY + dv / 5, this.mSelectedLunarTextPaint);
        } else {
            String day = !calendar.isToday () ? String.valueOf (calendar.getDay ()) : "今";
            // Unselected numbers take today's paint first, then the current-month paint, else the
            // other-month paint.
            canvas.drawText (day, cx, this.mTextBaseLine + y + top, calendar.isToday () ? mCurDayTextPaint : (calendar.isCurrentMonth () ? mCurMonthTextPaint : mOtherMonthTextPaint));
            // For the lunar line, schemeTextPaint is chosen only for current-month days with
            // non-empty scheme text; other-month days keep the other-month lunar paint even when
            // they have scheme text.
            canvas.drawText (calendar.getLunar (), cx, this.mTextBaseLine + baselineY + dv / 5, calendar.isToday () ? mCurDayLunarTextPaint : (calendar.isCurrentMonth () ? (!TextUtils.isEmpty (calendar.getSchemeText ()) ? schemeTextPaint : mCurMonthLunarTextPaint) : mOtherMonthLunarTextPaint));
        }

    }
}
