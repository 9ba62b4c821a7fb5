/*
 * Single callback that receives an integer progress value from a listener.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces;

public interface OnSeekBarValueChange {
    void onseekbarvaluechange(int progress);
}
