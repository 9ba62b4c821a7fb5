/*
 * Draws the centre of a speedometer gauge: a glowing blue disc, a triangular needle rotated by the
 * current progress, a dark disc over the needle's base, and a text value below the centre.
 * onSizeChanged recomputes sizes as percentages of the smaller side, and onDraw reads them on
 * every frame. setProgress starts a decelerating ValueAnimator from the needle's current value.
 * Each animation frame updates currentProgress and requests a redraw, and findAngle reads that
 * in-flight value. setprogresstext only stores the strings that the next draw shows.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.core.content.res.ResourcesCompat

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R

class SpeedoMeterNeedle : View {
    private var mCenterX = 0f
    private var mCenterY = 0f
    /**
     * Smaller of the view's width and height, set in onSizeChanged; most radii, text sizes and the
     * stroke width are percentages of it.
     */
    var widthorheight = 0
    private var needleradius = 0f
    private var number = arrayOf<String>("0","5","10","15","20","25","30","35","40","45","50","55","60")
    /**
     * currentProgress is the value the needle is drawn at and changes frame by frame during
     * animation; newProgress is the target from the last setProgress call.
     */
    private var currentProgress = 0f
    private var newProgress = 0f
    private var speedAnimator: ValueAnimator? = null
    private val _paintNeedleDarkCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintNeedleGlowCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val needlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintSpeedTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintSpeedUnitTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintSpeedNumber = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mMatrix = Matrix()
    private val path = Path()
    private var progressvalue = ""
    private var progressextenstion = "ms"

    constructor(ctx: Context) : this(ctx, null)

    constructor(ctx: Context, attr: AttributeSet?) : super(ctx, attr) {
        // A software layer is used so that the BlurMaskFilter on the glow disc and the needle is
        // actually drawn, because blur mask filters are not supported under hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        initPaint()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passes the height spec for both dimensions, so the view measures as a square sized by
        // its height.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec)
    }

    private fun initPaint() {
        number = number.reversedArray()
        _paintNeedleDarkCircle.style = Paint.Style.FILL
        _paintNeedleDarkCircle.color = Color.argb(255, 4, 12, 36)
        // The glow paint copies the dark fill, then takes a bright blue colour and a 17px normal
        // blur that softens its edge into a halo.
        _paintNeedleGlowCircle.set(_paintNeedleDarkCircle)
        _paintNeedleGlowCircle.color = Color.argb(255, 53, 167, 255)
        _paintNeedleGlowCircle.maskFilter = BlurMaskFilter(17f, BlurMaskFilter.Blur.NORMAL)

        // NEEDLE PAINT
        needlePaint.set(_paintNeedleGlowCircle)
        // The needle starts from the glow paint but becomes a round-capped stroke without blur;
        // drawNeedle adds and removes a blur on each frame.
        needlePaint.style = Paint.Style.STROKE
        needlePaint.strokeCap = Paint.Cap.ROUND
        needlePaint.strokeJoin = Paint.Join.ROUND
        needlePaint.color = Color.parseColor("#CC35f8ff")
        needlePaint.maskFilter = null

        // NUMBER PAINT
        _paintSpeedNumber.textAlign = Paint.Align.CENTER
        _paintSpeedNumber.textSize = 30f
        _paintSpeedNumber.color = Color.parseColor("#00ffffff")

        //TEXT PAINT
        _paintSpeedTextPaint.textAlign = Paint.Align.CENTER
        // Text sizes set here are replaced in onSizeChanged once the view has a size.
        _paintSpeedTextPaint.textSize = 115f
        _paintSpeedTextPaint.color = Color.parseColor("#6dbeeb")
        val typeface = ResourcesCompat.getFont(context, R.font.gauge)
        _paintSpeedTextPaint.typeface = typeface

        // UNIT PAINT
        _paintSpeedUnitTextPaint.set(_paintSpeedNumber)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The values below scale with the smaller side: a 400px side gives 80px speed text, 20px
        // number text, an 8px needle stroke and 16px unit text.
        widthorheight = Math.min(w, h)
        mCenterX = w / 2.toFloat()
        mCenterY = h / 2.toFloat()
        needleradius = (widthorheight.toFloat() - widthorheight * 0.01f * 48) / 2
        _paintSpeedTextPaint.textSize = widthorheight * 0.01f * 20
        _paintSpeedNumber.textSize = widthorheight * 0.01f * 5
        needlePaint.strokeWidth = widthorheight * 0.01f * 2
        _paintSpeedUnitTextPaint.textSize = widthorheight * 0.01f * 4
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        // Drawn in layers. First comes a blurred glow disc whose radius is a quarter of the side
        // (100px for a 400px side). The needle goes over it, then a dark disc of the same radius
        // hides the needle's base, and the text is drawn on top.
        canvas.drawCircle(mCenterX, mCenterY, widthorheight.toFloat() - widthorheight * 0.01f * 75, _paintNeedleGlowCircle)
        drawNeedle(canvas)
        canvas.drawCircle(mCenterX, mCenterY, widthorheight - widthorheight * 0.01f * 75, _paintNeedleDarkCircle)
        drawSpeed(canvas)
    }

    private fun drawSpeed(canvas: Canvas) {
        var mbpsSpeedBounds = Rect()
        // Bounds are measured on at most the first four characters, so longer strings don't shift
        // the baseline further. The baseline sits at centreY/1.7, plus 21% of the side, plus half
        // the text height.
        _paintSpeedTextPaint.getTextBounds(progressvalue, 0, if (progressvalue.length > 4) 4 else progressvalue.length, mbpsSpeedBounds)
        canvas.drawText(progressvalue, mCenterX, mCenterY / 1.7f + (widthorheight * 0.01f * 42 / 2) + mbpsSpeedBounds.height() / 2, _paintSpeedTextPaint)
        var mbpsBounds = Rect()
        _paintSpeedUnitTextPaint.getTextBounds(progressextenstion, 0, progressextenstion.length, mbpsBounds)
    }

    private fun drawNeedle(canvas: Canvas) {
        path.reset()
        // The needle tip lies at 171 degrees on a radius of 36.5% of the side (146px for a 400px
        // side). The base is a short vertical edge through the centre, offset up and down by
        // convertPxToDp(10).
        val start_x = mCenterX + (Math.cos(Math.toRadians(171.0)) * ((widthorheight - widthorheight * 0.01f * 27) / 2))
        val start_y = mCenterY + (Math.sin(Math.toRadians(171.0)) * ((widthorheight - widthorheight * 0.01f * 27) / 2))
        path.moveTo(mCenterX, mCenterY - convertPxToDp(10))
        path.lineTo(start_x.toFloat(), start_y.toFloat())
        path.lineTo(mCenterX, mCenterY + convertPxToDp(10))
        path.lineTo(mCenterX, mCenterY - convertPxToDp(10))
        // The triangle is rebuilt unrotated on every frame and then rotated about the centre by
        // findAngle, so it turns clockwise on screen as progress rises.
        var angle: Float = findAngle()
        mMatrix.reset()
        mMatrix.postRotate(angle, mCenterX, mCenterY)
        path.transform(mMatrix)
        var linearGradient = LinearGradient(mCenterX,mCenterY,mCenterX,mCenterY + 250, intArrayOf(Color.parseColor("#35a7ff"),Color.parseColor("#1094ff")), floatArrayOf(0.0f, 0.60f), Shader.TileMode.CLAMP)
        needlePaint.setShader(linearGradient)
        canvas.drawPath(path, needlePaint)
        // A second pass with an outer blur adds a glow around the sharp first pass. The filter is
        // then cleared so the next frame's first pass is sharp again.
        needlePaint.setMaskFilter(BlurMaskFilter(20f, BlurMaskFilter.Blur.OUTER));
        canvas.drawPath(path, needlePaint)
        needlePaint.setMaskFilter(null)
    }

    /**
     * Records the target and starts the animation; the needle reaches the target over 1.5 seconds.
     */
    fun setProgress(progress: Float) {
        newProgress = progress
        Log.d("MyMessage", "PROGRESS : $progress")
        moveNeedle()
    }

    /**
     * Stores the strings without requesting a redraw. They appear the next time the view draws,
     * for example during a needle animation.
     */
    fun setprogresstext(progressstring:String,progressunit:String){
        progressvalue = progressstring
        progressextenstion = progressunit
    }

    /**
     * Maps progress linearly to degrees, with 60 giving 195; a progress of 30 turns the needle
     * 97.5 degrees.
     */
    private fun findAngle(): Float {
        return (currentProgress / 60f * 195f)
    }

    private fun moveNeedle() {
        // Cancelling first keeps two animators from writing currentProgress at once. The new
        // animator starts from wherever the needle is now, so a change mid-sweep continues without
        // a jump.
        if (speedAnimator != null) {
            speedAnimator!!.cancel()
        }

        speedAnimator = ValueAnimator.ofFloat(currentProgress, newProgress)
        speedAnimator!!.duration = 1500
        speedAnimator!!.interpolator = DecelerateInterpolator()
        speedAnimator!!.startDelay = 0
        speedAnimator!!.addUpdateListener { animation ->
            currentProgress = animation.animatedValue as Float
            // postInvalidate schedules onDraw, which calls findAngle with the updated value.
            postInvalidate()
        }
        speedAnimator!!.start()
    }

    private fun convertPxToDp(px: Int): Int {
        // Divides the pixel count by xdpi over 160 and rounds the result; on a 320 xdpi screen, 10
        // gives 5.
        return Math.round(px / (Resources.getSystem().displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
    }
}
