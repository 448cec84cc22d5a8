/*
 * Feeds a pager with one fresh fragment per page, created by class name from the FragmentInfo
 * registered at that position. The page count comes from Utils.TabList, while getItem indexes
 * mFragmentInfos. So addFragmentInfo must be called once per tab, in tab order, before the pager
 * asks for pages.
 */
package com.example.unzip.unuse;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalvedex.minemap.MyParseObject;
import com.jalvedex.minemap.Utils;

import java.util.ArrayList;
import java.util.List;

public class PageStateAdapter extends FragmentStatePagerAdapter {

	private List<FragmentInfo> mFragmentInfos = new ArrayList<FragmentInfo>();
	private int mIndex;
	Context context;

	public PageStateAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return Utils.TabList.size();
	}
	
	public void addFragmentInfo(String fragmentName, String title, ArrayList<MyParseObject> items) {
		mFragmentInfos.add(new FragmentInfo(fragmentName, title, items));
	}

	public void RefreshData(){
		
	}
	@Override
	public Fragment getItem(int position) {
		FragmentInfo info = mFragmentInfos.get(position);
		// Only the class name is used; the title and item list stored in the info are not passed
		// to the new fragment.
		Fragment fragment = Fragment.instantiate(context, info.fragmentName);
		return fragment;
	}

	public void setIndex(int index) {
		this.mIndex = index;
		// Tells the pager to recheck its pages after the stored index changes.
		notifyDataSetChanged();
	}

	public int getCurrentScrollIndex() {
		return mIndex;
	}

}
