/*
 * Collects three flight parameters from number widgets and hands them to a callback as a Message.
 * The constructor inflates the layout, and onCreate then finds the widgets and wires the OK
 * button. On a click, OK reads each widget's current value, packs the three as shorts into a
 * Bundle on the Message, passes it to the callback set through setmMsgCallback and closes the
 * dialog. The callback has to be set before OK is pressed, since the click handler calls it
 * directly.
 */
package com.peldaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.fh.util.MsgCallback;
import com.peldaro.rxdrone.R;
import com.peldaro.widget.RxNumber;

public class RxFlyParamsDialog extends Dialog {
	/**
	 * Cached values; each one is overwritten from its widget when OK is pressed.
	 */
	private int flyHeight;
	private int flySpeed;
	private int flyAcceleration;
	
	private RxNumber heightNum,speedNum,accelerationNum;
	private LayoutInflater inflater = null;
	private Context m_context = null;
	private MsgCallback mMsgCallback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button button = (Button) findViewById(R.id.ok);
		heightNum = (RxNumber) findViewById(R.id.heightNum);
		speedNum = (RxNumber) findViewById(R.id.speedNum);
		accelerationNum = (RxNumber) findViewById(R.id.accelerationNum);
		
		// The OK handler reads the height from the widget again, so this update is replaced on
		// confirm.
		heightNum.onClickEvent(new RxNumber.ICallBack() {
			
			@Override
			public void onClickButton(int value) {
				flyHeight = value;
				
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flyHeight = heightNum.getCurrValue();
				flySpeed = speedNum.getCurrValue();
				flyAcceleration = accelerationNum.getCurrValue();
				Message msg = new Message();
				msg.what = 131073;
				// The receiver reads the three values from this Bundle under these keys.
				Bundle bundle = new Bundle();
				// The casts keep only the low 16 bits, so for example 40000 arrives as -25536.
				bundle.putShort("FLY_HEIGHT", (short)flyHeight);
				bundle.putShort("FLY_SPEED", (short)flySpeed);
				bundle.putShort("FLY_ACCELER", (short)flyAcceleration);
				msg.setData(bundle);
				mMsgCallback.onCallback(msg);
				dismiss();
			}
		});

	}

	

	public RxFlyParamsDialog(Context context) {
		super(context, R.style.Dialog);
		m_context = context;
		this.inflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_rx_flyheight, null, false);
		this.setContentView(view);

	}
	/**
	 * Sets the receiver of the OK message; there is no default.
	 */
	public void setmMsgCallback(MsgCallback mMsgCallback) {
		this.mMsgCallback = mMsgCallback;
	}

}
