/*
 * Feeds a list of channels to an Android list view, one channel_list_item row per channel, showing
 * the channel's full name and its image from the shared ChannelImageManager. When no image is
 * found for the channel's image name, a dummy drawable is shown and the name is overlaid in a text
 * view. setItemImage lets a caller redraw one visible row without refreshing the whole list.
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

public class ChannelListAdapter extends BaseAdapter {	

	private final static CommonLog log = LogFactory.createLog();
	
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Held by reference, so clear() empties the caller's own list. getCount reads its size
     * directly, so the list has to be set before the view asks for rows.
     */
    private ArrayList<DMTOneChannel> mChannels = null;
    private ChannelImageManager mImageManager = null;
    
    
    public ChannelListAdapter( Context context, ArrayList<DMTOneChannel> channels ) {
         mContext = context;
         mInflater = LayoutInflater.from(context);
         mChannels = channels;
         mImageManager = SeTVApplication.getInstance().getChannelImageManager();
     }

    /**
     * Swaps the list reference and has the view ask again for the count and every visible row.
     */
    public void refreshData( ArrayList<DMTOneChannel> channels ) {
        mChannels = channels;
        notifyDataSetChanged();
    }

    /**
     * A null list is left alone and no change is announced.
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
		// The position doubles as the id, so ids shift whenever items before a row are added or
		// removed.
		return position;
	}
	
	/**
	 * Both paths set the name label. The image-found path hides txtNoImage and the fallback path
	 * shows it; both are needed because a recycled row may arrive in the other state.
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
	 * Reuses a recycled row when one is given and inflates a new one otherwise. Either way every
	 * field is bound again, so nothing from the previous channel remains.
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
	 * A null view, such as a row that is not on screen, is ignored.
	 */
	public void setItemImage( DMTOneChannel item, View convertView ) {
		
        if( convertView != null ) {
        	setChannelImage( item, convertView );
        }
	}
	
}
