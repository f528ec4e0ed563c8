/*
 * Lets the user tick songs in an album list and then plays them. LoadSongsTask builds
 * MusicAlbumAdapter off the UI thread; the adapter's constructor copies the media library into its
 * database. The task then shows the list and controls if any songs exist. The play button reads
 * every checked song back from that database, writes them as a JSON playlist into the app's
 * private file and starts playback through a PlaybackController shared by all instances of this
 * activity.
 */
package com.welrovel.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altezo.MediaLibrary;
import com.altezo.MediaLibrary.Album;
import com.altezo.MediaLibrary.LibraryDatabase;
import com.altezo.MediaLibrary.Song;
import com.altezo.MusicAlbumAdapter;
import com.altezo.PlaybackController;
import com.altezo.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicMultiPicker extends BaseActivity {

	/**
	 * Static, so a later picker stops the playback an earlier one started instead of creating a
	 * second controller.
	 */
	private static PlaybackController playbackManager;
	private MusicAlbumAdapter adapter;
	private Context context;
	private LinearLayout controls;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_multi_picker);
		
		context = getApplicationContext();
		new LoadSongsTask().execute();
		
		controls = (LinearLayout) findViewById (R.id.music_controls);

		Button playButton = (Button) findViewById(R.id.music_play);
		playButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view)
			{
				// Uses the adapter built by LoadSongsTask, so it relies on that task having
				// finished; the controls are only made visible after it does.
				LibraryDatabase db = adapter.database;
		        MediaLibrary library = adapter.library;
		        List<Song> list = new ArrayList<Song>();
		        SQLiteDatabase database = db.getReadableDatabase();
		        String query = "SELECT * FROM songs WHERE checked == 1";
		        Cursor cursor = database.rawQuery(query, null);
		        
		        if (cursor.moveToFirst()) {
		        	do {
		        		// Columns are read by index: 1 is the title, 2 the checked flag, 3 and 4
		        		// are passed on to Song, and 5 is the album_id used to fetch the album.
		        		String title = cursor.getString(1);
		        		Boolean checked = Integer.parseInt(cursor.getString(2)) == 1;
		        		Album album = db.getAlbum(Integer.parseInt(cursor.getString(5)));
		        		
		        		list.add(library.new Song(title, checked, album.artist, cursor.getString(3), cursor.getString(4), album.album, album.artPath, album.albumId));
		        	} while (cursor.moveToNext());
		        }
		        cursor.close();
				
				if(list.size()>0) {
					// write the selected songs to the playlist file
					String songsData = MediaLibrary.buildPlaylistJson(list);
					try {
						// MODE_PRIVATE replaces any earlier playlist file. Write failures are only
						// printed, and playback still starts afterwards.
						FileOutputStream stream = library.context.openFileOutput(library.controller.musicJsonName, Context.MODE_PRIVATE);
						stream.write(songsData.getBytes());
						stream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if(playbackManager != null)
						playbackManager.stopPlayback();
					else
						playbackManager = new PlaybackController(context);
					
					playbackManager.startPlayback(3, null);
					
					setResult(RESULT_OK);
					finish();
				} else {
					// If nothing is checked, an info dialog appears and the picker stays open.
					controller.showInfoDialog(context.getResources().getString(R.string.no_songs_selected));
				}
				
			}
		});
		
		Button stopButton = (Button) findViewById(R.id.music_stop);
		stopButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				
				if(playbackManager != null)
				{
					playbackManager.stopPlayback();
				}
				
				// The "home" command is sent whether or not a controller exists.
				controller.sendSbbCommand(new String[] { "home" });
			}
		});
	}
	
	final class LoadSongsTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			
			// The constructor performs the whole database copy, so it runs here rather than on the
			// UI thread.
			adapter = new MusicAlbumAdapter(context);
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// progressbar done
			TextView loadingView = (TextView) findViewById(R.id.txtLoading);
			loadingView.setVisibility(View.GONE);
			
			// Counts all song rows; the list and controls are shown only when there is at least
			// one.
			Cursor songs = adapter.database.getReadableDatabase().rawQuery("SELECT _id FROM songs", null);
			int songCount = songs.getCount();
			songs.close();
			if(songCount>0) {
				//---get the ListView view---
				ExpandableListView albumListView = (ExpandableListView) findViewById(R.id.main_album_list);	
				//---populate the ListView with data---
				albumListView.setAdapter(adapter);
				controls.setVisibility(View.VISIBLE);
				albumListView.setVisibility(View.VISIBLE);
			} else {
				TextView noSongsView = (TextView) findViewById(R.id.txtNoSongsFound);
				noSongsView.setVisibility(View.VISIBLE);
			}
			
		}

	}
}
