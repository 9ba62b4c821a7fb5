/*
 * Parcelable saved state for a Preference, carrying the selected directory path and a nested
 * dialog Bundle on top of the superclass state. writeToParcel writes the superclass part, then the
 * string, then the bundle. The Parcel constructor reads them back in that same order. CREATOR is
 * what lets the framework rebuild the object from a Parcel.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ScreenRecorder.folderpicker;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * To store the state of preference
 */

public class SavedStateHandler extends Preference.BaseSavedState {
    public final String selectedDir;
    public final Bundle dialogState;

    public SavedStateHandler(Parcelable superState, String selectedDir, Bundle dialogState) {
        super(superState);
        this.selectedDir = selectedDir;
        this.dialogState = dialogState;
    }

    /**
     * Reads must match writeToParcel's order exactly (super state, string, bundle), or the fields
     * come back misaligned.
     */
    public SavedStateHandler(Parcel source) {
        super(source);
        this.selectedDir = source.readString();
        this.dialogState = source.readBundle();
    }

    public static final Creator<SavedStateHandler> CREATOR = new Parcelable.Creator<SavedStateHandler>() {
        @Override
        public SavedStateHandler createFromParcel(Parcel in) {
            return new SavedStateHandler(in);
        }

        @Override
        public SavedStateHandler[] newArray(int size) {
            return new SavedStateHandler[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(selectedDir);
        dest.writeBundle(dialogState);
    }
}
