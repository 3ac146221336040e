/*
 * An abstract ViewGroup base for an action bar strip that keeps a content height, a popup-themed
 * context and helpers that measure children and place them left to right or right to left.
 * Visibility can be faded with animateVisibility, whose shared listener applies the final
 * visibility when the fade ends and records the target so getAnimatedVisibility can report it
 * mid-fade. It consumes every touch and hover event so they don't pass to views beneath it.
 * setContentHeight, and onConfigurationChanged through it, request a new layout.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.R;
import android.content.ComponentCallbacks;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

public abstract class ActionBarContainer extends ViewGroup {

    /**
     * Set when the superclass declines a hover enter, so the rest of that hover sequence skips the
     * superclass; reset on the next enter, exit or cancel.
     */
    public boolean hoverSuppressed;
    /**
     * Same role as hoverSuppressed, for a touch sequence from DOWN to UP or CANCEL.
     */
    public boolean touchSuppressed;

    public ActionMenuView actionMenuView;
    public int contentHeight;
    /**
     * Either the theme wrapper chosen in the constructor or the plain context, fixed for the life
     * of the view.
     */
    public final Context popupContext;
    public ComponentCallbacks actionMenuPresenter;

    public final ActionBarAnimationListener animationListener = new ActionBarAnimationListener();


    public ActionBarContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedValue value = new TypedValue();
        // A popup theme is used only when the attribute resolves to a nonzero resource id;
        // otherwise popups share the view's own context.
        if (context.getTheme().resolveAttribute(R.attr.actionBarPopupTheme, value, true)
                && value.resourceId != 0) {
            popupContext = new ContextThemeWrapper(context, value.resourceId);
        } else {
            popupContext = context;
        }

    }

    /**
     * Measures the child with at most the width left, then returns the width still free after the
     * child and the spacing, never below zero: 200 available, an 80-wide child and spacing 8 leave
     * 112.
     */
    public int measureAndSubtractWidth(View child, int availableWidth, int childSpecHeight, int spacing) {
        child.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                childSpecHeight);
        return Math.max(0, availableWidth - child.getMeasuredWidth() - spacing);
    }

    /**
     * Moves a layout cursor, leftwards when reverse is set: offsetPosition(100, 30, true) gives
     * 70.
     */
    public static int offsetPosition(int position, int amount, boolean reverse) {
        return reverse ? position - amount : position + amount;
    }

    /**
     * In reverse mode position is the child's right edge, otherwise its left edge. The signed
     * width returned is meant to be added to the cursor.
     */
    public int layoutChild(View child, int position, int top, int contentHeight,
                           boolean reverse) {
        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();

        // Align the item in the center vertically within the given bounds
        final int childTop = top + (contentHeight - childHeight) / 2;

        if (reverse) {
            child.layout(position - childWidth, childTop, position, childTop + childHeight);
        } else {
            child.layout(position, childTop, position + childWidth, childTop + childHeight);
        }

        return reverse ? -childWidth : childWidth;
    }

    /**
     * The fade currently in progress, or null; getAnimatedVisibility and setVisibility read it.
     */
    public ViewPropertyAnimatorCompat currentAnimation;

    /**
     * Cancels any fade in progress first, so only one animation drives alpha and the shared
     * listener at a time.
     */
    public ViewPropertyAnimatorCompat animateVisibility(final int visibility,
                                                         final long duration) {
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }

        if (visibility == VISIBLE) {
            // Starting from alpha 0 makes a hidden bar fade in instead of jumping to full opacity.
            if (getVisibility() != VISIBLE) {
                setAlpha(0f);
            }

            ViewPropertyAnimatorCompat anim = ViewCompat.animate(this).alpha(1f);
            anim.setDuration(duration);
            anim.setListener(animationListener.withAnimation(anim, visibility));
            return anim;
        } else {
            ViewPropertyAnimatorCompat anim = ViewCompat.animate(this).alpha(0f);
            anim.setDuration(duration);
            anim.setListener(animationListener.withAnimation(anim, visibility));
            return anim;
        }
    }

    /**
     * A single instance serves every fade: withAnimation rebinds it to the newest animation and
     * target before each use.
     */
    public class ActionBarAnimationListener implements ViewPropertyAnimatorListener {
        public boolean canceled = false;
        public int targetVisibility = 0;

        public ActionBarAnimationListener() {
        }

        @Override
        public void onAnimationStart(View view) {
            // Calls the superclass directly, because this class's setVisibility override would
            // cancel the very animation that is starting.
            ActionBarContainer.super.setVisibility(VISIBLE);
            canceled = false;
        }

        @Override
        public void onAnimationEnd(View view) {
            // A canceled fade leaves visibility to whoever canceled it; currentAnimation is not
            // cleared on this path.
            if (canceled) return;
            currentAnimation = null;
            ActionBarContainer.super.setVisibility(targetVisibility);
        }

        @Override
        public void onAnimationCancel(View view) {
            canceled = true;
        }

        public ActionBarAnimationListener withAnimation(ViewPropertyAnimatorCompat animation,
                                                int visibility) {
            currentAnimation = animation;
            targetVisibility = visibility;
            return this;
        }
    }

    /**
     * While a fade runs this reports the visibility it will end on rather than the current one.
     */
    public int getAnimatedVisibility() {
        return currentAnimation != null ? animationListener.targetVisibility : getVisibility();
    }

    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the bar height from the ActionBar style for the new configuration; a missing
        // height attribute yields 0.
        final TypedArray a = getContext().obtainStyledAttributes(null,
                R.styleable.ActionBar,
                R.attr.actionBarStyle, 0);
        setContentHeight(a.getLayoutDimension(R.styleable.ActionBar_height, 0));
        a.recycle();

        if (actionMenuPresenter != null) {
            actionMenuPresenter.onConfigurationChanged(newConfig);
        }
    }

    // Once the default implementation declines a gesture, the rest of it is consumed silently
    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        // The flag is reset at enter and at exit or cancel, so it lasts for one hover sequence at
        // most.
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            hoverSuppressed = false;
        }

        if (!hoverSuppressed) {
            final boolean handled = super.onHoverEvent(ev);
            if (action == MotionEvent.ACTION_HOVER_ENTER && !handled) {
                hoverSuppressed = true;
            }
        }

        if (action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_CANCEL) {
            hoverSuppressed = false;
        }

        // Always true, so hover events never fall through to views behind the bar.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Mirrors onHoverEvent with DOWN starting the sequence and UP or CANCEL ending it.
        final int action = ev.getActionMasked();
        if (action ==  MotionEvent.ACTION_DOWN) {
            touchSuppressed = false;
        }

        if (!touchSuppressed) {
            final boolean handled = super.onTouchEvent(ev);
            if (action == MotionEvent.ACTION_DOWN && !handled) {
                touchSuppressed = true;
            }
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchSuppressed = false;
        }

        return true;
    }

    /**
     * Stores the height and requests layout; there is no check that it changed.
     */
    public void setContentHeight(int height) {
        contentHeight = height;
        requestLayout();
    }

    @Override
    public void setVisibility(int visibility) {
        // Cancelling marks the listener canceled, so the fade's end callback does not overwrite
        // the visibility set here.
        if (visibility != getVisibility()) {
            if (currentAnimation != null) {
                currentAnimation.cancel();
            }
            super.setVisibility(visibility);
        }
    }

}
