/*
 * Adapts a list of favorite channels for an Android list view, using the same channel_list_item
 * layout and binding as the main channel list. Each row shows the full channel name and the image
 * that ChannelImageManager returns for the channel's image name. When that lookup returns null, a
 * dummy drawable is shown with the name laid over it. setItemImage redraws one visible row in
 * place.
 */
package com.gallatec.setv.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatec.setv.R;
import com.gallatec.setv.SeTVApplication;
import com.gallatec.setv.data.ChannelImageManager;
import com.gallatec.setv.data.DMTOneChannel;

import java.util.ArrayList;

import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

public class FavoriteChannelListAdapter extends BaseAdapter {	

	private final static CommonLog log = LogFactory.createLog();
	
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Held by reference rather than copied, so clear() empties the list the caller passed in.
     * getCount reads it without a check, so it must be set before rows are requested.
     */
    private ArrayList<DMTOneChannel> mChannels = null;
    private ChannelImageManager mImageManager = null;
    
    
    public FavoriteChannelListAdapter( Context context, ArrayList<DMTOneChannel> channels ) {
         mContext = context;
         mInflater = LayoutInflater.from(context);
         mChannels = channels;
         mImageManager = SeTVApplication.getInstance().getChannelImageManager();
     }

    /**
     * Replaces the reference and makes the view re-query the count and the visible rows.
     */
    public void refreshData( ArrayList<DMTOneChannel> channels ) {
        mChannels = channels;
        notifyDataSetChanged();
    }

    /**
     * Does nothing when the list is null, so no change is announced in that case.
     */
    public void clear() {
    	if (mChannels != null) {
    		mChannels.clear();
    		notifyDataSetChanged();
    	}
    }
    
    //================================================================
    // from BaseAdapter	
	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public Object getItem(int position) {
		return mChannels.get( position );
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across changes to the list.
		return position;
	}
	
	/**
	 * The name label is always set. The overlay text view is hidden when a real image exists and
	 * shown with the name when the dummy is used; recycled rows need both states reset.
	 */
	private void setChannelImage( final DMTOneChannel dataItem, View convertView ) {

		// set content
		TextView tvContent = (TextView)convertView.findViewById(R.id.channel_content);
		tvContent.setText(dataItem.channel.channelNameTotal);
		
		// set image
		ImageView imageView = (ImageView)convertView.findViewById(R.id.channel_image);
		TextView  txtNoImage = (TextView)convertView.findViewById(R.id.channel_image_noimage);

		Drawable img = null;
		img = mImageManager.getDrawableWithChannelImageName(dataItem.channel.channelImageName);
		
		if (img != null) {
			imageView.setImageDrawable(img);
			txtNoImage.setVisibility(View.GONE);
		} else {
			img = mImageManager.getDrawableDummy();
			imageView.setImageDrawable(img);

			txtNoImage.setText( dataItem.channel.channelNameTotal );
			txtNoImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Inflates a new row only when no recycled view is given, then rebinds every field for the
	 * channel at this position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
        
        if( convertView == null )
        {
            convertView = mInflater.inflate( R.layout.channel_list_item, null );
        }
        
        final DMTOneChannel dataItem = (DMTOneChannel)getItem( position );
        
        setChannelImage( dataItem, convertView );
        
        return convertView;
    }

	/**
	 * Skips a null view, for example one for a row not currently on screen.
	 */
	public void setItemImage( DMTOneChannel item, View convertView ) {
		
        if( convertView != null ) {
        	setChannelImage( item, convertView );
        }
	}
	
}
