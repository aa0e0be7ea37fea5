/*
 * Shows a server message in a cancelable dialog with no title and a Done button. Tapping Done and
 * cancelling both end in onServerMessageDialogDone on the hosting activity. updateServerMessage
 * only stores the text, and onCreateView copies it into the TextView. It must therefore be called
 * before the dialog's view is created for the text to appear.
 */
package com.gallatec.setv;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ServerMessageFragment extends DialogFragment implements View.OnClickListener {
	private TextView mTextServerMessage     = null;
	private Button   mBtnDone               = null;
	private Resources mReousrce             = null;
	private String   mStrText               = null;
	
	static public ServerMessageFragment newInstance() {
		return new ServerMessageFragment();
	}
 
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setCancelable(true);
        int style = DialogFragment.STYLE_NO_TITLE;
        mReousrce = getResources();
        // Theme 0 keeps the default dialog theme for the STYLE_NO_TITLE style.
        setStyle(style, 0);
    }
 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        View v = inflater.inflate(R.layout.server_message_dialog, container, false);
        mBtnDone = (Button) v.findViewById(R.id.serverMessageDialogDone);
        mBtnDone.setOnClickListener(this);
        mTextServerMessage = (TextView) v.findViewById(R.id.serverMessageDialogText);
        mTextServerMessage.setText(mStrText);
        return v;
    }
    
    public void onClick(View v) {		
    	// The hosting activity must implement IServerMessageDialogDoneListener, or this cast
    	// throws ClassCastException.
    	IServerMessageDialogDoneListener act = (IServerMessageDialogDoneListener)getActivity();
		act.onServerMessageDialogDone();
	}
    
    /**
     * A cancel of the dialog ends here, with the same notification to the activity as the Done
     * button.
     */
    public void onCancel(DialogInterface dialog) {
    	IServerMessageDialogDoneListener act = (IServerMessageDialogDoneListener)getActivity();
		act.onServerMessageDialogDone();
    }
    
    public void showDialog(FragmentTransaction transaction, String tag) {
    	show(transaction, tag);
    }

    public void updateServerMessage(String strText) {
    	mStrText = strText;
    }
    
    public interface IServerMessageDialogDoneListener {
		public void onServerMessageDialogDone();
	}
}
