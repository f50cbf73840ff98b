/*
 * Static helpers that load images into an ImageView through Glide. The public overloads taking a
 * Context, Activity or Fragment pick a RequestManager with Glide.with and pass to a private method
 * holding the real logic. That method adds a Keep-Alive header to URLs starting with "http" and,
 * when a radius is given, chains a CenterCrop or FitCenter with a rounded-corner transform. On an
 * empty URL or a failed load it clears the image and sets the music_11 background, then reports to
 * an optional ImageLoadingListener. Two private BitmapTransformations draw the rounded-rectangle
 * and circular crops.
 */
package com.peldaro.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.peldaro.rxdrone.R;

import java.io.File;

public class ImageLoaderUtils {
    private static final String TAG = ImageLoaderUtils.class.getSimpleName();
    /**
     * Masks a bitmap to a rectangle with rounded corners the size of the requested output.
     */
    private static class GlideRoundTransform extends BitmapTransformation {
        /**
         * Each instance keeps the radius it was made with.
         */
        private float radius = 0f;
        public GlideRoundTransform(Context context) {
            // Default corner radius of 2 dp.
            this(context,2);
        }

        public GlideRoundTransform(Context context, int dp) {
            super(context);
            // The dp value is converted to pixels once here with UIUtils.dp2px.
            radius = UIUtils.dp2px(dp);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                                   int outWidth, int outHeight) {
            return roundCrop(pool, toTransform, outWidth, outHeight);
        }

        private Bitmap roundCrop(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // A null source yields a null result, with nothing drawn.
            if (source == null) return null;

            // Reuses a bitmap of the output size from Glide's pool when one is free, otherwise
            // allocates one.
            Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Centres the source without scaling it: an output of 200x100 and a source of 160x100
            // give left 20 and top 0; a source larger than the output clamps to 0 and is drawn
            // from the top-left, with the overflow cut off by the canvas.
            int left = (outWidth-source.getWidth())/2;
            if(left < 0){
                left = 0;
            }
            int top = (outHeight-source.getHeight())/2;
            if(top<0){
                top = 0;
            }
            RectF rectF = new RectF(0f,0f,outWidth,outHeight);
            // The rounded rectangle is drawn first as an opaque mask; with SRC_IN set next, the
            // source then shows only where the mask was painted, so areas outside the corners stay
            // transparent.
            canvas.drawRoundRect(rectF, radius, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The destination rectangle is exactly the source size, so any scaling has to come
            // from a transform applied before this one.
            Rect rect = new Rect(left,top,left+source.getWidth(),top+source.getHeight());
            canvas.drawBitmap(source, null, rect, paint);
            return result;
        }
        @Override
        public String getId() {
            // Glide uses this id as part of the cache key, so the rounded radius is appended to
            // keep results with different radii apart, e.g. 5.6 px adds "6".
            return getClass().getName() + Math.round(radius);
        }
    }
    /**
     * Cuts the centre square out of a bitmap and paints it as a circle; the requested output size
     * is ignored.
     */
    private static class GlideCircleTransform extends BitmapTransformation {

        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // The square side is the shorter edge: a 300x200 source gives size 200, x 50 and y 0,
            // so the middle 200x200 is kept.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // Pooled or new bitmap of the square size, which becomes the output size.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader paints the squared pixels, and drawCircle at (r, r) with radius r fills
            // the inscribed circle; the corners outside it remain transparent.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override public String getId() {
            // The id has no parameters, since every instance produces the same output.
            return getClass().getName();
        }
    }

    /**
     * Loads a circular image, showing headIcon right away so the view has it while loading, when
     * url is empty, and after a failure.
     */
    private static void displayHead(RequestManager rm,Context context, final String url, final ImageView iv, final int headIcon) {
        iv.setImageResource(headIcon);
        if (!TextUtils.isEmpty(url)){
            Object source = url;
            if (url.startsWith("http")) {
                source = wrapUrl(url);
            }
            rm.load(source)
                    .transform(new GlideCircleTransform(context))
                    .dontAnimate()
                    .listener(new RequestListener<Object, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                            iv.setImageResource(headIcon);
                            // Returning true tells Glide the failure is handled, so it applies
                            // nothing of its own over the headIcon set here.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded drawable on the view.
                            return false;
                        }
                    })
                    .into(iv);
        }
    }

    /**
     * Loads from a Uri with no placeholder; camera_defaut is shown if the load fails.
     */
    public static void displayLoactionVideoCover(Context context, Uri url, final ImageView iv) {
        Glide.with(context)
                .load(url).error(R.mipmap.camera_defaut)
                .into(iv);
    }

    public static void displayLoactionPic(Context context, File url, final ImageView iv) {
        Log.i("albumtest", "displayLoactionPic: ");
        // Scales to fit within 512x288, with the loading placeholder while in progress and
        // camera_defaut on error.
        Glide.with(context)
                .load(url)
                .dontAnimate()
                    .override(512, 288).fitCenter()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.camera_defaut)
                .into(iv);
    }

    /**
     * Overloads without a radius pass 0, which skips all rounding; those without a listener pass
     * null.
     */
    public static void displayPic(Context context, String url, final ImageView iv) {
        displayPic(context, url, iv,0);
    }
    public static void displayPic(Activity context, String url, final ImageView iv) {
        displayPic(context, url, iv,0);
    }
    public static void displayPic(Fragment context, String url, final ImageView iv) {
        displayPic(context, url, iv,0);
    }
    public static void displayPic(Context context, String url, final ImageView iv,int radius) {
        displayPic(context, url, iv, radius,null);
    }

    public static void displayPic(Activity context, String url, final ImageView iv,int radius) {
        displayPic(context, url, iv, radius,null);
    }

    public static void displayPic(Fragment context, String url, final ImageView iv,int radius) {
        displayPic(context, url, iv, radius,null);
    }

    public static void displayPic(Context context, String url, final ImageView iv,int radius,ImageLoadingListener listener) {
        displayPic(Glide.with(context),context, url, iv, radius,listener);
    }
    public static void displayPic(Activity context, String url, final ImageView iv,int radius,ImageLoadingListener listener) {
        // The RequestManager is tied to the Activity, while the transforms are built with its
        // application context.
        displayPic(Glide.with(context),context.getApplicationContext(), url, iv, radius,listener);
    }
    public static void displayPic(Fragment context, String url, final ImageView iv,int radius,ImageLoadingListener listener) {
        // The RequestManager is tied to the Fragment, and the transforms are built with the
        // Fragment's activity.
        displayPic(Glide.with(context),context.getActivity(), url, iv, radius,listener);
    }
    private static void displayPic(RequestManager rm,Context context, final String url, final ImageView iv,int radius,final ImageLoadingListener listener) {
        // Empty or null url: the image is cleared and music_11 is set as the background, not as
        // the image, and Glide is not called.
        if(TextUtils.isEmpty(url)){
            iv.setImageDrawable(null);
            iv.setBackgroundResource(R.mipmap.music_11);
        }else {
            Object source = url;
            if (url.startsWith("http")) {
                source = wrapUrl(url);
            }
            DrawableTypeRequest<Object> request = rm.load(source);
            // The base transform follows the view's scale type, CenterCrop only for CENTER_CROP
            // and FitCenter for every other type; it runs before GlideRoundTransform, which draws
            // without scaling and so needs the bitmap already sized.
            if(radius>0){
                BitmapTransformation transformation;
                if(iv.getScaleType()==ImageView.ScaleType.CENTER_CROP){
                    transformation = new CenterCrop(context);
                }else{
                    transformation = new FitCenter(context);
                }
                request.transform(transformation,new GlideRoundTransform(context,radius));
            }
            request
                    .dontAnimate()
                    .listener(new RequestListener<Object, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Failure shows the same fallback as an empty url, then reports the
                            // exception text to the listener when one was given.
                            iv.setImageDrawable(null);
                            iv.setBackgroundResource(R.mipmap.music_11);
                            if  (listener!=null){
                                listener.onLoadingFailed(url,iv,e.toString());
                            }
                            // True keeps Glide from applying its own failure handling over the
                            // fallback just set.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (listener!=null){
                                listener.onLoadingComplete(url,iv);
                            }
                            // False lets Glide put the loaded drawable on the view after the
                            // listener has been told.
                            return false;
                        }
                    })
                    .into(iv);
        }
    }

    public static void displayerBg(Context context, String url, final ImageView iv){
        displayerBg(Glide.with(context),context, url, iv, 0,null);
    }
    public static void displayerBg(Activity context, String url, final ImageView iv){
        displayerBg(Glide.with(context),context.getApplicationContext(), url, iv, 0,null);
    }
    public static void displayerBg(Fragment context, String url, final ImageView iv){
        displayerBg(Glide.with(context),context.getActivity(), url, iv, 0,null);
    }
    public static void displayerBg(Context context, String url, final ImageView iv,int radius){
        displayerBg(Glide.with(context),context, url, iv, radius,null);
    }
    public static void displayerBg(Activity context, String url, final ImageView iv,int radius){
        displayerBg(Glide.with(context),context.getApplicationContext(), url, iv, radius,null);
    }
    public static void displayerBg(Fragment context, String url, final ImageView iv,int radius){
        displayerBg(Glide.with(context),context.getActivity(), url, iv, radius,null);
    }
    /**
     * Same steps as the private displayPic; every public displayerBg overload passes a null
     * listener, so the listener calls in its callbacks are skipped.
     */
    private static void displayerBg(RequestManager rm,Context context, final String url, final ImageView iv,int radius,final ImageLoadingListener listener){
        if(TextUtils.isEmpty(url)){
            iv.setImageDrawable(null);
            iv.setBackgroundResource(R.mipmap.music_11);
        }else{
            Object source = url;
            if (url.startsWith("http")) {
                source = wrapUrl(url);
            }
            DrawableTypeRequest<Object> request = rm.load(source);
            if(radius>0){
                BitmapTransformation transformation;
                if(iv.getScaleType()==ImageView.ScaleType.CENTER_CROP){
                    transformation = new CenterCrop(context);
                }else{
                    transformation = new FitCenter(context);
                }
                request.transform(transformation,new GlideRoundTransform(context,radius));
            }
            request
                    .dontAnimate()
                    .listener(new RequestListener<Object, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                            iv.setImageDrawable(null);
                            iv.setBackgroundResource(R.mipmap.music_11);
                            if  (listener!=null){
                                listener.onLoadingFailed(url,iv,e.toString());
                            }
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (listener!=null){
                                listener.onLoadingComplete(url,iv);
                            }
                            return false;
                        }
                    })
                    .into(iv);
        }
    }

    /**
     * Wraps a URL for Glide's network loader; any string starting with "http", "https" included,
     * gets a "Keep-Alive: timeout=60" header.
     */
    private static GlideUrl wrapUrl(String url) {
        if (url.startsWith("http")) {
            LazyHeaders headers = new LazyHeaders.Builder()
                    .addHeader("Keep-Alive", "timeout=60")
                    .build();
            return new GlideUrl(url, headers);
        }
        // Callers here check for "http" first, so this plain branch is reached only when another
        // kind of string is passed in.
        return new GlideUrl(url);
    }


   /**
    * Callback for displayPic: onLoadingComplete after a successful load, onLoadingFailed with the
    * exception's toString text after a failure.
    */
   public interface ImageLoadingListener{
        void onLoadingComplete(String url, View view);
        void onLoadingFailed(String url, View view, String errMsg);
    }
}
