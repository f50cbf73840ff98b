/*
 * Shows a two-button confirm dialog for deleting media and reports the choice to a listener once
 * the dialog closes. Both constructors inflate the same layout and keep an integer that is handed
 * back unchanged. The second constructor also keeps two flags, which are echoed back as given. The
 * confirm button sets the result to true and cancel sets it to false, and both then call dismiss,
 * which forwards the flags, the result and the integer to the listener.
 */
package com.peldaro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.peldaro.rxdrone.R;

public class DeleteDialog extends Dialog {

	private Activity m_context = null;
	private LayoutInflater inflater = null;

	/**
	 * Result reported to the listener; it stays false unless the confirm button set it, so a close
	 * by any other route reports false.
	 */
	private boolean state = false;
	/**
	 * Defaults to true and is overwritten only by the second constructor, so with the first
	 * constructor the listener always gets true for both flags.
	 */
	boolean selectedPicsNull = true;
	boolean selectedVideosNull = true;

	private DeleteDialogListener m_listener = null;
	private int out_value;
	/**
	 * When true, the confirm button shows the video-delete label instead of the layout's own text.
	 */
	private boolean m_model;

	public interface DeleteDialogListener {
		void on_delete_dialog_listener(boolean selectedPicsNull,
				boolean selectedVideosNull, boolean state, int value);
	}

	public DeleteDialog(Activity context, DeleteDialogListener listener,
			int in_value, boolean model) {

		super(context, R.style.Dialog);

		this.setTitle("");
		m_listener = listener;
		m_context = context;
		this.inflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.delete_dialog, null, false);
		// Not read by the dialog; it is passed back as the listener's last argument.
		this.out_value = in_value;

		setContentView(view);
		this.m_model = model;
	}

	public DeleteDialog(Activity context, boolean selectedPicsNull,
			boolean selectedVideosNull, DeleteDialogListener listener,
			int in_value, boolean model) {

		super(context, R.style.Dialog);

		this.setTitle("");
		m_listener = listener;
		m_context = context;
		this.selectedPicsNull = selectedPicsNull;
		this.selectedVideosNull = selectedVideosNull;
		this.inflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.delete_dialog, null, false);
		this.out_value = in_value;

		setContentView(view);
		this.m_model = model;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button sure = (Button) findViewById(R.id.sure);

		if (m_model) {
			sure.setText(R.string.deletevideo);
		}

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				state = true;
				dismiss();
			}
		});

		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				state = false;
				dismiss();
			}
		});
	}

	/**
	 * Every close path ends here, both buttons and the Dialog's own dismissal, so the listener
	 * hears about every close; the window is closed first and the callback runs after.
	 */
	@Override
	public void dismiss() {
		super.dismiss();

		m_listener.on_delete_dialog_listener(selectedPicsNull,
				selectedVideosNull, state, out_value);

	}

}
