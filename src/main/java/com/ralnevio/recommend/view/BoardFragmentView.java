/*
 * Displays a list of recommended apps: a vertical LinearLayout filled by a single
 * CustomAppListView with no dividers. init copies the given items into this view's own list and
 * binds a BoardListAdapter to it. Callers can change that list through getList and then call
 * updateView to refresh the rows.
 */
package com.ralnevio.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.ralnevio.recommend.gsonobjects.RecommendAppItem;
import com.ralnevio.recommend.widget.BoardListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BoardFragmentView extends LinearLayout{
	private CustomAppListView mListView;
	private List<RecommendAppItem> mList;
	private BoardListAdapter mAdapter;
	private Activity mContext;
	
	public BoardFragmentView(Context context) {
		super(context);
		
		// The context must be an Activity, or this cast throws ClassCastException.
		mContext = (Activity)context;
		
		setOrientation(LinearLayout.VERTICAL);
		LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(ll);
		
		mListView = new CustomAppListView(mContext);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(0x00000000);
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(lp);
		addView(mListView);
	}
	
	public CustomAppListView getListView(){
		return mListView;
	}
	
	public void init(List<RecommendAppItem> lists){
		mListView.setDivider(null);
		
		// The items are copied element by element, so later adds or removals on the caller's list
		// do not change the rows; the item objects themselves are shared.
		mList = new ArrayList<RecommendAppItem>();
		for(int i=0; i<lists.size();i++){
			mList.add(lists.get(i));
		}
		
		mAdapter = new BoardListAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);
	}
	
	public List<RecommendAppItem> getList(){
		return mList;
	}
	
	/**
	 * Does nothing until init has created the adapter.
	 */
	public void updateView(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
}
