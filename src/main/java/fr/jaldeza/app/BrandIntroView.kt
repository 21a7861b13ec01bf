/*
 * Loops a Movie centred on a dark background, redrawing about every 60 ms while attached.
 */
package fr.jaldeza.app

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Movie
import android.os.SystemClock
import android.view.View
import kotlin.math.min

@SuppressLint("ViewConstructor")
internal class BrandIntroView(context: Context, private val movie: Movie) : View(context) {
    private val start = SystemClock.uptimeMillis()

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        isClickable = true
        isFocusable = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.rgb(1, 6, 28))
        // Fits the movie into 85% of the view on both axes without distortion. A zero-size view
        // gives a scale of 0 and skips drawing.
        val scale = min(width * 0.85f / movie.width(), height * 0.85f / movie.height())
        if (scale <= 0f) return
        // Wraps elapsed uptime at the movie's duration, with the duration floored at 1 so a zero
        // duration cannot divide by zero.
        val elapsed = (SystemClock.uptimeMillis() - start) % movie.duration().coerceAtLeast(1)
        movie.setTime(elapsed.toInt())
        canvas.save()
        canvas.translate((width - movie.width() * scale) / 2f, (height - movie.height() * scale) / 2f)
        canvas.scale(scale, scale)
        movie.draw(canvas, 0f, 0f)
        canvas.restore()
        if (isAttachedToWindow) postInvalidateDelayed(60)
    }
}
