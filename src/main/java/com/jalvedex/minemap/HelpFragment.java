/*
 * Builds the help page in code as one padded text view filled from the help_text string resource,
 * with no layout file.
 */
package com.jalvedex.minemap;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A plain page of help text, opened by SecondActivity's Help item.
 */
public class HelpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		// Padding is given in pixels, not dp.
		text.setPadding(24, 24, 24, 24);
		text.setText(R.string.help_text);
		return text;
	}
}
