package com.belnetia.teamin.customView

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/** An ImageView whose picture can be zoomed with two fingers and moved with one. */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    private val mat = Matrix()
    private var scale = 1f
    private val last = PointF()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val f = detector.scaleFactor
            val next = (scale * f).coerceIn(1f, 5f)
            val real = next / scale
            scale = next
            mat.postScale(real, real, detector.focusX, detector.focusY)
            imageMatrix = mat
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setImageBitmap(bm: android.graphics.Bitmap?) {
        super.setImageBitmap(bm)
        fitCenter()
    }

    private fun fitCenter() {
        val d = drawable ?: return
        if (width == 0 || height == 0) {
            post { fitCenter() }
            return
        }
        val s = minOf(width.toFloat() / d.intrinsicWidth, height.toFloat() / d.intrinsicHeight)
        mat.reset()
        mat.postScale(s, s)
        mat.postTranslate((width - d.intrinsicWidth * s) / 2, (height - d.intrinsicHeight * s) / 2)
        scale = 1f
        imageMatrix = mat
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> last.set(event.x, event.y)
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1 && scale > 1f) {
                mat.postTranslate(event.x - last.x, event.y - last.y)
                imageMatrix = mat
                last.set(event.x, event.y)
            }
        }
        return true
    }
}
