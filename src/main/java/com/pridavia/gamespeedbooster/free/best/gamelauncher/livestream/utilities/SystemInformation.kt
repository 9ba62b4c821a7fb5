package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import android.util.DisplayMetrics
import android.view.WindowManager
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces.DeviceInfoChangeListener
import java.io.File

/**
 * Device facts for the home screen and DeviceInfoActivity. loadSystemInformation (MainActivity)
 * keeps the application context, which the other getters use, and listens to the battery
 * broadcast: the Battry* fields hold the last reading and each reading is handed to the one
 * DeviceInfoChangeListener set last.
 */
object SystemInformation {

    /**
     * Exposed as fields to Java; "" or 0 until the first battery reading.
     */
    @JvmField
    var BattryHealth: String = ""

    @JvmField
    var BattryPercentage: Int = 0

    @JvmField
    var BattryTemperature: String = ""

    @JvmField
    var BattryTechnology: String = ""

    /**
     * The application context, so no activity is held by this object.
     */
    private var appContext: Context? = null
    private var deviceChangeListener: DeviceInfoChangeListener? = null
    private var batteryReceiver: BroadcastReceiver? = null

    @JvmStatic
    fun setDeviceChangeListener(listener: DeviceInfoChangeListener?) {
        deviceChangeListener = listener
    }

    /**
     * Keeps the application context and (re)registers the battery receiver; the current battery
     * state is read at once from the sticky broadcast. A non-null listener replaces the current one.
     */
    @JvmStatic
    fun loadSystemInformation(context: Context, listener: DeviceInfoChangeListener?) {
        // Unregisters first, so repeated calls never leave an older receiver registered.
        unregisterReciever()
        // Falls back to the given context only when it has no application context.
        val ctx = context.applicationContext ?: context
        appContext = ctx
        // A null listener keeps the current one; setDeviceChangeListener(null) clears it.
        if (listener != null) {
            deviceChangeListener = listener
        }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                onBatteryChanged(intent)
            }
        }
        batteryReceiver = receiver
        // ACTION_BATTERY_CHANGED is sticky: registering returns the last broadcast, or null when
        // none was sent.
        val current = ctx.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        if (current != null) {
            onBatteryChanged(current)
        }
    }

    @JvmStatic
    fun unregisterReciever() {
        // Does nothing when no receiver is registered; the field is cleared before unregistering.
        val receiver = batteryReceiver ?: return
        batteryReceiver = null
        try {
            appContext?.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // Already unregistered.
        }
    }

    private fun onBatteryChanged(intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        if (scale > 0) {
            // Integer division rounds down: level 45 of scale 50 gives 90; a scale of 0 or less
            // keeps the previous percentage.
            BattryPercentage = level * 100 / scale
        }
        BattryHealth = healthName(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN))
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius.
        BattryTemperature = "" + intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f + " °C"
        BattryTechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: ""

        // Fields are updated even without a listener, so they can be read directly.
        val listener = deviceChangeListener ?: return
        // Always the same order: level, health, temperature, technology.
        listener.onBatteryLevelChange(BattryPercentage)
        listener.onBatteryHealthChange(BattryHealth)
        listener.onBatteryTemperatureChange(BattryTemperature)
        listener.onBatteryTechnologyChange(BattryTechnology)
    }

    private fun healthName(health: Int): String = when (health) {
        BatteryManager.BATTERY_HEALTH_GOOD -> "Good"
        BatteryManager.BATTERY_HEALTH_OVERHEAT -> "Overheat"
        BatteryManager.BATTERY_HEALTH_DEAD -> "Dead"
        BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "Over voltage"
        BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "Failure"
        BatteryManager.BATTERY_HEALTH_COLD -> "Cold"
        else -> "Unknown"
    }

    /**
     * Every getter that needs the context throws until loadSystemInformation has run.
     */
    private fun context(): Context =
        appContext ?: throw IllegalStateException("SystemInformation.loadSystemInformation was not called")

    private fun activityManager(): ActivityManager =
        context().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    /** availMem and totalMem are read by the callers. */
    @JvmStatic
    fun getRamSize(): ActivityManager.MemoryInfo {
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager().getMemoryInfo(memoryInfo)
        return memoryInfo
    }

    /**
     * Bytes as whole B, KB or MB (1024 steps, rounded down), e.g. 2500 MB; larger sizes stay
     * in MB.
     */
    @JvmStatic
    fun formatSize(size: Long): String {
        var value = size
        var suffix = "B"
        // e.g. 2 621 440 000 bytes gives 2 560 000 KB, then "2500 MB"; negative sizes stay in B.
        if (value >= 1024) {
            value /= 1024
            suffix = "KB"
            if (value >= 1024) {
                value /= 1024
                suffix = "MB"
            }
        }
        return "$value $suffix"
    }

    /** CPU cores present (cpu0, cpu1, ... under /sys/devices/system/cpu), online or not. */
    @JvmStatic
    fun getNumberOfCores(): Int {
        // The pattern leaves out entries such as cpufreq and cpuidle.
        val cpus = File("/sys/devices/system/cpu").listFiles { file -> file.name.matches(Regex("cpu[0-9]+")) }
        // When the directory cannot be read, falls back to the cores available to the runtime.
        return if (cpus != null && cpus.isNotEmpty()) cpus.size else Runtime.getRuntime().availableProcessors()
    }

    /** OpenGL ES version the device supports, e.g. "3.2". */
    @JvmStatic
    fun getVersionFromActivityManager(): String = activityManager().deviceConfigurationInfo.glEsVersion

    /** Full screen size in pixels, e.g. "1080 x 2340". */
    @JvmStatic
    fun getresoultion(): String {
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        (context().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
        return "" + metrics.widthPixels + " x " + metrics.heightPixels
    }

    /** Screen density, e.g. "420 dpi". */
    @JvmStatic
    fun getDensity(): String = "" + context().resources.displayMetrics.densityDpi + " dpi"

    private fun dataStat(): StatFs = StatFs(Environment.getDataDirectory().path)

    @JvmStatic
    fun getAvailableInternalMemorySize(): String {
        val stat = dataStat()
        // Available blocks leave out those reserved for the system, so this can be less than the
        // free space.
        return formatSize(stat.availableBlocksLong * stat.blockSizeLong)
    }

    @JvmStatic
    fun getUsageInternalMemorySize(): String {
        val stat = dataStat()
        // Counts reserved blocks as used, since they are not available.
        return formatSize((stat.blockCountLong - stat.availableBlocksLong) * stat.blockSizeLong)
    }

    @JvmStatic
    fun getTotalInternalMemorySize(): String {
        val stat = dataStat()
        return formatSize(stat.blockCountLong * stat.blockSizeLong)
    }

    /** False when either string is null (ShellExecuter passes null at the end of the output). */
    @JvmStatic
    fun stringContains(text: String?, part: String?): Boolean =
        text != null && part != null && text.contains(part)
}
