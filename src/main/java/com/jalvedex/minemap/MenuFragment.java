/*
 * Shows the map lists as a ViewPager of MyPageAdapter pages with one action bar tab per
 * Utils.TabList entry, and keeps the two in step: a swipe selects the matching tab, and a tab
 * selection moves the pager. The shown page is mirrored in PageFragment.Page, which also lets
 * onActivityCreated bring back the same page after it rebuilds the tabs.
 */
package com.jalvedex.minemap;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The list screen: one action bar tab per Utils.TabList entry over a ViewPager of MyPageAdapter
 * pages, the two kept in step.
 */
public class MenuFragment extends Fragment implements ActionBar.TabListener {

	/**
	 * Created in onCreateView, so the tab callbacks that move it must come after the view exists.
	 */
	ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewPager = new ViewPager(getActivity());
		viewPager.setAdapter(new MyPageAdapter(getActivity()));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Written before the refresh below so that the adapter reads the new page index.
				PageFragment.Page = position;
				// MyPageAdapter refreshes at once only on the favorites page, so it is
				// refreshed as it shows
				if (position == 0) viewPager.getAdapter().notifyDataSetChanged();
				// Selecting the tab calls onTabSelected, which moves the pager to the page it
				// already shows, so a swipe and its tab end on the same index.
				getActivity().getActionBar().setSelectedNavigationItem(position);
			}
		});
		return viewPager;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The map page and Help leave tab navigation, so the tabs are set again
		// whenever the list shows
		ActionBar actionBar = getActivity().getActionBar();
		// Cleared first so that returning from the map page or Help does not add a second set of
		// tabs.
		actionBar.removeAllTabs();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adding the first tab selects it, which moves the pager to page 0: keep the page shown
		int page = PageFragment.Page;
		for (TabItem item : Utils.TabList) {
			actionBar.addTab(actionBar.newTab().setText(item.Name).setTabListener(this));
		}
		actionBar.setSelectedNavigationItem(page);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab position is used as the page index, so tabs and pages must come in the same
		// order.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * True while the list is the screen shown, not replaced by a page on the back stack.
	 */
	public boolean isFragmentUIActive() {
		// All three must hold: the fragment is added, not detached, and not being taken off by a
		// transaction.
		return isAdded() && !isDetached() && !isRemoving();
	}
}
