/*
 * Shows one map entry's detail page and lets the user vote for it, download its zip and start the
 * game. The text fields fill only after two asynchronous events, the icon load and the HTML fetch,
 * have each bumped Count and called SetText. Download runs DownloadZip, which streams the zip to
 * external storage and on success starts UnzipFile to extract it into the worlds folder. A
 * successful extract stores a "download_" flag for the entry in SecondActivity.sharedPreferences,
 * which onActivityCreated reads so a later visit shows Run instead of Download.
 */
package com.jalvedex.minemap;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

@SuppressLint("SdCardPath")
public class DetailFragment extends Fragment {

	/**
	 * The context and entry come in through the constructor and are used by every callback here,
	 * including the vote and download counters written back through object.Index.
	 */
	Context context;
	MyParseObject object;
	public DetailFragment(Context context, MyParseObject object) {
		this.context = context;
		this.object = object;
	}

	TextView txtDetail;
	TextView txtTitle;
	TextView txtDownload;
	TextView txtVote;
	Button ButtonDownload;
	Button ButtonRunGame;
	ProgressBar ProgressDownload;
	/**
	 * Number of the two awaited load events seen so far; SetText acts when it reaches 2 and then
	 * resets it to 0.
	 */
	int Count;
	/**
	 * HTML body of the entry's description, decoded in the HtmlFile callback and rendered by
	 * SetText.
	 */
	String TextData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detail, container, false);

		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 0 is removed before it is added, so repeated menu creation does not stack
		// several Vote items.
		menu.removeItem(0);
		menu.add(0, 0, 0, "Vote").setIcon(R.drawable.vote).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						System.out.println("#Click Detail");
						Utils.ShowOkDialog(context, "Thank you", "Thanks for your vote!");
						// The size check stops an Index past the end of the shared list from
						// throwing.
						if (Utils.ParseObjectList.size() > object.Index)
						{
							// The stored value is the local count plus one. The callback then
							// reads back whatever the shared object holds and shows it, whether or
							// not the save reported an error.
							Utils.ParseObjectList.get(object.Index).put("Vote", object.Vote + 1);
							Utils.ParseObjectList.get(object.Index).saveInBackground(new SaveCallback() {
								@Override
								public void done(com.parse.ParseException e) {
									object.Vote = Utils.ParseObjectList.get(object.Index).getInt("Vote");
									txtVote.setText("Vote: " + object.Vote);
								}
							});	
						}
						return false;
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	};
	
	@Override
	public void onDestroy() {
		// Puts back the app name that onActivityCreated replaced with the entry name.
		getActivity().getActionBar().setTitle(R.string.app_name);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		txtDetail = (TextView) getActivity().findViewById(R.id.txtDetail);
		txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
		txtDownload = (TextView) getActivity().findViewById(R.id.txtDownload);
		txtVote = (TextView) getActivity().findViewById(R.id.txtVote);
		// The fields stay blank until SetText sees both the icon load (or that there is none to
		// load) and the HTML fetch report back.
		txtDetail.setText("");
		txtTitle.setText("");
		txtDownload.setText("");
		txtVote.setText("");
		ProgressDownload = (ProgressBar) getActivity().findViewById(R.id.progressBarDownload);
		// Starts the event count at zero for this creation pass.
		Count = 0;
		getActivity().getActionBar().setTitle(object.Name);
		this.setHasOptionsMenu(true);
		
		final ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBarDetail);
		final ImageView img = (ImageView) getActivity().findViewById(R.id.imgView);
		// The icon load, loaded or failed, is one of the two events SetText waits for; with no icon
		// to load it counts at once.
		if (Utils.HideImage == false && object.Icon != null) {
			Picasso.with(context).load(object.Icon.getUrl())
				.error(R.drawable.ic_launcher)
				.into(img, new Callback() {
					@Override
					public void onSuccess() {
						progressBar.setVisibility(View.INVISIBLE);
						Count++;
						SetText();
					}

					@Override
					public void onError() {
						// On error Picasso shows the launcher icon and the spinner stays visible,
						// but the event still counts toward SetText.
						Count++;
						SetText();
					}
				});
		} else {
			Count++;
		}
		if (object.HtmlFile != null) {
			object.HtmlFile.getDataInBackground(new GetDataCallback() {
				@Override
				public void done(byte[] data, ParseException e) {
					Count++;
					try {
						// UTF-8 is a charset every JVM must support, so this catch does not fire
						// for this name. A failed fetch leaves the text empty.
						TextData = e == null ? new String(data, "UTF-8") : "";
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					SetText();
				}
			});
		}
		ButtonDownload = (Button)getActivity().findViewById(R.id.btnDownloadZip);
		ButtonDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
								
				if (object.Zip != null)
				{
					Utils.CountEvent += 3;
					(new DownloadZip()).execute(object.Zip.getUrl(), object.Zip.getName());
					// Disabled at once so a second tap cannot start another download into the same
					// file.
					ButtonDownload.setEnabled(false);
					if (Utils.ParseObjectList.size() > object.Index)
					{
						// Same read-back pattern as the vote: the stored count is the local
						// Download plus one, refreshed from the shared object after the save.
						Utils.ParseObjectList.get(object.Index).put("Download", object.Download + 1);
						Utils.ParseObjectList.get(object.Index).saveInBackground(new SaveCallback() {
							@Override
							public void done(com.parse.ParseException e) {
								if (object != null)
								{
									object.Download = Utils.ParseObjectList.get(object.Index).getInt("Download");
								}
							}
						});	
					}
						
				}
				else {
					Utils.ShowOkDialog(context, "Error", "Sorry! Can not download this file at this time!");
				}
			}
		});
		ButtonRunGame = (Button)getActivity().findViewById(R.id.btnRunGame);
		ButtonRunGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getLaunchIntentForPackage returns null when that package is not installed, and
				// that null selects the error dialog.
				Intent i = context.getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
				if (i !=null)
				{
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					context.startActivity(i);
				}
				else {
					Utils.ShowOkDialog(getActivity(), "Error", "You must download Minecraft PE app before run!");
				}
				
			}
		});
		// This flag is written by UnzipFile.onPostExecute after a successful extract; when it is
		// set, Run replaces Download.
		boolean IsDownload = SecondActivity.sharedPreferences.getBoolean("download_" + object.Id, false);
		if (IsDownload)
		{
			ButtonDownload.setVisibility(View.INVISIBLE);
			ButtonRunGame.setVisibility(View.VISIBLE);
		}
	}

	private void SetText() {
		// Only the second event fills the fields. For example, a successful icon load makes Count
		// 1 and returns; the HTML callback then makes it 2 and the text is set.
		if (Count >= 2) {
			Count = 0;
			txtDetail.setText(Html.fromHtml(TextData));
			txtTitle.setText(object.Name);
			txtDownload.setText("Download: " + object.Download);
			txtVote.setText("Vote: " + object.Vote);
			// A downloaded map keeps Run in place of Download
			if (ButtonDownload != null && ButtonRunGame.getVisibility() != View.VISIBLE)
				ButtonDownload.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Takes the zip URL and its file name, and returns true only when the whole body was written
	 * to "/sdcard/" plus that name.
	 */
	private class DownloadZip extends AsyncTask<String, Integer, Boolean> {

		String DownloadFilePath;
		String ExtractFilePath = "/sdcard/games/com.mojang/minecraftWorlds/";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDownload.setVisibility(View.VISIBLE);
			ProgressDownload.setProgress(0);
		}
		
		@Override
		protected Boolean doInBackground(String... p) {
			try {
				int count;
				URL url = new URL(p[0]);
				URLConnection conection = url.openConnection();
				conection.connect();

				// The length comes from this first connection, while the bytes are read through a
				// separate url.openStream() call. It is -1 when the server sends no length.
				int lenghtOfFile = conection.getContentLength();

				// read bytes from zip to local
				InputStream input = new BufferedInputStream(url.openStream(), 8192);

				// local path
				DownloadFilePath = "/sdcard/" + p[1];
				OutputStream output = new FileOutputStream(DownloadFilePath);

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// The percent is computed in long, and only when the length is known: 512 of
					// 2048 bytes gives 100*512/2048 = 25.
					if (lenghtOfFile > 0) publishProgress((int) (100L * total / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				return true;

			} catch (Exception e) {
				// Any failure, such as a bad URL, a network error or a file write error, is logged
				// and returns false, which onPostExecute reports with a toast.
				Log.e("Error: ", e.getMessage());
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			ProgressDownload.setProgress(values[0]);
			ButtonDownload.setText("Downloading..."+ values[0] + "%");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
			{
				ProgressDownload.setProgress(0);
				// Extraction reuses the progress bar, reset to 0 here; UnzipFile later sets its
				// max to the entry count.
				UnzipFile unzip = new UnzipFile(DownloadFilePath, ExtractFilePath);
				unzip.execute();
			}
			else {
				Toast.makeText(getActivity(), "Can not load database! Please check your network!",
						Toast.LENGTH_SHORT).show();
			}
			
		}

	}

	/**
	 * Extracts ZipPath into TargetDir one entry at a time, reporting each entry's ordinal; returns
	 * 0 on success and 1 on any exception.
	 */
	class UnzipFile extends AsyncTask<Void, FileStruct, Integer> {
		String ZipPath;
		String TargetDir;
		FileStruct FileUnzipping;
		
		public UnzipFile(String ZipPath, String TargetDir) {
			this.ZipPath = ZipPath;
			this.TargetDir = TargetDir;
			FileUnzipping = new FileStruct();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			
			 try {  
		           
				 // ZipFile is opened only to count the entries for the progress maximum;
				 // extraction then streams through ZipInputStream.
				 ZipFile zip = new ZipFile(ZipPath);
				 ProgressDownload.setMax(zip.size());
				 zip.close();
				 FileInputStream inputStream = new FileInputStream(ZipPath);
		         ZipInputStream zipStream = new ZipInputStream(inputStream);
		         ZipEntry zEntry = null;
		         
		         while ((zEntry = zipStream.getNextEntry()) != null) {
		            // Index counts every entry, including directories and skipped ones, so it ends
		            // at the entry total: the third of ten entries shows "Extracting file...3/10".
		            FileUnzipping.Index++;
		            FileUnzipping.Name = zEntry.getName();
		            publishProgress(FileUnzipping);
		           
		            // An entry whose canonical path would fall outside TargetDir gets null and is
		            // skipped without writing anything.
		            File f = resolveEntry(TargetDir, zEntry.getName());
		            if (f == null) {
		                zipStream.closeEntry();
		                continue;
		            }
		            
		            if(zEntry.isDirectory()) {
		                // if the entry is a directory, make the directory
		                if(!f.isDirectory()) { f.mkdirs(); }                    
		            } 
		            else {  
		               
		                // Parent folders are created first because a file entry can appear without
		                // an earlier directory entry for its folder.
		                f.getParentFile().mkdirs();
		                FileOutputStream fout = new FileOutputStream(f);
		                BufferedOutputStream bufout = new BufferedOutputStream(fout);
		                byte[] buffer = new byte[1024];
		                int read = 0;
		                while ((read = zipStream.read(buffer)) != -1) {
		                    bufout.write(buffer, 0, read);
		                }
		   
		                zipStream.closeEntry();
		                bufout.close();
		                fout.close();   
		            }                      
		         }
		         zipStream.close();
		         Log.d("Unzip", "# complete. path :  " + TargetDir);
		      
		      } catch(Exception e)   {
		          Log.d("Unzip", "#Unzipping failed");
		          e.printStackTrace();
		          return 1;
		      }
			 
			return 0;
		}
		
		/**
		 * Canonicalizes both paths so ".." segments and symlinks collapse before the comparison.
		 * The prefix ending in a separator keeps a sibling such as "worldsX" from matching the
		 * base "worlds". Under "/sdcard/x", the name "../a" resolves to "/sdcard/a" and returns
		 * null. A name that resolves to the base itself is accepted.
		 */
		private File resolveEntry(String dir, String name) throws IOException {
			File base = new File(dir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			String basePath = base.getPath();
			String targetPath = target.getPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (targetPath.equals(basePath) || targetPath.startsWith(prefix)) {
				return target;
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(FileStruct... values) {
			super.onProgressUpdate(values);
			// Reads the shared FileUnzipping rather than values[0]; both refer to the same
			// instance.
			ProgressDownload.setProgress(FileUnzipping.Index);
			ButtonDownload.setText("Extracting file..." + FileUnzipping.Index + "/" + ProgressDownload.getMax());
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			ProgressDownload.setVisibility(View.INVISIBLE);
			// On failure only the toast is shown and no download flag is stored.
			if (result != 0) {
				Toast.makeText(getActivity(), "Can not extract this map!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Swaps the buttons and stores the flag that onActivityCreated reads; commit writes it
			// synchronously.
			ButtonDownload.setVisibility(View.INVISIBLE);
			ButtonRunGame.setVisibility(View.VISIBLE);
			SharedPreferences.Editor edit = SecondActivity.sharedPreferences.edit();
			edit.putBoolean("download_"+object.Id, true);
			edit.commit();
			try {
				Toast.makeText(getActivity(), "Download sucess!",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Progress payload: the running entry ordinal and the name of the current entry.
	 */
	class FileStruct{
		public int Index;
		public String Name;
	}
}
