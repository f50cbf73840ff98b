/*
 * Shows a satellite map centred on the phone's position and takes a position update every second.
 * While follow mode is on, it packs latitude and longitude into a Protocol frame sent on the
 * serial handle from the intent. onCreate must call init before mapInit, since mapInit takes its
 * map from the MapView found in init. MyLocationListenner stores the latest position, which the
 * locate button uses, and it drives the follow frames. drawLine turns the screen points in line
 * into draggable markers and thins near-straight runs, and initOverlay joins the markers in
 * flyList with one polyline.
 */
package com.peldaro.rxdrone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fh.lib.FHSDK;
import com.fh.util.MyApplication;
import com.fh.util.Protocol;
import com.peldaro.protocol.FlyLocation;
import com.peldaro.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Module：地图
 */
public class MapActivity extends Activity {

    private final String TAG = "MapActivity";

    private final Context context = this;

    private Animation myAnimation;
    private RelativeLayout mapCanvas;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ImageButton loc_btn;
    private BDLocation my_location;
    private PickerView mPicker;
    private RelativeLayout pickerLyout;

    private TextView follow;
    private TextView back;
    private TextView lat;
    private TextView lng;
    private TextView tempTextView;
    private Button heightOkBtn;

    /**
     * Handle passed to FHSDK.sendSerial; it is read from the intent extra and is 0 when the extra
     * is absent.
     */
    private int serialHandle;

    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    /**
     * Cleared after the first location so the map centres itself only once; later recentring needs
     * the locate button.
     */
    boolean isFirstLoc = true;// 是否首次定位


    BitmapDescriptor bd = BitmapDescriptorFactory
            .fromResource(R.mipmap.map_bz);

    private Polyline mPolyline;
    private boolean drawSpotFlag = false;
    private boolean delFlag = false;
    private boolean drawLineFlag = false;

    /**
     * Markers in the order they were added; initOverlay draws the polyline through them in this
     * order.
     */
    private List<FlyLocation> flyList = new ArrayList<FlyLocation>();
    /**
     * Pending screen points in pixels that wait for drawLine to turn them into markers; drawLine
     * empties the list.
     */
    private List<Point> line = new ArrayList<Point>();
    /**
     * Grows by one per marker and is used as its zIndex, so later markers draw above earlier ones.
     */
    private int spotId = 0;

    private Protocol protocol = new Protocol();
    private boolean followFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        init();
        mapInit();

        Intent i = getIntent();
        serialHandle = i.getIntExtra("serialHandle", 0);
    }

    private void mapInit() {
        mBaiduMap = mMapView.getMap();
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap
                .setMyLocationConfigeration(new MyLocationConfiguration(
                        mCurrentMode, true, mCurrentMarker));
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a location update every 1000 ms, which also paces follow frames to about one
        // per second.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // Starts at zoom 18, the same zoom the locate button and the first-location centring use.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18);
        mBaiduMap.setMapStatus(msu);
    }

    private void init() {
        MyApplication.getInstance().addActivity(this);
        lat = (TextView) findViewById(R.id.lat_text);
        lng = (TextView) findViewById(R.id.lng_text);


        myAnimation = AnimationUtils.loadAnimation(context, R.anim.lucency_move_animation);
        mMapView = (MapView) findViewById(R.id.bmapView);
        loc_btn = (ImageButton) findViewById(R.id.loc_btn);
        loc_btn.setOnClickListener(btnLocListener);

        pickerLyout = (RelativeLayout) findViewById(R.id.picker_layout);
        mPicker = (PickerView) findViewById(R.id.picker);
        heightOkBtn = (Button) findViewById(R.id.picker_btn);
        heightOkBtn.setOnClickListener(btnOKListener);
        List<String> data = new ArrayList<String>();
        // Builds 300 entries from 0.1 to 30.0 in steps of 0.1: i=1 gives 0/10 and 1%10, so "0.1";
        // i=125 gives "12.5"; i=300 gives "30.0".
        int i = 1;
        while (i < 301) {
            data.add(i / 10 + "." + i % 10);
            i++;
        }
        mPicker.setData(data);
        follow = (TextView) findViewById(R.id.map_follow);
        back = (TextView) findViewById(R.id.map_back);
        back.setText("<back");
        follow.setOnClickListener(btnFollowListener);
        back.setOnClickListener(btnBackListener);

    }

    public int spot2spotLong(Point p, Point p1) {
        // Euclidean distance in pixels, truncated to int; for (0,0) and (3,4) it returns 5.
        return (int) Math.sqrt((p.x - p1.x) * (p.x - p1.x) + (p.y - p1.y) * (p.y - p1.y));
    }

    /**
     * 画线
     */
    public void drawLine() {
        for (int i = 0; i < line.size(); i++) {

            // 判断直线
            if (i > 0 && i < line.size() - 1) {
                int actual = spot2spotLong(line.get(i - 1), line.get(i)) + spot2spotLong(line.get(i), line.get(i + 1));
                int shortcut = spot2spotLong(line.get(i - 1), line.get(i + 1));
                if (shortcut > actual * 0.99 && shortcut < actual * 1.01) {
                    line.remove(i);
                    // Stepping back re-tests the same index, which now holds the next point,
                    // against the surviving left neighbour.
                    i--;
                    continue;
                }
            }

            // Converts the pixel point through the current projection, so each marker lands where
            // the point was drawn at the present zoom and position.
            LatLng ll = mBaiduMap.getProjection().fromScreenLocation(line.get(i));

            // 构建MarkerOption, 用于在地图上添加Marker
            OverlayOptions oo = new MarkerOptions().position(ll).icon(bd)
                    .zIndex(spotId++).draggable(true);

            // 在地图上添加Marker, 并显示
            Marker mMarker = (Marker) mBaiduMap.addOverlay(oo);
            FlyLocation fl = new FlyLocation(mMarker);
            flyList.add(fl);
        }
        mBaiduMap.hideInfoWindow();
        line.clear();
        // Rebuilds the polyline so it includes the markers just added.
        initOverlay();

    }

    /**
     * 画直线
     */
    public void initOverlay() {

        //移除上一次的坐标点
        if (mPolyline != null) {
            // Only one polyline exists at a time; the previous one is removed before the current
            // marker list is drawn.
            mPolyline.remove();
        }

        List<LatLng> points = new ArrayList<LatLng>();
        LatLng leftLL = null;
        int length = 0;
        for (int i = 0; i < flyList.size(); i++) {
            LatLng ll = flyList.get(i).getMarker().getPosition();
            if (i > 0) {
                // The compound assignment casts the running total back to int, so the fraction is
                // dropped after every addition.
                length += DistanceUtil.getDistance(leftLL, ll);
            }
            points.add(ll);
            leftLL = ll;
        }

        // A line needs two points, so with zero or one marker no polyline is added.
        if (points.size() > 1) {
            OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAACCCCCC).points(points);
            mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
        }

    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // No more fixes, so no follow frame goes out once the map is closed.
        mLocClient.stop();
        mMapView.onDestroy();
        super.onDestroy();
        // 回收 bitmap 资源
        bd.recycle();

    }

    /**
     * 定位按钮监听器
     */
    private View.OnClickListener btnLocListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 尚未获取到定位时不处理
            if (my_location == null) {
                return;
            }

            LatLng ll = new LatLng(my_location.getLatitude(), my_location.getLongitude());

            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(18);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        }
    };
    /**
     * 添加坐标点按钮监听器
     */
    private View.OnClickListener btnSpotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawSpotFlag = !drawSpotFlag;
            if (drawSpotFlag) {
                v.setBackgroundColor(Color.BLUE);
            } else {
                v.setBackgroundColor(Color.BLACK);
            }
        }
    };

    /**
     * 添加画线按钮监听器
     */
    private View.OnClickListener btnLineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawLineFlag = !drawLineFlag;
            if (drawLineFlag) {
                v.setBackgroundColor(Color.BLUE);
                mapCanvas.setVisibility(View.VISIBLE);
            } else {
                v.setBackgroundColor(Color.BLACK);
                mapCanvas.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 添加删除点按钮监听器
     */
    private View.OnClickListener btnDelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delFlag = !delFlag;
            if (delFlag) {
                v.setBackgroundColor(Color.BLUE);
            } else {
                v.setBackgroundColor(Color.BLACK);
            }
        }
    };


    /**
     * 选择了高度弹窗的确定按钮监听器
     */
    private View.OnClickListener btnOKListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pickerLyout.setVisibility(View.GONE);
            tempTextView.setText(mPicker.getSelected());
        }
    };

    /**
     * 清空地图按钮监听器
     */
    private View.OnClickListener btnCleanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes all overlays, including the polyline, and empties flyList so the next
            // initOverlay starts from no points.
            mBaiduMap.clear();
            flyList.clear();
        }
    };

    /**
     * 返回按钮监听器
     */
    private View.OnClickListener btnBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 设置跟随模式
     */
    private View.OnClickListener btnFollowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            followFlag = !followFlag;
            if (followFlag) {
                follow.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Turning follow on only sets mode byte 8; the frames themselves are sent from the
                // location listener. Turning it off restores the label but leaves the mode byte as
                // last set.
                protocol.setMode((byte) 8);
            } else {
                follow.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            }
        }
    };

    /**
     * 开始飞行监听器
     */
    private View.OnClickListener btnFlyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sets mode byte 4 and sends one packaged frame at once, carrying whatever channel
            // bytes the protocol last held.
            protocol.setMode((byte) 4);

            FHSDK.sendSerial(serialHandle, protocol.packaging(), protocol.length());

        }
    };

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Direction is fixed at 100 rather than taken from the location; accuracy uses the
            // reported radius.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // Kept for the locate button, which ignores clicks until this is set.
            my_location = location;
            lat.setText("Lat:" + location.getLatitude());
            lng.setText("Lng:" + location.getLongitude());
            if (followFlag) {
                // Each coordinate becomes 8 bytes, lowest byte first. Latitude fills channel1..4
                // and keep1..4 alternately, longitude fills the trim, keep5, ctrl, function and
                // keep6 fields, and keep7 carries 0x0a.
                byte[] lat = doubleToByte(location.getLatitude());
                byte[] lng = doubleToByte(location.getLongitude());
                protocol.setChannel1(lat[0]);
                protocol.setKeep1(lat[1]);
                protocol.setChannel2(lat[2]);
                protocol.setKeep2(lat[3]);
                protocol.setChannel3(lat[4]);
                protocol.setKeep3(lat[5]);
                protocol.setChannel4(lat[6]);
                protocol.setKeep4(lat[7]);
                protocol.setChannel1trim(lng[0]);
                protocol.setChannel2trim(lng[1]);
                protocol.setKeep5(lng[2]);
                protocol.setChannel4trim(lng[3]);
                protocol.setCtrl(lng[4]);
                protocol.setFunction1(lng[5]);
                protocol.setFunction2(lng[6]);
                protocol.setKeep6(lng[7]);
                protocol.setKeep7((byte) 0x0a);
                FHSDK.sendSerial(serialHandle, protocol.packaging(), protocol.length());
            }
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());

                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    public static byte[] doubleToByte(double d) {
        byte[] b = new byte[8];
        long l = Double.doubleToLongBits(d);
        for (int i = 0; i < b.length; i++) {
            // Takes the low 8 bits of l, the same as (byte) l, and the shift right by 8 on each
            // pass yields little-endian order. For 1.0 the bits are 0x3FF0000000000000, giving
            // b[0..5]=0, b[6]=(byte)0xF0 and b[7]=0x3F.
            b[i] = new Long(l).byteValue();
            l = l >> 8;
        }
        return b;
    }

}
