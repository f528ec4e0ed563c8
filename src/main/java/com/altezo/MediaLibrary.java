/*
 * Queries the device media store for albums and their songs, and writes a song list out as
 * playlist text wrapped in a medialist(...) call. getSongs builds Song values with an m:ss
 * duration and a cover path of the form "android_album_cover/<album id>", which WebServer2
 * resolves through its cover route. The inner LibraryDatabase is an SQLiteOpenHelper that keeps
 * albums and songs, with a checked flag per song. Album, Song and LibraryDatabase are inner,
 * non-static classes, so each one needs an enclosing MediaLibrary instance.
 */
package com.altezo;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaLibrary {
    public Context context;
    public OnAirController controller;

    public MediaLibrary(Context context) {
        this.context = context;
        this.controller = new OnAirController(this.context);
    }

    /**
     * The order of the projection columns sets the constructor arguments: album, artist, art path,
     * then id as text. A store with no albums gives an empty list.
     */
    public final List<Album> getAlbums() {
        String[] projection = new String[]{"album", "artist", "album_art", "_id"};
        Cursor cr = this.context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null, "album ASC");
        List<Album> albums = new ArrayList<>();
        while (cr.moveToNext()) {
            albums.add(new Album(cr.getString(0), cr.getString(1), cr.getString(2), cr.getString(3)));
        }
        cr.close();
        return albums;
    }

    public final List<Song> getSongs(String album, String albumId) {
        String[] projection = new String[]{"_id", "artist", "title", "_data", "_display_name", "duration", "album", "album_id", "mime_type"};
        String[] arguments = new String[]{album, albumId};
        // A song is returned only if both its album name and its album id match.
        Cursor cursor = this.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "album=? AND album_id=?", arguments, null);
        List<Song> songs = new ArrayList<>();
        String coverPath;
        while (cursor.moveToNext()) {
            // The column holds milliseconds, so 185000 becomes 185 s, which is 3 minutes and 5
            // seconds, giving "3:05".
            String duration = String.format(Locale.US, "%d:%02d", (cursor.getInt(5) / 1000) / 60, (cursor.getInt(5) / 1000) % 60);
            // album_id is read as text and parsed, so a non-numeric value throws
            // NumberFormatException.
            Long songAlbumId = Long.parseLong(cursor.getString(7));
            Uri albumArtUri = ContentUris.withAppendedId(this.controller.albumArtUri, songAlbumId);
            File pictureFile = new File(albumArtUri.getPath());
            // A cover path is listed only when a file exists at the path of the album-art URI
            // built from controller.albumArtUri. Otherwise the literal "N.A." is stored.
            if (pictureFile.exists()) {
                coverPath = "android_album_cover/".concat(String.valueOf(songAlbumId));
            }
            else {
                coverPath = "N.A.";
            }
            // Cursor columns map to arguments as title (2), artist (1), file path (3), album (6),
            // cover, and id (0). checked always starts false.
            songs.add(new Song(cursor.getString(2), false, cursor.getString(1), duration, cursor.getString(3), cursor.getString(6), coverPath, cursor.getString(0)));
        }
        cursor.close();
        return songs;
    }

    /** A playlist value quoted as JSON, its slashes kept plain. */
    private static String quoted(String value) {
        // JSONObject.quote escapes "/" as "\/", and the replace turns it back, so a path such as
        // /sdcard/a.mp3 reads as written.
        return JSONObject.quote(value).replace("\\/", "/");
    }

    /**
     * Builds the text by string concatenation, one object per song with artist, track_name,
     * track_lenght and filename. Each object also has an album array holding the cover path first
     * and the album name second. With no songs the result is medialist({"playlist": []} );.
     */
    public static String buildPlaylistJson(List<Song> songs) {
        JSONObject object = new JSONObject();
        String jsonResponse = "{\"playlist\": [";
        if (!songs.isEmpty()) {
            try {
                JSONArray songsList = new JSONArray();
                Iterator<Song> songIterator = songs.iterator();
                while (songIterator.hasNext()) {
                    Song song = songIterator.next();
                    // Each pass copies the text built so far into a new builder, then appends one
                    // song object and a trailing comma.
                    StringBuilder sb = new StringBuilder(jsonResponse);
                    sb.append("{ \"artist\":");
                    sb.append(quoted(song.artist));
                    sb.append(", \"track_name\":");
                    sb.append(quoted(song.title));
                    sb.append(",\"track_lenght\":");
                    sb.append(quoted(song.duration));
                    sb.append(", \"filename\": ");
                    sb.append(quoted(song.filePath));
                    sb.append(", \"album\": [");
                    sb.append(quoted(song.coverPath));
                    sb.append(", ");
                    sb.append(quoted(song.album));
                    sb.append("]}");
                    jsonResponse = sb.toString();
                    jsonResponse = jsonResponse + ",";
                }
                // Drops the comma after the last object. This line runs only for a non-empty list,
                // so there is always a comma to remove.
                jsonResponse = jsonResponse.substring(0, jsonResponse.length() - 1);
                object.put("playlist", songsList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        jsonResponse = jsonResponse + "]}";
        return "medialist(" + jsonResponse + " );";
    }

    /**
     * albumId holds the media store _id as text, and artPath holds whatever the album_art column
     * returned.
     */
    public final class Album {
        public String album;
        public String artist;
        public String artPath;
        public String albumId;

        public Album(String album, String artist, String artPath, String albumId) {
            this.album = album;
            this.artist = artist;
            this.artPath = artPath;
            this.albumId = albumId;
        }
    }

    /**
     * duration is already formatted as m:ss, and coverPath is either "android_album_cover/<id>" or
     * "N.A.".
     */
    public final class Song {
        public String title;
        public String artist;
        public String duration;
        public String filePath;
        public String album;
        public String coverPath;
        public String id;
        public Boolean checked;

        public Song(String title, Boolean checked, String artist, String duration, String filePath, String album, String coverPath, String id) {
            this.title = title;
            this.checked = checked;
            this.artist = artist;
            this.duration = duration;
            this.filePath = filePath;
            this.album = album;
            this.coverPath = coverPath;
            this.id = id;
        }

        @SuppressWarnings("SameParameterValue")
        public Song(String title, Boolean checked) {
            // Leaves artist, duration, path, album, cover and id null.
            this(title, checked, null, null, null, null, null, null);
        }
    }

    public final class LibraryDatabase extends SQLiteOpenHelper {
        public LibraryDatabase(Context context) {
            // A null name makes SQLiteOpenHelper keep the database in memory, so the tables exist
            // only for the life of the open helper. The version is 1.
            super(context, null, null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase database) {
            // getAlbum reads columns 1 to 4 by position (album, artist, art, and_album_id), so
            // reordering these columns changes what it returns.
            String createAlbumTableQuery = "CREATE TABLE albums ( _id INTEGER not null, album TEXT, artist TEXT, art TEXT, and_album_id TEXT, author TEXT )";
            database.execSQL(createAlbumTableQuery);
            String createSongTableQuery = "CREATE TABLE songs ( _id INTEGER not null, title TEXT, checked BOOLEAN, track_lenght TEXT, filename TEXT, album_id INTEGER, FOREIGN KEY(album_id) REFERENCES albums(_id) )";
            database.execSQL(createSongTableQuery);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // An upgrade discards all rows and rebuilds both tables empty.
            database.execSQL("DROP TABLE IF EXISTS albums");
            database.execSQL("DROP TABLE IF EXISTS songs");
            onCreate(database);
        }

        /**
         * Returns null when no row has the id. If several rows share it, the last row read wins.
         */
        public final Album getAlbum(int album_id) {
            String queryString = "SELECT * FROM albums where _id == ".concat(String.valueOf(album_id));
            Cursor cursor = getReadableDatabase().rawQuery(queryString, null);
            Album album = null;
            if (cursor.moveToFirst()) {
                do {
                    album = new Album(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return album;
        }

        /**
         * Stores 1 or 0 as quoted text. Only the row whose album id and song id both match is
         * changed, and if none matches nothing changes.
         */
        public final void setChecked(int albumId, int songId, Boolean checked) {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder queryBuilder = new StringBuilder("UPDATE songs SET checked = '");
            int i = checked ? 1 : 0;
            queryBuilder.append(i);
            queryBuilder.append("'  WHERE album_id == ");
            queryBuilder.append(albumId);
            queryBuilder.append(" AND _id == ");
            queryBuilder.append(songId);
            db.execSQL(queryBuilder.toString());
        }

        /**
         * Stops at the first song whose checked value parses to 0. An album with no songs counts
         * as all checked.
         */
        public final Boolean allChecked(int albumId) {
            String query = "SELECT checked FROM songs WHERE album_id == ".concat(String.valueOf(albumId));
            Cursor c = getReadableDatabase().rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    if (Integer.parseInt(c.getString(0)) == 0) {
                        c.close();
                        return false;
                    }
                } while (c.moveToNext());
            }
            c.close();
            return true;
        }
    }
}
