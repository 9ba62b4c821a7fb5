/*
 * Puts a draggable front-camera preview over other apps, plus a second overlay that acts as a drop
 * zone for closing it. handleStart inflates both views, adds them to the WindowManager and wires
 * the touch handling. Dragging moves the preview. A long press shrinks it and shows the drop zone.
 * A quick tap shows a scale slider that hides itself after two seconds. Releasing the preview
 * snaps it to the nearer side edge with a damped bounce. The display size in szWindow, the drag
 * origin fields and the stopingservice flag are shared across these paths, and other code reaches
 * the running service through the companion's instance.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.cardview.widget.CardView
import com.google.android.cameraview.CameraView
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import kotlin.math.cos
import kotlin.math.exp

class CameraService : Service() {
    var windowManager: WindowManager? = null
    var camWindow: View? = null
    var removeView: View? = null
    private var params: LayoutParams? = null
    private var values: Values? = null
    val TAG = "MyMessage"
    /**
     * Raw pointer position and window offset captured at ACTION_DOWN; later events place the
     * window at margin + (pointer − init), e.g. down at rawX 300 with x 50, then a move to rawX
     * 420 gives x 170.
     */
    var x_init_cord:Int = 0
    var y_init_cord:Int = 0
    var x_init_margin:Int = 0
    var y_init_margin:Int = 0
    /**
     * Display size in pixels, filled in handleStart and refreshed on rotation; it drives the edge
     * snap, the y clamp and the drop-zone bounds.
     */
    var szWindow = Point()

    private var seekbarclosehabndler: Handler? = null
    private var seekbarrunable: Runnable? = null

    private var isLeft = true
    /**
     * Set once both overlays are removed, so snap timers still running skip their updateViewLayout
     * calls.
     */
    private var stopingservice = false

    /**
     * Starts as MINWINDOW and is not reassigned in this class, so a rotation picks the small
     * sizes.
     */
    private var overlayResize = OverlayResize.MINWINDOW
    /**
     * The scale the long-press release animates back to; handleStart seeds it from the inflated
     * view's scaleX, and changeCameraSize overwrites it.
     */
    var currentCamSize = 0.75f

    companion object {
        /**
         * Assigned in onStartCommand and cleared in onDestroy, so instance is null whenever no
         * service is running.
         */
        private var currentInstance:CameraService? = null
        val instance:CameraService?
            get()= currentInstance
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private enum class OverlayResize {
        MAXWINDOW, MINWINDOW
    }

    /**
     * Holds the preview's pixel sizes, which depend on orientation: landscape makes width the
     * larger side, portrait swaps the two values.
     */
    private inner class Values {
        internal var smallCameraX = 0
        internal var smallCameraY = 0
        internal var bigCameraX = 0
        internal var bigCameraY = 0
        internal var cameraHideX = 0
        internal var cameraHideY = 0

        init {
            buildValues()
            cameraHideX = dpToPx(60)
            cameraHideY = dpToPx(60)
        }

        private fun dpToPx(dp: Int): Int {
            val r = this@CameraService.resources
            // Converts with the physical horizontal dpi over 160 rather than the density bucket,
            // e.g. xdpi 320 turns 60 dp into 120 px.
            return Math.round(dp * (r.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
        }

        /**
         * Reads the configuration on every call, so calling it again after a rotation swaps the
         * dimensions, e.g. portrait gives 120×160 dp for the small size.
         */
        internal fun buildValues() {
            val config = applicationContext.resources.configuration
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                smallCameraX = dpToPx(160)
                smallCameraY = dpToPx(120)
                bigCameraX = dpToPx(200)
                bigCameraY = dpToPx(150)
            } else {
                smallCameraX = dpToPx(120)
                smallCameraY = dpToPx(160)
                bigCameraX = dpToPx(150)
                bigCameraY = dpToPx(200)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        currentInstance = this
        // A start while the windows show keeps them as they are.
        if (camWindow == null) handleStart()
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Scales the overlay to size (StreamOptionsActivity's slider value) and keeps it as the size a
     * long press returns to.
     */
    fun changeCameraSize(size: Float) {
        // Scales the whole overlay, while the slider scales only the inner card, so the two
        // factors multiply.
        currentCamSize = size
        camWindow?.scaleX = size
        camWindow?.scaleY = size
    }

    fun stopCameraService() {
            try {
                // A failing camera stop is logged and the views are still removed; any other
                // failure is logged too, and stopSelf runs in every case.
                if (windowManager != null && camWindow != null) {
                    try {
                        camWindow!!.findViewById<CameraView>(R.id.cameraView).stop()
                    }catch (e:Exception){
                        Log.e(TAG,"${e.message}")
                    }
                    windowManager!!.removeView(camWindow!!)
                    windowManager!!.removeView(removeView!!)
                    stopingservice = true
                }
            }catch (e:Exception){
                Log.e(TAG,"${e.message}")
            }
            stopSelf()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun handleStart() {
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val layoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        camWindow = layoutInflater.inflate(R.layout.camera_window, null) as RelativeLayout
        // Until changeCameraSize is called, the long-press release returns to the layout's own
        // scale.
        currentCamSize = camWindow!!.scaleX
        //Init value build
        values = Values()
        //Get window size
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // getSize reports the display at this moment; changeCameraOrientation reads it again
            // on rotation for edge snapping and the drop zone.
            windowManager!!.defaultDisplay.getSize(szWindow)
        }else{
            val w = windowManager!!.defaultDisplay.width
            val h = windowManager!!.defaultDisplay.height
            // Point's indexed set assigns x = w and y = h, e.g. a 1080×1920 display gives szWindow
            // (1080, 1920).
            szWindow[w] = h
        }

        val LAYOUT_FLAG :Int
        // API 26 and above accept only TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            LAYOUT_FLAG = LayoutParams.TYPE_APPLICATION_OVERLAY
        }
        else {
            LAYOUT_FLAG = LayoutParams.TYPE_SYSTEM_ALERT
        }

        // NOT_FOCUSABLE leaves key input with the app underneath, and LAYOUT_NO_LIMITS lets the
        // window sit partly off screen during the bounce.
        params = LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or LayoutParams.FLAG_LAYOUT_NO_LIMITS or LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        )

        //Specify the camWindow position
        params!!.gravity = Gravity.TOP or Gravity.LEFT
        params!!.x = 0
        params!!.y = 100
        if (removeView == null) {
            //Load closebutton layout
            removeView = layoutInflater.inflate(R.layout.remove, null) as RelativeLayout
        }
        //Specify the closebutton layout params
        val closeparams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or LayoutParams.FLAG_LAYOUT_NO_LIMITS or LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        )
        closeparams.gravity = Gravity.TOP or Gravity.LEFT
        // The drop zone is added right away and is INVISIBLE rather than GONE at first, so it gets
        // laid out and has measured sizes before a long press reads them.
        windowManager!!.addView(removeView, closeparams)
        removeView!!.visibility = View.INVISIBLE
        removeView!!.postDelayed({ removeView!!.visibility = View.GONE }, 1000)

        /* Camera Main View OnTouchListener */
        camWindow!!.setOnTouchListener(object : View.OnTouchListener {
            // These fields live in the listener object, so they persist across the events of one
            // gesture and between gestures.
            var remove_img_width = 0
            var remove_img_height = 0
            val handler_longClick = Handler()
            var inBounded = false
            var isLongclick = false
            // Runs 600 ms after ACTION_DOWN unless ACTION_UP cancels it. It shrinks the preview to
            // 0.4 over 300 ms, shows the drop zone and places it.
            val runnable_longClick = object : Runnable {
                override fun run() {
                    val scaleXAnimator = ObjectAnimator.ofFloat(camWindow!!, "scaleX", 0.4f)
                    val scaleYAnimator = ObjectAnimator.ofFloat(camWindow!!, "scaleY", 0.4f)
                    scaleXAnimator.duration = 300
                    scaleYAnimator.duration = 300

                    val animatorSet = AnimatorSet()
                    animatorSet.play(scaleXAnimator).with(scaleYAnimator)
                    animatorSet.start()

                    isLongclick = true
                    removeView!!.visibility = View.VISIBLE
                    remove_img_width = removeView!!.measuredWidth
                    remove_img_height = removeView!!.measuredHeight
                    chathead_longclick()
                }
            }
            var time_start: Long = 0
            var time_end: Long = 0

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                /* Return result after move view */
                //Drag and move camWindow code
                var x_cord = event.rawX.toInt()
                var y_cord = event.rawY.toInt()
                var x_cord_Destination: Int
                var y_cord_Destination: Int
                //Get camWindow current position
                val layoutParams = camWindow!!.layoutParams as LayoutParams

                when (event.action) {

                    MotionEvent.ACTION_DOWN -> {
                        time_start = System.currentTimeMillis()
                        // Only ACTION_UP cancels this timer, so holding still or dragging for 600
                        // ms both count as a long press.
                        handler_longClick.postDelayed(runnable_longClick, 600)
                        remove_img_width = removeView!!.measuredWidth
                        remove_img_height = removeView!!.measuredHeight
                        /*//Set camWindow position equal current cursor position*/
                        x_init_cord = x_cord
                        y_init_cord = y_cord
                        /*//Set camWindow position equal current camWindow position*/
                        x_init_margin = layoutParams.x
                        y_init_margin = layoutParams.y
                    }

                    MotionEvent.ACTION_UP -> {
                        removeView!!.visibility = View.GONE
                        removeView!!.layoutParams.height = remove_img_height
                        removeView!!.layoutParams.width = remove_img_width
                        handler_longClick.removeCallbacks(runnable_longClick)
                        //If user drag and drop the camWindow into removeView
                        if (inBounded) {
                            camWindow!!.findViewById<CameraView>(R.id.cameraView).stop()
                            windowManager!!.removeView(camWindow)
                            windowManager!!.removeView(removeView!!)
                            stopingservice = true
                            stopSelf()                            }
                        else if(isLongclick){
                            try {
                                val scaleXAnimator = ObjectAnimator.ofFloat(camWindow!!, "scaleX", currentCamSize)
                                val scaleYAnimator = ObjectAnimator.ofFloat(camWindow!!, "scaleY", currentCamSize)
                                scaleXAnimator.duration = 300
                                scaleYAnimator.duration = 300
                                val animatorSet = AnimatorSet()
                                animatorSet.play(scaleXAnimator).with(scaleYAnimator)
                                animatorSet.start()
                            }catch (e:java.lang.Exception){
                                Log.e(TAG,"ERROR ${e.message}")
                            }
                        }
                        isLongclick = false

                        //Check touch position after move
                        if (Math.abs(x_cord - x_init_cord) < 5 && Math.abs(y_cord - y_init_cord) < 5) {
                            time_end = System.currentTimeMillis()
                            if ((time_end - time_start) < 300) {
                                cameraclick()
                            }
                        }
                        //Limit y coordinate to specific area
                        y_cord_Destination = y_init_margin + (y_cord - y_init_cord)
                        var barHeight = getStatusBarHeight()
                        if (y_cord_Destination < 0) {
                            y_cord_Destination = 0
                        } else if ((y_cord_Destination + (barHeight + camWindow!!.height)) > szWindow.y) {
                            y_cord_Destination = szWindow.y - (barHeight + camWindow!!.height)
                        }
                        // No layout update happens here; resetPosition's timer reads this same
                        // LayoutParams object and applies the new y along with the snap.
                        layoutParams.y = y_cord_Destination
                        // Cleared so the next gesture starts outside the drop zone.
                        inBounded = false
                        resetPosition(x_cord)
                    }

                    MotionEvent.ACTION_MOVE -> {
                        var x_diff_move = x_cord - x_init_cord
                        var y_diff_move = y_cord - y_init_cord

                        x_cord_Destination = x_init_margin + x_diff_move
                        y_cord_Destination = y_init_margin + y_diff_move

                        //While long-clicked, check whether the pointer is over the remove area
                        if (isLongclick) {
                            // The zone spans 1.5 drop-zone widths either side of centre and 1.5
                            // heights up from the bottom, e.g. 1080×1920 with a 100×100 zone gives
                            // x 390..690 and y ≥ 1770.
                            var x_bound_left: Int = szWindow.x / 2 - (remove_img_width * 1.5).toInt()
                            var x_bound_right: Int = szWindow.x / 2 + (remove_img_width * 1.5).toInt()
                            var y_bound_top: Int = szWindow.y - (remove_img_height * 1.5).toInt()

                            //If camWindow lies in the center of the view
                            if (x_cord >= x_bound_left && x_cord <= x_bound_right && y_cord >= y_bound_top) {
                                inBounded = true
                                windowManager!!.updateViewLayout(camWindow!!, layoutParams)
                            } else {
                                inBounded = false
                            }
                        }
                        layoutParams.x = x_cord_Destination
                        layoutParams.y = y_cord_Destination
                        //Update camWindow layout
                        windowManager!!.updateViewLayout(camWindow, layoutParams)
                    }
                }
                return true
            }
        })
        LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_SYSTEM_ALERT,
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or LayoutParams.FLAG_LAYOUT_NO_LIMITS or LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        ).gravity = Gravity.TOP or Gravity.LEFT
        camWindow!!.findViewById<ImageView>(R.id.closeCamera).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                camWindow!!.findViewById<CameraView>(R.id.cameraView).stop()
                windowManager!!.removeView(camWindow)
                windowManager!!.removeView(removeView!!)
                stopingservice = true
                stopSelf()
            }
        })
        // Progress 0..70 maps to a card scale of 0.30..1.00, e.g. progress 45 gives 0.75.
        camWindow!!.findViewById<SeekBar>(R.id.camerascale).max = 70
        camWindow!!.findViewById<SeekBar>(R.id.camerascale).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                var value = 30 + (progress * 1)
                camWindow!!.findViewById<CardView>(R.id.camCardView).scaleX = value/100.0f
                camWindow!!.findViewById<CardView>(R.id.camCardView).scaleY = value/100.0f
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        // ACTION_DOWN cancels the pending hide and ACTION_UP restarts the two-second timer;
        // returning false lets the SeekBar handle the touch itself.
        camWindow!!.findViewById<SeekBar>(R.id.camerascale).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        removecallback()
                    }

                    MotionEvent.ACTION_UP -> {
                        hideseekbar()
                    }
                }
                return false
            }
        })
        //To enable camera preview at the first
        windowManager!!.addView(camWindow, params)
        // The front camera is selected and started only after the window has been added.
        camWindow!!.findViewById<CameraView>(R.id.cameraView).setFacing(CameraView.FACING_FRONT)
        camWindow!!.findViewById<CameraView>(R.id.cameraView).start()
    }

    /**
     * Places the drop zone at bottom centre and restarts the slider's hide timer, so an open
     * slider closes two seconds later.
     */
    internal fun chathead_longclick() {
        val params = removeView!!.layoutParams as LayoutParams
        // Example: a 1080×1920 display, a 200×200 drop zone and a bar height of 75 place it at
        // (440, 1645).
        var x_cord = (szWindow.x - removeView!!.measuredWidth) / 2
        var y_cord = szWindow.y - (removeView!!.measuredHeight + getStatusBarHeight())
        params.x = x_cord
        params.y = y_cord
        windowManager!!.updateViewLayout(removeView, params)
        removecallback()
        hideseekbar()
    }

    fun cameraclick(){
        /* Work on click camWindow */
        removecallback()
        camWindow!!.findViewById<SeekBar>(R.id.camerascale).visibility = View.VISIBLE
        hideseekbar()
    }

    /**
     * Each call makes a new Handler and Runnable and overwrites the fields, so removecallback
     * cancels only the most recently scheduled hide.
     */
    fun hideseekbar(){
        seekbarclosehabndler = Handler()
        seekbarrunable = Runnable {
            camWindow!!.findViewById<SeekBar>(R.id.camerascale).visibility = View.GONE
        }
        seekbarclosehabndler!!.postDelayed(seekbarrunable!!,2000)
    }

    fun removecallback(){
        if(seekbarclosehabndler != null && seekbarrunable != null){
            seekbarclosehabndler!!.removeCallbacks(seekbarrunable!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        currentInstance = null
    }

    /**
     * Example: with szWindow.x 1080, a release at x 500 (≤ 540) snaps left, and one at 600 snaps
     * right.
     */
    internal fun resetPosition(x_cord_now: Int) {
        // A release on the left half snaps to the left edge, one on the right half to the right.
        if (x_cord_now <= szWindow.x / 2) {
            isLeft = true
            moveToLeft(x_cord_now)
        } else {
            isLeft = false
            moveToRight(x_cord_now)
        }
    }

    private fun moveToLeft(current_x_cord: Int) {
        // x is the distance from the release point to the right edge, e.g. a release at 300 on a
        // 1080-wide display gives 780.
        val x = szWindow.x - current_x_cord
        object : CountDownTimer(500, 5) {
            var mParams = camWindow!!.layoutParams as LayoutParams

            //Count down timer for Jelly Effect
            override fun onTick(t: Long) {
                // stopingservice is set once the window is removed, so no tick touches it then.
                if (!stopingservice) {
                    // t counts down from 500 ms in 5 ms ticks, so step runs from about 0 to 100;
                    // at step 0 with x 780, mParams.x is −780, and it then oscillates and decays
                    // toward 0.
                    var step = (500 - t) / 5
                    mParams.x = 0 - bounceValue(step, x.toLong()).toInt()
                    windowManager!!.updateViewLayout(camWindow!!, mParams)
                }
            }

            override fun onFinish() {
                // The same guard applies to the final snap.
                if (!stopingservice) {
                    mParams.x = 0
                    windowManager!!.updateViewLayout(camWindow!!, mParams)
                }
            }
        }.start()
    }

    private fun moveToRight(current_x_cord: Int) {
        object : CountDownTimer(500, 5) {
            var mParams = camWindow!!.layoutParams as LayoutParams
            override fun onTick(t: Long) {
                if (!stopingservice) {
                    var step = (500 - t) / 5

                    // At step 0 a release at 800 puts x at 1080 + 800 − width; later steps decay
                    // toward szWindow.x − width.
                    mParams.x = szWindow.x + (bounceValue(step, current_x_cord.toLong()).toInt() - camWindow!!.width)
                    windowManager!!.updateViewLayout(camWindow!!, mParams)
                }
            }

            override fun onFinish() {
                if (!stopingservice) {
                    // Final right-edge position: the window's right side lines up with the display
                    // edge.
                    mParams.x = szWindow.x - camWindow!!.width
                    windowManager!!.updateViewLayout(camWindow!!, mParams)
                }
            }
        }.start()
    }

    /**
     * A damped cosine: step 20 gives about scale × 0.333 × (−0.029) ≈ −0.0097 × scale, and step
     * 100 gives about −0.0006 × scale.
     */
    private fun bounceValue(step: Long, scale: Long): Double {
        val value = scale * exp(-0.055 * step) * cos(0.08 * step)
        return value
    }

    /*
    * get the current status bar height
    * */
    internal fun getStatusBarHeight(): Int {
        val r = applicationContext.resources
        // The status bar height is taken as 25 dp rounded up, e.g. density 2.75 gives 68.75, which
        // becomes 69.
        var numberheight= Math.ceil((25 * r.displayMetrics.density).toDouble()).toInt()
        return numberheight
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation reaches the service through this callback, which resizes the overlay for the
        // new orientation.
        changeCameraOrientation()
    }

    /**
     * The fixed pixel size replaces WRAP_CONTENT, e.g. after a turn to landscape the window
     * becomes 160×120 dp converted by dpToPx.
     */
    private fun changeCameraOrientation() {
        /* Change camera orientation when screen orientation changed */
        values!!.buildValues()
        windowManager!!.defaultDisplay.getSize(szWindow)
        val cameraWidth = if (overlayResize == OverlayResize.MAXWINDOW) values!!.bigCameraX else values!!.smallCameraX
        val cameraHeight = if (overlayResize == OverlayResize.MAXWINDOW) values!!.bigCameraY else values!!.smallCameraY
        params!!.height = cameraHeight
        params!!.width = cameraWidth
        windowManager!!.updateViewLayout(camWindow, params)
    }
}
