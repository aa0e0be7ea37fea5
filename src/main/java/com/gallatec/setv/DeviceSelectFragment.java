/*
 * A dialog lists UPnP devices from an adapter that the host supplies, and reports the user's
 * choice back to the hosting activity. The host calls setType and setDeviceAdapter before
 * showDialog, because onCreateView reads both when it builds the view. Tapping a row dismisses the
 * dialog and hands that Device to onDeviceSelectDialogDone, while the done button and a cancel
 * both end in onDeviceSelectDialogCancel. updateControls switches between the list and an empty
 * view, and the host can call it again as the adapter's contents change.
 */
package com.gallatec.setv;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatec.setv.adapter.UPnPDeviceAdapter;
import com.gallatec.setv.data.DMTInfoManager;
import com.gallatec.setv.server.SeTVDevice;

import org.cybergarage.upnp.Device;

public class DeviceSelectFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Codes for setType: DSFTYPE_DMR swaps in the DMR title and empty text, and any other value
	 * keeps the layout's own strings.
	 */
	public static int DSFTYPE_DMS = 0;
	public static int DSFTYPE_DMR = 1;
	
	private UPnPDeviceAdapter mDevAdapter;
	private SeTVDevice mSeTVDevice;
	
	private int mType;

	private ListView mDevListView;
	private View mEmptyView;
	private TextView mTitle;
	private TextView mEmptyText;
	private Button mBtnDone;	// done button
	
	public static DeviceSelectFragment newInstance() {
	    return new DeviceSelectFragment();
	}
	
	public DeviceSelectFragment() {
		mType = DSFTYPE_DMS;
		
		mDevListView = null;
		mEmptyView = null;
		mTitle = null;
		mEmptyText = null;
		mBtnDone = null;	// done button
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setCancelable(true);
		
		// No title bar; a theme of 0 lets the framework pick a theme that suits the style.
		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = 0;
		setStyle(style, theme);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle)
	{
		View v = inflater.inflate(R.layout.device_select_dialog, container, false);
		
		mBtnDone = (Button)v.findViewById(R.id.Dialog_done);
		mBtnDone.setOnClickListener(this);
		
		mTitle = (TextView)v.findViewById(R.id.imageDialogTitle);
		
		mSeTVDevice = SeTVDevice.getInstance(null);

		mDevListView = (ListView)v.findViewById(R.id.device_select_list);
		mDevListView.setOnItemClickListener(this);
		// mDevAdapter must already be set here, and the host keeps filling this same adapter while
		// the dialog is open.
		mDevListView.setAdapter(mDevAdapter);

		mEmptyView = v.findViewById(R.id.device_select_empty);
		mEmptyText = (TextView)v.findViewById(R.id.device_select_empty_text);
		
		if (mType == DSFTYPE_DMR) {
			if (mTitle != null) mTitle.setText(R.string.device_select_title_dmr);
			if (mEmptyText != null) mEmptyText.setText(R.string.device_select_searching_dmr);
		}

		// Runs once at creation so the first frame already shows either the list or the empty
		// view.
		updateControls();		
		
		return v;
	}
	
	
	@Override
	public void onClick(View v)
	{
		dismiss();
		// Done tells the host as a cancel does.
		onCancel(getDialog());
	}
	
	/**
	 * Casts getActivity(), so the hosting activity must implement IDeviceSelectDialogDoneListener
	 * or a ClassCastException is thrown.
	 */
	public void onCancel(DialogInterface dialog)
	{
		IDeviceSelectDialogDoneListener act = (IDeviceSelectDialogDoneListener)getActivity();
		act.onDeviceSelectDialogCancel();
	}

	public void setType(int nType)
	{
		mType = nType;
	}
	
	public void setDeviceAdapter(UPnPDeviceAdapter devAdapter)
	{	
		mDevAdapter = devAdapter;
	}

	public void showDialog(FragmentTransaction transaction,String tag)
	{
		show(transaction, tag);
	}

	public void updateControls()
	{
		// Needs an adapter set through setDeviceAdapter; the view checks below let this run before
		// onCreateView, when it only reads the count.
		int nCount = mDevAdapter.getCount();
	
		if (mDevListView != null) {
			DMTInfoManager infoMng = SeTVApplication.getInstance().getInfoManager();

			// In demo mode the list stays visible even when it holds no devices.
			if (infoMng.mIsDeviceListDemoMode) {
				mDevListView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
			} else {
				if (nCount > 0)
				{
					mDevListView.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.GONE);
				}
				else
				{
					mEmptyView.setVisibility(View.VISIBLE);
					mDevListView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The adapter's items are cast to Device, so the adapter must hold Device objects.
		Device device =  (Device)parent.getItemAtPosition(position);
		
		dismiss();
		
		IDeviceSelectDialogDoneListener act = (IDeviceSelectDialogDoneListener)getActivity();
		act.onDeviceSelectDialogDone(device);
			
	}
}
