/*
 * Draws a round knob whose value 0..max fills a 300° arc, and turns touches into values. A touch's
 * angle around the centre maps onto the arc and goes through update, which clamps, stores, redraws
 * and tells the listener on every real change. setProgress takes the same path but marks the
 * change as not from the user. onDraw uses the same start and sweep angles, so touch and drawing
 * agree.
 */
package equalizer.bassbooster.soundbooster.util.knobview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import equalizer.bassbooster.soundbooster.R;

/** Rotary knob: a 300° sweep starting bottom-left, progress 0..max. */
public class KnobView extends View {

    /**
     * onStartTracking comes once per touch-down. The other two fire together on every change,
     * whether it comes from a touch or from setProgress.
     */
    public interface ProgressChangeListener {
        void onProgressChanged(boolean fromUser, int progress);

        void onStartTracking(KnobView knobView, int progress);

        void onValueChange(KnobView knobView, int progress);
    }

    /**
     * Canvas angles run clockwise from the positive x axis, so 120° is the lower left and the arc
     * ends at 420°, which is 60°, the lower right. The 60° between 60° and 120° at the bottom is a
     * gap.
     */
    private static final float START = 120f, SWEEP = 300f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100, progress, color;
    private boolean touchable = true;
    private ProgressChangeListener listener;

    public KnobView(Context context) {
        this(context, null);
    }

    public KnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Gives color its first value, so the first onDraw already has the theme colour.
        setProgressColor(true);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        update(progress, false);
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /** Theme's colorPrimary when true, grey when false. */
    public void setProgressColor(boolean enabled) {
        TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        color = enabled ? value.data : Color.GRAY;
        invalidate();
    }

    private void update(int value, boolean fromUser) {
        // Clamps into 0..max: with max 100, -5 becomes 0 and 130 becomes 100. A value equal to the
        // current one then returns before any redraw or listener call.
        value = Math.max(0, Math.min(max, value));
        if (value == progress) return;
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(fromUser, value);
            listener.onValueChange(this, value);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking over the drag once it has started on the knob.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (listener != null) listener.onStartTracking(this, progress);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The angle is measured from the view's centre, in degrees from -180 to 180.
            float angle = (float) Math.toDegrees(Math.atan2(
                    event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
            // Rotates the angle so 0 is the arc's start and folds it into 0..360. A touch straight
            // above the centre gives -90; then (-90 - 120) % 360 = -210, and adding 360 gives 150,
            // half of the sweep.
            float d = ((angle - START) % 360 + 360) % 360;
            // In the gap at the bottom, snap to the nearer end.
            if (d > SWEEP) d = d > (SWEEP + 360) / 2 ? 0 : SWEEP;
            // With max 1000, d = 150 gives round(0.5 × 1000) = 500.
            update(Math.round(d / SWEEP * max), true);
        }
        // Every event, release included, is consumed while the knob is touchable.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // size is half the smaller side, so the ring fits even in a view that is not square.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, size = Math.min(cx, cy);
        // The stroke straddles radius r and reaches out to size - stroke/2, which keeps the ring
        // inside the view's bounds.
        float stroke = size / 6, r = size - stroke;
        // Progress as a share of the 300° sweep: 250 of 1000 is 75°. A max of 0 draws no progress
        // instead of dividing by zero.
        float sweep = max > 0 ? SWEEP * progress / max : 0;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setColor(Color.LTGRAY);
        // Draws the full grey track first, then the progress arc over it in the current colour.
        canvas.drawArc(oval, START, SWEEP, false, paint);
        paint.setColor(color);
        canvas.drawArc(oval, START, sweep, false, paint);
        // Indicator dot inside the ring at the progress angle.
        double a = Math.toRadians(START + sweep);
        // Two stroke widths in from the ring's centre line, so the dot's outer edge sits at r -
        // 1.5 strokes, clear of the ring's inner edge at r - stroke/2.
        float ri = r - stroke * 2;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx + ri * (float) Math.cos(a), cy + ri * (float) Math.sin(a), stroke / 2, paint);
    }
}
