/*
 * Holds one video frame in one of several payload forms (raw or JPEG bytes, an IntBuffer of
 * pixels, or a Bitmap), together with the rotation, scale and translation to apply to it. Each
 * constructor fills only the fields for its form and leaves the rest at their defaults. The type
 * code is supplied by the caller and is not checked against the payload actually given.
 * recycleBitmap and clearBuffer release the payloads and expect them to be set.
 */
package com.fh.beans;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.IntBuffer;

/**
 * 视频流
 */
public class StreamInfo{

	/**
	 * Codes meant for the type field; nothing here ties a code to which payload field is filled.
	 */
	public final static int BUFFERDATA = 7;
	public final static int BYTEDATA = 8;
	public final static int BITMAPDATA = 9;
	
	private int type;
	private int width;
	private int height;
	private byte[] data;
	private int frameNumber;
	private Bitmap bitmap;
	
	/**
	 * Constructors that don't take an angle or scale (the no-argument, raw-byte and
	 * Bitmap-with-frame ones) keep these neutral values of 0 degrees and factor 1.
	 */
	private float angle=0;
	private float scale=1;
	
	private float translateW;
	private float translateH;
	
	private IntBuffer buffer;
	
	public StreamInfo() {
		frameNumber=0;
	}
	
	/**
	 * Raw-frame form: width and height describe data, and frameNumber stays at the Java default of
	 * 0.
	 */
	public StreamInfo(int type, int width, int height, byte[] data) {
		super();
		this.type = type;
		this.width = width;
		this.height = height;
		this.data = data;
	}
	
	/**
	 * JPEG form sets no width or height; both stay 0, so the size must come from decoding the
	 * bytes.
	 */
	public StreamInfo(byte[] jpegData,  float angle,float scale,int frameNumber,int type) {
		this.frameNumber=frameNumber;
		this.data = jpegData;
		this.type = type;
		this.angle=angle;
		this.scale=scale;
	}
	
	/**
	 * Pixel-buffer form: frameNumber is not set, and the translation is logged at construction.
	 */
	public StreamInfo(IntBuffer intBuffer,  int width,int height,float translateW,float translateH,float angle,float scale,int type) {
		this.width=width;
		this.height=height;
		this.buffer = intBuffer;
		this.angle=angle;
		this.scale=scale;
		this.translateW=translateW;
		this.translateH=translateH;
		Log.i("adjustPhotoSizeByC","getTranslateW00: "+translateW);
		this.type = type;
	}
	
	public StreamInfo(Bitmap bitmap,int frameNumber,int type) {
		this.frameNumber=frameNumber;
		this.bitmap = bitmap;
		this.type = type;
	}
	
	public StreamInfo(Bitmap bitmap,float angle,float scale,float translateW,float translateH) {
		this.bitmap = bitmap;
		this.angle=angle;
		this.scale=scale;
		this.translateW=translateW;
		this.translateH=translateH;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}


	public int getFrameNumber() {
		return frameNumber;
	}

	public void setFrameNumber(int frameNumber) {
		this.frameNumber = frameNumber;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	/**
	 * Requires bitmap to be non-null; the reference is nulled only when this call does the
	 * recycling, while data is cleared on every call, followed by a garbage-collection request.
	 */
	public void recycleBitmap(){
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap=null;
		}
		data=null;
		System.gc();
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public IntBuffer getBuffer() {
		return buffer;
	}

	public void setBuffer(IntBuffer buffer) {
		this.buffer = buffer;
	}
	
	/**
	 * IntBuffer.clear only resets position and limit without erasing contents, then the reference
	 * is dropped; buffer must be set beforehand.
	 */
	public void clearBuffer(){
		buffer.clear();
		buffer=null;
	}

	/**
	 * Logs on every read, so frequent per-frame calls produce a log line each time.
	 */
	public float getTranslateW() {
		Log.i("adjustPhotoSizeByC","getTranslateW: "+translateW);
		return translateW;
	}

	public void setTranslateW(float translateW) {
		this.translateW = translateW;
	}

	public float getTranslateH() {
		return translateH;
	}

	public void setTranslateH(float translateH) {
		this.translateH = translateH;
	}

}
