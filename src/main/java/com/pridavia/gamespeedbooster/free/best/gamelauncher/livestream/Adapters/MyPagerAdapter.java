/*
 * Supplies the two pages of a FragmentPagerAdapter: position 0 gets a new FirstFragment built with
 * the stored PackageManager, and position 1 a new SecondFragment. Each new fragment is also kept
 * in the public firstFragment or secondFragment field so callers can reach it.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments.FirstFragment;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments.SecondFragment;

public class MyPagerAdapter extends FragmentPagerAdapter {
    public FirstFragment firstFragment;
    public SecondFragment secondFragment;

    PackageManager packageManager;

    public MyPagerAdapter(FragmentManager fm, PackageManager packageManager) {
        super(fm);
        this.packageManager = packageManager;
    }

    /**
     * FragmentPagerAdapter calls this only when it has no fragment for the position already, so
     * each public field holds the instance created most recently.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                firstFragment = FirstFragment.newInstance(packageManager);
                return firstFragment;

            case 1:
                secondFragment =  SecondFragment.newInstance();
                return secondFragment;

            // Any position other than 0 or 1 also yields a new FirstFragment.
            default:
                firstFragment= FirstFragment.newInstance(packageManager);
                return firstFragment;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }


}
