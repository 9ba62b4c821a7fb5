/*
 * Callback interface whose one method takes no arguments and signals that a directory selection
 * happened.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ScreenRecorder.folderpicker;

public interface OnDirectorySelectedListerner {
    void onDirectorySelected();
}
