// Stand-in for the calendar library (com.haibin.calendarview), which no registry here serves.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import unnamed.CalendarDay;

/**
 * Stand-in for the calendar library (com.haibin.calendarview), which no registry here serves:
 * what the month and week views share: the paints, the item size and the text baseline.
 */
public abstract class BaseView extends View {
    /**
     * Each paint here gets a fixed text size and colour, whereas in the library these are set from
     * the calendar view's own attributes.
     */
    public Paint mCurMonthTextPaint = text(15, 0xFF333333), mOtherMonthTextPaint = text(15, 0xFFE1E1E1),
            mCurMonthLunarTextPaint = text(10, 0xFFCFCFCF), mSelectedLunarTextPaint = text(10, 0xFFFFFFFF),
            mOtherMonthLunarTextPaint = text(10, 0xFFE1E1E1), mSchemeLunarTextPaint = text(10, 0xFF489DFF),
            mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mSchemeTextPaint = text(15, 0xFF489DFF),
            mSelectTextPaint = text(15, 0xFFFFFFFF), mCurDayTextPaint = text(15, 0xFFFF4040),
            mCurDayLunarTextPaint = text(10, 0xFFFF4040);
    public int mItemHeight, mItemWidth, mTextBaseLine;
    CalendarView owner;

    public BaseView(Context context) {
        super(context);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF489DFF);
        // The item height is fixed at 52dp in this stub, while the library takes it from the
        // calendar view's height attribute.
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        mTextBaseLine = (int) (mItemHeight / 2 - (mCurMonthTextPaint.ascent() + mCurMonthTextPaint.descent()) / 2);
    }

    private Paint text(float sp, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics()));
        paint.setColor(color);
        return paint;
    }

    abstract List<CalendarDay> days();

    abstract void drawCell(Canvas canvas, CalendarDay day, int x, int y, boolean hasScheme, boolean selected);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mItemWidth = w / 7;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<CalendarDay> days = days();
        for (int i = 0; i < days.size(); i++) {
            CalendarDay day = days.get(i);
            CalendarDay marked = owner.schemes.get(day.key());
            if (marked != null) {
                day.setProgress(marked.getProgress());
            }
            drawCell(canvas, day, i % 7 * mItemWidth, i / 7 * mItemHeight, day.hasScheme(), day.equals(owner.selected));
        }
    }

    /** A tap selects the day under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0) {
            int index = (int) (event.getY() / mItemHeight) * 7 + Math.min(6, (int) (event.getX() / mItemWidth));
            List<CalendarDay> days = days();
            if (index >= 0 && index < days.size()) {
                owner.select(days.get(index), true);
            }
        }
        return true;
    }
}
