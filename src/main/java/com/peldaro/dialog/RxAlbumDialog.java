/*
 * Shows a gallery dialog over the phone's DCIM folder: pictures whose names hold "JPG_" and
 * recordings whose names hold "REC_" each get a thumbnail grid, and a tap opens a full-page pager
 * at that entry with back, delete and share buttons. onCreate wires every view through
 * main_album_show and then posts a scan, so recSearch and getFile fill snapshot_list and
 * record_list only after the grids and pagers exist. Both grid adapters and both pager adapters
 * read those two lists live. Each entry's selected flag marks the one the grid last tapped, which
 * delete and share then act on.
 */
package com.peldaro.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.linkedin.LinkedIn;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.twitter.Twitter;

import com.fh.lib.Album;
import com.fh.util.AppUtils;
import com.fh.util.MsgCallback;
import com.jieli.lib.stream.util.Dbug;
import com.peldaro.rxdrone.PlayVideoActivity;
import com.peldaro.rxdrone.R;
import com.peldaro.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * The Activity passed in builds every view and starts the viewer, player and share activities, and
 * it supplies strings and system services.
 */
public class RxAlbumDialog extends Dialog {
    private Bitmap bitmap; // 图像

    private List<String> mFileItems;

    private int task_num = 0;
    private boolean isRecord; // ShareSDK 分享时候进行的比较

    // picture
    private ArrayList<Album> list = new ArrayList<>();
    /**
     * Filled by getFile with files whose names hold "JPG_" and end in .jpg. It backs
     * AlbumPicAdapter and SnapshotViewPageAdapter, and list positions double as grid cell and
     * pager page indexes.
     */
    private ArrayList<Album> snapshot_list = new ArrayList<>();

    // record
    private ArrayList<Album> record_list = new ArrayList<>();

    /**
     * Root layout, inflated in the constructor and set as content in main_album_show. The
     * container inside it is swapped between a grid and one of the two detail views.
     */
    private View main_album;
    private View snapshot_view;
    private View record_view;
    /**
     * Scan root chosen by recSearch, either DCIM/Camera or DCIM under external storage.
     */
    private String path;

    private LinearLayout container;
    private View snapshot_gridview, record_gridview;
    private AlbumPicAdapter albumPicAdapter;
    private GridView GridPic, GridVideo;
    private Button Btnpic, Btnvideo;

    private SnapshotViewPageAdapter snapshot_adapter;
    private ViewPager snapshot_viewPage;
    private ImageView snapshot_share;

    private RecordGridViewAdapter recordGridViewAdapter;

    private RecordViewPageAdapter record_adpter;
    private ViewPager record_viewPage;
    private TextView record_pageNum,snapshot_pageNum;
    private ImageView recore_share;
    /**
     * 1 makes a video tap report its path through mMsgCallback instead of opening PlayVideoActivity.
     */
    private int openType = 0;
    private MsgCallback mMsgCallback;

    /**
     * Paths of the picture and recording last shown in each pager, set by grid taps and page
     * swipes and overwritten by the share buttons before use.
     */
    private String share_pic="",share_rec="";

    private Activity m_context;
    private LayoutInflater inflater;

    /**
     * Inflates the main layout with a null parent before the dialog is shown, so main_album_show
     * can set it as content and reach its views.
     */
    public RxAlbumDialog(Activity context) {
        super(context, R.style.Dialog);
        setTitle("");
        m_context = context;
        inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        main_album = inflater.inflate(R.layout.dialog_album, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This lookup runs before setContentView. main_album_show looks container up again from
        // the inflated layout, and that later reference is the one every handler uses.
        container = (LinearLayout) findViewById(R.id.container);

        // Posting to a Handler created on the main thread defers the scan until after onCreate
        // returns. By then main_album_show has created albumPicAdapter, which run() notifies.
        // Clearing the three lists first keeps a second scan from appending duplicates.
        Runnable r = new Runnable() {
            public void run() {
                list.clear();
                snapshot_list.clear();
                record_list.clear();
                recSearch();
                albumPicAdapter.notifyDataSetChanged();
            }
        };
        new Handler().post(r);
        main_album_show();
    }

    @SuppressLint("NewApi")
    private void main_album_show() {
        // setContentView must come before the findViewById calls below, because they search the
        // dialog's window.
        setContentView(main_album);
        container = (LinearLayout) findViewById(R.id.container);
        // Builds both detail views up front, because the grid click handlers and back buttons
        // below refer to their pagers and page labels.
        init_record_view();
        init_snapshot_view();
        Btnpic = (Button) findViewById(R.id.btn_picture);
        albumPicAdapter = new AlbumPicAdapter(m_context);
        GridPic = new GridView(m_context);
        // Both grids use four columns with 40 px between rows and a transparent selector, so a
        // tapped cell shows only the padding highlight from its adapter.
        GridPic.setNumColumns(4);
        GridPic.setVerticalSpacing(40);
        GridPic.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The 40 px spacer goes above the grid each time the container is rebuilt. Every switch to
        // a grid repeats this spacer-plus-grid pair.
        View spacer = new View(m_context);
        container.removeAllViews();
        container.addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, 40);
        container.addView(GridPic);
        GridPic.setAdapter(albumPicAdapter);
        GridPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("log", "onItemClick: " + position);
                // The tag is the icon stored by AlbumPicAdapter.getView. Its 5 px padding marks
                // the cell selected at once, and getView applies the same padding again on the
                // refresh below.
                ImageView mIcon = (ImageView) view.getTag();
                mIcon.setPadding(5, 5, 5, 5);
                // Keeps exactly one entry selected, because the loop clears the flag on every
                // other index. Delete and share later find their target by this flag.
                snapshot_list.get(position).selected=true;
                for (int i=0;i<snapshot_list.size();i++){
                    if (i!=position){
                        snapshot_list.get(i).selected=false;
                    }
                }
                // The page label is one-based: position 2 of 10 entries reads "3/10".
                snapshot_pageNum.setText((position+1)+"/"+snapshot_list.size());
                share_pic=snapshot_list.get(position).getPath();

                // A fresh adapter makes the pager rebuild its pages from the current
                // snapshot_list. setCurrentItem then jumps to the tapped picture before the detail
                // view replaces the grid.
                snapshot_adapter = new SnapshotViewPageAdapter();
                snapshot_viewPage.setAdapter(snapshot_adapter);
                snapshot_adapter.notifyDataSetChanged();
                snapshot_viewPage.setCurrentItem(position);
                container.removeAllViews();
                container.addView(snapshot_view);
                albumPicAdapter.notifyDataSetChanged();
                snapshot_adapter.notifyDataSetChanged();
            }
        });

        recordGridViewAdapter = new RecordGridViewAdapter(m_context);
        GridVideo = new GridView(m_context);
        GridVideo.setNumColumns(4);
        GridVideo.setVerticalSpacing(40);
        GridVideo.setSelector(new ColorDrawable(Color.TRANSPARENT));
        GridVideo.setAdapter(recordGridViewAdapter);
        GridVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("log", "onItemClick: " + position);
                ImageView mIcon = (ImageView) view.getTag();
                mIcon.setPadding(5, 5, 5, 5);
                // Same selection and label logic as the picture grid. The record pager keeps its
                // adapter and is only notified before it moves to the tapped position.
                record_list.get(position).selected=true;
                share_rec=record_list.get(position).getPath();

                for (int i=0;i<record_list.size();i++){
                    if (i!=position){
                        record_list.get(i).selected=false;
                    }
                }
                record_pageNum.setText((position+1)+"/"+record_list.size());
                record_adpter.notifyDataSetChanged();
                container.removeAllViews();
                container.addView(record_view);
                record_viewPage.setCurrentItem(position);
                recordGridViewAdapter.notifyDataSetChanged();
                record_adpter.notifyDataSetChanged();
            }
        });

        // Tab buttons: the active tab gets a light translucent background and the other a dark
        // one, and the container gets that tab's grid.
        Btnpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Btnpic.setBackgroundColor(0xCCFFFFFF);
                Btnvideo.setBackgroundColor(0xCC000000);

                container.removeAllViews();
                View spacer = new View(m_context);
                container.addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, 40);
                container.addView(GridPic);
                snapshot_viewPage.clearDisappearingChildren();
                snapshot_viewPage.destroyDrawingCache();
            }
        });

        // Btnvideo is looked up after Btnpic's listener is set. That listener reads Btnvideo only
        // when clicked, and by then this assignment has run.
        Btnvideo = (Button) findViewById(R.id.btn_video);
        Btnvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Btnpic.setBackgroundColor(0xCC000000);
                Btnvideo.setBackgroundColor(0xCCFFFFFF);
                View spacer = new View(m_context);
                container.removeAllViews();
                container.addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, 40);
                container.addView(GridVideo);
            }
        });
    }

    private void init_snapshot_view() {
        LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. It appears only when a grid tap adds it to container.
        snapshot_view = inflater.inflate(R.layout.snapshot_view, null);
        snapshot_viewPage = (ViewPager) snapshot_view.findViewById(R.id.snapshot_viewPager);
        snapshot_share = (ImageView) snapshot_view.findViewById(R.id.share_photo);
        snapshot_adapter = new SnapshotViewPageAdapter();
        snapshot_viewPage.setAdapter(snapshot_adapter);
        snapshot_adapter.notifyDataSetChanged();
        snapshot_pageNum = (TextView) snapshot_view.findViewById(R.id.image_number);
        // Swiping updates the page label and share_pic but leaves the selected flags as the grid
        // tap set them.
        snapshot_viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("log", "select: " + position);
                snapshot_pageNum.setText((position+1)+"/"+snapshot_list.size());
                share_pic = snapshot_list.get(position).getPath();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ImageView back = (ImageView) snapshot_view.findViewById(R.id.back);
        // Restores the spacer and picture grid layout. Delete also runs this handler through
        // performClick.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View spacer = new View(m_context);
                container.removeAllViews();
                container.addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, 40);
                container.addView(GridPic);
                snapshot_viewPage.clearDisappearingChildren();
                snapshot_viewPage.destroyDrawingCache();
                snapshot_adapter.notifyDataSetChanged();

            }
        });
        ImageView delete = (ImageView) snapshot_view.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Handles only the first selected entry. If none is selected, the list stays as it
                // is and only the grid refreshes.
                for (int i = 0; i < snapshot_list.size(); i++) {
                    Album item = snapshot_list.get(i);
                    if (item.selected) {
                        // Deletes the file and its entry, then shows the grid again. The pages go
                        // before the entry, since destroyItem finds a page by its position.
                        FileUtil.deleteFileWithPath(item.getPath());
                        snapshot_viewPage.setAdapter(null);
                        snapshot_list.remove(i);
                        snapshot_viewPage.setAdapter(snapshot_adapter);
                        back.performClick();
                        break;
                    }
                }
                // Runs after the break as well, so the grid shows one cell fewer after a delete.
                albumPicAdapter.notifyDataSetChanged();
            }
        });

        snapshot_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected entry overrides any share_pic set by swiping, so the shared picture
                // is the one tapped in the grid. If the file no longer exists, nothing is shared.
                for(int i = 0;i<snapshot_list.size();i++){
                    Album item = snapshot_list.get(i);
                    if(item.selected){
                        share_pic=item.getPath();
                        break;
                    }
                }
                File picture = new File(share_pic);
                if(picture.exists()){
                    shareFile(picture,"image/jpeg");
                }
                isRecord = false;
            }
        });
    }

    private void showSdkShare(String type, String path) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType(type);
        Uri pic_uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(path);
            pic_uri = FileProvider.getUriForFile(m_context, "com.belrelin.rxdrone.fileProvider", file);
        }else
            pic_uri = Uri.parse("file://" + path);
        sendIntent.putExtra(Intent.EXTRA_STREAM,pic_uri);
        m_context.startActivity(Intent.createChooser(sendIntent, "examplecorp"));
    }

    /*
     * 调出ShareSDK分享界面
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        if (isRecord) {
            oks.addHiddenPlatform(Facebook.NAME);
            oks.addHiddenPlatform(Twitter.NAME);
            oks.addHiddenPlatform(LinkedIn.NAME);
        }
        oks.setTitle("");
        oks.setTitleUrl("http://sharesdk.cn");
        oks.setText("");
        System.out.println(share_pic);
        oks.setFilePath(share_rec);
        oks.setImagePath(share_pic);
        oks.setUrl("");
        oks.setComment("");
        oks.setSite(m_context.getString(R.string.app_name));
        oks.setSiteUrl("");
        oks.show(m_context);
        share_rec="";
        share_pic = "";
    }


    private void init_record_view() {
        LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        record_view = inflater.inflate(R.layout.record_view, null);
        record_viewPage = (ViewPager) record_view.findViewById(R.id.recordViewPager);
        recore_share = (ImageView) record_view.findViewById(R.id.share_recod);
        record_adpter = new RecordViewPageAdapter();
        record_viewPage.setAdapter(record_adpter);
        record_adpter.notifyDataSetChanged();
        record_pageNum = (TextView) record_view.findViewById(R.id.image_number);
        // Same page label and path tracking as the picture pager, but it writes share_rec.
        record_viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                share_rec =record_list.get(position).getPath();
                record_pageNum.setText((position+1)+"/"+record_list.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ImageView back = (ImageView) record_view.findViewById(R.id.back);
        // Restores the spacer and video grid layout. Delete also runs this handler through
        // performClick.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View spacer = new View(m_context);
                container.removeAllViews();
                container.addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, 40);
                container.addView(GridVideo);
                record_viewPage.clearDisappearingChildren();
                record_viewPage.destroyDrawingCache();
                record_adpter.notifyDataSetChanged();

            }
        });
        ImageView delete = (ImageView) record_view.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same delete sequence as the picture view: it removes the first selected
                // recording's file and entry, then returns to the video grid.
                for (int i = 0; i < record_list.size(); i++) {
                    Album item = record_list.get(i);
                    if (item.selected) {
                        // Deletes the file and its entry, then shows the grid again. The pages go
                        // before the entry, since destroyItem finds a page by its position.
                        FileUtil.deleteFileWithPath(item.getPath());
                        record_viewPage.setAdapter(null);
                        record_list.remove(i);
                        record_viewPage.setAdapter(record_adpter);
                        back.performClick();
                        break;
                    }
                }

                recordGridViewAdapter.notifyDataSetChanged();
            }
        });

        recore_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The MIME type comes from AppUtils.getFileType on the file name. As with
                // pictures, the grid-selected entry wins over the swiped one, and a missing file
                // is not shared.
                isRecord = true;

                for(int i = 0;i<record_list.size();i++){
                    Album item = record_list.get(i);
                    if(item.selected){
                        share_rec=item.getPath();
                        break;
                    }
                }
                File video = new File(share_rec);
                if(video.exists()){
                    shareFile(video,AppUtils.getFileType(video.getName()));
                }
            }
        });
    }

    /**
     * Pager over snapshot_list whose pages are the full decoded pictures. Each Album entry keeps a
     * reference to its page view so destroyItem can remove it.
     */
    public class SnapshotViewPageAdapter extends PagerAdapter {
        public SnapshotViewPageAdapter() {

        }

        @Override
        public int getCount() {
            return snapshot_list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // matches a page to its view.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            Log.e("log", "destroyItem: " + position);
            // Looks the page up by position in the live list, so the entry must still be present
            // when its page is destroyed.
            Album item = snapshot_list.get(position);
            ((ViewPager) container).removeView(item.image_view);
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(View container, int position) {
            // Decodes the whole file at full size. If the file can't be opened, the stack trace is
            // printed and the page shows an ImageView with no bitmap.
            Bitmap bitmap=null;
            Album item = snapshot_list.get(position);
            try (FileInputStream fis = new FileInputStream(item.getPath())) {
                bitmap = BitmapFactory.decodeStream(fis);
            } catch (IOException e) {
                e.printStackTrace();
            }

            item.image_view = new ImageView(m_context);
            item.image_view.setScaleType(ImageView.ScaleType.FIT_XY);
            item.image_view.setImageBitmap(bitmap);

            ((ViewPager) container).addView(item.image_view);
            container.setTag(item.image_view);
            // The position tag lets the click handler find its entry. Because the tag is fixed
            // when the page is built, delete re-adapts the pager so pages are rebuilt with the new
            // positions.
            item.image_view.setTag(position);
            item.image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    Album item = snapshot_list.get(pos);
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    File file = new File(item.getPath());
                    // From API 24 the viewer gets a FileProvider content URI under the package
                    // name plus ".fileProvider", with a read grant. Older versions pass a plain
                    // file URI with a new-task flag.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(m_context, m_context.getPackageName() + ".fileProvider", file);
                        intent.setDataAndType(contentUri, "image/*");

                    } else {
                        Uri mUri = Uri.parse("file://" + item.getPath());
                        intent.setDataAndType(mUri, "image/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }


                    m_context.startActivity(intent);

                }
            });
            return item.image_view;

        }


    }

    /**
     * Pager over record_list that shows a frame of each recording with a play icon over it.
     */
    public class RecordViewPageAdapter extends PagerAdapter {

        public RecordViewPageAdapter() {
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return record_list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            Log.e("log", "destroyItem: " + position);
            Album item = record_list.get(position);
            ((ViewPager) container).removeView(item.image_view);
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(View container, int position) {
            Log.e("log", "instantiateItem: " + position);
            Album item = record_list.get(position);
            // The frame comes from getBitMap, or from the camera_defaut resource when no frame
            // could be read.
            Bitmap bitmap = getBitMap(item.getPath());
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.camera_defaut);
            }

            Drawable bd = new BitmapDrawable(m_context.getResources(), bitmap);
            item.image_view = new ImageView(m_context);
            // The frame is set as the background so the play icon, set next as the image, draws
            // over it.
            item.image_view.setBackground(bd);
            item.image_view.setImageResource(R.mipmap.video_play);
            ((ViewPager) container).addView(item.image_view);
            container.setTag(item.image_view);
            item.image_view.setTag(position);
            item.image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("log", "onclick");
                    int pos = (int) v.getTag();
                    Album item = record_list.get(pos);

                    Intent intent = new Intent(m_context, PlayVideoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("video_url", item.getPath());
                    if (1 != openType)
                        m_context.startActivity(intent);

                    // With openType 1 the path is reported to mMsgCallback instead, which must then
                    // be set through setMsgCallback. Receivers match on the what value 131073 and
                    // the "RecFilePath" key.
                    if (1 == openType) {
                        Message msg = new Message();
                        msg.what = 131073;
                        Bundle bundle = new Bundle();
                        bundle.putString("RecFilePath", item.getPath());
                        msg.setData(bundle);
                        mMsgCallback.onCallback(msg);
                    } else
                        Dbug.i("dialog", "playing");
                }
            });
            return item.image_view;
        }
    }

    /**
     * Grid over snapshot_list. Each cell decodes its picture file again on every bind.
     */
    public class AlbumPicAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public AlbumPicAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return snapshot_list.size();
        }

        @Override
        public Object getItem(int position) {
            return snapshot_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they shift after a delete.
            return position;
        }

        private void procCover(ImageView mIcon, Album item) {
            // An icon not yet laid out reports a width and height of 0, so the target falls back
            // to 80 px. A first bind gives 80x80, while a laid-out 150x120 icon gives 150x120, and
            // the picture is stretched without keeping its aspect ratio.
            int width = mIcon.getWidth() <= 0 ? 80 : mIcon.getWidth();
            int height = mIcon.getHeight() <= 0 ? 80 : mIcon.getHeight();
            Bitmap bitmap=null;
            try (FileInputStream fis = new FileInputStream(item.getPath())) {
                bitmap = BitmapFactory.decodeStream(fis);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            } else {
                // Files that fail to open or decode show the camera_defaut resource.
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.camera_defaut);
            }
            mIcon.setImageBitmap(bitmap);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (snapshot_list.size() > 0) {
                Album item = snapshot_list.get(position);
                ImageView mIcon;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.album_grid_item, null);

                    mIcon = (ImageView) convertView.findViewById(R.id.image);
                    // Storing the icon as the cell's tag lets recycled cells and the grid click
                    // handlers reach it without another lookup.
                    convertView.setTag(mIcon);
                } else {
                    mIcon = (ImageView) convertView.getTag();
                }
                // Padding is set on every bind, because a recycled cell may still carry another
                // entry's highlight.
                if (item.selected == false) {
                    mIcon.setPadding(0, 0, 0, 0);
                } else {
                    mIcon.setPadding(5, 5, 5, 5);
                }

                procCover(mIcon, item);

            }
            return convertView;
        }

    }

    /**
     * Video counterpart of AlbumPicAdapter over record_list, using record_grid_item cells.
     */
    public class RecordGridViewAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public RecordGridViewAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return record_list.size();
        }

        @Override
        public Object getItem(int position) {
            return record_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void procCover(ImageView mIcon, Album item) {
            // Reads a frame through getBitMap on every bind and falls back to camera_defaut when
            // none is returned.
            Bitmap mBitmap = getBitMap(item.getPath());
            if (mBitmap == null) {
                mBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.camera_defaut);
            }
            mIcon.setImageBitmap(mBitmap);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (record_list.size() > 0) {
                Album item = record_list.get(position);
                ImageView mIcon;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.record_grid_item, null);

                    mIcon = (ImageView) convertView.findViewById(R.id.image);
                    convertView.setTag(mIcon);
                } else {
                    mIcon = (ImageView) convertView.getTag();
                }
                if (item.selected == false) {
                    mIcon.setPadding(0, 0, 0, 0);
                } else {
                    mIcon.setPadding(5, 5, 5, 5);
                }

                procCover(mIcon, item);

            }
            return convertView;
        }

    }

    /**
     * Decodes a file through its descriptor. Returns null when path is null, when the file can't
     * be opened, or when decoding yields nothing.
     */
    public Bitmap get_bitmap(String path) {
        Bitmap bitmap = null;
        FileInputStream in;
        if(path!=null){
            try {
                in = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return bitmap;
            }

            try {
                bitmap= BitmapFactory.decodeFileDescriptor(
                        in.getFD());
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    private void select_item(int position) {
        Album item = snapshot_list.get(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri mUri = Uri.parse("file://" + item.getPath());
        if (item.getImage()) {
            intent.setDataAndType(mUri, "image/*");
        }
    }


    /**
     * The value is read at tap time rather than when pages are built, so a change applies to the
     * next video tap.
     */
    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public void setMsgCallback(MsgCallback mMsgCallback) {
        this.mMsgCallback = mMsgCallback;
    }

    /**
     * Returns true when external storage is mounted and the scan ran; otherwise it shows a toast
     * and returns false. The root is DCIM/Camera when AppUtils.cameraIsexit() says so, else DCIM,
     * and a missing root is created, so that scan finds nothing. Entries are appended, so callers
     * clear the lists first, as onCreate does.
     */
    public boolean recSearch() {
        boolean result = false;
        System.out.println("相册收拾文件");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sd_dir = Environment.getExternalStorageDirectory();
            if (AppUtils.cameraIsexit()) {
                path = sd_dir.getPath() + "/DCIM/Camera";
            } else {
                path = sd_dir.getPath() + "/DCIM";
            }
            File albumDir = new File(path);
            if (!albumDir.exists())
                albumDir.mkdir();
            mFileItems = new ArrayList<String>();
            getFile(albumDir);
            result = true;
        } else {
            Toast.makeText(m_context, "未找到存储卡", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Walks dir_file depth first and recurses into every entry that is not a plain file. A
     * directory that can't be listed gives a null array and is skipped.
     */
    public void getFile(File dir_file) {
        System.out.println("相册获取文件");
        File[] arrFiles = dir_file.listFiles();
        if (arrFiles != null) {
            for (File lfile : arrFiles) {
                if (lfile.isFile()) {
                    // Extensions are compared ignoring case, so "REC_01.MP4" passes with ".MP4".
                    if (".h264".equalsIgnoreCase(getFileEx(lfile)) || ".avi".equalsIgnoreCase(getFileEx(lfile))
                            || ".mp4".equalsIgnoreCase(getFileEx(lfile)) || ".mov".equalsIgnoreCase(getFileEx(lfile))
                            || ".jpg".equalsIgnoreCase(getFileEx(lfile))) {
                        // An Album is built for every matching file but kept only when a name rule
                        // below matches. "JPG_" with .jpg goes to snapshot_list, and "REC_" with
                        // any accepted extension goes to record_list. "IMG_5.jpg" is dropped, and
                        // a name matching both rules lands in both lists.
                        Album album = new Album();
                        long len = lfile.length();
                        System.out.println("相册获取文件1");
                        album.setSize(len);
                        album.setDate(new Date(lfile.lastModified()));
                        album.setPath(lfile.getPath());
                        if (lfile.getName().contains("JPG_")&& ".jpg".equalsIgnoreCase(getFileEx(lfile))) {
                            snapshot_list.add(album);
                        }
                        if (lfile.getName().contains("REC_")) {
                            record_list.add(album);
                        }

                    }
                } else {
                    getFile(lfile);
                }
            }
        }
    }

    /**
     * Returns the suffix from the last dot, dot included, or an empty string when there is none:
     * "clip.part.mov" gives ".mov" and "README" gives "".
     */
    public String getFileEx(File file) {
        String name = file.getName();
        int i = name.lastIndexOf('.');
        // 没有扩展名的文件
        if (i < 0) {
            return "";
        }
        int length = name.length();
        return name.substring(i, length);
    }


    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        int widthRatio = w / width;
        int heightRatio = h / height;
        int sampleSize;
        if (widthRatio < heightRatio) {
            sampleSize = widthRatio;
        } else {
            sampleSize = heightRatio;
        }
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }


    private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Grabs a frame with FFmpegMediaMetadataRetriever. Frames wider than 640 px become a
     * center-cropped 108x87 thumbnail, so a 1280-wide frame becomes 108x87, while narrower frames
     * keep full size. An IllegalArgumentException from setDataSource is printed and null is
     * returned, and the finally block releases the retriever in every case.
     */
    private Bitmap getBitMap(String mUri) {
        Bitmap bitmap = null;
        System.out.println(mUri);
        FFmpegMediaMetadataRetriever fmmr = new FFmpegMediaMetadataRetriever();
        try {
            fmmr.setDataSource(mUri);
            bitmap = fmmr.getFrameAtTime();
            if (bitmap != null && bitmap.getWidth() > 640) {
                System.out.println("大于");
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 108, 87, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            fmmr.release();
        }
        return bitmap;
    }

    /**
     * Opens a share chooser for the file with the given MIME type.
     */
    private void shareFile(File file,String mimeType) {

        Intent imageIntent = new Intent(Intent.ACTION_SEND);
        Uri uri ;
        // setFlags replaces all flags, so it must come before the addFlags call that adds the URI
        // read and write grants. Swapping the two would drop the grants.
        imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        imageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Below API 24 the file URI is shared directly, with no FileProvider step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 版本24及以上通过FileProvider获取媒体Uri
            uri = FileUtil.getMediaStoreUri(m_context, FileProvider.getUriForFile(m_context, m_context.getPackageName()+".fileProvider", file) ,file);
        }else
            uri = Uri.fromFile(file);
        imageIntent.setType(mimeType);
        imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
        m_context.startActivity(Intent.createChooser(imageIntent, "分享"));
    }


}
