/*
 * Callbacks for battery changes: the level arrives as a number, while technology, health and
 * temperature arrive as text.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces

interface DeviceInfoChangeListener {
    fun onBatteryLevelChange(bLevel: Int)

    fun onBatteryTechnologyChange(bLevelTechnology: String)

    fun onBatteryHealthChange(bHealth: String)

    fun onBatteryTemperatureChange(temperature: String)
}
