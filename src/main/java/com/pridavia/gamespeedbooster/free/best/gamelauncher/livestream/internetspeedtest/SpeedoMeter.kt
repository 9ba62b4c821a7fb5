/*
 * Draws a circular gauge face: two blurred glows, stacked dark discs, a full ring, a scaled
 * drawable image, a 200-degree arc with radial end strokes, dot ticks and thirteen scale labels.
 * initPaint runs once from init to set up the paints. onSizeChanged then derives radii and text
 * sizes as shares of the smaller view side and calls updateProgressShader to build gradients
 * centred on the view. onDraw reads those fields, paints back to front, and finishes with drawDots
 * and drawText, so the size fields must be set before drawing gives a sized face.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R

/**
 * View that renders the gauge; the two-argument constructor is the one used when inflating from
 * XML, and the one-argument constructor passes a null attribute set to it.
 */
class SpeedoMeter(ctx:Context, at:AttributeSet?):View(ctx,at)
{

    private var newProgress:Float = 0.toFloat()
    private var meterRectF = RectF()
    private var meterimagetopposition: Float = 0.toFloat()
    private var metertextradius: Float = 0.toFloat()
    private var innercircleradius: Float = 0.toFloat()
    private var outercircleradius: Float = 0.toFloat()

    private var needleradius: Float = 0.toFloat()
    private var currentProgress: Float = 0.toFloat()
    private var speedAnimator: ValueAnimator? = null

    private var mCenterX: Float = 0.toFloat() // middle
    private var mCenterY: Float = 0.toFloat() // middle

    private val mProgressRectF = RectF()

    private var mRadius: Float = 0.toFloat()
    /**
     * Scale labels; initPaint reverses them once, so index 0 holds "60" and index 12 holds "0".
     */
    private var number: Array<String> = arrayOf("0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60")
    // paints




    private val _paintCircle1 = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintBlackCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintgreyCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintRedCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintCyanCircle = Paint(Paint.ANTI_ALIAS_FLAG)

    private val _paintNeedleDarkCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintNeedleGlowCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintArc = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintMeterArc = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintInnerArc = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintSemiArc = Paint(Paint.ANTI_ALIAS_FLAG)

    private val _paintAlphaBlackCircle = Paint(Paint.ANTI_ALIAS_FLAG)

    private val _paintDotArc = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintBlur = Paint(Paint.ANTI_ALIAS_FLAG)

    private val _paintSpeedNumber = Paint(Paint.ANTI_ALIAS_FLAG)

    private val _paintSpeedTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val _paintSpeedUnitTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintBlueMeterArc = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintOrangeMeterArc = Paint(Paint.ANTI_ALIAS_FLAG)

    private val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val needlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val mMatrix = Matrix()
    // end paints



    private val pathBuffer = Path()

    /**
     * Start angle for the full inner ring, in canvas degrees where 0 points right and -90 points
     * up.
     */
    private var DEFAULT_START_DEGREE = -90f
    private var progressvalue = "0.0"
    private var progressextenstion = "ms"

    /**
     * Smaller of the view's width and height; every size fraction in onSizeChanged and onDraw is
     * taken from it.
     */
    var widthorheight: Int = 0

    constructor(ctx: Context):this(ctx,null)

    init {


        setLayerType(
            View.LAYER_TYPE_SOFTWARE,
            null
        ) // software layer needed for the blur mask filters


        // initilize required paints
        initPaint()
    }

    private fun initPaint() {
        // Reversal happens on each call, so a second call to initPaint would restore the ascending
        // order and flip the labels.
        number = number.reversedArray()
        _paintCircle1.isAntiAlias = true
        _paintCircle1.isDither = true
        _paintCircle1.color = Color.argb(97, 0, 0, 0)
        _paintCircle1.style = Paint.Style.FILL

        // Paint.set copies every attribute of the source, including colour, style, shader and mask
        // filter, so each line after a set only overrides what differs.
        _paintBlackCircle.set(_paintCircle1)
        _paintBlackCircle.color = Color.argb(255, 0, 0, 0)
        _paintBlackCircle.style = Paint.Style.FILL

        _paintRedCircle.set(_paintCircle1)
       _paintRedCircle.color = Color.argb(255, 0, 0, 0)
    _paintRedCircle.style = Paint.Style.FILL
        _paintRedCircle.maskFilter = BlurMaskFilter(95f, BlurMaskFilter.Blur.OUTER)
        _paintgreyCircle.set(_paintCircle1)
_paintgreyCircle.color = Color.parseColor("#7f6d6b")
     _paintgreyCircle.style = Paint.Style.FILL

        // This copies the red paint before updateProgressShader gives it a shader, so the cyan
        // glow keeps the outer blur but stays a solid colour; moving this below the shader
        // assignment would give it the red gradient.
        _paintCyanCircle.set(_paintRedCircle)
        _paintCyanCircle.color = Color.argb(255, 19,189,199)
        _paintArc.set(_paintCircle1)
      _paintArc.style = Paint.Style.STROKE
      _paintArc.color = Color.parseColor("#0d4577")
     _paintArc.maskFilter = BlurMaskFilter(100f, BlurMaskFilter.Blur.OUTER)

     _paintArc.strokeJoin = Paint.Join.ROUND
        _paintArc.strokeCap = Paint.Cap.ROUND

        _paintSemiArc.color = Color.parseColor("#00ffffff")
        _paintSemiArc.style = Paint.Style.STROKE
       _paintSemiArc.strokeCap = Paint.Cap.ROUND

        _paintDotArc.set(_paintSemiArc)
       _paintDotArc.strokeWidth = 3f
  _paintDotArc.strokeCap = Paint.Cap.ROUND

        _paintNeedleDarkCircle.style = Paint.Style.FILL
        _paintNeedleDarkCircle.color = Color.argb(255, 0, 20, 38)

        _paintNeedleGlowCircle.set(_paintNeedleDarkCircle)
        _paintNeedleGlowCircle.color = Color.argb(255,19,189,199)

        _paintNeedleGlowCircle.maskFilter = BlurMaskFilter(20f, BlurMaskFilter.Blur.NORMAL)
// Starts from the glow paint for its fill setup, then turns it into a round stroke and clears the
// blur so the line stays sharp.
needlePaint.set(_paintNeedleGlowCircle)
    needlePaint.style = Paint.Style.STROKE
    needlePaint.strokeCap = Paint.Cap.ROUND

    needlePaint.strokeJoin = Paint.Join.ROUND
    needlePaint.color = Color.parseColor("#35f8ff")
needlePaint.maskFilter = null

        _paintInnerArc.style = Paint.Style.STROKE
        _paintInnerArc.color = Color.argb(150,14, 96, 135)
        _paintInnerArc.strokeJoin = Paint.Join.ROUND
        _paintInnerArc.strokeCap = Paint.Cap.ROUND
        _paintInnerArc.strokeWidth = 15f

        // Same solid black as its source, without a blur; updateProgressShader later gives it a
        // radial shader.
        _paintAlphaBlackCircle.set(_paintBlackCircle)
        _paintAlphaBlackCircle.maskFilter = null

        _paintMeterArc.set(_paintInnerArc)
        _paintMeterArc.strokeWidth = 20f
        _paintSpeedNumber.textAlign = Paint.Align.CENTER
_paintSpeedNumber.textSize = 30f
        _paintSpeedNumber.color = Color.parseColor("#00ffffff")

        _paintSpeedTextPaint.textAlign = Paint.Align.CENTER
        _paintSpeedTextPaint.textSize = 115f

        _paintSpeedTextPaint.color = Color.parseColor("#6dbeeb")

        // Copies the number paint's centre alignment and colour; its text size is replaced in
        // onSizeChanged.
        _paintSpeedUnitTextPaint.set(_paintSpeedNumber)
        _paintBlur.set(_paintCircle1)
        _paintBlur.color = Color.argb(200, 74, 138,255)
        _paintBlur.strokeWidth = 55f
        _paintBlur.maskFilter = BlurMaskFilter(65f, BlurMaskFilter.Blur.NORMAL)
        _paintBlueMeterArc.style = Paint.Style.STROKE
        _paintBlueMeterArc.strokeWidth = 30f
        _paintBlueMeterArc.strokeCap = Paint.Cap.BUTT
        _paintBlueMeterArc.color = Color.parseColor("#76FF03")

        _paintOrangeMeterArc.set(_paintBlueMeterArc)

    }



    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    {
        super.onSizeChanged(w, h, oldw, oldh)

        // Example: a 1080 x 1920 view gives widthorheight 1080, centre (540, 960) and mRadius 910.
        widthorheight = Math.min(w,h)
        mCenterX = w / 2f
        mCenterY = h / 2f

        // mRadius uses the larger half and feeds only the radial gradient radii in
        // updateProgressShader.
        mRadius = Math.max(mCenterX, mCenterY) - 50

        // On a view too small for a positive radius, the square, shaders and radii below keep
        // whatever values they had before.
        if (mRadius <= 0)
            return

        // Square of side widthorheight centred in the view; it must be set before
        // updateProgressShader, whose linear gradients run from its top-left to its bottom-right
        // corner.
        mProgressRectF.top = mCenterY - (widthorheight/2).toFloat()
        mProgressRectF.left = mCenterX - (widthorheight/2).toFloat()
        mProgressRectF.right = (mCenterX + (widthorheight/2).toFloat())
        mProgressRectF.bottom = (mCenterY + (widthorheight/2).toFloat())

        updateProgressShader()

        // Copy of the square inset by 5 px on every side.
        meterRectF = RectF(mProgressRectF)
        meterRectF.left += 5f
        meterRectF.right -=  5f
        meterRectF.top += 5f
        meterRectF.bottom -= 5f

        mCenterX = w / 2f // remember that mCenterX will be half of the width of view
        mCenterY = h / 2f // remember that mCenterY will be half of the height of view

        // Each size is widthorheight times (1 - p/100) / 2; for 1080 px: outer 405, inner 351,
        // image half-size 378, label radius 459, needle radius 280.8.
        outercircleradius = (widthorheight.toFloat() - widthorheight.toFloat() * 0.01f * 25) / 2
        innercircleradius = (widthorheight.toFloat() - widthorheight.toFloat() * 0.01f * 35) / 2

        meterimagetopposition = (widthorheight.toFloat() - widthorheight.toFloat() * 0.01f * 30) / 2
        metertextradius = (widthorheight.toFloat() - widthorheight.toFloat() * 0.01f * 15) / 2
        needleradius = (widthorheight.toFloat() - widthorheight.toFloat() * 0.01f * 48) / 2
     // Text and stroke sizes scale with the view, e.g. 86.4 px speed text and 54 px labels at 1080
     // px.
     _paintSpeedTextPaint.textSize = widthorheight.toFloat() * 0.01f * 8
        _paintSpeedNumber.textSize = widthorheight.toFloat() * 0.01f * 5
        _paintSemiArc.strokeWidth = widthorheight.toFloat() * 0.01f * 0.5f
        _paintInnerArc.strokeWidth = widthorheight.toFloat() * 0.01f * 1f
        needlePaint.strokeWidth = widthorheight.toFloat() * 0.01f * 2f

        _paintSpeedUnitTextPaint.textSize = widthorheight.toFloat() * 0.01f * 4
        _paintArc.strokeWidth = (widthorheight.toFloat() - widthorheight.toFloat() * 0.01f * 42) / 2
    }

    private fun updateProgressShader()
    {
        // The red gradient's radius is mRadius - 155, and RadialGradient rejects a radius that is
        // not positive, so no shader is built until the view is large enough.
        if (mRadius - 155 <= 0) return

        val stopsss = floatArrayOf(0.0f, 0.7f, 1.0f)
        val gradientColors3 = intArrayOf(Color.parseColor("#ff002f5b"), Color.parseColor("#E8002f5b"), Color.parseColor("#55000000"))

        // Dark blue centre fading to translucent black at the edge, shared by the inner disc.
        val backgroundShader = RadialGradient(mCenterX, mCenterY, mRadius , gradientColors3, stopsss ,Shader.TileMode.CLAMP)
        _paintCircle1.shader = backgroundShader

        val stopsss0 = floatArrayOf(0.0f, 0.7f, 1.0f)
        val gradientColors = intArrayOf(Color.parseColor("#00000000"), Color.parseColor("#00000000"), Color.parseColor("#99000000"))
        val backgroundShader0 = RadialGradient(mCenterX, mCenterY, mRadius, gradientColors, stopsss0, Shader.TileMode.CLAMP)
        _paintAlphaBlackCircle.shader = backgroundShader0

        val stopsss2 = floatArrayOf(0.0f, 0.8f)
        val gradientColors2 = intArrayOf(Color.parseColor("#ff5200"), Color.parseColor("#C8ff2a00"))
        // Centre shifted 30 px right and down so the red glow's highlight is off-centre.
        val backgroundShader2 = RadialGradient(mCenterX + 30f, mCenterY + 30f, mRadius - 155, gradientColors2, stopsss2, Shader.TileMode.CLAMP)
        _paintRedCircle.shader = backgroundShader2



        // The colour list repeats stop 0.55, so the blend jumps from cyan to orange there with no
        // transition.
        val backgroundShader3 = LinearGradient(mProgressRectF.left, mProgressRectF.top, mProgressRectF.right, mProgressRectF.bottom,  intArrayOf(Color.parseColor("#1094ff"), Color.parseColor("#35f8ff"),Color.parseColor("#ea6625"), Color.parseColor("#e93522"), Color.parseColor("#481811")),floatArrayOf(0.0f, 0.55f, 0.55f, 0.7f, 1.0f), Shader.TileMode.CLAMP)
       _paintMeterArc.shader = backgroundShader3

        val backgroundShader3b = LinearGradient(mProgressRectF.left, mProgressRectF.top, mProgressRectF.right, mProgressRectF.bottom, intArrayOf(Color.parseColor("#35f8ff"),Color.parseColor("#1094ff")),floatArrayOf(0.0f, 0.4f), Shader.TileMode.CLAMP)
_paintBlueMeterArc.setShader(backgroundShader3b)


        val backgroundShader3a = LinearGradient(mProgressRectF.left, mProgressRectF.top, mProgressRectF.right, mProgressRectF.bottom, intArrayOf(Color.parseColor("#ea6625"), Color.parseColor("#e93522")),floatArrayOf(0.0f, 0.4f), Shader.TileMode.CLAMP)
_paintOrangeMeterArc.setShader(backgroundShader3a)

    }

    /**
     * Synchronized on the view instance; layers are painted back to front, so later draws cover
     * earlier ones.
     */
    @Synchronized override fun onDraw(canvas: Canvas) {


        Log.d("MyMessage","ONDRAW")

        // spaceplaced is 7.5% of widthorheight and both glows have a 25% radius; at 1080 px the
        // cyan glow centres 81 px above the middle and the red one 81 px below, each 270 px wide
        // in radius.
        val spaceplaced = ((widthorheight).toFloat() - (widthorheight).toFloat() * 0.01f * 85) / 2
        val cyanwidth =  ((widthorheight).toFloat() - (widthorheight).toFloat() * 0.01f * 50) / 2
        val redwidth =  ((widthorheight).toFloat() - (widthorheight).toFloat() * 0.01f * 50) / 2
        canvas.drawCircle(mCenterX, mCenterY - spaceplaced , cyanwidth  , _paintCyanCircle  )
        canvas.drawCircle(mCenterX, mCenterY + spaceplaced , redwidth  , _paintRedCircle  )


        // The translucent outer disc is drawn first; the opaque black disc and then its radial
        // gradient cover its centre, leaving a dark rim between the two radii.
        canvas.drawCircle(mCenterX,mCenterY,outercircleradius,_paintAlphaBlackCircle)
        canvas.drawCircle(mCenterX,mCenterY,innercircleradius,_paintBlackCircle)
        canvas.drawCircle(mCenterX,mCenterY,innercircleradius,_paintCircle1)

        // Half-side of 15% of widthorheight, e.g. 162 px at 1080 px; mProgressRectF is reused here
        // and reshaped again below.
        val barstartarc = ((widthorheight).toFloat() - (widthorheight).toFloat() * 0.01f * 70) / 2

        mProgressRectF.top = mCenterY - barstartarc
        mProgressRectF.left = mCenterX - barstartarc
        mProgressRectF.right = (mCenterX  + barstartarc)
        mProgressRectF.bottom = (mCenterY + barstartarc)
        // The ring's gradient is rebuilt on each draw so it spans the square just computed.
        val backgroundShader = LinearGradient(mProgressRectF.left, mProgressRectF.top, mProgressRectF.right, mProgressRectF.bottom, Color.parseColor("#074983"), Color.parseColor("#0e5f87"), Shader.TileMode.CLAMP)
        _paintInnerArc.shader = backgroundShader

        canvas.drawArc(mProgressRectF,DEFAULT_START_DEGREE,360f, false,_paintInnerArc)

        // The drawable is decoded and scaled on each draw to a square of side 2 ×
        // meterimagetopposition, 756 px at 1080 px wide.
        val bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                this.resources,
                R.drawable.guage
        ), (meterimagetopposition * 2).toInt(), (meterimagetopposition * 2).toInt(), false)

        // Bitmap width is halved as an Int before subtraction; the top offset equals half its
        // height, so the image is centred on both axes.
        canvas.drawBitmap(bitmap, mCenterX - bitmap.width / 2, mCenterY - meterimagetopposition, imagePaint)


        // a and b are diameters of 45% and 53% of widthorheight, 486 px and 572 px at 1080 px.
        val a = (widthorheight).toFloat() - (widthorheight).toFloat() * 0.01f * 55
        val b = (widthorheight).toFloat() - (widthorheight).toFloat() * 0.01f * 47
        // Canvas angles run clockwise from 3 o'clock, so the arc runs from 170° (just below left)
        // over the top to 370°, which equals 10° (just below right).
        val endAngle = 170F
        val range = 200f
        mProgressRectF.top = mCenterY - a / 2
        mProgressRectF.left = mCenterX - a / 2
        mProgressRectF.right = mCenterX + a / 2
        mProgressRectF.bottom = mCenterY + a / 2

        // 170° and 370° match the arc's ends, so each line starts on the arc at radius a/2 and
        // runs outward at the same angle to radius b/2.
        val largecircleangle = Math.toRadians(180.0 - 10 + 0)
        val largecircleanglee = Math.toRadians(180.0 + 10 + 180)

        val line1_x = (mCenterX + (a / 2 * Math.cos(largecircleangle))).toFloat()
        val line1_y = mCenterY + ((a / 2) * Math.sin(largecircleangle)).toFloat()

        val line1_xx = (mCenterX + (a / 2 * Math.cos(largecircleanglee))).toFloat()
        val line1_yy = mCenterY + ((a / 2) * Math.sin(largecircleanglee)).toFloat()
        val arcangleinner = 10F
        val largecircleangle1 = Math.toRadians(180.0 - arcangleinner + 0)
        val largecircleanglee1 = Math.toRadians(180.0 + arcangleinner + 180)
        val line2_x = (mCenterX + (b / 2 * Math.cos(largecircleangle1))).toFloat()
        // line2_y and line2_xx omit the centre offset; the drawLine calls below add mCenterY and
        // mCenterX.
        val line2_y = ((b / 2) * Math.sin(largecircleangle1)).toFloat()
        val line2_xx = (b / 2 * Math.cos(largecircleanglee1)).toFloat()
        val line2_yy = mCenterY + ((b / 2) * Math.sin(largecircleanglee1)).toFloat()
        // arcangle, sweepangle
        canvas.drawArc(mProgressRectF,endAngle,range  ,false,_paintSemiArc)
        canvas.drawLine(line1_x,line1_y,line2_x,line2_y + mCenterY,_paintSemiArc)
        canvas.drawLine(line1_xx,line1_yy,line2_xx + mCenterX,line2_yy,_paintSemiArc)
        drawDots(canvas)

        drawText(canvas)

    }

    /**
     * Draws the scale numbers around the meter.
     *
     * @param canvas
     */
    private fun drawText(canvas: Canvas)
    {
        var i = 0
        val radius = metertextradius
        while( i <= 12)
        {
            // Steps are 16.3° counter-clockwise from 3 o'clock, since y subtracts the sine; index
            // 0 ("60") sits at -8.15°, just below right, and index 12 ("0") at 187.45°, just below
            // left, so values rise clockwise over the top.
            val angle = ((16.3f) * (i-0.5f)) * (Math.PI / 180f)
            val x = (mCenterX + radius * Math.cos(angle)).toFloat()
            val y = (mCenterY - radius * Math.sin(angle)).toFloat()
            val r = Rect()
            // Measured bounds give the glyph height; adding half of it to the baseline centres
            // each label vertically on its point, while CENTER alignment centres it horizontally.
            _paintSpeedNumber.getTextBounds(number[i],0,number[i].length,r)
            canvas.drawText(number[i], x,  y + r.height()/2, _paintSpeedNumber)

            i++
        }
    }

    private fun drawDots(canvas: Canvas) {





            // Ring radius of 20% of widthorheight; each tick is only 1 px long, so the round cap
            // on the 3 px stroke draws it as a dot at the same angles as the labels.
            val radiuss = ((widthorheight).toFloat() - (widthorheight).toFloat() * 0.01f * 60) / 2
            val endRadius = radiuss - 10f
            val startRadius = radiuss - 11f
            var i = 0
            while( i <= 12)
            {
            val angle = ((16.3f) * (i-0.5f)) * (Math.PI / 180f)
            val x = mCenterX + startRadius * Math.cos(angle)
            val y = mCenterY - startRadius * Math.sin(angle)

            val x1 = mCenterX + endRadius * Math.cos(angle)
            val y1 = mCenterY - endRadius * Math.sin(angle)
            canvas.drawLine(x.toFloat(), y.toFloat(),x1.toFloat(), y1.toFloat(),_paintDotArc)
            i++
            }

        // Here y adds the sine, following the canvas clockwise convention, so 164° lands below
        // left and 378° (18°) below right, both on the image's half-size radius.
        val x = mCenterX + meterimagetopposition * Math.cos(Math.toRadians(164.0))
        val y = mCenterY + meterimagetopposition * Math.sin(Math.toRadians(164.0))
        val x1 = mCenterX + meterimagetopposition * Math.cos(Math.toRadians(378.0))
        val y1 = mCenterY + meterimagetopposition * Math.sin(Math.toRadians(378.0))
        canvas.drawCircle(x.toFloat(), y.toFloat(), 5.0f,_paintgreyCircle)
        canvas.drawCircle(x1.toFloat(), y1.toFloat(), 5.0f,_paintgreyCircle)

    }
}
