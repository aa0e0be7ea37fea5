/*
 * Lists discovered UPnP devices by friendly name, one device_select_list_item row per device. When
 * the info manager's mIsDeviceListDemoMode flag is set, it instead reports exactly one row with a
 * fixed demo-server label and no Device behind it. The flag is read again on each call, so
 * switching it takes effect at the next refresh.
 */
package com.gallatec.setv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallatec.setv.R;
import com.gallatec.setv.SeTVApplication;
import com.gallatec.setv.data.DMTInfoManager;

import java.util.List;

import org.cybergarage.upnp.Device;

public class UPnPDeviceAdapter extends BaseAdapter {	

    private LayoutInflater mInflater;
    /**
     * Held by reference and replaced by refreshData. It is not read while demo mode is on.
     */
    private List<Device> devices;
    private Context mContext;
    
    public UPnPDeviceAdapter( Context context, List<Device> devices) {
         mInflater = LayoutInflater.from(context);
         this.devices  = devices;
         mContext = context;
     }

    /**
     * Swaps the device list and makes the view ask again for the count and the rows.
     */
    public void refreshData(List<Device> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    //================================================================
    // from BaseAdapter	
	@Override
	public int getCount() {
		DMTInfoManager infoMng = SeTVApplication.getInstance().getInfoManager();
		// In demo mode the count is 1 even when the device list is empty or null.
		return (infoMng.mIsDeviceListDemoMode) ? 1 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		DMTInfoManager infoMng = SeTVApplication.getInstance().getInfoManager();
		// In demo mode this returns null, so a click on the single demo row yields no Device to
		// act on.
		return (infoMng.mIsDeviceListDemoMode) ? null : devices.get( position );
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        
        if( convertView == null )
        {
            convertView = mInflater.inflate( R.layout.device_select_list_item, null );
        }
        
        DMTInfoManager infoMng = SeTVApplication.getInstance().getInfoManager();
        
        if( infoMng.mIsDeviceListDemoMode == false ) {
        	
	        Device dataItem = (Device)getItem( position );
	
	        // When the item or its friendly name is null, the label is not touched, so a recycled
	        // row keeps the text it showed before.
	        if( dataItem != null ){
	            // name
	            TextView tView = (TextView)convertView.findViewById( R.id.ctrl_list_item_name );
		        String strText = dataItem.getFriendlyName();
		        if(strText != null){ 
		        	tView.setText(strText);
		        }
	        }
        }
        else {
        	// The demo row always shows the same fixed label, whatever position is asked for.
        	TextView tView = (TextView)convertView.findViewById( R.id.ctrl_list_item_name );
	        String strText = "4SeTV Demo Server";
	        tView.setText(strText);
        }
        
        return convertView;
    }
	
}
