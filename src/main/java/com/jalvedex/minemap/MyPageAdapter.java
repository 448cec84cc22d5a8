/*
 * Supplies one page per tab, each a ListView over a list built once in the constructor from
 * Utils.MyParseObjectList. A favorite toggle on any page edits list 0 and, when page 0 is current,
 * rebuilds the pages.
 */
package com.jalvedex.minemap;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MyPageAdapter extends PagerAdapter implements ListViewAdapter.ClickFavListener {
	Context context;
	List<List<MyParseObject>> ObjectListList;
	List<MyParseObject> MyParseObjectFilterList;
	ListViewAdapter listViewAdapter;	
	boolean IsRefresh = false;
	
	public MyPageAdapter(Context context) {
		this.context = context;

		ObjectListList = new ArrayList<>();
		// A tab of Type -1 takes the entries stored as favorites, Type 0 takes entries from the
		// start, and any other type keeps the entries of that same Type.
		for (int j = 0; j < Utils.TabList.size(); j++) {
			List<MyParseObject> MyParseObjectFilterList = new ArrayList<MyParseObject>();
			for (int i = 0; i < Utils.MyParseObjectList.size(); i++) {
				if (Utils.TabList.get(j).Type == -1)
				{
					final String FavKey = "Fav_" + Utils.MyParseObjectList.get(i).Id;
					boolean Favorite = SecondActivity.sharedPreferences.getBoolean(FavKey, false);
					if (Favorite)
						MyParseObjectFilterList.add(Utils.MyParseObjectList.get(i));						
				}
				else if (Utils.TabList.get(j).Type == 0) {
					MyParseObjectFilterList.add(Utils.MyParseObjectList.get(i));
					// The entry is added before the check, so Type 0 stops after index 41, giving
					// 42 entries when the source has that many.
					if (i > 40) break;
				}
				else if (Utils.MyParseObjectList.get(i).Type == Utils.TabList.get(j).Type)
					MyParseObjectFilterList.add(Utils.MyParseObjectList.get(i));
			}
			ObjectListList.add(MyParseObjectFilterList);
		}
	}

	@Override
	public int getCount() {
		return Utils.TabList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.page_item, container, false);
		
		container.addView(viewLayout);
		// This field and listViewAdapter hold whichever page was created last.
		MyParseObjectFilterList = ObjectListList.get(position);
		
		ListView listView = (ListView) viewLayout.findViewById(R.id.listviewPager);
		listViewAdapter = new ListViewAdapter((Activity)context,
				MyParseObjectFilterList, MyPageAdapter.this);
		listView.setAdapter(listViewAdapter);

		return viewLayout;
	}
	
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
 
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
	public int getItemPosition(Object object) {
    	// POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so the edited
    	// list is shown again.
    	return PagerAdapter.POSITION_NONE;
	}
    
	@Override
	public void OnClicked(MyParseObject parseObject, boolean isFav) {

		if (isFav)
			ObjectListList.get(0).add(parseObject);
		else {
			// MyParseObject does not override equals, so removal matches only the same instance.
			ObjectListList.get(0).remove(parseObject);
		}	

		if (PageFragment.Page == 0)
		{
			this.notifyDataSetChanged();
		}
	}
}
