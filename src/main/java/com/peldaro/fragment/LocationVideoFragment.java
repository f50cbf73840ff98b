/*
 * Shows the record_list shared through MainApplication as a three-column video grid. A tap starts
 * PlayVideoActivity with the clicked path and position, a long press asks the host
 * AlbumListActivity to enter selection mode, and the add-music callback remembers which item was
 * chosen. newInstance stores the add-music flag in the arguments and onCreate reads it back.
 * onCreateView then binds the grid, builds the adapter with that flag, registers a broadcast
 * receiver that lives until onDestroyView, and makes sure the recording directory exists. pushData
 * appends a file to record_list, re-sorts it with FileComparator and hands the list to the
 * adapter.
 */
package com.peldaro.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fh.util.AppUtils;
import com.fh.util.FileInfo;
import com.fh.util.IConstant;
import com.fh.util.TimeFormater;
import com.peldaro.adapter.AlbumListAdapter;
import com.peldaro.adapter.UniversalItemDecoration;
import com.peldaro.rxdrone.AlbumListActivity;
import com.peldaro.rxdrone.MainApplication;
import com.peldaro.rxdrone.PlayVideoActivity;
import com.peldaro.rxdrone.R;
import com.peldaro.util.ObjectUtils;
import com.peldaro.util.UIUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

/**
 * video for 地点视频
 */

public class LocationVideoFragment extends Fragment implements View.OnClickListener, AlbumListAdapter.OnItemClickListener, IConstant {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @Bind(R.id.rv_data_list)
    RecyclerView rvDataList;
    AlbumListAdapter mAdapter;
    private SelectStatusReceiver selectStatusReceiver;
    /**
     * Absolute path of the recording directory, set in initFile.
     */
    private String recordDir;
    /**
     * Index into record_list of the item last picked for adding music; -1 until onAddMusic runs.
     */
    int selectedVideoPosition = -1;
    /**
     * Defaults to true, the same default onCreate uses when the argument is absent.
     */
    boolean isOpenAddMusic = true;

    public static LocationVideoFragment newInstance(boolean isOpenAddMusic) {
        LocationVideoFragment fragment = new LocationVideoFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle, which Android hands back when it recreates the fragment.
        args.putBoolean(ARG_PARAM1, isOpenAddMusic);
        fragment.setArguments(args);
        return fragment;
    }

    public LocationVideoFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read here, before onCreateView, because initViews passes it to the adapter.
        isOpenAddMusic = getArguments().getBoolean(ARG_PARAM1, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.i("albumtest", "onCreateView-video: ");
        View childView = LayoutInflater.from(UIUtils.getContext()).inflate(tellMeLayout(), container, false);
        ButterKnife.bind(this, childView);
        // initViews comes before initReceiver because the receiver calls mAdapter.
        initViews();
        initReceiver();
        initFile();

        return childView;
    }


    private void initFile() {
        File sd = Environment.getExternalStorageDirectory();
        // getSettingPath is appended directly to the storage root, with no separator added.
        recordDir = sd.getPath() + AppUtils.getSettingPath();
        File file = new File(recordDir);
        // mkdirs also creates any missing parent directories.
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    private void initViews() {
        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        rvDataList.setHasFixedSize(true);
        rvDataList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        //设置分割线
        rvDataList.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.top = UIUtils.dp2px(10);
                decoration.decorationColor = UIUtils.getColor(R.color.white);
                return decoration;
            }
        });
        Log.i("albumtest", "initViews:  " + MainApplication.getInstance().record_list.size());
        // true and isOpenAddMusic are passed here, where the photo grid passes two false values.
        mAdapter = new AlbumListAdapter(getActivity(), MainApplication.getInstance().record_list, this, true, isOpenAddMusic);
        rvDataList.setAdapter(mAdapter);

    }

    /**
     * Captured as a string when onAddMusic runs, so it keeps naming that file even if record_list
     * is re-sorted later.
     */
    String oldVideoUrl;

    @Override
    public void onAddMusic(int position) {
        Log.e("rxffmpeg", "video  fragment    onAddMusic");
        // position indexes record_list directly, so it must match the adapter's current order.
        selectedVideoPosition = position;
        oldVideoUrl = MainApplication.getInstance().record_list.get(position).getPath();
    }

    @Override
    public void onItemClick(int position) {
        PlayVideoActivity.start(getActivity(), MainApplication.getInstance().record_list.get(position).getPath(), position);
    }

    /**
     * The host must be an AlbumListActivity or the cast fails.
     */
    @Override
    public void onLongClick(int position) {
        ((AlbumListActivity) getActivity()).setSelectSwitchStatus(true);


    }


    public int tellMeLayout() {
        return R.layout.fragment_album;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }


    private void initReceiver() {
        selectStatusReceiver = new SelectStatusReceiver();
        IntentFilter filter = new IntentFilter("com.RxDrone.SWITCH_STATUS_BROADCAST");
        filter.addAction("com.RxDrone.SWITCH_CANCEL_BROADCAST");
        filter.addAction("com.RxDrone.SWITCH_CHANGE_BROADCAST");
        filter.addAction("com.RxDrone.SCAN_SUCCESS_BROADCAST");
        // Registered on the activity, so it must be unregistered in onDestroyView before the view
        // is created again.
        getActivity().registerReceiver(selectStatusReceiver, filter);
    }

    private class SelectStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "com.RxDrone.SWITCH_STATUS_BROADCAST":

                        mAdapter.setSelectSwitchStatus(true);

                        break;
                    case "com.RxDrone.SWITCH_CANCEL_BROADCAST":
                        mAdapter.setSelectSwitchStatus(false);
                        break;
                    case "com.RxDrone.SWITCH_CHANGE_BROADCAST":
                        // Unlike the photo grid, this case calls only changeNotify, with no
                        // notifyDataSetChanged after it.
                        mAdapter.changeNotify();
                        break;

                    case "com.RxDrone.SCAN_SUCCESS_BROADCAST":
                        mAdapter.setList(MainApplication.getInstance().record_list);
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 10086:
                    if (data == null || data.getParcelableExtra("data") == null) {

                        break;
                    }
                    break;
            }
        }
    }


    /**
     * Returns without change when the path is null or is not a regular file, so directories and
     * missing files are never added.
     */
    private void pushData(String outputVideoUrl) {
        if (outputVideoUrl == null) {
            return;
        }
        File file = new File(outputVideoUrl);
        if (file == null || !file.isFile()) {
            return;
        }
        String title = file.getName();
        long size = file.length();
        // Size and time are read from the file on disk when the call runs, and the modification
        // time is stored as the string TimeFormater returns.
        String createTime = TimeFormater.formatYMD_HMS(file.lastModified());
        FileInfo fileInfo = new FileInfo(title, outputVideoUrl, true, size,
                createTime, 1, false, 1);

        // Changes the list shared through MainApplication rather than a local copy.
        MainApplication.getInstance().record_list.add(fileInfo);
        // The list is re-sorted after each add so FileComparator's newest-first order holds; a
        // path already in the list is added again, not replaced.
        Collections.sort(MainApplication.getInstance().record_list, new FileComparator());
        mAdapter.setList(MainApplication.getInstance().record_list);


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        getActivity().unregisterReceiver(selectStatusReceiver);
    }


    /**
     * Sorts newest createTime first, breaking ties by name ignoring case; 0 is passed as the
     * conversion fallback. For example, times 5 and 3 give Long.compare(3, 5) = -1, so the entry
     * with 5 sorts first.
     */
    class FileComparator implements Comparator<FileInfo> {
        @Override
        public int compare(FileInfo o1, FileInfo o2) {
            int result;
            // When a time cannot be converted, the fallback of 0 makes it compare as the oldest,
            // so such entries sink to the end.
            long createTime1 = ObjectUtils.convertTolong(o1.getCreateTime(), 0);
            long createTime2 = ObjectUtils.convertTolong(o2.getCreateTime(), 0);
            result = Long.compare(createTime2, createTime1);
            // Breaks ties on equal times by name, ignoring case; for example A.mp4 comes before
            // b.mp4.
            if (result == 0) {
                result = o1.getName().compareToIgnoreCase(o2.getName());
            }
            return result;
        }
    }

    public void setWaitV(boolean isVisi) {
        // getActivity is null once the fragment is detached, and then the call is skipped; while
        // attached, the host must be an AlbumListActivity.
        if (getActivity() != null) {
            ((AlbumListActivity) getActivity()).setWaitVisible(isVisi);
        }
    }
}
