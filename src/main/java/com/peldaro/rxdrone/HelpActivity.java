/*
 * Shows help images in a ViewPager, choosing the Chinese set when the locale's language is zh and
 * the English set otherwise. Left and right arrows step the pager and are hidden at the first and
 * last page, both in onClick and in the page listener for swipes. Each button press plays a click
 * from a SoundPool, muted unless the voice flag in the data SharedPreferences is true, and the
 * pool is released in onDestroy.
 */
package com.peldaro.rxdrone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Locale;

/**
 * 帮助页面
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	private SoundPool soundPool;
	private ViewPager viewpager;
	private ImageView im_right,im_left;
	private int musicID;
	private boolean voicemode;
	/**
	 * The arrow logic compares positions against image.length even while image_en is shown, so
	 * both arrays are expected to have the same length.
	 */
	private int[] image={R.mipmap.help_ch_02};
	private int[] image_en={R.mipmap.help_en_02};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Allows up to 5 streams; the click sound is loaded once here and replayed by playSound.
		soundPool=new SoundPool(5,AudioManager.STREAM_MUSIC,5);
		musicID=soundPool.load(this, R.raw.button46, 1);
		SharedPreferences share = getSharedPreferences("data",Context.MODE_PRIVATE);
		// A missing key means sound off.
		voicemode=share.getBoolean("voice", false);
		setContentView(R.layout.activity_help);
		viewpager=(ViewPager) findViewById(R.id.help_viewpager);
		Locale locale = getResources().getConfiguration().locale;
		// SIMPLIFIED_CHINESE also passes the language check, so any zh locale gets the Chinese
		// images.
		if(locale.equals(Locale.SIMPLIFIED_CHINESE)||locale.getLanguage().equals("zh")){
			viewpager.setAdapter(new HelpAdapter(image));
		}else{
			viewpager.setAdapter(new HelpAdapter(image_en));
		}
		findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playSound();
				HelpActivity.this.finish();
			}
		});
		im_right = (ImageView) findViewById(R.id.help_backright);
		im_left=(ImageView) findViewById(R.id.help_backleft);
		im_right.setOnClickListener(this);
		im_left.setOnClickListener(this);
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {

				// Hides the left arrow on the first page and the right arrow on the last, so
				// swipes leave the arrows in the same state as taps.
				if(position==0){
					im_left.setVisibility(View.GONE);
					
				}else{
					im_left.setVisibility(View.VISIBLE);
				}
				if(position==image.length-1){
					im_right.setVisibility(View.GONE);

				}else{
					im_right.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_backright:
			playSound();
			// ViewPager clamps an out-of-range index, so a tap past the last page leaves the pager
			// where it is.
			viewpager.setCurrentItem(viewpager.getCurrentItem()+1);
			if(viewpager.getCurrentItem()==image.length-1){
				im_right.setVisibility(View.GONE);
			}
			if(viewpager.getCurrentItem()!=0){
				im_left.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.help_backleft:
			playSound();
			viewpager.setCurrentItem(viewpager.getCurrentItem()-1);
			if(viewpager.getCurrentItem()==0){
				im_left.setVisibility(View.GONE);
			}
			// After a step left there is always a page to the right, so the right arrow is shown.
			im_right.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}
	/**
	 * Makes one ImageView per page from the resource id array and removes it on destroy; the view
	 * itself is the page key, which is why isViewFromObject compares identity.
	 */
	public class HelpAdapter extends PagerAdapter {
		private int[] image;
		public HelpAdapter(int[] data) {
			this.image=data;
		}
		@Override
		public int getCount() {
			return image.length;
		}
	
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(HelpActivity.this);
			imageView.setImageResource(image[position]);
			container.addView(imageView);
			return imageView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	}
	private void playSound() {
		if (voicemode) {
			// When voice is off, the click still plays, at zero volume.
			soundPool.play(musicID, 0.9f, 0.9f, 1, 0, 1.0f);
		}else {
			soundPool.play(musicID, 0.0f, 0.0f, 1, 0, 1.0f);
		}
		
	}
	

}
