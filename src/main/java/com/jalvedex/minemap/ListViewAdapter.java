/*
 * Binds one tab's filtered list of entries to list rows, reusing inflated rows through a
 * ViewHolder kept in the view tag. Tapping a row either opens a store link for an ad entry and
 * bumps its click count, or replaces the main fragment with a DetailFragment on the back stack.
 * The favorite button toggles a "Fav_" preference for each entry id and reports the change through
 * ClickFavListener, so the owner can update its favorites list.
 */
package com.jalvedex.minemap;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Activity activity;
	private List<MyParseObject> MyParseObjectFilterList = null;
	ClickFavListener clickFavListener;

	/**
	 * Called on each favorite toggle; isFav is the new state after the tap.
	 */
	interface ClickFavListener
	{
		public void OnClicked(MyParseObject parseObject, boolean isFav);
	}

	public ListViewAdapter(Activity activity, List<MyParseObject> MyParseObjectFilterList,
			ClickFavListener clickFavListener) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity.getApplicationContext());
		this.MyParseObjectFilterList = MyParseObjectFilterList;
		this.clickFavListener = clickFavListener;		
	}

	@Override
	public int getCount() {
		return MyParseObjectFilterList.size();
	}

	@Override
	public Object getItem(int position) {
		return MyParseObjectFilterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an entry's id changes when the list changes.
		return position;
	}

	/**
	 * Holds the views looked up once per inflated row; Favorite mirrors the stored preference of
	 * the entry the row currently shows.
	 */
	public class ViewHolder {

		TextView TextTitle;
		TextView TextDownload;
		TextView TextVote;
		ImageView ImageIcon;
		ImageButton ButtonFavorite;
		ProgressBar Progress;
		boolean Favorite;
	}
	
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		final ViewHolder holder;

		// A null view means there is no row to recycle, so one is inflated and its holder
		// attached; otherwise the holder comes from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_item, null);
			holder.TextTitle = (TextView) view.findViewById(R.id.txtName);
			holder.TextDownload = (TextView) view.findViewById(R.id.txtDownload);
			holder.TextVote = (TextView) view.findViewById(R.id.txtVote);
			holder.ImageIcon = (ImageView) view.findViewById(R.id.imgView1);
			holder.ButtonFavorite = (ImageButton)view.findViewById(R.id.imgButtonFav);
			holder.Progress = (ProgressBar) view.findViewById(R.id.progressBar1);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final MyParseObject object =  MyParseObjectFilterList.get(position);
		
		// The 86 is applied to the layout params in pixels and also passed to Picasso's resize, so
		// the icon is decoded and center-cropped to exactly the slot size.
		int width = 86;
		holder.ImageIcon.getLayoutParams().width = width;
		holder.ImageIcon.getLayoutParams().height = width;
		holder.Progress.getLayoutParams().width = width;
		holder.Progress.getLayoutParams().height = width;
		// Shown on every bind because a recycled row may have hidden it; only a successful load
		// hides it again.
		holder.Progress.setVisibility(View.VISIBLE);
		if (Utils.HideImage == false && MyParseObjectFilterList.get(position).Icon != null) {
			Picasso.with(activity)
				.load(object.Icon.getUrl())
				.resize(width, width).error(R.drawable.ic_launcher)
				.centerCrop()
				.into(holder.ImageIcon, new Callback() {
					@Override
					public void onSuccess() {
						holder.Progress.setVisibility(View.INVISIBLE);
					}
	
					@Override
					public void onError() {
					}
				});
		} else {
			// Cancelling keeps an earlier request on a recycled row from putting another entry's
			// icon here.
			Picasso.with(activity).cancelRequest(holder.ImageIcon);
			holder.ImageIcon.setImageDrawable(null);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ad entries whose package is the text "null", in any case, open the detail page
				// like normal entries.
				if (object.IsAds && object.AdsPackage.equalsIgnoreCase("null") == false)
				{					
					Utils.OpenStoreLink(activity, object.AdsPackage);
					// The click count is the local AdsClick plus one, refreshed from the shared
					// object when the save returns.
					Utils.ParseObjectList.get(object.Index).put("AdsClick", object.AdsClick +1);
					Utils.ParseObjectList.get(object.Index).saveInBackground(new SaveCallback() {
						@Override
						public void done(com.parse.ParseException e) {
							object.AdsClick = Utils.ParseObjectList.get(object.Index).getInt("AdsClick");
						}
					});	
				}
				else {
					FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_left,
							R.anim.slide_out_left, R.anim.slide_out_right,
							R.anim.slide_in_right);
					transaction.replace(R.id.fragment, new DetailFragment(activity, object),
							"ImageViewFragment");
					transaction.addToBackStack(null);
					// commitAllowingStateLoss lets the transaction go through even after the
					// activity state has been saved.
					transaction.commitAllowingStateLoss();
					Utils.CountEvent++;
					// leave tab navigation while the detail page is shown
					activity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				}
			}
		});
		
		holder.TextTitle.setText(object.Name);
		holder.TextDownload.setText(object.Download + "");
		holder.TextVote.setText(object.Vote + "");
		
		// Ad rows show the click count in both the vote and download fields.
		if (object.IsAds)
		{
			holder.TextVote.setText(object.AdsClick + "");
			holder.TextDownload.setText(object.AdsClick + "");
		}
		
		final String FavKey = "Fav_" + object.Id;
		// Read on every bind because the holder may have served another entry before.
		holder.Favorite = SecondActivity.sharedPreferences.getBoolean(FavKey, false);		
		holder.ButtonFavorite.setImageResource(holder.Favorite ? R.drawable.fav_on : R.drawable.fav_off);
		holder.ButtonFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Flips, stores, redraws, then notifies; the toast appears only when the entry has
				// just become a favorite.
				holder.Favorite = !holder.Favorite;
				SharedPreferences.Editor edit = SecondActivity.sharedPreferences.edit();
				edit.putBoolean(FavKey, holder.Favorite);				
				edit.commit();
				holder.ButtonFavorite.setImageResource(holder.Favorite ? R.drawable.fav_on : R.drawable.fav_off);
				clickFavListener.OnClicked(object, holder.Favorite);
				if (holder.Favorite == true)
				{
					Utils.ShowToast(activity, "This map is already in favorite!", false);
				}
			}
		});
		return view;
	}
}
