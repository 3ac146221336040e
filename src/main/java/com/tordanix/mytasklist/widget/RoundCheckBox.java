/*
 * A circular checkbox view that draws either a solid disc or an open ring, plus a two-stroke tick,
 * all scaled from its measured size. Styled attributes set the colors, alphas and durations. init
 * builds the paints and paths and makes a click call toggle() and then an animation. onLayout
 * computes the tick points and stroke width that onDraw reads, so layout must run before drawing.
 * The drawn state lives in four shared fields (circleProgress, tickProgress, currentColor and
 * scale); setChecked sets them directly, and the check and uncheck animators drive them frame by
 * frame.
 */
package com.tordanix.mytasklist.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Checkable;

import com.tordanix.mytasklist.MyApplication;
import com.tordanix.mytasklist.R;

import androidx.core.content.ContextCompat;

public class RoundCheckBox extends View implements Checkable {

    /**
     * Resolved once, when the class is initialized, from MyApplication.appContext, so that context
     * must be set before the class is first used. It is also the fallback for the checked ripple
     * color.
     */
    public static final int DEFAULT_CHECKED_COLOR =
            ContextCompat.getColor(MyApplication.appContext, 2131099649);
    public static final int DEFAULT_UNCHECKED_COLOR =
            ContextCompat.getColor(MyApplication.appContext, 2131099648);
    public OnCheckedChangeListener onCheckedChangeListener;

    public Paint strokePaint;
    public Paint fillPaint;

    public Point[] points;
    public Point center;

    public Path firstTickPath;
    public Path secondTickPath;
    public Path circlePath;

    public int width;
    public int height;

    // values to manage the view state
    public boolean checked;
    public int currentColor;
    /**
     * Size of the inner hole relative to its full radius: 1 draws a ring and 0 draws a solid disc.
     */
    public float circleProgress;
    /**
     * How far each tick stroke reaches from the corner point, from 0 (nothing drawn) to 1 (full
     * tick).
     */
    public float tickProgress;
    /**
     * Multiplier on the outer radius; both animations dip it from 1 to 0.8 and back to give a
     * pulse.
     */
    public float scale;

    // variables to control the view properties and animations
    public boolean showTick;
    public int strokeColor;
    public int strokeWidth;
    public int checkedColor;
    public int rippleUncheckedColor;
    public int rippleCheckedColor;
    public int uncheckedColor;
    public float checkedAlpha;
    public float uncheckedAlpha;
    public int checkDuration;
    public int uncheckDuration;
    public float rippleAlpha;
    public boolean rippleEnabled;

    /**
     * The cast truncates toward zero; for example 32 dp at a density of 2 gives 64 px. It uses the
     * system display metrics, not the view's own resources.
     */
    public  static int  dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }
    public RoundCheckBox(Context context) {
        this(context, null);
    }

    public RoundCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCheckBox(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Load attributes from xml
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.RoundCheckBox, defStyleAttr, 0);
        // Attributes are read by index into the styleable array. The fallbacks give a white tick,
        // alphas of 1 and 0.75, and durations of 300 ms to check and 400 ms to uncheck.
        strokeColor = a.getColor(5, Color.WHITE);
        checkedColor =
                a.getColor(3, DEFAULT_CHECKED_COLOR);
        uncheckedColor =
                a.getColor(6, DEFAULT_UNCHECKED_COLOR);
        rippleCheckedColor =
                a.getColor(1, DEFAULT_CHECKED_COLOR);
        rippleUncheckedColor = a.getColor(2,
                DEFAULT_UNCHECKED_COLOR);
        checkedAlpha = a.getFloat(4, 1f);
        uncheckedAlpha = a.getFloat(7, 0.75f);
        checkDuration = a.getInt(11, 300);
        uncheckDuration = a.getInt(8, 400);
        rippleAlpha = a.getFloat(9, 0.15f);
        rippleEnabled = a.getBoolean(10, true);
        checked = a.getBoolean(0, false);
        // The array is released only after every attribute has been read. init runs afterwards
        // because it reads the colors and rippleEnabled loaded here.
        a.recycle();
        // Initialize variables
        init();
    }

    public final void init() {
        // Create the paint to draw the ticks
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Create the paint to fill the circle background
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // Create auxiliary objects for draw
        center = new Point();
        points = new Point[3];
        points[0] = new Point();
        points[1] = new Point();
        points[2] = new Point();
        firstTickPath = new Path();
        secondTickPath = new Path();
        circlePath = new Path();
        // Even-odd filling makes the inner circle added in onDraw cut a hole in the outer one,
        // which is what produces the ring.
        circlePath.setFillType(Path.FillType.EVEN_ODD);
        // Set ripple effect
        if (rippleEnabled) {
            setBackRipple(isChecked() ? rippleCheckedColor : rippleUncheckedColor);
        }
        // Set default values
        circleProgress = isChecked() ? 0 : 1;
        tickProgress = isChecked() ? 1 : 0;
        currentColor = withAlpha(isChecked() ? checkedAlpha : uncheckedAlpha,
                isChecked() ? checkedColor : uncheckedColor);
        scale = 1;
        // Set click to animate and change the value of check
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle runs first so that isChecked already holds the new state. It also sets
                // the final progress values and fires the listener. Hiding the tick afterwards
                // lets the animation reveal it.
                toggle();
                showTick = false;
                if (isChecked()) {
                    animateCheck();
                } else {
                    animateUncheck();
                }
            }
        });
    }

    public final int withAlpha(float alpha, int color) {
        // Alpha is clamped to 0–255 and placed in the top byte over the color's RGB bits; for
        // example 0.75 gives 191 (0.75 × 255 = 191.25, truncated).
        int alphaInt = (int) (alpha * 255);
        alphaInt = Math.min(255, Math.max(0, alphaInt));
        return (alphaInt << 24) + (color & 0xffffff);
    }

    private void setBackRipple(int color) {
        // Below Lollipop the background is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackground(new RippleDrawable(ColorStateList.valueOf(withAlpha(rippleAlpha, color)),
                    null, null));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When neither dimension is wrap_content, no branch below runs and the size set by
        // super.onMeasure is kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = dpToPx(32);
        int desiredHeight = dpToPx(32);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        // Only wrap_content dimensions fall back to the default size
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            width=desiredWidth;
            height=desiredHeight;
            setMeasuredDimension(width, height);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = desiredWidth;
            height=heightSize;
            setMeasuredDimension(width, height);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = desiredHeight;
            width = widthSize;
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Handle the dimensions and position that uses the view for draw the stroke
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        center.x = getMeasuredWidth() / 2;
        center.y = getMeasuredHeight() / 2;

        // A square view scales a 32-unit design grid; for a 32 px view the points are (10,16),
        // (14,20) and (21,13), and the stroke is 2 px.
        if (width == height) {
            // Adjust dimensions the ticks for views with same height and width
            points[0].x = Math.round(((float) getMeasuredWidth() / 32) * 10);
            points[0].y = Math.round(((float) getMeasuredHeight() / 32) * 16);
            points[1].x = Math.round(((float) getMeasuredWidth() / 32) * 14);
            points[1].y = Math.round(((float) getMeasuredHeight() / 32) * 20);
            points[2].x = Math.round(((float) getMeasuredWidth() / 32) * 21);
            points[2].y = Math.round(((float) getMeasuredHeight() / 32) * 13);
            strokeWidth = width / 16;
        } else {
            // Handle the dimension of the view to support horizontal resizing
            int minDimension = Math.min(width, height);
            points[0].x = Math.round((getMeasuredWidth() / 2f) - 6 * ((float) minDimension / 32));
            points[0].y = Math.round(getMeasuredHeight() / 2f);
            points[1].x = Math.round((getMeasuredWidth() / 2f) - 2 * ((float) minDimension / 32));
            points[1].y = Math.round((getMeasuredHeight() / 2f) + 4 * ((float) minDimension / 32));
            points[2].x = Math.round((getMeasuredWidth() / 2f) + 5 * ((float) minDimension / 32));
            points[2].y = Math.round((getMeasuredHeight() / 2f) - 3 * ((float) minDimension / 32));
            strokeWidth = minDimension / 16;
        }
        // The stroke width also shrinks the inner hole in onDraw, so the ring is as thick as the
        // tick lines.
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Update the path of the drawn circle completed
        circlePath.reset();
        // The outer radius is 11/32 of the smaller side times scale; a 32 px view gives 11 px.
        float circleRadius = (((float) Math.min(width, height) / 32) * 11) * scale;
        circlePath.addCircle(center.x, center.y, circleRadius, Path.Direction.CW);

        // Update the path of the drawn circle for the background on full transparency
        float centerDiameter = (((float) Math.min(width, height) / 32) * 11 - strokeWidth)
                * circleProgress;
        // In the 32 px example the hole radius is (11 − 2) × circleProgress. That is 9 px when
        // unchecked, leaving a 2 px ring, and 0 when checked, leaving a solid disc. This radius is
        // not multiplied by scale.
        circlePath.addCircle(center.x, center.y, centerDiameter, Path.Direction.CW);
        // Check the colors to use and draw the circular stroke
        fillPaint.setColor(currentColor);
        canvas.drawPath(circlePath, fillPaint);
        // Check if you want to draw ticks and draw
        if (showTick && isChecked()) {
            firstTickPath.reset();
            firstTickPath.moveTo(points[1].x, points[1].y);
            float p1 =
                    points[1].x + ((points[0].x - points[1].x) * tickProgress);
            float p2 =
                    points[1].y + ((points[0].y - points[1].y) * tickProgress);
            firstTickPath.lineTo(p1, p2);
            canvas.drawPath(firstTickPath, strokePaint);
            secondTickPath.reset();
            secondTickPath.moveTo(points[1].x, points[1].y);
            float p3 = points[1].x + ((points[2].x - points[1].x) * tickProgress);
            float p4 = points[1].y + ((points[2].y - points[1].y) * tickProgress);
            secondTickPath.lineTo(p3, p4);
            canvas.drawPath(secondTickPath, strokePaint);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Jumps straight to the final look without animating. It calls the listener on every call,
        // even when the value does not change.
        this.checked = checked;
        invalidate();
        circleProgress = isChecked() ? 0f : 1f;
        tickProgress = isChecked() ? 1f : 0f;
        currentColor = withAlpha(isChecked() ? checkedAlpha : uncheckedAlpha,
                isChecked() ? checkedColor : uncheckedColor);
        scale = 1;
        showTick = isChecked();

        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, this.checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Hue takes the shorter way around the color wheel: going from 10° to 350°, the end becomes
     * −10°, so halfway gives 0°, and results outside 0–360 are wrapped back. Saturation, value and
     * alpha are interpolated linearly, with alpha taken from the top byte of each color.
     */
    public final int interpolateHsvColor(float fraction, Integer startValue, Integer endValue) {
        float[] startFloats = new float[3];
        float[] endFloats = new float[3];
        float[] outFloats = new float[3];
        Color.colorToHSV(startValue, startFloats);
        Color.colorToHSV(endValue, endFloats);

        if (endFloats[0] - startFloats[0] > 180) {
            endFloats[0] -= 360;
        } else if (endFloats[0] - startFloats[0] < -180) {
            endFloats[0] += 360;
        }
        outFloats[0] = startFloats[0] + (endFloats[0] - startFloats[0]) * fraction;
        if (outFloats[0] > 360) {
            outFloats[0] -= 360;
        } else if (outFloats[0] < 0) {
            outFloats[0] += 360;
        }

        outFloats[1] = startFloats[1] + (endFloats[1] - startFloats[1]) * fraction;
        outFloats[2] = startFloats[2] + (endFloats[2] - startFloats[2]) * fraction;
        int finalA = (startValue >>> 24)
                + (int) (((endValue >>> 24) - (startValue >>> 24)) * fraction);
        return Color.HSVToColor(finalA, outFloats);
    }

    public final void animateCheck() {
        // The check animation runs in three timed steps. The hole closes and the color moves from
        // unchecked to checked over the first half of checkDuration, the tick grows over the
        // second half, and the scale pulse spans the whole duration. With the default 300 ms, each
        // half is 150 ms.
        ValueAnimator animatorChecked = ValueAnimator.ofFloat(1f, 0f);
        animatorChecked.setDuration(checkDuration / 2);
        animatorChecked.setInterpolator(new LinearInterpolator());
        animatorChecked.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circleProgress = (float) animation.getAnimatedValue();
                // circleProgress falls from 1 to 0, so the fraction passed here rises from 0 to 1
                // for the color blend.
                currentColor = interpolateHsvColor(1f - circleProgress, uncheckedColor,
                        checkedColor);
                postInvalidate();
            }
        });
        animatorChecked.start();
        //Add the ticks inside stroke
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showTick = true;
                ValueAnimator animatorTick = ValueAnimator.ofFloat(0f, 1f);
                animatorTick.setDuration(checkDuration / 2);
                animatorTick.setInterpolator(new LinearInterpolator());
                animatorTick.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        tickProgress = (float) animation.getAnimatedValue();
                        postInvalidate();
                    }
                });
                animatorTick.start();
            }
        },checkDuration/2);

        //Check animate selection
        ValueAnimator animatorRound = ValueAnimator.ofFloat(1.0f, 0.8f, 1.0f);
        animatorRound.setDuration(checkDuration);
        animatorRound.setInterpolator(new LinearInterpolator());
        animatorRound.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animatorRound.start();

        if (rippleEnabled) {
            // The ripple color is swapped only once the full check duration has passed.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBackRipple(rippleCheckedColor);
                }
            }, checkDuration);
        }
    }

    public final void animateUncheck() {
        // Unchecking reopens the hole over the full uncheckDuration with the default interpolator.
        // It sets the unchecked color with its alpha on every frame instead of blending toward it.
        // The tick vanishes at once because onDraw draws it only while checked.
        ValueAnimator animatorUnchecked = ValueAnimator.ofFloat(0f, 1f);
        animatorUnchecked.setDuration(uncheckDuration);
        animatorUnchecked.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circleProgress = (float) animation.getAnimatedValue();
                currentColor = withAlpha(uncheckedAlpha, uncheckedColor);
                postInvalidate();
            }
        });
        animatorUnchecked.start();

        ValueAnimator animatorRound = ValueAnimator.ofFloat(1.0f, 0.8f, 1.0f);
        animatorRound.setDuration(uncheckDuration);
        animatorRound.setInterpolator(new LinearInterpolator());
        animatorRound.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animatorRound.start();

        if (rippleEnabled) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBackRipple(rippleUncheckedColor);
                }
            }, uncheckDuration);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RoundCheckBox checkBox, boolean isChecked);
    }
}
