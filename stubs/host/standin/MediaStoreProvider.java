/*
 * Part of the phone stand-in: the phone's media store, the content provider of the "media"
 * authority, in place of Robolectric's own, which lacks the album art, file paths and thumbnails
 * that the app reads. It answers the app's queries for albums, songs, images, thumbnails and
 * videos from the real files that a test or the start adds, and opens album art and thumbnails.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Makes this the phone's media store. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT, album_art TEXT)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, artist TEXT, title TEXT, _data TEXT, _display_name TEXT,"
                + " duration INTEGER, album TEXT, album_id INTEGER, mime_type TEXT)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, kind INTEGER, _data TEXT)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT)");
        return true;
    }

    /** Adds a song of an album, and the album when it is new; the album art may be null. */
    public long addSong(String album, String artist, File art, String title, File song, int durationMillis) {
        long albumId;
        try (Cursor found = db.query("albums", new String[] {"_id"}, "album = ?", new String[] {album}, null, null, null)) {
            ContentValues row = new ContentValues();
            row.put("album", album);
            row.put("artist", artist);
            row.put("album_art", art == null ? null : art.getPath());
            albumId = found.moveToFirst() ? found.getLong(0) : db.insert("albums", null, row);
        }
        ContentValues row = new ContentValues();
        row.put("artist", artist);
        row.put("title", title);
        row.put("_data", song.getPath());
        row.put("_display_name", song.getName());
        row.put("duration", durationMillis);
        row.put("album", album);
        row.put("album_id", albumId);
        row.put("mime_type", "audio/mpeg");
        return db.insert("audio", null, row);
    }

    /** Adds an image and its mini thumbnail, which may be null. */
    public long addImage(File image, File thumbnail) {
        ContentValues row = new ContentValues();
        row.put("_data", image.getPath());
        long id = db.insert("images", null, row);
        row.put("image_id", id);
        row.put("kind", 1);
        if (thumbnail != null) {
            row.put("_data", thumbnail.getPath());
            db.insert("thumbnails", null, row);
        }
        return id;
    }

    public long addVideo(File video) {
        ContentValues row = new ContentValues();
        row.put("_data", video.getPath());
        row.put("_display_name", video.getName());
        return db.insert("video", null, row);
    }

    /** Fills the store with a few small real files in a folder: the start's media. */
    public void addSamples(File folder) throws IOException {
        File art = picture(folder, "sea-art.png", 64, 0x1565C0);
        addSong("Sea Songs", "The Waves", art, "Tide", file(folder, "tide.mp3", 4000), 125000);
        addSong("Sea Songs", "The Waves", art, "Shore", file(folder, "shore.mp3", 3000), 98000);
        addSong("Night", "Owls", null, "Moon", file(folder, "moon.mp3", 2000), 61000);
        addImage(picture(folder, "beach.png", 320, 0xF9A825), picture(folder, "beach-thumb.png", 96, 0xF9A825));
        addImage(picture(folder, "pool.png", 320, 0x00ACC1), picture(folder, "pool-thumb.png", 96, 0x00ACC1));
        addVideo(file(folder, "welcome.mp4", 50000));
    }

    /** Writes a small picture of one colour as a PNG file. */
    public static File picture(File folder, String name, int size, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(folder, name);
        folder.mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Writes a file of some bytes, standing for a song or a video. */
    public static File file(File folder, String name, int length) throws IOException {
        byte[] content = new byte[length];
        for (int i = 0; i < length; i++) {
            content[i] = (byte) (i * 31 + name.length());
        }
        File file = new File(folder, name);
        folder.mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /** The table of a content URI such as content://media/external/audio/media[/ID]. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        String kind = path.size() > 2 ? path.get(1) + "/" + path.get(2) : "";
        switch (kind) {
            case "audio/albums":
                return "albums";
            case "audio/media":
                return "audio";
            case "images/media":
                return "images";
            case "images/thumbnails":
                return "thumbnails";
            case "video/media":
                return "video";
            default:
                throw new IllegalArgumentException("not in the media store: " + uri);
        }
    }

    private static String selection(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String one = "_id = " + ContentUris.parseId(uri);
        return selection == null ? one : one + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPath().contains("/images/") ? "image/png" : null;
    }

    /** Opens an album's art (audio/albumart/ID) or an image's thumbnail (images/media/ID). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        String sql = uri.getPath().contains("/audio/albumart/") ? "SELECT album_art FROM albums WHERE _id = ?"
                : "SELECT _data FROM thumbnails WHERE image_id = ?";
        try (Cursor file = db.rawQuery(sql, new String[] {String.valueOf(id)})) {
            if (!file.moveToFirst() || file.getString(0) == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(file.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** The app only reads the media store. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
