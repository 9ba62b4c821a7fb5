/*
 * Settings screen for a crosshair overlay drawn by CrossHairService. It reads stored values from
 * TinyDB into the widgets, and each control writes its new value back to TinyDB; while the
 * activity is bound to the running service, the control also pushes the value to the service.
 * Binding goes through the connection object, whose callbacks set mBound, fill mService and
 * refresh the power button through updateUi, and most controls check mBound before touching
 * mService. onResume binds again when the service is already running, and onStop unbinds. A custom
 * crosshair path comes from a permission check, a content chooser and a MediaStore lookup, while
 * the whitelist of apps is fetched on a new thread and shown by showCrosshairEnabledApps.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.CrosshairSelectAdapter
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.CrosshairWhiteListAdapter
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.CustomPagerAdapter_ChooseApps
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.CrossHairService
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.App
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.WrappableGridLayoutManager
import com.suke.widget.SwitchButton

import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Implements ColorPickerDialogListener so the color dialog opened from crossHairColorLayout
 * reports back through onColorSelected and onDialogDismissed on this activity.
 */
class CrossHairSettingActivity : AppCompatActivity(),
        ColorPickerDialogListener {

    /**
     * Dialog id handed to the only ColorPickerDialog opened here; onColorSelected receives it back
     * but does not look at it.
     */
    private var CROSSHAIR_COLOR_DIALOG_ID = 0
    private val TAG = "CrossHairSetting"
    /**
     * Request codes that let onRequestPermissionsResult and onActivityResult tell the storage
     * request and the image chooser apart. The overlay-permission screen opened in onResume uses
     * code 0, which neither handler acts on.
     */
    private val REQUEST_STORAGE_PERMISSION = 5
    private val SELECT_CROSSHAIR_PICTURE = 6
    private var listViewTouchAction = 0
    /**
     * True only between onServiceConnected and an unbind or disconnect. It guards most calls into
     * mService; the X and Y reset buttons check instead that mService has been set at least once.
     */
    private var mBound = false
    /**
     * Created on the first non-empty whitelist and reused afterwards, so later loads only replace
     * its data through updateDataset.
     */
    private var mCrossHairWhiteListAdapter: CrosshairWhiteListAdapter? = null

    private lateinit var tinyDB: TinyDB
    /**
     * Assigned only in onServiceConnected and never cleared. Because it is lateinit, reading it
     * before the first connection throws, which is why several callers test isInitialized.
     */
    lateinit var mService: CrossHairService

    /** Defines callbacks for service binding, passed to bindService()  */
    private val connection = object : ServiceConnection {

        // The cast works only for the binder type CrossHairService returns from its bind. mBound
        // is set before updateUi so the power button shows the on state.
        override fun onServiceConnected(className: ComponentName,
                                service: IBinder) {
            // Bound to CrossHairService, cast the IBinder and get the service instance
            val binder = service as CrossHairService.CrossHairBinder
            mService = binder.getService()
            mBound = true
            updateUi()
        }

        // The platform calls this when the service's process goes away unexpectedly, not after
        // unbindService. That is why the code that unbinds clears mBound itself.
        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
            updateUi()
        }
    }

    /**
     * Adds the two tabs, then initUi fills the widgets from storage before registerClickListener
     * attaches the handlers. As a result, setting the switch in initUi does not run its listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cross_hair_setting)

        // Turns off nested scrolling on the whitelist RecyclerView, so it scrolls with its parent
        // instead of on its own.
        ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.whitelistApps), false)

        // Assigned before initUi and the listeners, all of which read or write it.
        tinyDB = TinyDB(this)

        // Setup TabLayout
        findViewById<TabLayout>(R.id.crossHairTabLayout).addTab(findViewById<TabLayout>(R.id.crossHairTabLayout)
            .newTab()
            .setText("Built In"))
        findViewById<TabLayout>(R.id.crossHairTabLayout).addTab(findViewById<TabLayout>(R.id.crossHairTabLayout)
            .newTab()
            .setText("Custom"))

        // Tab 0 (Built In) shows the built-in layout and hides the custom one, and tab 1 does the
        // reverse. The listener is added after the tabs, so until the user picks a tab the
        // visibility set in the layout file applies.
        findViewById<TabLayout>(R.id.crossHairTabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.e(TAG, tab.text.toString() + "")
                when (tab.position) {
                    0 -> {
                        findViewById<LinearLayout>(R.id.customCrossHairLayout).visibility =
                            View.GONE
                        findViewById<LinearLayout>(R.id.builtInCrossHairLayout).visibility =
                            View.VISIBLE
                    }
                    1 -> {
                        findViewById<LinearLayout>(R.id.customCrossHairLayout).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.builtInCrossHairLayout).visibility =
                            View.GONE
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // initUi must come before registerClickListener, as explained above. The whitelist load
        // starts last, on its own thread.
        initUi()
        registerClickListener()
        getCrosshairEnabledApps()

        // Keeps the keyboard hidden when the screen opens, even though movementIncrement is an
        // EditText.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

    }

    /**
     * Copies each stored setting into its widget, using defaults when a key is absent: switch off,
     * icon ic_crosshair1, color Global.DEFAULT_CROSSHAIR_COLOR, position 0,0, opacity and size 1,
     * and rotation 0. It does not talk to the service.
     */
    private fun initUi() {
        //Enable/Disable
        findViewById<SwitchButton>(R.id.enableAppWhiteList).isChecked = tinyDB.getBoolean("default_crosshair_enable", false)

        //Crosshair icon
        val crossHairIcon = tinyDB.getInt("default_crosshair_icon", R.drawable.ic_crosshair1)
        findViewById<ImageView>(R.id.userCrossHair).setImageResource(crossHairIcon)

        //Color
        val color = tinyDB.getInt("default_crosshair_color", Global.DEFAULT_CROSSHAIR_COLOR)
        val background = findViewById<View>(R.id.crossHairSelectedColor).getBackground()
        // The swatch's existing background is tinted with SRC_ATOP, so its shape stays and only
        // its color changes. API 29 and newer take a BlendModeColorFilter; older versions use the
        // PorterDuff overload.
        if (Build.VERSION.SDK_INT >= 29) {
            background.colorFilter =
                BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
        findViewById<View>(R.id.crossHairSelectedColor).background = background

        //Position
        val xPosition = tinyDB.getInt("default_crosshair_x", 0)
        val yPosition = tinyDB.getInt("default_crosshair_y", 0)

        findViewById<TextView>(R.id.xPosition).text = xPosition.toString()
        findViewById<TextView>(R.id.yPosition).text = yPosition.toString()

        //Opacity
        val opacityValue = tinyDB.getFloat("default_crosshair_opacity", 1f)
        // Opacity is stored as a float, and the seekbar holds tenths. For example, 0.7 becomes
        // progress 7, and the text shows 0.7.
        findViewById<SeekBar>(R.id.opacitySeekbar).progress = (opacityValue * 10f).toInt()
        findViewById<TextView>(R.id.opacityValueText).text = opacityValue.toString()

        //Size
        val sizeValue = tinyDB.getFloat("default_crosshair_size", 1f)
        // Size uses the same tenths scale on the seekbar, and the label is progress times 5. For
        // example, size 1.0 gives progress 10 and label 50, and size 2.0 gives progress 20 and
        // label 100.
        val sizes = sizeValue * 10f
        findViewById<SeekBar>(R.id.sizeSeekbar).progress = sizes.toInt()
        findViewById<TextView>(R.id.sizeValueText).text = (sizes * 100 / 20).toInt().toString()

        //Rotation
        val rotation = tinyDB.getInt("default_crosshair_rotation", 0)
        // Rotation is stored as the raw seekbar progress, with no scaling.
        findViewById<SeekBar>(R.id.rotateSeekbar).progress = rotation
        findViewById<TextView>(R.id.rotationValueText).text = rotation.toString()
    }

    /**
     * Attaches a handler to every control. Most handlers that change the crosshair follow one
     * pattern: compute the value, send it to the bound service, show it, and store it under the
     * matching default_crosshair_ key so initUi restores it next time.
     */
    private fun registerClickListener() {

        // Acts as a toggle keyed on whether the service is running, not on mBound. It therefore
        // also stops a running service that this activity never bound to.
        findViewById<FrameLayout>(R.id.startStopServiceBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //Check service running or not
                if (Global.isMyServiceRunning(CrossHairService::class.java, getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)) {
                    // Before the binding callback there is no mService, so the service is asked to
                    // stop itself ("makeStop", as its notification does), which clears its views.
                    if (mBound) {
                        mService.clearAllUiItems()
                        mService.stopNotification()
                    } else {
                        startService(Intent(this@CrossHairSettingActivity, CrossHairService::class.java).putExtra("makeStop", true))
                    }
                    // unbindService throws when this connection is not bound, and the catch
                    // swallows it. In that case the stopService call in the same try is skipped,
                    // which is why the next try calls stopService again on its own.
                    try {
                        unbindService(connection)
                        val intent = Intent(this@CrossHairSettingActivity, CrossHairService::class.java)
                        stopService(intent)
                    } catch (e: Exception) {

                    }
                    try {
                        val intent = Intent(this@CrossHairSettingActivity, CrossHairService::class.java)
                        stopService(intent)
                    } catch (e: Exception) {

                    }
                    // Set by hand because unbinding does not call onServiceDisconnected; without
                    // it, the button would keep showing the on state.
                    mBound = false
                    updateUi()
                } else {
                    //Start service here
                    try {
                        val intent = Intent(this@CrossHairSettingActivity, CrossHairService::class.java)
                        // From Android O the service is started with startForegroundService, which
                        // requires the service to call startForeground soon after it starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            this@CrossHairSettingActivity.startForegroundService(intent)
                        } else {
                            this@CrossHairSettingActivity.startService(intent)
                        }
                    } catch (e: Exception) {

                    }
                    // The service is started first and bound second, so it keeps running after
                    // onStop unbinds. The power button switches to on only when onServiceConnected
                    // fires.
                    startService()
                }
            }
        })

        findViewById<RelativeLayout>(R.id.chooseCrossHairLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val mActivity = WeakReference(this@CrossHairSettingActivity)
                if (mActivity.get() != null) {
                    // The dialog reports the tapped icon back through changeCrossHair on this
                    // activity.
                    CrosshairSelectionDialog(mActivity.get()!!).show()
                }
            }
        })

        findViewById<RelativeLayout>(R.id.crossHairColorLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The picker opens on the stored color rather than on anything held on screen. Its
                // alpha slider lets the chosen int carry transparency, and the result comes back
                // through onColorSelected.
                val color = tinyDB.getInt("default_crosshair_color", Global.DEFAULT_CROSSHAIR_COLOR)
                ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setDialogId(CROSSHAIR_COLOR_DIALOG_ID)
                        .setColor(color)
                        .setShowAlphaSlider(true)
                        .show(this@CrossHairSettingActivity)
            }
        })

        findViewById<ImageView>(R.id.minusX).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Without a bound service, nothing moves and the stored position stays as it was.
                // For example, with an increment of 5, minusX calls changeXPosition(-5).
                if (mBound) {
                    // minusX sends the negated increment and plusX sends it as typed. For Y the
                    // signs are the other way round: minusY sends it as typed and plusY negates
                    // it. The service's returned position is what gets shown and stored. A blank
                    // or non-numeric increment field moves by 0.
                    val x_position = mService.changeXPosition((findViewById<EditText>(R.id.movementIncrement).text.toString().toIntOrNull() ?: 0)*(-1))
                    findViewById<TextView>(R.id.xPosition).text = x_position.toString()
                    tinyDB.putInt("default_crosshair_x", x_position)
                }
            }
        })

        findViewById<ImageView>(R.id.minusY).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mBound){
                    // Same flow as minusX, but with the increment passed unchanged, as the note
                    // above describes for Y.
                    val y_position = mService.changeYPosition(findViewById<EditText>(R.id.movementIncrement).text.toString().toIntOrNull() ?: 0)
                    findViewById<TextView>(R.id.yPosition).text = y_position.toString()
                    tinyDB.putInt("default_crosshair_y", y_position)
                }
            }
        })

        findViewById<ImageView>(R.id.plusX).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mBound){
                    val x_position = mService.changeXPosition(findViewById<EditText>(R.id.movementIncrement).text.toString().toIntOrNull() ?: 0)
                    findViewById<TextView>(R.id.xPosition).text = x_position.toString()
                    tinyDB.putInt("default_crosshair_x", x_position)
                }
            }
        })

        findViewById<ImageView>(R.id.plusY).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mBound) {
                    val y_position = mService.changeYPosition((findViewById<EditText>(R.id.movementIncrement).text.toString().toIntOrNull() ?: 0)*(-1))
                    findViewById<TextView>(R.id.yPosition).text = y_position.toString()
                    tinyDB.putInt("default_crosshair_y", y_position)
                }
            }
        })

        findViewById<Button>(R.id.resetXBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Asks the service for its reset value rather than assuming 0, and stores and
                // shows whatever it returns.
                if (this@CrossHairSettingActivity::mService.isInitialized) {
                    val positionX = mService.resetXPosition()
                    findViewById<TextView>(R.id.xPosition).text = positionX.toString()
                    tinyDB.putInt("default_crosshair_x", positionX)
                }
            }
        })

        findViewById<Button>(R.id.resetYBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (this@CrossHairSettingActivity::mService.isInitialized) {
                    val positionY = mService.resetYPosition()
                    findViewById<TextView>(R.id.yPosition).text = positionY.toString()
                    tinyDB.putInt("default_crosshair_y", positionY)
                }
            }
        })

        findViewById<SeekBar>(R.id.sizeSeekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags are handled, so setting the progress from initUi or the reset
                // button does not echo back into the service or into storage. For example,
                // progress 15 sends size 1.5 and shows 75%.
                if (fromUser) {
                    if (mBound) {
                        val value = findViewById<SeekBar>(R.id.sizeSeekbar).progress / 10f
                        mService.changeSize(value)
                        findViewById<TextView>(R.id.sizeValueText).text = ((findViewById<SeekBar>(R.id.sizeSeekbar).progress * 100 / 20).toString() + "%")
                        tinyDB.putFloat("default_crosshair_size", value)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        findViewById<ImageView>(R.id.resetCrosshairSize).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mBound) {
                    // Restores size 1, the same default initUi uses, which means progress 10 and
                    // label 50.
                    mService.changeSize(1f)
                    tinyDB.putFloat("default_crosshair_size", 1f)
                    findViewById<SeekBar>(R.id.sizeSeekbar).progress = 10
                    findViewById<TextView>(R.id.sizeValueText).text = 50.toString()
                }
            }
        })

        findViewById<SeekBar>(R.id.opacitySeekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    if (mBound) {
                        // Progress p sends opacity p/10. For example, progress 4 sends 0.4 and the
                        // text reads 0.4.
                        val value = findViewById<SeekBar>(R.id.opacitySeekbar).progress / 10f
                        mService.changeOpacity(value)
                        findViewById<TextView>(R.id.opacityValueText).text = value.toString()
                        tinyDB.putFloat("default_crosshair_opacity", value)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        findViewById<ImageView>(R.id.resetCrossHairOpacity).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Widgets and storage are reset only while bound, so with no service the stored
                // opacity stays as it was.
                if (mBound) {
                    if (this@CrossHairSettingActivity::mService.isInitialized) {
                        mService.changeOpacity(1f)
                    }
                    findViewById<TextView>(R.id.opacityValueText).text = 1f.toString()
                    findViewById<SeekBar>(R.id.opacitySeekbar).progress = 10
                    tinyDB.putFloat("default_crosshair_opacity", 1f)
                }
            }
        })

        findViewById<SeekBar>(R.id.rotateSeekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    if (mBound) {
                        // Rotation goes to the service as the integer progress, bounded by the
                        // seekbar's own range.
                        mService.changeRotation(findViewById<SeekBar>(R.id.rotateSeekbar).progress)
                        findViewById<TextView>(R.id.rotationValueText).text = findViewById<SeekBar>(R.id.rotateSeekbar).progress.toString()
                        tinyDB.putInt("default_crosshair_rotation", findViewById<SeekBar>(R.id.rotateSeekbar).progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })

        findViewById<ImageView>(R.id.resetCrossHairRotation).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mBound) {
                    mService.changeRotation(0)
                    findViewById<TextView>(R.id.rotationValueText).text = 0.toString()
                    findViewById<SeekBar>(R.id.rotateSeekbar).progress = 0
                    tinyDB.putInt("default_crosshair_rotation", 0)
                }
            }
        })

        findViewById<RelativeLayout> (R.id.addWhiteListApp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val mActivity = WeakReference(this@CrossHairSettingActivity)
                if (mActivity.get() != null) {
                    // Opens the app chooser. Its add button writes the picked apps to Database and
                    // reloads this screen's list through getCrosshairEnabledApps.
                    CrosshairAppChooseDialouge(mActivity.get()!!).show()
                }
            }
        })

        findViewById<SwitchButton> (R.id.enableAppWhiteList).setOnCheckedChangeListener(object :
            SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                // The switch state is stored even when no service is bound, but it reaches the
                // service only while bound.
                tinyDB.putBoolean("default_crosshair_enable", isChecked)
                if (mBound) {
                    mService.setIsAppWhiteListEnabled(isChecked)
                }
            }
        })

        //Load custom crosshair
        findViewById<ImageView>(R.id.uploadCustom).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Picking a custom image starts with the permission check. When permission is
                // already granted, the picker opens at once; otherwise it opens after the user
                // answers, in onRequestPermissionsResult.
                this@CrossHairSettingActivity.checkStoragePermissionGranted()
            }
        })
    }

    fun checkStoragePermissionGranted() {
        // Below API 23, permissions are granted at install, so the picker opens directly. From 23
        // on, the runtime state of WRITE_EXTERNAL_STORAGE decides whether to open the picker or to
        // ask for the permission.
        if (Build.VERSION.SDK_INT >= 23) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
                Log.v(this.TAG, "Permission is granted")
                this.requestToSelectCustomCrosshair()
            } else {
                Log.v(this.TAG, "Permission is revoked")
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    this.REQUEST_STORAGE_PERMISSION
                )
            }
        } else {
            Log.v(this.TAG, "Permission is granted")
            this.requestToSelectCustomCrosshair()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array means the request was cancelled, so the picker is not opened.
        if (requestCode == this.REQUEST_STORAGE_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.requestToSelectCustomCrosshair()
        }
    }

    private fun requestToSelectCustomCrosshair() {
        // Requests PNG content only, through a system chooser. The pick arrives in
        // onActivityResult under SELECT_CROSSHAIR_PICTURE.
        val intent = Intent()
        intent.type = "image/png"
        intent.action = Intent.ACTION_GET_CONTENT
        this.startActivityForResult(
            Intent.createChooser(intent, "Select Crosshair Image"),
            this.SELECT_CROSSHAIR_PICTURE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty picks leave the stored custom crosshair unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == this.SELECT_CROSSHAIR_PICTURE && data != null) {
            val selectedImageUri = data.data!!

            // The Uri is turned into a file path. When no path is found, nothing is stored, and
            // only the printed line differs.
            val selectedImagePath = getPath(selectedImageUri)
            if (selectedImagePath != null) {
                // Both keys are written together. Choosing a built-in icon later sets them back to
                // false and N/A.
                tinyDB.putBoolean("default_crosshair_custom", true)
                tinyDB.putString("default_crosshair_custom_path", selectedImagePath)
            }

            println(if (selectedImagePath != null) "selectedImagePath is the right one for you!" else "filemanagerstring is the right one for you!")
        }
    }


    /**
     * This reads the MediaStore DATA column from the first row of the cursor. It returns null when
     * the query gives no cursor, the cursor has no such column or no rows.
     */
    fun getPath(uri: Uri): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // managedQuery ties the cursor to this activity's lifecycle, so the cursor is not closed
        // here.
        val cursor = managedQuery(uri, projection, null, null, null)

        var path: String? = null
        cursor?.let {
            val columnIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
            if (columnIndex >= 0 && it.moveToFirst())
                path = it.getString(columnIndex)
        }
        return path
    }

    /**
     * BIND_ADJUST_WITH_ACTIVITY lets the service's priority follow this activity's visibility.
     * Without BIND_AUTO_CREATE this bind does not create the service, so it relies on the start
     * call made just before it.
     */
    private fun startService(){
        try {
            bindService(Intent(this, CrossHairService::class.java), connection, Context.BIND_ADJUST_WITH_ACTIVITY)
        } catch (ex: Exception) {

        }
    }

    /**
     * Stores and shows the color whatever dialogId is, with the same tint as initUi. The color
     * goes to the service only while bound.
     */
    override fun onColorSelected(dialogId: Int, color: Int) {
        tinyDB.putInt("default_crosshair_color", color)
        val background = findViewById<View>(R.id.crossHairSelectedColor).getBackground()
        if (Build.VERSION.SDK_INT >= 29) {
            background.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
        findViewById<View>(R.id.crossHairSelectedColor).background = background
        if (mBound) {
            if (this::mService.isInitialized) {
                mService.changeColor(color)
            }
        }
    }

    override fun onDialogDismissed(dialogId: Int) {

    }

    /**
     * Reflects mBound, not whether the service is running. The toggle is checked with one icon
     * tint while bound and unchecked with the other tint while unbound.
     */
    private fun updateUi() {
        if (mBound) {
            findViewById<ToggleButton>(R.id.crossHairPowerBtn).isChecked = true
            findViewById<ImageView>(R.id.crossHairPowerBtnIcon).setColorFilter(
                Color.parseColor("#3d465f"),
                PorterDuff.Mode.MULTIPLY
            )
        } else {
            findViewById<ToggleButton>(R.id.crossHairPowerBtn).isChecked = false
            findViewById<ImageView>(R.id.crossHairPowerBtnIcon).setColorFilter(
                Color.parseColor("#35a2e7"),
                PorterDuff.Mode.MULTIPLY)
        }
    }


    /**
     * On API 23 and later, a missing overlay permission opens its settings screen and nothing is
     * bound. Returning from that screen runs onResume again, which then binds if the service is
     * running.
     */
    override fun onResume() {
        super.onResume()
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6. 0(Marshmallow) 이상에서는 다른앱 위에 그리기에 대해서 별도로 사용자로 부터 사용권한을 얻어와야 한다.
            if (!Settings.canDrawOverlays(this)) { // 체크
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())
                )
                startActivityForResult(intent, 0)
            } else {
                // Binds only to a service that is already running, so opening the screen never
                // starts the overlay.
                if (Global.isMyServiceRunning(CrossHairService::class.java, activityManager)) {
                    startCrossHairService()
                }
            }
        } else {
            if (Global.isMyServiceRunning(CrossHairService::class.java, activityManager)) {
                startCrossHairService()
            }
        }
    }

    /**
     * Pairs with the bind in onResume, so each return to the screen binds afresh. mBound is
     * cleared by hand because unbinding gives no callback.
     */
    override fun onStop() {
        super.onStop()
        if (mBound) {
            unbindService(connection)
            mBound = false
        }
    }

    /**
     * Uses BIND_AUTO_CREATE; both callers first check that the service is already running.
     */
    private fun startCrossHairService() {
        val intent = Intent(this, CrossHairService::class.java)
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    /**
     * The View parameter gives it the signature Android requires of onClick handlers named in
     * layout XML.
     */
    fun onback(mView: View) {
        onBackPressed()
    }

    /**
     * Touches views, so it must run on the main thread. A non-empty list shows the RecyclerView
     * and hides the empty text: the first such list creates the adapter and its remove listener,
     * later ones call updateDataset, and while bound it also starts the service's app watcher. An
     * empty list only hides the RecyclerView and leaves any adapter as it is.
     */
    internal fun showCrosshairEnabledApps(appList: ArrayList<App>) {
        if (appList.size > 0) {
            findViewById<RecyclerView>(R.id.whitelistApps).visibility = View.VISIBLE
            findViewById<TextView>(R.id.crosshairNotEnabled).visibility = View.GONE
            if (mCrossHairWhiteListAdapter == null) {
                mCrossHairWhiteListAdapter = CrosshairWhiteListAdapter(appList, this)
                findViewById<RecyclerView>(R.id.whitelistApps).adapter = mCrossHairWhiteListAdapter
                mCrossHairWhiteListAdapter?.setOnItemRemoveListener(object : CrosshairWhiteListAdapter.ItemRemoveListener {
                    override fun onItemRemove(position: Int) {

                    }

                    // When the adapter reports that the list is empty, the whitelist is loaded
                    // again.
                    override fun onListEmpty() {
                        this@CrossHairSettingActivity.getCrosshairEnabledApps()
                    }
                })
            } else {
                mCrossHairWhiteListAdapter?.updateDataset(appList)
            }

            if (mBound) {
                if (this::mService.isInitialized) {
                    mService.startAppWatcher()
                }
            }
        } else {
            findViewById<RecyclerView>(R.id.whitelistApps).visibility = View.GONE
            findViewById<TextView>(R.id.crosshairNotEnabled).visibility = View.VISIBLE
        }
    }

    /**
     * Each call starts a separate plain thread running CrosshairEnabledAppsRunnable with this
     * activity.
     */
    private fun getCrosshairEnabledApps() {
        val thread = Thread(CrosshairEnabledAppsRunnable(this))
        thread.start()
    }

    //Dialogue for choosing a crosshair
    inner class CrosshairSelectionDialog(private val mContext: Context) : Dialog(mContext),
        CrosshairSelectAdapter.CrosshairListItemClickListener {
        private var crosshairListAdapter: CrosshairSelectAdapter? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.crosshair_selection_layout)
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            crosshairListAdapter = CrosshairSelectAdapter(mContext)
            crosshairListAdapter!!.setCrosshairListItemClickListener(this)

            findViewById<RecyclerView>(R.id.crosshairRecyclerView).setLayoutManager(
                WrappableGridLayoutManager(
                    mContext, 6
                )
            )
            findViewById<RecyclerView> (R.id.crosshairRecyclerView).adapter = crosshairListAdapter
        }

        /**
         * item is used as a drawable resource id. After changeCrossHair applies it, the
         * custom-image keys are reset so the built-in icon is what is stored.
         */
        override fun onCrosshairClickedItem(item: Int) {
            changeCrossHair(item)
            // disabling custom crosshair enabled
            tinyDB.putBoolean("default_crosshair_custom", false)
            tinyDB.putString("default_crosshair_custom_path", "N/A")
            dismiss()
        }
    }

    /**
     * Always updates the preview and storage, but the service only while bound.
     */
    fun changeCrossHair(crosshair: Int) {
        findViewById<ImageView>(R.id.userCrossHair).setImageResource(crosshair)
        tinyDB.putInt("default_crosshair_icon", crosshair)
        if (mBound) {
            if (this::mService.isInitialized) {
                mService.changeCrosshairIcon(crosshair)
            }
        }
    }

    /**
     * Dialog for adding apps to the crosshair whitelist. loadApp fills it on a new thread through
     * LoadAppsRunnable, and the add button saves the picked apps.
     */
    inner class CrosshairAppChooseDialouge(var activity: Activity) : Dialog(activity),
            View.OnClickListener {


        var custompagetadapter: CustomPagerAdapter_ChooseApps? = null
        var dialouge: CrosshairAppChooseDialouge? = null
        var packagenamelist: List<String>? = null
        var progressBar: ProgressBar? = null
        var res: ArrayList<AppInfo> = ArrayList()
          var tinydb: TinyDB? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.choose_app_dialouge)
            dialouge = this
            dialouge!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            tinydb = TinyDB(activity)
            // Reads the GameList string list from a TinyDB made on the owning activity.
            packagenamelist = tinydb!!.getListString("GameList")
            progressBar = findViewById<ProgressBar>(R.id.app_choose_dialouge_progress)
            findViewById<ImageView>(R.id.add_apps_dialouge).setOnClickListener(this)
            findViewById<ImageView>(R.id.cancel_apps_dialouge).setOnClickListener(this)
            loadApp()
        }

        /**
         * Both buttons end in dismiss, and add first writes each selected app to Database as
         * enabled, then reloads the whitelist. If custompagetadapter is still null, the !! throws
         * and the catch swallows it, so dismiss is skipped and the dialog stays open.
         */
        override fun onClick(v: View) {
            try {
                when (v.id) {
                    R.id.cancel_apps_dialouge -> {
                        dismiss()
                    }
                    R.id.add_apps_dialouge -> {
                        val selectedAppInfoList = custompagetadapter!!.selected_appInfo_list
                        val db = Database(activity)
                        for (app in selectedAppInfoList) {
                            db.addCrossHairOverlay(
                                    app.packageName,
                                    app.appName,
                                    true
                            )
                        }
                        this@CrossHairSettingActivity.getCrosshairEnabledApps()
                    }
                }
                dismiss()
            } catch (ex: Exception) {

            }
        }

        /**
         * Shows the waiting text first, then hands this dialog to LoadAppsRunnable on a new
         * thread.
         */
        public fun loadApp() {
            findViewById<TextView>(R.id.noappfoundtextdialouge)!!.text = "Please wait..."
            val thread = Thread(LoadAppsRunnable(this@CrosshairAppChooseDialouge))
            thread.start()
        }



        /**
         * True when FLAG_SYSTEM is set in the package's application flags.
         */
        internal fun isSystemPackage(pkgInfo: PackageInfo): Boolean {
            return (pkgInfo.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0
        }
    }

    }
