/*
 * Shows the tone names in a grid inflated from a layout and marks one cell as selected. Item-click
 * listeners go to the GridView, while cell-click listeners go to ToneAdapter, which attaches them
 * to the TextViews it creates. setSelectedView swaps cell backgrounds between one selected
 * drawable and each cell's own normal drawable.
 */
package com.pelveza.piano;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

public class ToneSelectView extends FrameLayout {
	
	private GridView mToneGridView;
	private ToneAdapter mToneAdapter;
	private StateListDrawable mNormalDrawable[];
	private Drawable mSelectedDrawable;
	private int mPreSelected;
	
	public ToneSelectView(Context c) {
		super(c);
		init(c);
	}

	public ToneSelectView(Context c, AttributeSet a) {
		super(c, a);
		init(c);
	}
	
	private void init(Context c) {
		LinearLayout ll = (LinearLayout) View.inflate(c, R.layout.tone_select, null);
		mToneGridView = (GridView) ll.findViewById(R.id.ToneGrid);
		mToneAdapter = new ToneAdapter(c);
		mToneGridView.setAdapter(mToneAdapter);
		addView(ll);
		// One selector instance per index, so a cell that loses the selection gets back its own
		// drawable rather than one shared with other cells.
		mNormalDrawable = new StateListDrawable[Keyboard.TONE_NUM];
		for(int i=0; i<Keyboard.TONE_NUM; i++) {
			mNormalDrawable[i] = (StateListDrawable) c.getResources().getDrawable(R.drawable.tone_item_selector);
		}
		mSelectedDrawable = c.getResources().getDrawable(R.drawable.tone_item_selected);
		mPreSelected = -1;
	}
	
	public void setOnToneClickListener(AdapterView.OnItemClickListener listener) {
		mToneGridView.setOnItemClickListener(listener);
	}
	
	public void setOnToneCellClickListener(View.OnClickListener l){
		mToneAdapter.setOnItemClickListener(l);
	}
	
	public String getToneString(int id) {
		return mToneAdapter.getToneString(id);
	}
	
	public void setSelectedView(int position) {
		if(mPreSelected != position){
			// mPreSelected is -1 until the first selection; selecting 2 then 5 gives cell 2
			// mNormalDrawable[2] back and cell 5 mSelectedDrawable, and selecting the same
			// position again does nothing.
			if(mPreSelected != -1){
				mToneGridView.getChildAt(mPreSelected).setBackgroundDrawable(mNormalDrawable[mPreSelected]);
			}
			 mToneGridView.getChildAt(position).setBackgroundDrawable(mSelectedDrawable);
			 mPreSelected = position;
		}
	}
	
	public void requestToneFocus(){
		mToneGridView.requestFocus();
	}
}
