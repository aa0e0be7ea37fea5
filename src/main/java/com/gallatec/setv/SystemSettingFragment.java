/*
 * Shows an untitled, cancelable settings dialog in the top-right corner. It displays the local
 * version and colors an upgrade label white or gray by comparing the local and server versions.
 * Clicks on the scan rows and the upgrade label go through DoClick, which sets mInfoMng.mVCTID and
 * then reports the view ID to the hosting activity. Cancelling reports onSystemSettingDone. A long
 * press on the ClearQAM row posts a runnable four seconds later. If the row is still pressed then,
 * the runnable reveals the VCT ID field prefilled with 999; otherwise it performs the ClearQAM
 * click.
 */
package com.gallatec.setv;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gallatec.setv.data.DMTInfoManager;
import com.gallatec.setv.util.LogFactory;

import org.cybergarage.util.CommonLog;

public class SystemSettingFragment extends DialogFragment implements View.OnClickListener {
    
    private static final CommonLog log = LogFactory.createLog();

    private TextView mTextVersion = null;
    private TextView mTextVersionUpgrade = null;
    private View mLayoutScanATSCAir = null;
    private View mLayoutScanATSCCable = null;
    private View mLayoutScanClearQAM = null;
    private View mLayoutVersion = null;
    private EditText mEditVCTID = null;

    private DMTInfoManager mInfoMng = null;

    public static SystemSettingFragment newInstance() {
    	return new SystemSettingFragment();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setCancelable(true);
        int style = DialogFragment.STYLE_NO_TITLE;
        // A theme of 0 lets the framework pick a theme that suits the no-title style.
        int theme = 0;
        setStyle(style, theme);
    }
    
    /**
     * Rounds dp times screen density to the nearest pixel; for example, 21 dp at density 2.0 gives
     * 42 px.
     */
    private int dpToPx(int dp)
    {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        View v = inflater.inflate(R.layout.system_setting_dialog, container, false);
        
        // The version text and the comparison below both read this shared manager, so it must be
        // fetched first.
        mInfoMng = SeTVApplication.getInstance().getInfoManager();

    	String strVersion = getString(R.string.version_text_string, mInfoMng.mLocalVersionMajor, mInfoMng.mLocalVersionMedium, mInfoMng.mLocalVersionMinor);
        
        mTextVersion = (TextView)v.findViewById(R.id.update_server_text);
        mTextVersion.setText(strVersion);
        
        mTextVersionUpgrade = (TextView)v.findViewById(R.id.update_server_upgrade_text);

        // Packs major, medium and minor into one integer that can be compared. For example, 1.2.3
        // becomes 102003 and 1.3.0 becomes 103000, so server 1.3.0 counts as newer. The order
        // holds only while medium stays below 100 and minor below 1000.
        int localValue = (mInfoMng.mLocalVersionMajor * 100000) + (mInfoMng.mLocalVersionMedium * 1000) + mInfoMng.mLocalVersionMinor;
        int serverValue = (mInfoMng.mServerVersionMajor * 100000) + (mInfoMng.mServerVersionMedium * 1000)+ mInfoMng.mServerVersionMinor; 
        // Rewrites the shared upgrade flag each time the view is built; equal versions give 0.
        if (localValue < serverValue) {
        	mInfoMng.mIsUpgradable = 1;
        } else {
        	mInfoMng.mIsUpgradable = 0;
        }
        // The label stays clickable either way; only its color shows whether an upgrade exists.
        if (mInfoMng.mIsUpgradable!=0) {
        	mTextVersionUpgrade.setTextColor(getResources().getColor(R.color.white));
        }
        else {
        	mTextVersionUpgrade.setTextColor(getResources().getColor(R.color.gray));
        }

        mEditVCTID = (EditText)v.findViewById(R.id.editVCTID);
        mLayoutScanATSCAir = v.findViewById(R.id.layout_scan_atscair);
        mLayoutScanATSCCable = v.findViewById(R.id.layout_scan_atsccable);
        mLayoutScanClearQAM = v.findViewById(R.id.layout_scan_clearqam);
        mLayoutVersion = v.findViewById(R.id.layout_version);

        mLayoutScanATSCAir.setOnClickListener(this);
        mLayoutScanATSCCable.setOnClickListener(this);
        mLayoutScanClearQAM.setOnClickListener(this);
        // ClearQAM is the only view with a long-click listener as well as a click listener.
        mLayoutScanClearQAM.setOnLongClickListener(mLongClickListener);

        mTextVersionUpgrade.setOnClickListener(this);
        
        // getDialog() is already built when onCreateView runs, so its window can be placed at the
        // top-right corner, flush right and 21 dp down.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    	params.gravity = Gravity.TOP | Gravity.RIGHT;
    	params.x = 0;
        params.y = dpToPx(21);
    	getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        return v;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // The hosting activity must implement ISystemSettingDialogListener, or this cast throws
        // ClassCastException.
        ISystemSettingDialogListener act = (ISystemSettingDialogListener) getActivity();
        act.onSystemSettingDone();
    }

    @Override
    public void onDestroyView() {
        // A ClearQAM long press still pending must not act on a dialog that is gone.
        clearQAMlongPressedHandler.removeCallbacks(clearQAMlongPressedRunnable);
        super.onDestroyView();
    }

    /**
     * Also called by the long-press runnable. ClearQAM defaults the VCT ID to 999 and reads the
     * field only when it is visible: a visible "42" stores 42, while a visible "abc" keeps 999.
     * Every other ID, including the upgrade label, stores 0.
     */
    public void DoClick(int nID) {
        ISystemSettingDialogListener act = (ISystemSettingDialogListener)getActivity();
        if (nID==R.id.layout_scan_clearqam) {
        	mInfoMng.mVCTID = 999;
        	if (mEditVCTID.getVisibility()==View.VISIBLE) {
                String strText = mEditVCTID.getText().toString();
                try {
                    int nVCTID = Integer.parseInt(strText);
	        	    mInfoMng.mVCTID = nVCTID;
                } catch (NumberFormatException e) {
                    // keep the default VCT ID when the field is not a number
                }
        	}
        }
        else {
        	mInfoMng.mVCTID = 0;
        }
        act.onSystemSettingClick(nID);
    }

    @Override
    public void onClick(View v) {
        // The three scan rows and the upgrade label all share this listener.
        int nID = v.getId();
        DoClick(nID);

    }

    public void showDialog(FragmentTransaction transaction, String tag) {
        show(transaction, tag);
    }
    
    private static final int CLEARQAM_LONG_PRESS_TIME = 4000;
    /**
     * A Handler built with no Looper posts to the looper of the thread that creates the fragment.
     */
    final Handler clearQAMlongPressedHandler = new Handler();
    Runnable clearQAMlongPressedRunnable = new Runnable() {
        public void run() {
        	// If the row is still held after four seconds, the VCT ID field is revealed. If it was
        	// released earlier, the long press ends up as an ordinary ClearQAM click.
        	if (mLayoutScanClearQAM.isPressed()) {
                if (mEditVCTID!=null) {
                    mEditVCTID.setText("999");
                    mEditVCTID.setVisibility(View.VISIBLE);
                }
        	}
        	else {
        		DoClick(R.id.layout_scan_clearqam);
        	}
        } 
    };
    

    View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
        	boolean bLongClickUsed = false;
        	
            int btnId = v.getId();
            
            if (btnId==R.id.layout_scan_clearqam) {
    			// Each long press posts another runnable; pending ones are removed only in
    			// onDestroyView.
    			clearQAMlongPressedHandler.postDelayed(clearQAMlongPressedRunnable, CLEARQAM_LONG_PRESS_TIME);
    			bLongClickUsed = true;
            }
            
            // Returning true consumes the long click, so releasing the row does not also fire
            // onClick.
            return bLongClickUsed;
        }
    };
}
