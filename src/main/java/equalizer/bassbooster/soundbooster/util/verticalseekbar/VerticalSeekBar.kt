/*
 * Makes a stock SeekBar work vertically by letting it lay itself out on its side. Measure and size
 * calls pass width and height swapped, and onDraw turns the canvas a quarter turn. onTouchEvent
 * computes progress from the vertical position and sends the tracking calls itself.
 */
package equalizer.bassbooster.soundbooster.util.verticalseekbar

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

/** A SeekBar laid out, drawn and dragged vertically: bottom is 0, top is max. */
class VerticalSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    /**
     * Kept so onTouchEvent can send the start and stop tracking calls itself.
     */
    private var listener: OnSeekBarChangeListener? = null

    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        listener = l
        super.setOnSeekBarChangeListener(l)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) =
        super.onSizeChanged(h, w, oldh, oldw)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(-90f)
        // After the -90° turn the drawing would fall outside the view; shifting it by the height
        // brings it back inside.
        canvas.translate(-height.toFloat(), 0f)
        super.onDraw(canvas)
    }

    // The framework places the thumb using the real (narrow) width; re-lay it out rotated.
    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        onSizeChanged(width, height, 0, 0)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {}
            MotionEvent.ACTION_CANCEL -> {
                listener?.onStopTrackingTouch(this)
                return true
            }
            else -> return true
        }
        // Held at 1 or more, so a view with no room between its paddings never divides by zero.
        val track = (height - paddingTop - paddingBottom).coerceAtLeast(1)
        // The top maps to max and the bottom to 0. With no padding, height 200 and max 100, y = 50
        // gives 100 - 25 = 75.
        progress = max - (max * (event.y - paddingTop) / track).toInt()
        if (event.action == MotionEvent.ACTION_UP) listener?.onStopTrackingTouch(this)
        return true
    }
}
