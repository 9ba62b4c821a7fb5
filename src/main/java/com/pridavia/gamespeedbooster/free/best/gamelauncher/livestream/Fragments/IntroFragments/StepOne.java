/*
 * Shows a fixed layout as a fragment: onCreateView inflates fragment_step_one without attaching
 * it, because the fragment manager adds the returned view itself. The fragment keeps no state, and
 * the empty public constructor lets the framework recreate it.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments.IntroFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;

public class StepOne extends Fragment {


    public StepOne() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_one, container, false);
    }
}
