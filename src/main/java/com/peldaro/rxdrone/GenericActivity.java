/*
 * Builds a photo pager from the launching intent: onCreate checks the screen tag, then hands the
 * bundle's list of file paths to PhotoAdapter, which makes one ImageView per page, decoded from
 * its file only when the pager asks for that page, and removes it again when the pager lets it go.
 */
package com.peldaro.rxdrone;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fh.util.IConstants;

import java.util.ArrayList;

/**
 * Screen host chosen by the key_fragment_tag extra. PHOTO_VIEW_FRAGMENT (7) pages through the
 * pictures of the key_data bundle's path_list, starting at its position.
 */
public class GenericActivity extends Activity implements IConstants {

    private ViewPager photo_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic);
        photo_pager = (ViewPager) findViewById(R.id.photo_pager);
        // Any other or missing tag (read as -1) leaves the pager without an adapter, so it shows
        // no pages.
        if (PHOTO_VIEW_FRAGMENT == getIntent().getIntExtra(KEY_FRAGMENT_TAG, -1)) {
            Bundle data = getIntent().getBundleExtra(KEY_DATA);
            // getCount calls size() on this list, so the bundle has to carry path_list.
            photo_pager.setAdapter(new PhotoAdapter(data.getStringArrayList(KEY_PATH_LIST)));
            // ViewPager clamps the index, so a position of -1 (tapped file gone) shows the first picture.
            photo_pager.setCurrentItem(data.getInt(KEY_POSITION), false);
        }
    }

    public class PhotoAdapter extends PagerAdapter {
        private ArrayList<String> pathList;

        public PhotoAdapter(ArrayList<String> pathList) {
            this.pathList = pathList;
        }

        @Override
        public int getCount() {
            return pathList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is the ImageView itself, as returned by instantiateItem, so an
            // identity check matches a page to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(GenericActivity.this);
            // A file that can't be decoded gives a null bitmap, which leaves that page blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(pathList.get(position)));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping pages the pager no longer keeps means only the pages around the current one
            // hold their bitmaps.
            container.removeView((View) object);
        }
    }
}
