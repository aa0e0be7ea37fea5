/*
 * A title-less dialog fragment that shows channel-scan progress: a bar out of 100, a "scanning"
 * line and a found-channel count. The host activity must implement IChannelScanDialogDoneListener,
 * because the Done button and any cancel are forwarded to it by casting getActivity(). The update
 * methods use views bound in onCreateView and resources fetched in onCreate. They must therefore
 * be called only after the dialog has been shown and its view created.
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
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog showing the progress of a channel scan
 */

public class ChannelScanFragment extends DialogFragment implements
	View.OnClickListener {

    private TextView mTextScanProgress = null;
    private TextView mTextScanFoundChannel = null;
    private Button   mBtnDone = null;
    private ProgressBar mProgressBar = null;
    private Resources mReousrce = null;

    
    public static ChannelScanFragment newInstance() {
        return new ChannelScanFragment();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Cancelable, so back or a tap outside reaches onCancel rather than just closing the
        // dialog silently.
        this.setCancelable(true);
        
        // A theme of 0 lets DialogFragment pick the default theme for STYLE_NO_TITLE.
        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        
    	mReousrce = this.getResources();
        this.setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        View v = inflater.inflate(R.layout.channel_scan_dialog, container, false);

        mBtnDone = (Button) v.findViewById(R.id.channel_scan_dialog_done);
        mBtnDone.setOnClickListener(this);
        mProgressBar = (ProgressBar) v.findViewById(R.id.channel_scan_dialog_progressbar);
        // Max 100 lets updateProgress pass nPercent straight through as the bar value.
        mProgressBar.setMax(100);
        
        mTextScanProgress = (TextView) v.findViewById(R.id.channel_scan_dialog_progress_text);
        mTextScanFoundChannel = (TextView) v.findViewById(R.id.channel_scan_dialog_foundchannel_text);
        
        return v;
    }


    @Override
	public void onClick(View v) {
    	// Throws ClassCastException if the hosting activity does not implement the listener. The
    	// dialog is not dismissed here; closing it is left to the activity.
    	IChannelScanDialogDoneListener act = (IChannelScanDialogDoneListener) getActivity();
        act.onChannelScanDialogDone();
 	}
    
	@Override
	public void onCancel(DialogInterface dialog) {
		IChannelScanDialogDoneListener act = (IChannelScanDialogDoneListener) getActivity();
		act.onChannelScanDialogCancel();
	}

    public void showDialog(FragmentTransaction transaction, String tag) {
        this.show(transaction, tag);
    }

    /**
     * nCurSeek and nMaxSeek fill the two format arguments of the scanning string, for example 3
     * and 40. nPercent only drives the bar and is not checked against them.
     */
    public void updateProgress(int nPercent, int nCurSeek, int nMaxSeek) {
       String scan_text = mReousrce.getString(R.string.channelscan_scanning, nCurSeek, nMaxSeek);
       mTextScanProgress.setText(scan_text);
       mProgressBar.setProgress(nPercent);
    }

    public void updateFoundChannel(int nChannels) {
      String found_text = mReousrce.getString(R.string.channelscan_foundchannels, nChannels);
      mTextScanFoundChannel.setText(found_text);     
    }

}
