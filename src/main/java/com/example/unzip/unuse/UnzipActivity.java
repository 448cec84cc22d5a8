/*
 * Extracts a zip archive into a target directory on a background thread while a progress dialog
 * tracks it. onCreate sets the layout and builds a non-cancelable horizontal ProgressDialog. The
 * Unzip task counts the archive's entries to set the dialog's maximum and streams each entry to
 * disk. It publishes the running entry count and name, and hides the dialog when it finishes.
 */
package com.example.unzip.unuse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.jalvedex.minemap.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnzipActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		progressBar = new ProgressDialog(UnzipActivity.this);
		progressBar.setTitle("Unzip...");
		progressBar.setCancelable(false);
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	ProgressDialog progressBar;

	class FileStruct
	{
		public int Index;
		public String Name;
	}
	class Unzip extends AsyncTask<Void, FileStruct, Integer>
	{
		String zipPath = "";
		String targetDir = "";
		
		/**
		 * A single FileStruct is reused for every entry; onProgressUpdate reads this field instead
		 * of the values passed to it.
		 */
		FileStruct fileUnzipping;
		public Unzip(String zipPath, String targetDir)
		{
			this.zipPath = zipPath;
			this.targetDir = targetDir;
			fileUnzipping = new FileStruct();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try  { 
				// The archive is opened once only to count entries for the bar's maximum, then
				// read again as a stream; with 3 entries the maximum is 3 and Index runs 1 to 3.
				ZipFile zip = new ZipFile(zipPath);   
				progressBar.setMax(zip.size());
				zip.close();
				FileInputStream fin = new FileInputStream(zipPath) ;
				ZipInputStream zin = new ZipInputStream(fin);
				// The trailing separator makes the prefix check exact: with root "/data/out/", a
				// path like "/data/outside/x" does not match.
				String targetRoot = new File(targetDir).getCanonicalPath() + File.separator;
				ZipEntry zEntry = null;  
				while((zEntry = zin.getNextEntry()) != null){
					// Index counts every entry, including directories and skipped ones, so it ends
					// equal to zip.size().
					fileUnzipping.Index++;
					fileUnzipping.Name = zEntry.getName();
					publishProgress(fileUnzipping);
					// Skip entries whose names would resolve outside the target directory
					if (!new File(targetDir, zEntry.getName()).getCanonicalPath().startsWith(targetRoot)) {
						zin.closeEntry();
						continue;
					}
					if(zEntry.isDirectory()){
						File f = new File(targetDir, zEntry.getName());
						if (!f.isDirectory()) {
							f.mkdirs();
						}
						continue;
					}
					// Parent folders are created here because a file entry can arrive before, or
					// without, an entry for its directory.
					new File(targetDir, zEntry.getName()).getParentFile().mkdirs();
					FileOutputStream fout = new FileOutputStream(targetDir+"/" +zEntry.getName());  
					BufferedOutputStream bufout = new BufferedOutputStream(fout);  
					byte[] buffer = new byte[1024];  
					int read = 0;
					// Copies in 1024-byte chunks until read returns -1 at the end of the current
					// entry.
					while ((read = zin.read(buffer)) != -1) {  
						bufout.write(buffer, 0, read);  
					}  
					zin.closeEntry();  
					bufout.close();  
					fout.close();  
				}  
				zin.close();  
				Log.d("Unzip", "# complete. path :  "+targetDir);  
			} catch(Exception e) {  
				Log.d("Unzip", "#Unzipping failed");  
				e.printStackTrace(); 
			}
			// The result is 0 whether extraction succeeded or failed.
			return 0;
		}	
		@Override
			protected void onProgressUpdate(FileStruct... values) {
				super.onProgressUpdate(values);
				// Runs on the UI thread, moving the bar to the current entry count and showing the
				// entry name in the title.
				progressBar.setProgress(fileUnzipping.Index);
				progressBar.setTitle("Unzipping " + fileUnzipping.Name);
			}
		@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				progressBar.hide();
			}
	}
}
