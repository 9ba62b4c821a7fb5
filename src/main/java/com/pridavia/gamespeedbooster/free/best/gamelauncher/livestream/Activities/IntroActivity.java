/*
 * Runs a three-page onboarding pager in portrait on the AppIntro library, then opens MainActivity
 * when the user taps Done. The StepOne, StepTwo and StepThree fragments are added in that order in
 * onCreate. The skip button is hidden and back is ignored, so Done is the way out of the pager.
 * Skip is handled the same way as Done.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments.IntroFragments.StepOne;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments.IntroFragments.StepThree;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments.IntroFragments.StepTwo;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the intro to portrait before the slides are added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        addSlide(new StepOne());
        addSlide(new StepTwo());
        addSlide(new StepThree());

        // A fully transparent bottom bar, with a faint white separator line above it.
        setBarColor( Color.parseColor("#00000000"));
        setSeparatorColor(Color.parseColor("#33ffffff"));
        // With skip hidden and back disabled, the user has to reach the last slide and tap Done.
        showSkipButton(false);
        setProgressButtonEnabled(true);
    }

    /**
     * Builds a generic page titled "PAGE " plus i, with an empty description on a solid
     * background, as an overload beside the fragment version.
     */
    public void addSlide(int i){
        SliderPage sliderPage = new SliderPage();
        sliderPage.setTitle("PAGE "+i);
        sliderPage.setDescription("");
        sliderPage.setBgColor(Color.parseColor("#02c2d7"));
        addSlide(AppIntroFragment.newInstance(sliderPage));
    }

    /**
     * Finishing here removes the intro from the back stack, so back in MainActivity does not
     * return to it.
     */
    void startApp(){
        startActivity(new Intent(IntroActivity.this,MainActivity.class));
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // The library's own handling runs first, then the same exit as Done.
        super.onSkipPressed(currentFragment);
        // Do something when users tap on Skip button.
        startApp();

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Do something when users tap on Done button.
        startApp();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);

    }
    @Override
    public void onBackPressed() {
        //Back is disabled on the intro screens
    }
}
