/*
 * Shows the snapshot_list shared through MainApplication as a three-column image grid. A tap opens
 * a full-size viewer over every snapshot whose file still exists, and a long press asks the host
 * activity to enter selection mode. onCreateView inflates fragment_album, binds rvDataList, builds
 * the adapter over the shared list, then registers a broadcast receiver that onDestroyView
 * unregisters, so the receiver lives only as long as the view. The receiver turns four broadcast
 * actions into adapter calls: select mode on, select mode off, changeNotify plus a redraw, and
 * handing the list back after a scan.
 */
package com.peldaro.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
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
import com.peldaro.adapter.AlbumListAdapter;
import com.peldaro.adapter.UniversalItemDecoration;
import com.peldaro.rxdrone.AlbumListActivity;
import com.peldaro.rxdrone.GenericActivity;
import com.peldaro.rxdrone.MainApplication;
import com.peldaro.rxdrone.R;
import com.peldaro.util.UIUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * fragment for Location Picture
 */

public class LocationPhotoFragment extends Fragment implements View.OnClickListener, AlbumListAdapter.OnItemClickListener, IConstant {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Filled when ButterKnife.bind runs in onCreateView and cleared by ButterKnife.unbind in
     * onDestroyView, so it is only usable between those two callbacks.
     */
    @Bind(R.id.rv_data_list)
    RecyclerView rvDataList;
    /**
     * Built in initViews over the shared snapshot_list; receiver actions later refresh it through
     * setList or notifyDataSetChanged.
     */
    AlbumListAdapter mAdapter;
    /**
     * The same instance must reach registerReceiver in initReceiver and unregisterReceiver in
     * onDestroyView.
     */
    private SelectStatusReceiver selectStatusReceiver;

    public static LocationPhotoFragment newInstance() {
        return new LocationPhotoFragment();
    }

    public LocationPhotoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the context from UIUtils rather than the passed inflater, with
        // attachToRoot false so the container attaches the view itself.
        View childView = LayoutInflater.from(UIUtils.getContext()).inflate(tellMeLayout(), container, false);
        ButterKnife.bind(this, childView);
        rvDataList = (RecyclerView) childView.findViewById(R.id.rv_data_list);
        // initViews must follow binding because it configures rvDataList, and initReceiver follows
        // it because the receiver calls into mAdapter.
        initViews();


        initReceiver();
        return childView;
    }

    private void initViews() {
        // Three columns; the decoration below gives every cell the same 10dp white top offset,
        // whatever its position.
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
        Log.i("albumtest", "initViews:  " + MainApplication.getInstance().snapshot_list.size());
        // Two false flags are passed here, where the video grid passes true and its add-music
        // flag.
        mAdapter = new AlbumListAdapter(getActivity(), MainApplication.getInstance().snapshot_list, this, false, false);
        rvDataList.setAdapter(mAdapter);
    }


    @Override
    public void onAddMusic(int position) {

    }

    @Override
    public void onItemClick(int position) {
        // position indexes snapshot_list directly, so it must match the adapter's current order of
        // that list.
        String path = MainApplication.getInstance().snapshot_list.get(position).getPath();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            Uri contentUri = FileProvider.getUriForFile(MainApplication.getInstance().getApplicationContext(),
                    UIUtils.getPackageName() + ".fileProvider", file);//通过FileProvider创建一个content类型的Uri
            intent.setDataAndType(contentUri, "image/*");
        } else {
            Uri uri = Uri.parse("file://" + path);
            intent.setDataAndType(uri, "image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        toPhotoView(MainApplication.getInstance().snapshot_list.get(position));
    }

    /**
     * The host must be an AlbumListActivity or the cast fails; the adapter is not touched here.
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
        // One receiver handles all four actions, and onReceive switches on the exact strings, so
        // these and the case labels must stay in sync.
        IntentFilter filter = new IntentFilter("com.RxDrone.SWITCH_STATUS_BROADCAST");
        filter.addAction("com.RxDrone.SWITCH_CANCEL_BROADCAST");
        filter.addAction("com.RxDrone.SWITCH_CHANGE_BROADCAST");
        filter.addAction("com.RxDrone.SCAN_SUCCESS_BROADCAST");
        getActivity().registerReceiver(selectStatusReceiver, filter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Pairs with registration in onCreateView, so each recreated view holds one fresh receiver
        // instead of stacking them.
        getActivity().unregisterReceiver(selectStatusReceiver);
    }

    private class SelectStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Actions not listed below are ignored.
                switch (intent.getAction()) {
                    case "com.RxDrone.SWITCH_STATUS_BROADCAST":
                        mAdapter.setSelectSwitchStatus(true);
                        break;
                    case "com.RxDrone.SWITCH_CANCEL_BROADCAST":
                        mAdapter.setSelectSwitchStatus(false);
                        break;
                    case "com.RxDrone.SWITCH_CHANGE_BROADCAST":
                        mAdapter.changeNotify();
                        mAdapter.notifyDataSetChanged();
                        break;
                    case "com.RxDrone.SCAN_SUCCESS_BROADCAST":
                        mAdapter.setList(MainApplication.getInstance().snapshot_list);
                        break;
                }
            }
        }
    }


    /**
     * 跳转到大图显示
     */
    private void toPhotoView( FileInfo info) {

        // Collects every non-null snapshot whose file still exists, then finds the clicked path
        // among them. Example: a, b, c with b deleted gives pathList [a, c], and clicking c gives
        // position 1. If the clicked file itself is gone, indexOf returns -1 and that is passed as
        // position.
        String saveUrl = info.getPath();
        ArrayList<String> pathList = new ArrayList<>();

        for (FileInfo fileInfo : MainApplication.getInstance().snapshot_list) {

            if (null != fileInfo) {
                String path = fileInfo.getPath();
                if (AppUtils.checkFileExist(path)) {
                    pathList.add(path);
                }
            }
        }
        int currentPos = pathList.indexOf(saveUrl);
        // When no file exists nothing is launched.
        if (pathList.size() > 0) {
            Intent intent = new Intent(getActivity(),
                    GenericActivity.class);
            // GenericActivity receives tag 7 and, under key_data, a bundle holding path_list and
            // position.
            intent.putExtra("key_fragment_tag", 7);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("path_list", pathList);
            bundle.putInt("position", currentPos);
            intent.putExtra("key_data", bundle);
            startActivity(intent);
        }
    }


}
