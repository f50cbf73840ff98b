/*
 * Supplies the pages of an album pager, one page per title: a photo fragment first and a video
 * fragment for every later page. The isOpenAddMusic flag is handed to every video fragment's
 * factory.
 */
package com.peldaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.peldaro.fragment.LocationPhotoFragment;
import com.peldaro.fragment.LocationVideoFragment;

public class AlbumPagerAdapter extends FragmentPagerAdapter {


    boolean isOpenAddMusic = true;
    private String[] mTitles;

    public AlbumPagerAdapter(FragmentManager fm, String[] mTitles ,boolean isOpenAddMusic) {
        super(fm);
        this.mTitles = mTitles;
        this.isOpenAddMusic = isOpenAddMusic;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Position 0 is the photo page and every other position is a video page. The page count
        // comes only from mTitles.length.
        switch (position) {
            case 0:
                fragment = LocationPhotoFragment.newInstance();
                break;
            default:
                fragment = LocationVideoFragment.newInstance(isOpenAddMusic);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }
}
