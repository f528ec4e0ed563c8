/*
 * Copies the device's albums and their songs into the app's SQLite tables when constructed, then
 * serves an expandable list with each album as a group and its songs as checkbox children. Group
 * positions equal the albums table's _id, and child positions equal a song's _id within its album,
 * so every lookup queries the database by those numbers instead of holding lists. Ticking a song,
 * a row or an album writes the checked flag straight to the database, and views are rebuilt from
 * it, so the database holds all selection state. The album checkbox shows whether all of its songs
 * are checked.
 */
package com.altezo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.altezo.MediaLibrary.Album;
import com.altezo.MediaLibrary.LibraryDatabase;
import com.altezo.MediaLibrary.Song;

import java.io.File;
import java.util.List;

public final class MusicAlbumAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	
	public MediaLibrary library;
	/**
	 * Album list read from the library in the constructor; it is only used there, for the copy
	 * into the database.
	 */
	private List<Album> albums;
	public LibraryDatabase database;
	
    //---constructor---
    public MusicAlbumAdapter(Context context) { 
    	this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        //populate database
        library = new MediaLibrary(this.context);
        database = library.new LibraryDatabase(this.context);
        albums = library.getAlbums();
        
        // Album index i becomes the album row's _id and each of its songs' album_id. For example,
        // the third album gets _id 2 and its songs get album_id 2, which lets group position 2
        // find them later.
        for(int i=0; i<albums.size();i++) {
        	Album album = albums.get(i);
        	SQLiteDatabase db = database.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("_id", i);
			values.put("album", album.album);
			values.put("artist", album.artist);
			values.put("art", album.artPath);
			values.put("and_album_id", album.albumId);
	        db.insert("albums", null, values);
	        
	        // getting songs for albums
	        List<Song> songs = library.getSongs(album.album, album.albumId);
	        // A song's _id is its index j within its album, so _id restarts at 0 for every album.
	        // A song is therefore identified only by the pair (album_id, _id).
	        for(int j=0; j<songs.size();j++) {
	        	Song song = songs.get(j);	        	
	        	
	        	if(i!=-1){
		        	// writing new song to DB
			        db = database.getWritableDatabase(); 
			        values = new ContentValues();
			        values.put("_id", j);
			        values.put("title", song.title);
			        // Every song starts unchecked; the flag is later read back and compared with
			        // 1.
			        values.put("checked", false);
			        values.put("track_lenght", song.duration);
			        values.put("filename", song.filePath);
			        values.put("album_id", i);
			        
			        db.insert("songs", null, values);
	        	}
	        }
        }
    }
    
    /**
     * Looks up one song by album position and song position. It reads the title and checked flag
     * by column indexes 1 and 2, so it depends on the songs table's column order, and it returns
     * null when no row matches.
     */
    public Object getChild(int albumGroupPosition, final int songPosition) {
    	Song song = null;
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM songs WHERE album_id == " + albumGroupPosition + " AND _id == "+songPosition, null);
        
        if (cursor.moveToFirst()) {
        	do {
        		String title = cursor.getString(1);
        		Boolean checked = Integer.parseInt(cursor.getString(2)) == 1;
        		song = library.new Song(title, checked);

        	} while (cursor.moveToNext());
        }
    	
        cursor.close();
        
        return song;
    }
    
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition,
        boolean isLastChild, View convertView, ViewGroup parent) {
        View parentLayout;
        if(convertView == null){
            parentLayout = inflater.inflate(R.layout.music_album_song_item, null);
        }else
        {
            parentLayout = convertView;
        }
        
        Song song = (Song) getChild(groupPosition, childPosition);
        String title = song.title;

        TextView tv = (TextView)parentLayout.findViewById(R.id.song_title);
        tv.setText(title);
        
        final CheckBox checkBox = (CheckBox) parentLayout.findViewById(R.id.checkBox);
        // A recycled row's checkbox still carries the listener from its earlier bind, with that
        // row's old positions. This setChecked fires that listener, and only its isPressed guard
        // keeps the stale positions from being written.
        checkBox.setChecked(song.checked);
        
        if(song.checked) {
        	parentLayout.setBackgroundColor(Color.argb(50, 0, 153, 204));
	    } else {
	    	parentLayout.setBackgroundColor(Color.parseColor("#202020"));
	    }
         
        // Tapping anywhere on the row toggles its checkbox and stores the new state. The
        // setChecked call also fires the checkbox listener below, but the box is not pressed, so
        // that listener only recolours the row.
        parentLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);  
				
				checkBox.setChecked(!checkBox.isChecked());
				database.setChecked(groupPosition, childPosition, checkBox.isChecked());
				
				if(checkBox.isChecked()) {
					view.setBackgroundColor(Color.argb(50, 0, 153, 204));					
				} else {
					view.setBackgroundColor(Color.parseColor("#202020"));
					// Only unchecking redraws the list, which re-evaluates the album checkbox from
					// allChecked for its group so that it clears.
					notifyDataSetChanged();
				}
			}                     
	    });
        
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            	// isPressed separates a direct tap on the box from the programmatic setChecked
            	// calls in getChildView and the row click handler, so only a tap writes to the
            	// database here.
            	if(button.isPressed()) {
	            	database.setChecked(groupPosition, childPosition, isChecked);
	            	
	            	if(isChecked == false)
	            	{
	            		notifyDataSetChanged();
	            	}
            	}
            	
            	// Walks two parents up to reach the row view, which assumes the checkbox sits two
            	// levels below the row root in music_album_song_item.
            	View view = (View) button.getParent().getParent();
            	if(isChecked) {
            		view.setBackgroundColor(Color.argb(50, 0, 153, 204));
				} else {
					view.setBackgroundColor(Color.parseColor("#202020"));
				}
            }
        }); 
        
        return parentLayout; 
    }
   
    /**
     * Counts the songs whose album_id equals the group position; an album with no songs gives 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        SQLiteDatabase db = database.getReadableDatabase();
    	
        String query = "SELECT _id FROM songs WHERE album_id == " + groupPosition;
        
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    public Object getGroup(int groupPosition) {
         return database.getAlbum(groupPosition);
    }

    /**
     * Ids are positions, so they are reported as not stable.
     */
    public boolean hasStableIds() {
         return false;
    }
    
    public long getGroupId(int groupPosition) {
         return groupPosition;
    }

    public int getGroupCount() {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT _id FROM albums", null);

    	int count = cursor.getCount();
    	cursor.close();
    	return count;
    }

    public View getGroupView(final int groupPosition,boolean isExpanded,View convertView, ViewGroup parent) {
    	
    	View parentLayout;
    	if(convertView == null){
    		parentLayout = inflater.inflate(R.layout.music_album_item, null);
    	}else
    	{
    		parentLayout = convertView;
    	}
 
        TextView tvAlbumName = (TextView)parentLayout.findViewById(R.id.album_name);
        TextView tvArtistName = (TextView)parentLayout.findViewById(R.id.artist_name);
       	ImageView ivAlbumImage = (ImageView)parentLayout.findViewById(R.id.album_image);
        
        
       	Album album = database.getAlbum(groupPosition);
       	if(album != null) {
			tvAlbumName.setText(album.album);
			tvArtistName.setText(album.artist);
    		// Cover art is used only if a path is stored and the file it points to exists;
    		// otherwise the default album drawable is shown.
    		if(album.artPath != null && new File(Uri.parse(album.artPath).getPath()).exists()) {	
       			ivAlbumImage.setImageURI(Uri.parse(album.artPath));
        	} else {
        		Drawable drawable = context.getResources().getDrawable(R.drawable.res_album_content);
        		ivAlbumImage.setImageDrawable(drawable);
        	}
        }
        
        final CheckBox checkBoxAlbum = (CheckBox) parentLayout.findViewById(R.id.checkBoxAlbum);
        
        // The listener is attached before the setChecked call at the end, so that call already
        // reaches it. The isPressed check keeps that refresh from rewriting the album's songs.
        checkBoxAlbum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            	if(button.isPressed()) {
	            	// Sets checked to 1 or 0 for every song of this album, then redraws so the
	            	// child rows, their boxes and colours follow.
	            	database.getWritableDatabase().execSQL("UPDATE songs SET checked = '" + (isChecked?1:0) + "'"+
	            			"  WHERE album_id == " + groupPosition);
	            	
	            	notifyDataSetChanged();
            	}
            }
        }); 
        
        checkBoxAlbum.setChecked(database.allChecked(groupPosition));
        
        return parentLayout; 
    }

    /**
     * Children are not selectable; row taps are handled instead by the OnClickListener set in
     * getChildView.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return false;
    }
    
}
