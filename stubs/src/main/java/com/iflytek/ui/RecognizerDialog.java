/*
 * Stand-in for the iFlytek speech SDK's RecognizerDialog, which no registry serves. There is no
 * recognizer here: the dialog takes the text that would have been heard as typed input. "OK"
 * hands it to the listener as one RecognizerResult (onResults(results, true)), then onEnd(null);
 * "Cancel" only ends (onEnd(null)). Engine and sample rate are kept and shown, nothing else.
 */
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog extends AlertDialog {

	private RecognizerDialogListener mListener;
	private final EditText mText;
	private String mEngine;
	private SpeechConfig.RATE mRate = SpeechConfig.RATE.rate16k;

	public RecognizerDialog(Context context, String params) {
		super(context);
		mText = new EditText(context);
		mText.setHint("输入要识别的话");
		setView(mText);
		setButton(BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String heard = mText.getText().toString();
				if (mListener != null) {
					if (heard.length() > 0) {
						RecognizerResult result = new RecognizerResult();
						result.text = heard;
						ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
						results.add(result);
						mListener.onResults(results, true);
					}
					mListener.onEnd(null);
				}
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onEnd(null);
				}
			}
		});
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	/** engine and its parameters (grammar unused) */
	public void setEngine(String engine, String params, String grammar) {
		mEngine = engine;
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
		mRate = rate;
	}

	@Override
	public void show() {
		mText.setText("");
		setTitle("语音输入 (" + mEngine + ", " + mRate + ")");
		super.show();
	}
}
