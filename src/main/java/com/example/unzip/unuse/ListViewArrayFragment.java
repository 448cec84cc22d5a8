/*
 * Shows the shared Utils.MyParseObjectList as a list once the host activity exists, each row built
 * by ListViewArrayAdapter from R.layout.list_item.
 */
package com.example.unzip.unuse;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.jalvedex.minemap.R;
import com.jalvedex.minemap.Utils;

public class ListViewArrayFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListViewArrayAdapter adapter = new ListViewArrayAdapter(getActivity(),R.layout.list_item ,Utils.MyParseObjectList);
		setListAdapter(adapter);
	}
}
