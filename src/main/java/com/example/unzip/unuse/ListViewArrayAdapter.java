/*
 * Binds a list of MyParseObject items to rows of R.layout.list_item, each holding a TextView, a
 * Picasso-loaded thumbnail, a progress bar and a favourite toggle. getView recycles rows through a
 * ViewHolder kept as the view's tag, then loads or clears the image. It also wires a row click
 * that swaps a DetailFragment into R.id.fragment, and reads and writes a per-item favourite flag
 * in SecondActivity.sharedPreferences.
 */
package com.example.unzip.unuse;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvedex.minemap.DetailFragment;
import com.jalvedex.minemap.MyParseObject;
import com.jalvedex.minemap.R;
import com.jalvedex.minemap.SecondActivity;
import com.jalvedex.minemap.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

@SuppressWarnings("deprecation")
public class ListViewArrayAdapter extends ArrayAdapter<MyParseObject> {

	/**
	 * Caches a row's child views so a recycled row skips findViewById; IsFav mirrors the stored
	 * favourite flag for the item the row was last bound to.
	 */
	public class ViewHolder {
		boolean IsFav = false;
		TextView Name;
		ImageView Image;
		ProgressBar Progress;
		ImageButton ImgButton;
	}

	/**
	 * getCount, getItem and getView read this list rather than the one handed to super, so after
	 * SetData they serve the new list.
	 */
	private List<MyParseObject> items = null;
	Activity activity;

	public void SetData(List<MyParseObject> items)
	{
		this.items = items;
	}

	public ListViewArrayAdapter(Activity activity,
			int item, List<MyParseObject> items) {
		super(activity, item, items);
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MyParseObject getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item if the list changes.
		return position;
	}

	@SuppressLint({"NewApi", "InflateParams"})
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and tagged with
		// a new holder; otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity
					.getApplicationContext());
			convertView = inflater.inflate(R.layout.list_item, null);
			holder.Name = (TextView) convertView.findViewById(R.id.txtName);
			holder.Image = (ImageView) convertView.findViewById(R.id.imgView1);
			holder.ImgButton = (ImageButton) convertView.findViewById(R.id.imgButtonFav);

			holder.Progress = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When images are hidden or the item has no icon, the recycled ImageView is cleared.
		holder.Progress.setVisibility(View.VISIBLE);
		// Picasso fetches the icon URL, resizes and crops it to 50 by 50 and shows ic_launcher on
		// error; only onSuccess hides this row's progress bar, through the captured holder.
		if (Utils.HideImage == false && items.get(position).Icon != null) {
		final ViewHolder holderRef = holder;
		Picasso.with(activity)
				.load(items.get(position).Icon.getUrl())
				.resize(50,50)
				.error(R.drawable.ic_launcher)
				.centerCrop()
				.into(holder.Image, new Callback() {
					@Override
					public void onSuccess() {
						holderRef.Progress.setVisibility(View.INVISIBLE);
					}
	
					@Override
					public void onError() {	}
				});
		} else {
			// Cancelling any pending request keeps an earlier load for a recycled row from filling
			// the image after it is cleared.
			Picasso.with(activity).cancelRequest(holder.Image);
			holder.Image.setImageDrawable(null);
		}
	

		// A new listener is set on every bind so it captures the current position even after the
		// row has been recycled.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				android.app.FragmentManager fragmentManager =  activity.getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left,R.anim.slide_out_right,R.anim.slide_in_right);
				// Replaces whatever occupies R.id.fragment with a DetailFragment for this item;
				// addToBackStack lets Back return to the list, and the last two animations play on
				// that pop.
				fragmentTransaction.replace(R.id.fragment, new DetailFragment(activity,items.get(position)), "ImageViewFragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				// Counts detail openings in the shared Utils.CountEvent, then switches the action
				// bar to standard navigation.
				Utils.CountEvent++;
				activity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);		
			}});
		// One preference key per item, for example Id 42 gives "Fav_42"; a key that was never
		// written reads as false.
		final String FavKey = "Fav_" + items.get(position).Id;
		holder.IsFav = SecondActivity.sharedPreferences.getBoolean(FavKey, false);
		holder.ImgButton.setBackgroundResource((holder.IsFav)?R.drawable.fav_on:R.drawable.fav_off);
		final ViewHolder holderRef = holder;
		holder.ImgButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Flips the cached flag, saves it synchronously with commit and redraws the icon
				// so the row matches the stored value.
				holderRef.IsFav = !holderRef.IsFav;
				SharedPreferences.Editor editor = SecondActivity.sharedPreferences.edit();
				editor.putBoolean(FavKey, holderRef.IsFav);
				editor.commit();
				holderRef.ImgButton.setBackgroundResource((holderRef.IsFav)?R.drawable.fav_on:R.drawable.fav_off);}});
		return convertView;
	}
}
