package com.gallatec.setv.upnp;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * Keeps one kind of device and the selected one, and tells the receivers of every change by
 * broadcast. CyberLink hands out a new Device object on every call, so devices are matched by UDN.
 * The add and remove calls come from CyberLink's threads, the readers from the UI thread.
 */
public abstract class AbstractDeviceMng 
{
	private Context mContext;
	private String mAddAction;
	private String mRemoveAction;
	private String mClearAction;
	private String mExtraFlag;
	
	private List<Device> mDeviceList = new ArrayList<Device>();
	private Device mSelectedDevice = null;
	
	public AbstractDeviceMng(Context context, String addAction, String removeAction, String clearAction, String extraFlag)
	{
		mContext = context;
		mAddAction = addAction;
		mRemoveAction = removeAction;
		mClearAction = clearAction;
		mExtraFlag = extraFlag;
	}
	
	public synchronized void addDevice(Device dev)
	{
		if (indexOf(dev) < 0)
		{
			mDeviceList.add(dev);
			sendChange(mAddAction, false);
		}
	}
	
	public synchronized void removeDevice(Device dev)
	{
		int index = indexOf(dev);
		if (index >= 0)
		{
			mDeviceList.remove(index);
			boolean bSelectedChanged = isSelected(dev);
			if (bSelectedChanged)
			{
				mSelectedDevice = null;
			}
			sendChange(mRemoveAction, bSelectedChanged);
		}
	}
	
	public synchronized void clear()
	{
		mDeviceList.clear();
		boolean bSelectedChanged = (mSelectedDevice != null);
		mSelectedDevice = null;
		sendChange(mClearAction, bSelectedChanged);
	}
	
	/**
	 * A copy: the adapters keep the list they are given while devices come and go.
	 */
	public synchronized List<Device> getDeviceList()
	{
		return new ArrayList<Device>(mDeviceList);
	}
	
	public synchronized void setSelectedDevice(Device dev)
	{
		mSelectedDevice = dev;
	}
	
	public synchronized Device getSelectedDevice()
	{
		return mSelectedDevice;
	}
	
	private int indexOf(Device dev)
	{
		for (int i = 0; i < mDeviceList.size(); i++)
		{
			if (mDeviceList.get(i).getUDN().equals(dev.getUDN()))
			{
				return i;
			}
		}
		return -1;
	}
	
	private boolean isSelected(Device dev)
	{
		return mSelectedDevice != null && mSelectedDevice.getUDN().equals(dev.getUDN());
	}
	
	private void sendChange(String action, boolean bSelectedChanged)
	{
		Intent intent = new Intent(action);
		intent.putExtra(mExtraFlag, bSelectedChanged);
		mContext.sendBroadcast(intent);
	}
}
