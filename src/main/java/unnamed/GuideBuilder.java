/*
 * The setters only store a guide's shape, anchor, margins and layout, and show reads them all at
 * once to build the overlay.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A one-off guide over the activity in front (LoadingHelper.currentActivity): a dimmed full-screen
 * layer holding the given layout at its anchor, inset by the padding; a tap anywhere removes it.
 */
public class GuideBuilder {
    public enum GuideShape {
        RECTANGLE(GradientDrawable.RECTANGLE);

        final int drawableShape;

        GuideShape(int drawableShape) {
            this.drawableShape = drawableShape;
        }
    }

    /**
     * The shape is used only when the inflated layout has no background of its own.
     */
    private GuideShape shape = GuideShape.RECTANGLE;
    private GuideAnchor.AnchorPosition anchor = GuideAnchor.AnchorPosition.TOP_LEFT;
    /**
     * Pixel margins around the guide view; show applies them as they are, without a dp conversion.
     */
    private int left, top, right, bottom;
    private int layoutId;

    public static GuideBuilder newInstance() {
        return new GuideBuilder();
    }

    public void setShape(GuideShape shape) {
        this.shape = shape;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setAnchorPosition(GuideAnchor.AnchorPosition anchor) {
        this.anchor = anchor;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /** Does nothing when no activity is in front or no layout was set. */
    public void show() {
        Activity activity = LoadingHelper.currentActivity;
        if (activity == null || activity.isFinishing() || layoutId == 0) {
            return;
        }
        // android.R.id.content is the activity's content frame; the layer is added with
        // MATCH_PARENT on top of what is already there, so it covers the whole content area.
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout layer = new FrameLayout(activity);
        // 0x99000000 is black at about 60 percent opacity, which dims the screen behind the guide.
        layer.setBackgroundColor(0x99000000);
        // The layout is inflated against the layer without attaching it; the params built below
        // replace the ones from the layout.
        View guide = LayoutInflater.from(activity).inflate(layoutId, layer, false);
        if (guide.getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setShape(shape.drawableShape);
            background.setColor(Color.WHITE);
            guide.setBackground(background);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, anchor.gravity);
        params.setMargins(left, top, right, bottom);
        layer.addView(guide, params);
        // Taps that the guide view does not consume reach the layer and remove it. Each show adds
        // a new layer, so two calls stack two overlays.
        layer.setOnClickListener(v -> content.removeView(layer));
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
