// Stand-in for AndEngine's StringInputDialogBuilder: an AlertDialog with one text field.
package org.andengine.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import org.andengine.util.call.Callback;

public class StringInputDialogBuilder {
	private final Context mContext;
	private final int mTitleResID, mMessageResID, mIconResID;
	private final Callback<String> mSuccessCallback;
	private final DialogInterface.OnCancelListener mOnCancelListener;

	public StringInputDialogBuilder(Context pContext, int pTitleResID, int pMessageResID, int pErrorResID, int pIconResID,
			Callback<String> pSuccessCallback, DialogInterface.OnCancelListener pOnCancelListener) {
		mContext = pContext;
		mTitleResID = pTitleResID;
		mMessageResID = pMessageResID;
		mIconResID = pIconResID;
		mSuccessCallback = pSuccessCallback;
		mOnCancelListener = pOnCancelListener;
	}

	// OK hands on the text as typed, empty or not. Cancel goes through the dialog's own cancel,
	// so the cancel listener runs once.
	public AlertDialog create() {
		final EditText editText = new EditText(mContext);
		return new AlertDialog.Builder(mContext)
				.setTitle(mTitleResID)
				.setMessage(mMessageResID)
				.setIcon(mIconResID)
				.setView(editText)
				.setOnCancelListener(mOnCancelListener)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface pDialog, int pWhich) {
						mSuccessCallback.onCallback(editText.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface pDialog, int pWhich) {
						pDialog.cancel();
					}
				})
				.create();
	}
}
