/*
 * Draws the image clipped to the largest centred circle, then strokes an optional white ring over
 * it. The ring width is kept in the Paint; setBorderWidth and the borderWidth property both change
 * it and redraw.
 */
package com.oblaro.academiaanantu.Widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** A profile photo cut to a circle, with a white ring of setBorderWidth pixels (none at 0). */
class ProfileCircularImage(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val clip = Path()
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE }

    fun setBorderWidth(width: Int) {
        border.strokeWidth = width.toFloat()
        invalidate()
    }

    /** The same width as a property, for callers that assign it (ivProfile.borderWidth = 0). */
    var borderWidth: Int
        get() = border.strokeWidth.toInt()
        /**
         * JvmName keeps this setter from clashing with setBorderWidth(Int) on the JVM. The getter
         * truncates the float width.
         */
        @JvmName("setBorderWidthProperty") set(value) = setBorderWidth(value)

    override fun onDraw(canvas: Canvas) {
        val r = minOf(width, height) / 2f
        clip.reset()
        clip.addCircle(width / 2f, height / 2f, r, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
        // The ring is drawn after restore and inset by half its stroke, so its outer edge meets
        // the clip. For example, a 100×80 view with width 4 gives r = 40 and a circle of radius 38
        // whose stroke spans 36 to 40. A width of 0 is skipped because Paint would otherwise draw
        // a hairline.
        if (border.strokeWidth > 0) canvas.drawCircle(width / 2f, height / 2f, r - border.strokeWidth / 2, border)
    }
}
