/*
 * Adapts a list of channel groups for an Android list view, one multichannel_list_item row per
 * group, showing four channel names in separate text views. Each row reads the full names of the
 * item's channelLU, channelRU, channelLB and channelRB. The rows carry text only and set no
 * images. setItemImage rewrites the same four labels on a given row view without a full refresh.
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
import com.gallatec.setv.data.ChannelImageManager;
import com.gallatec.setv.data.DMTOneChannel;

import java.util.ArrayList;

import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

public class MultiChannelListAdapter extends BaseAdapter {	

	private final static CommonLog log = LogFactory.createLog();
	
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Held by reference, so clear() empties the caller's list as well. getCount dereferences it
     * directly, so it must be set before the view asks for rows.
     */
    private ArrayList<DMTOneChannel> mChannels = null;
    private ChannelImageManager mImageManager = null;
    
    
    public MultiChannelListAdapter( Context context, ArrayList<DMTOneChannel> channels ) {
         mContext = context;
         mInflater = LayoutInflater.from(context);
         mChannels = channels;
         mImageManager = SeTVApplication.getInstance().getChannelImageManager();
     }

    /**
     * Replaces the list and makes the view rebuild its visible rows.
     */
    public void refreshData( ArrayList<DMTOneChannel> channels ) {
        mChannels = channels;
        notifyDataSetChanged();
    }

    /**
     * A null list is left untouched and no change is announced.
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
		// Positions serve as ids, so an id changes when rows before it are removed.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        
        // A recycled row is reused as is; all four labels are rewritten below, so no text from an
        // earlier group survives.
        if( convertView == null )
        {
            convertView = mInflater.inflate( R.layout.multichannel_list_item, null );
        }
        
        final DMTOneChannel dataItem = (DMTOneChannel)getItem( position );
        
        // The fields map in order: channelLU to channel_item_lt, channelRU to channel_item_rt,
        // channelLB to channel_item_lb and channelRB to channel_item_rb. All four channel fields
        // of every item must be non-null.
        TextView tvContentLU = (TextView)convertView.findViewById(R.id.channel_item_lt);
        tvContentLU.setText(dataItem.channelLU.channelNameTotal);
        TextView tvContentRU = (TextView)convertView.findViewById(R.id.channel_item_rt);
		tvContentRU.setText(dataItem.channelRU.channelNameTotal);
        TextView tvContentLB = (TextView)convertView.findViewById(R.id.channel_item_lb);
		tvContentLB.setText(dataItem.channelLB.channelNameTotal);		        
        TextView tvContentRB = (TextView)convertView.findViewById(R.id.channel_item_rb);
		tvContentRB.setText(dataItem.channelRB.channelNameTotal);
        return convertView;
    }

	/**
	 * Repeats getView's four-label binding for a caller-supplied row. A null view, such as a row
	 * that is not on screen, is skipped.
	 */
	public void setItemImage( DMTOneChannel item, View convertView ) {
		
        if( convertView != null ) {
            TextView tvContentLU = (TextView)convertView.findViewById(R.id.channel_item_lt);
            tvContentLU.setText(item.channelLU.channelNameTotal);
            TextView tvContentRU = (TextView)convertView.findViewById(R.id.channel_item_rt);
    		tvContentRU.setText(item.channelRU.channelNameTotal);
            TextView tvContentLB = (TextView)convertView.findViewById(R.id.channel_item_lb);
    		tvContentLB.setText(item.channelLB.channelNameTotal);		        
            TextView tvContentRB = (TextView)convertView.findViewById(R.id.channel_item_rb);
    		tvContentRB.setText(item.channelRB.channelNameTotal);
        }
	}
	
}
