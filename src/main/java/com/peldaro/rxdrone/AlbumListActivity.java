/*
 * Runs a two-tab album screen for photos and videos, whose pages come from AlbumPagerAdapter and
 * whose selection state lives on the FileInfo items in MainApplication's snapshot_list and
 * record_list. The tab bar and the ViewPager are kept in step through two listeners, and
 * currentTab decides which list the select-all label, delete and share act on. The select-all and
 * cancel buttons set isSelected on every item of a list, then tell the pages through
 * MusicControlUtils messages. Delete and share scan both lists for selected items before acting,
 * and delete removes files from disk and from the shared list.
 */
package com.peldaro.rxdrone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fh.util.AppUtils;
import com.fh.util.FileInfo;
import com.fh.util.IConstant;
import com.fh.util.ToastUtils;
import com.micro.ViewUtils;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.peldaro.adapter.AlbumPagerAdapter;
import com.peldaro.adapter.OnTabSelectListener;
import com.peldaro.adapter.SafeHandler;
import com.peldaro.adapter.SegmentTabLayout;
import com.peldaro.dialog.DeleteDialog;
import com.peldaro.service.ScanLocationService;
import com.peldaro.util.FileUtil;
import com.peldaro.util.ListUtils;
import com.peldaro.util.MusicControlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class AlbumListActivity extends AppCompatActivity implements View.OnClickListener,IConstant, Handler.Callback{
//照片、录像列表页面
	String[] mTitles;
	AlbumPagerAdapter pagerAdapter;

	@ViewInject(R.id.st_tab_layout)
	SegmentTabLayout stTabLayout;
	@ViewInject(R.id.share_recod)
	ImageView shareRecod;
	@ViewInject(R.id.wait_text)
	TextView wait_text;
	@ViewInject(R.id.iv_del)
	ImageView ivDel;
	@ViewInject(R.id.rl_title)
	RelativeLayout rlTitle;
	@ViewInject(R.id.vp_content)
	ViewPager vpContent;
	@ViewInject(R.id.con_back)
	ImageView conBack;
	private ImageView cancel_select;
	private AlertDialog progressDialog;
	private TextView text_photo, text_video;
	/**
	 * True while selection mode is on; cancelSelect reads it to choose between leaving selection
	 * mode and entering it.
	 */
	boolean isOpen;
	/**
	 * Target of sendMessage; it is built with this activity, which implements Handler.Callback.
	 */
	private SafeHandler mHandler = new SafeHandler(this);
	/**
	 * Index of the page shown, updated in onPageSelected; 0 means photos for the select-all
	 * labels, delete and share.
	 */
	private int currentTab = 0;
	private boolean isRecord;
	/**
	 * Message codes posted during deletion and at start-up: progress before the work, success
	 * after the last selected file is removed, error when a file can't be removed.
	 */
	public final int PLAY_PROGRESS = 0x0000;
	public final int PLAY_SUCCESS = 0x0001;
	public final int PLAY_ERR = 0x0002;
	/**
	 * Whether each tab's select-all label is in its cancel state; textVideo and textPhoto toggle
	 * these, and cancelSelect resets both.
	 */
	private boolean selectedVideo = false;
	private boolean selectedPhoto = false;
	/**
	 * Read from the launching intent with a default of true, then passed to the pager adapter.
	 */
	boolean isShowAddMusic;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_albumlist);
		initPhotoError();
		ViewUtils.inject(this);
		// initView and initAdapter use injected fields such as vpContent, so they must run after
		// inject; initView also loads mTitles before initData hands them to the adapter.
		initView();
		initData();
		initService();
	}


	//初始化数据
	private void initData() {
		initAdapter();
	}

	private void initView() {
		// The order of this array fixes the tab indexes. Index 0 is treated as the photo tab
		// everywhere currentTab is checked.
		mTitles = getResources().getStringArray(R.array.albume_title);
		text_photo = (TextView) findViewById(R.id.text_photo);
		text_video = (TextView) findViewById(R.id.text_video);
		cancel_select = (ImageView) findViewById(R.id.cancel_select);
		text_video.setText(R.string.select_all);
		text_photo.setText(R.string.select_all);
	}

	//初始化适配器
	private void initAdapter() {
		// Defaults to true when the activity is opened by startForResult, which puts no extra.
		isShowAddMusic = getIntent().getBooleanExtra("isShowAddMusic",true);
		pagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager(), mTitles,isShowAddMusic);
		vpContent.setAdapter(pagerAdapter);
		stTabLayout.setTabData(mTitles);
		// A tab tap only moves the pager; the page listener below then updates currentTab and the
		// tab bar, so a swipe and a tap end in the same state.
		stTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				vpContent.setCurrentItem(position);
			}

			@Override
			public void onTabReselect(int position) {
			}
		});

		vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Log.i("albumtest", "onPageSelected: " + position);
				currentTab = position;
				// Only the visible tab's select-all label is shown, matching the list that delete
				// and share will act on.
				if (currentTab == 0) {
					text_photo.setVisibility(View.VISIBLE);
					text_video.setVisibility(View.GONE);
				} else {
					text_photo.setVisibility(View.GONE);
					text_video.setVisibility(View.VISIBLE);
				}
				stTabLayout.setCurrentTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// With two tabs, a limit of 2 keeps every page alive, so switching tabs does not rebuild
		// either list.
		vpContent.setOffscreenPageLimit(2);
	}


	//取消全选
	@OnClick(R.id.cancel_select)
	private void cancelSelect(View v) {
		// In selection mode this clears both lists and both labels and leaves the mode; otherwise
		// it only enters selection mode and asks the pages to refresh, leaving each item's
		// isSelected as it was.
		if (isOpen) {
			text_video.setText(R.string.select_all);
			text_photo.setText(R.string.select_all);
			selectedPhoto = false;
			selectedVideo = false;
			cancelSelectPhoto();
			cancelSelectRecord();
			cancelSelectSwitchStatus(false);
		} else {
			setSelectSwitchStatus(true);
			changeNotify();
		}
	}


	@OnClick(R.id.text_video)
	private void textVideo(View v) {
		// Each tap flips between selecting and clearing every video; both branches keep selection
		// mode on, so the cancel icon stays shown.
		selectedVideo = !selectedVideo;
		//全选和取消全选
		if (selectedVideo){
			text_video.setText(R.string.select_cancel);
			allSelectRecord();
			//显示取消选择按钮
			setSelectSwitchStatus(true);
			changeNotify();
		}
		else {
			text_video.setText(R.string.select_all);
			cancelSelectRecord();
			//显示取消选择按钮
			setSelectSwitchStatus(true);
			changeNotify();
		}
	}


	@OnClick(R.id.text_photo)
	private void textPhoto(View v) {
		// Same toggle as textVideo, applied to snapshot_list and the photo label.
		selectedPhoto = !selectedPhoto;
		if(selectedPhoto){
			text_photo.setText(R.string.select_cancel);
			allSelectPhoto();
			//显示取消选择按钮
			setSelectSwitchStatus(true);
			changeNotify();
		}
		else {
			text_photo.setText(R.string.select_all);
			cancelSelectPhoto();
			//显示取消选择按钮
			setSelectSwitchStatus(true);
			changeNotify();
		}
	}


	@OnClick(R.id.share_recod)
	private void shareRecord(View v) {
		// A tap that AppUtils.isFastDoubleClick(1500) reports as a quick repeat is dropped.
		if (!AppUtils.isFastDoubleClick(1500))
			//分享
			showShare();
	}


	@OnClick(R.id.iv_del)
	private void ivDel(View v) {
		if (!AppUtils.isFastDoubleClick(1500))
			//删除
			showDelDialog();
	}


	@OnClick(R.id.con_back)
	private void back(View v) {
		finish();
	}

	/**
	 * 删除对话框
	 */
	private void showDelDialog() {
		// Both lists empty means there is nothing to delete.
		if (ListUtils.isEmpty(MainApplication.getInstance().snapshot_list) && ListUtils.isEmpty(MainApplication.getInstance().record_list)) {
			ToastUtils.show(R.string.no_file);
		} else {
			int lastSelectedPics = -1;
			int lastSelectedVideos = -1;
			boolean selectedPicsNull = true;
			boolean selectedVideosNull = true;
			// Clears every isLastSelected flag and records the index of the last selected item in
			// each list; for example, with items 1 and 3 selected in a list of five photos,
			// lastSelectedPics ends as 3.
			for (int i = 0; i < MainApplication.getInstance().snapshot_list.size(); ++i) {
				MainApplication.getInstance().snapshot_list.get(i).setIsLastSelected(false);
				if (MainApplication.getInstance().snapshot_list.get(i).isSelected) {
					selectedPicsNull = false;
					lastSelectedPics = i;
				}
			}
			for (int i = 0; i < MainApplication.getInstance().record_list.size(); ++i) {
				MainApplication.getInstance().record_list.get(i).setIsLastSelected(false);
				if (MainApplication.getInstance().record_list.get(i).isSelected) {
					selectedVideosNull = false;
					lastSelectedVideos = i;
				}
			}

			// Only that last item is flagged, so the deletion loop sends PLAY_SUCCESS and the scan
			// message once, when it deletes that item.
			if (lastSelectedPics != -1) {
				MainApplication.getInstance().snapshot_list.get(lastSelectedPics).setIsLastSelected(true);
			}
			if (lastSelectedVideos != -1) {
				MainApplication.getInstance().record_list.get(lastSelectedVideos).setIsLastSelected(true);
			}
			if (selectedPicsNull && selectedVideosNull) {
				ToastUtils.show(R.string.scan_file);
			} else {
				// The dialog gets both null flags, but its callback deletes only from the list of
				// the current tab, even when the other tab also has selected items.
				new DeleteDialog(AlbumListActivity.this, selectedPicsNull, selectedVideosNull, new DeleteDialog.DeleteDialogListener() {
					@Override
					public void on_delete_dialog_listener(boolean selectedPicsNull, boolean selectedVideosNull, boolean state, int which) {
						// Deletion runs only when the dialog reports state as true.
						if (state) {
							AlbumListActivity.this.sendMessage(PLAY_PROGRESS);
							//照片
							boolean isDelPicSuccess = true;
							if (currentTab == 0) {
								if (!selectedPicsNull) {
									// An explicit Iterator is used so entries can be removed from
									// snapshot_list while walking it without a
									// ConcurrentModificationException.
									Iterator<FileInfo> iterator = MainApplication.getInstance().snapshot_list.iterator();
									while (iterator.hasNext()) {
										FileInfo fileInfo = iterator.next();
										if (fileInfo.isSelected) {
											// The file is removed from disk and from the media
											// album; the list entry is dropped only if the disk
											// delete succeeded, otherwise PLAY_ERR is posted and
											// the entry stays.
											boolean isDeleted = FileUtil.deleteFileWithPath(fileInfo.getPath());
											FileUtil.deleteVideoInAlbum(AlbumListActivity.this, fileInfo.getPath(), false);
											if (isDeleted) {
												iterator.remove();
												if (fileInfo.isLastSelected) {
													if (selectedPicsNull) {
														isDelPicSuccess = true;
													}
													if (isDelPicSuccess) {
														AlbumListActivity.this.sendMessage(PLAY_SUCCESS);
														MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);
													}
												}
											} else {
												AlbumListActivity.this.sendMessage(PLAY_ERR);
											}
										}

									}
								}
							} else {
								if (!selectedVideosNull) {
									// Same walk as for photos, over record_list, with the album
									// removal told this is a video.
									Iterator<FileInfo> iterator = MainApplication.getInstance().record_list.iterator();
									//视频
									boolean isDelVideoSuccess = true;
									while (iterator.hasNext()) {
										FileInfo fileInfo = iterator.next();
										if (fileInfo.isSelected) {
											boolean isDeleted = FileUtil.deleteFileWithPath(fileInfo.getPath());
											FileUtil.deleteVideoInAlbum(AlbumListActivity.this, fileInfo.getPath(), true);
											if (isDeleted) {
												iterator.remove();
												if (fileInfo.isLastSelected) {
													if (selectedVideosNull) {
														isDelVideoSuccess = true;
													}
													if (isDelVideoSuccess) {
														AlbumListActivity.this.sendMessage(PLAY_SUCCESS);
														MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);
													}
												}
											} else {
												AlbumListActivity.this.sendMessage(PLAY_ERR);
											}
										}
									}
								}
							}
						}
					}
				}, 0, false).show();
			}
		}

	}


	/**
	 * 开启扫描服务
	 */
	private void initService() {
		// The service is started with APP_GETDATA as its cmd extra, then PLAY_SUCCESS is posted.
		Intent intent = new Intent("com.peldaro.service.scanlocation");
		intent.setClass(this,ScanLocationService.class);
		intent.putExtra("cmd", ScanLocationService.APP_GETDATA);
		startService(intent);
		sendMessage(PLAY_SUCCESS);
	}


	/**
	 * Opens the album without the isShowAddMusic extra, so initAdapter falls back to true.
	 */
	public static void startForResult(Activity activity, int reqCode) {
		Intent selectIntent = new Intent(activity, AlbumListActivity.class);
		activity.startActivityForResult(selectIntent, reqCode);
	}

	public static void start(Activity activity,boolean isOpenAddMusic) {
		Intent selectIntent = new Intent(activity, AlbumListActivity.class);
		selectIntent.putExtra("isShowAddMusic",isOpenAddMusic);
		activity.startActivity(selectIntent);
	}

	/**
	 * 设置右上角图片并回调视图
	 **/
	public void setSelectSwitchStatus(boolean open) {
		isOpen = open;
		if (isOpen) {
			cancel_select.setImageResource(R.mipmap.cancel_all);
		}
		MusicControlUtils.getInstance().sedSelectSwitchStatusMsg(this, open);
	}

	/**
	 * Counterpart to setSelectSwitchStatus: it shows select_a when the mode is off, and the
	 * message it sends always carries false.
	 */
	public void cancelSelectSwitchStatus(boolean open) {
		isOpen = open;
		if (!isOpen) {
			cancel_select.setImageResource(R.mipmap.select_a);
		}
		MusicControlUtils.getInstance().cancelSelectSwitchStatusMsg(this, false);
	}

	public boolean getSelectSwitchStatus() {
		return isOpen;
	}


	public void changeNotify() {
		MusicControlUtils.getInstance().changeNotify(this);
	}

	@Override
	protected void onResume() {
		// Asks the pages to refresh every time the activity comes back to the front, for example
		// after the share chooser closes.
		MusicControlUtils.getInstance().changeNotify(getApplicationContext());
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {

	}

	/**
	 * 分享功能
	 */
	String share_pic = "";
	String share_rec = "";

	/**
	 * Counts and collects the selected items per list whose files still exist on disk. One such
	 * file is sent with ACTION_SEND, and more than one with ACTION_SEND_MULTIPLE. Only the
	 * visible tab's selection is shared.
	 */
	private void showShare() {
		if (ListUtils.isEmpty(MainApplication.getInstance().snapshot_list) && ListUtils.isEmpty(MainApplication.getInstance().record_list)) {
			ToastUtils.show(R.string.no_file);
		} else {
			//图片
			int selectedPic = 0;
			//视频
			int selectedVideo = 0;
			boolean selectedPicsNull = true;
			boolean selectedVideosNull = true;
			ArrayList<File> snapshotlist = new ArrayList<>();
			ArrayList<File> recordlist = new ArrayList<>();
			// A selected item clears selectedPicsNull even when its file is missing, but only
			// existing files are collected and counted, so the toast appears only when nothing is
			// selected at all.
			for (int i = 0; i < MainApplication.getInstance().snapshot_list.size(); ++i) {
				if (MainApplication.getInstance().snapshot_list.get(i).isSelected) {
					selectedPicsNull = false;
					FileInfo item = MainApplication.getInstance().snapshot_list.get(i);
					File file = new File(item.getPath());

					if (item.isSelected && file.exists()) {
						snapshotlist.add(file);
						selectedPic++;
					}
				}
			}
			for (int i = 0; i < MainApplication.getInstance().record_list.size(); ++i) {
				if (MainApplication.getInstance().record_list.get(i).isSelected) {
					selectedVideosNull = false;
					FileInfo item = MainApplication.getInstance().record_list.get(i);
					File file = new File(item.getPath());

					if (item.isSelected && file.exists()) {
						recordlist.add(file);
						selectedVideo++;
					}
				}
			}

			if (selectedPicsNull && selectedVideosNull) {
				ToastUtils.show(R.string.scan_file);
			} else {
				// When the current tab has no existing selected file, the count is 0 and nothing
				// is shared or shown.
				if (currentTab == 0) {
					if (selectedPic == 1) {
						File file = snapshotlist.get(0);
						shareFile(file, "image/*");
					}
					else if (selectedPic > 1) {
						// Several photos are sent together as image/jpeg.
						shareMultipleImage(snapshotlist, "image/jpeg");
					}
				} else {
					if (selectedVideo == 1) {
						File file = recordlist.get(0);
						String videoType = AppUtils.getFileType(file.getName());
						shareFile(file, videoType);
					} else if (selectedVideo > 1) {
						shareMultipleImage(recordlist, "*/*");
					}
				}
			}
		}
	}


	/**
	 * 分享多个文件
	 */
	public void shareMultipleImage(ArrayList<File> filelist, String fileType) {
		Intent shareIntent = new Intent();
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Read and write grants let the receiving app open the content Uris.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		String s = Environment.getExternalStorageDirectory() + File.separator;
		Uri uri;
		for (int i = 0; i < filelist.size(); i++) {
			if (Build.VERSION.SDK_INT >= 24) {
				uri = FileUtil.getMediaStoreUri(getApplicationContext(), FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", filelist.get(i)), filelist.get(i));
			} else {
				uri = Uri.fromFile(filelist.get(i));
			}
			uriList.add(uri);
		}
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
		shareIntent.setType(fileType);
		startActivity(Intent.createChooser(shareIntent, "分享到"));
	}

	private void shareFile(File file, String videoType) {

		Intent imageIntent = new Intent(Intent.ACTION_SEND);
		imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		imageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		Uri uri;
		// Same Uri choice as in shareMultipleImage, for a single file sent with ACTION_SEND.
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileUtil.getMediaStoreUri(getApplicationContext(), FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file), file);
		} else {
			uri = Uri.fromFile(file);
		}
		//分享文件
		imageIntent.setType(videoType);
		imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(imageIntent, "分享"));

	}


	private void initPhotoError() {
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	private void sendMessage(int what) {
		// obtainMessage takes a Message from the shared pool instead of allocating a new one.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		}
		return false;
	}

	public AlertDialog showProgressDialog() {
		return null;

	}

	/**
	 * Each of these four walks its whole shared list and sets isSelected on every item.
	 */
	public void cancelSelectPhoto() {
		for (int i = 0; i < MainApplication.getInstance().snapshot_list.size(); i++) {
			MainApplication.getInstance().snapshot_list.get(i).setSelected(false);
		}
	}
	public void cancelSelectRecord(){
		for (int i = 0; i < MainApplication.getInstance().record_list.size(); i++) {
			MainApplication.getInstance().record_list.get(i).setSelected(false);
		}
	}
	public void allSelectRecord(){
		for (int i = 0; i < MainApplication.getInstance().record_list.size(); i++) {
			MainApplication.getInstance().record_list.get(i).setSelected(true);
		}
	}
	public void allSelectPhoto(){
		for (int i = 0; i < MainApplication.getInstance().snapshot_list.size(); i++) {
			MainApplication.getInstance().snapshot_list.get(i).setSelected(true);
		}
	}
	/**
	 * GONE rather than INVISIBLE, so the hidden label frees its space in the layout.
	 */
	public void setWaitVisible(boolean value) {
		if (value) {
			wait_text.setVisibility(View.VISIBLE);
		}
		else{
			wait_text.setVisibility(View.GONE);
		}
	}
}
