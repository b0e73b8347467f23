/*
 * Supplies one clickable TextView per entry of the tones string array for a grid. getItem and
 * getItemId return null and 0, so a clicked cell is known by its view id, which is set to its
 * position, and its name is read back through getToneString.
 */
package com.pelveza.piano;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ToneAdapter extends ArrayAdapter<String>{
	
	private Context mContext;
	private String[] mTones;
	private int mToneNum;
	private View.OnClickListener mClickListener;
	
	public ToneAdapter(Context c) {
		super(c, 0);
		mContext = c;
		mTones = c.getResources().getStringArray(R.array.tones);
		mToneNum = mTones.length;
	}
	
	@Override
	public int getCount() {
		return mToneNum;
	}

	@Override
	public String getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// A recycled view keeps its listener from its first position and gets this one's text and
		// id.
		if(convertView == null){
			tv = (TextView) View.inflate(mContext, R.layout.tone_item, null);
			if(tv != null){
				tv.setText(mTones[position]);
				tv.setClickable(true);
				tv.setId(position);
				if(mClickListener != null)
				tv.setOnClickListener(mClickListener);
			}
		} else {
			tv = (TextView) convertView;
			tv.setText(mTones[position]);
			tv.setId(position);
		}
		
		return tv;
	}

	/**
	 * Indexes the tones array directly, so an id outside 0 to getCount()-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getToneString(int id){
		return mTones[id];
	}
	
	public void setOnItemClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

}
