package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ScreenRecorder;

/**
 * Constants of the screen recorder. The in-game panel only names the type of analytics setting
 * (FloatingPanelActivity.AnalyticsSettingsListerner); no caller picks a value, so none is listed.
 */
public class Const {
    /**
     * Has no constants. It is used only as a type.
     */
    public enum analytics {
    }
}
