/*
 * Decodes images from a file path, an app asset or a byte array and resamples them to an exact
 * size, compresses bitmaps to JPEG, and rotates or stretches bitmaps onto new canvases. The three
 * decoding zoomImg overloads all funnel into the Bitmap overload, which draws through a lazily
 * created shared Paint. zoomImg and adjustPhotoRotationByC recycle the source bitmap they are
 * given, and getBitmapByC does so after a successful draw, so callers must not reuse it. Failures
 * are printed and reported as null.
 */
package com.fh.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	/**
	 * Created on the first call to zoomImg(Bitmap, ...) and reused afterwards; filtering,
	 * dithering and anti-aliasing smooth the resample.
	 */
	private static Paint zoomPaint;

	/**
	 * 压缩图片
	 * 
	 * @param pathName
	 *            图片路径
	 * @param newWidth
	 *            大小
	 * @param newHeight
	 *            大小
	 * @return
	 */
	public static Bitmap zoomImg(String pathName, int newWidth, int newHeight) {

		Bitmap bm = null;
		// A null or empty path, or a file that fails to decode, ends in the null return.
		if (!TextUtils.isEmpty(pathName)) {
			try {
				bm = BitmapFactory.decodeFile(pathName);
				if (null != bm) {
					return zoomImg(bm, newWidth, newHeight);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 压缩图片
	 * 
	 * @param context
	 * @param pathName
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap zoomImg(Context context, String pathName,
			int newWidth, int newHeight) {
		Bitmap bm = null;
		try {
			AssetManager am = context.getAssets();
			// The name is resolved inside the app's assets, not the file system; a missing asset
			// throws IOException, which is printed and gives null.
			InputStream is = am.open(pathName);
			bm = BitmapFactory.decodeStream(is);
			is.close();
			if (null != bm) {
				return zoomImg(bm, newWidth, newHeight);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 压缩图片
	 * 
	 * @param data
	 *            图片的二进制数据
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap zoomImg(byte[] data, int newWidth, int newHeight) {
		Bitmap bm = null;
		// A null or zero-length array skips decoding and returns null.
		if (null != data && data.length > 0) {
			try {
				bm = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (null != bm) {
					return zoomImg(bm, newWidth, newHeight);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 改变图片的宽和高
	 * 
	 * @param bm
	 *            bitmap
	 * @param newWidth
	 *            指定的宽
	 * @param newHeigh
	 *            指定的高
	 * @return
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeigh) {
		if (bm == null) {
			return null;
		} else {
			Bitmap bitmap = null;
			if (null == zoomPaint) {
				zoomPaint = new Paint();
				zoomPaint.setFilterBitmap(true);
				zoomPaint.setDither(true);
				zoomPaint.setAntiAlias(true);
			}
			// 获取图片的宽和高
			int width = bm.getWidth();
			int height = bm.getHeight();

			// 计算缩放比例
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeigh) / height;

			System.out.println("width:::" + width + "--" + newWidth + "height:::"
					+ height + "--" + newHeigh);
			// 取得想要缩放的matrix参数

			bitmap = Bitmap.createBitmap(newWidth, newHeigh,
					Bitmap.Config.ARGB_8888);

			Matrix matrix = new Matrix();

			// Scaling about (0,0) keeps the top-left corner fixed, so the scaled image exactly
			// covers the new bitmap.
			matrix.postScale(scaleWidth, scaleHeight, 0, 0);

			Canvas canvas = new Canvas(bitmap);

			canvas.drawBitmap(bm, matrix, zoomPaint);

			// The source is recycled here, so the caller's bitmap is unusable once this returns.
			if (!bm.isRecycled()) {

				bm.recycle();

			}

			return bitmap;

		}

	}
	
	/**
	 * 压缩图片
	 * @param bm
	 * @return
	 */
	public  static byte[] bitmapCompress(Bitmap bm){
		byte[] data=null;
		if (bm== null) {
			return null;
		} else {
			// create a new Stream & bitmap reference

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// compress the bitmap

			int quality = 20;// 压缩质量百分比

			// JPEG at quality 20 keeps the result small at the cost of detail, and JPEG keeps no
			// transparency.
			bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			
			data = baos.toByteArray();
		}
		
		
		return data;
		
	}
	
	//旋转
	public static Bitmap adjustPhotoRotationByC(Bitmap bm, final int dstW, final int dstH,
			final int degree,float scale, Paint paint) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		Bitmap returnBm = null;
		// The result keeps the source's width and height, so content scaled or rotated past that
		// frame is clipped and uncovered areas stay black.
		returnBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		try {
			Matrix matrix = new Matrix();
			// Scale is applied before rotation, both about the centre; for 640x480 the pivot is
			// (320, 240).
			matrix.postScale(scale, scale, w / 2f, h / 2f);
			matrix.postRotate(degree, w / 2f, h / 2f);
			Canvas canvas = new Canvas(returnBm);
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(bm, matrix, paint);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
            // Runs on every path, so the source is recycled even when null is returned after an
            // error.
            if(!bm.isRecycled() ){

                bm.recycle();

            }
		}
		return returnBm;
	}
	
	
	
	//拉伸
	public static Bitmap getBitmapByC(Bitmap bm, float dstW, float dstH, Paint paint) {
		int w = bm.getWidth();
		// Float division gives the stretch factors; the canvas size is truncated by the int casts,
		// so dstW 100.7 yields a 100-pixel-wide bitmap while the image is drawn 100.7 wide and its
		// last fraction is cut off.
		float scaleW = dstW/w;
		int h = bm.getHeight();
		float scaleH = dstH/h;
		Bitmap resizeBitmap = null;
		resizeBitmap = Bitmap.createBitmap((int)dstW, (int)dstH, Bitmap.Config.ARGB_8888);
		try {
			Matrix matrix = new Matrix();
			matrix.postScale(scaleW, scaleH, 0, 0);
			Canvas canvas = new Canvas(resizeBitmap);
			canvas.drawBitmap(bm, matrix, paint);
            // Recycling sits inside the try, so a failed draw leaves the source intact.
            if(!bm.isRecycled() ){
                bm.recycle();
            }
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			System.gc();
		}
		return resizeBitmap;
	}
	
}
