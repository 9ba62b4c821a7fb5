/*
 * Fills a device-information screen once in onCreate from Build, SystemInformation and the text of
 * /proc/cpuinfo, covering the model, Android version, CPU, OpenGL, display, RAM, storage and
 * battery. After this first fill, the activity registers itself with SystemInformation as its
 * DeviceInfoChangeListener, and from then on the battery callbacks rewrite only the matching
 * battery labels. Every label is looked up with findViewById on each write instead of being kept
 * in a field.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces.DeviceInfoChangeListener
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.ShellExecuter
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.SystemInformation

class DeviceInfoActivity : AppCompatActivity(), DeviceInfoChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_info)

        findViewById<RobotoRegular>(R.id.device_model).text = "" + Build.MODEL
        findViewById<RobotoRegular>(R.id.android_version).text = "" + Build.VERSION.RELEASE
        findViewById<RobotoRegular>(R.id.cpu_core).text = "" + SystemInformation.getNumberOfCores().toString()

        // Example of the parse below: output starting "processor\t: 0\nBogoMIPS..." splits on ':'
        // into "processor\t", " 0\nBogoMIPS\t" and so on; element [1] cut at the newline and
        // trimmed gives "0".
        val cpuInfo = ShellExecuter().Executer("cat /proc/cpuinfo")
        // Shows the text after the first ':' of /proc/cpuinfo, up to the end of that line
        findViewById<RobotoRegular>(R.id.cpu_model).text = cpuInfo.split(":".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()[1]
                .substringBefore('\n')
                .trim { it <= ' ' }

        findViewById<RobotoRegular>(R.id.opengl_version).text = "V" + SystemInformation.getVersionFromActivityManager()
        findViewById<RobotoRegular>(R.id.resolution).text = SystemInformation.getresoultion()
        findViewById<RobotoRegular>(R.id.density).text = SystemInformation.getDensity()

        val ramSize = SystemInformation.getRamSize()
        findViewById<RobotoRegular>(R.id.free_ram).text = SystemInformation.formatSize(ramSize.availMem)
        // Used RAM is derived rather than read: with totalMem 4,000,000,000 and availMem
        // 1,500,000,000 bytes, formatSize receives 2,500,000,000.
        findViewById<RobotoRegular>(R.id.ram_usage).text = SystemInformation.formatSize(ramSize.totalMem - ramSize.availMem)
        findViewById<RobotoRegular>(R.id.total_ram).text = SystemInformation.formatSize(ramSize.totalMem)

        findViewById<RobotoRegular>(R.id.free_storage).text = "Free : " + SystemInformation.getAvailableInternalMemorySize()
        findViewById<RobotoRegular>(R.id.usage_storage).text = "Usage : " + SystemInformation.getUsageInternalMemorySize()
        findViewById<RobotoRegular>(R.id.total_storage).text = "Total : " + SystemInformation.getTotalInternalMemorySize()

        // These battery values are whatever SystemInformation holds when onCreate runs; they
        // change on screen only through the callbacks below.
        findViewById<RobotoRegular>(R.id.battery_level).text = SystemInformation.BattryPercentage.toString() + "%"
        findViewById<RobotoRegular>(R.id.battery_health).text = SystemInformation.BattryHealth
        findViewById<RobotoRegular>(R.id.battery_temperature).text = SystemInformation.BattryTemperature
        findViewById<RobotoRegular>(R.id.battery_technology).text = SystemInformation.BattryTechnology

        // From this point the battery callbacks overwrite the labels filled above, each callback
        // touching only its own label.
        SystemInformation.setDeviceChangeListener(this)
    }

    override fun onBatteryHealthChange(bHealth: String) {
        findViewById<RobotoRegular>(R.id.battery_health).text = "" + bHealth
    }

    /**
     * Uses the same "<level>%" format as onCreate, so 57 shows as "57%".
     */
    override fun onBatteryLevelChange(bLevel: Int) {
        findViewById<RobotoRegular>(R.id.battery_level).text = "$bLevel%"
    }

    override fun onBatteryTechnologyChange(bLevelTechnology: String) {
        findViewById<RobotoRegular>(R.id.battery_technology).text = bLevelTechnology
    }

    override fun onBatteryTemperatureChange(temperature: String) {
        findViewById<RobotoRegular>(R.id.battery_temperature).text = temperature
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
