/*
 * Answers one HTTP connection per thread, serving images (type 1), a video page and a video file
 * (type 2), or music files, album covers, a music index and a status reply (type 3). run reads
 * request lines up to the first blank line, taking the path from GET, handling a POST stop action
 * and reading the Range start offset. A connection from any address other than the settings' local
 * address is closed without a reply. The path is then mapped per type to a file, asset or content
 * URI. The reply is either buffered whole with an exact Content-Length, or streamed from the range
 * offset with bytesSent updated per chunk.
 */
package com.altezo;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * Each instance handles one socket, and fields such as assetStream and rangeStart carry the state
 * of that single request.
 */
public final class WebServer2 extends Thread {
    private static String serverName = "ManageServer";
    Context context;
    protected OnAirController controller;
    private PrintWriter output;
    private BufferedReader input;
    private Socket clientSocket;
    private String[] imagesUri;
    private String[] thumbUri;
    private String[] videoArray;
    AssetManager assetManager;
    InputStream assetStream;
    /**
     * Counts the position reached in the streamed file, including the skipped range start. It is
     * updated inside the write loop while streaming runs.
     */
    public long bytesSent = 0;
    /**
     * 0 means no Range header was seen.
     */
    private long rangeStart = 0;
    /**
     * 1 selects images, 2 video and 3 music. Any other value skips path mapping and uses the
     * buffered reply.
     */
    private int type = 0;

    /**
     * Type 1 needs two index-aligned arrays, full images first and thumbnails second; with fewer
     * it throws. Type 2 uses the first array if one is given. The arrays are copied, so later
     * changes by the caller are not seen.
     */
    public WebServer2(Socket clientSocket, Context context, int type, String[]... paths) {
        this.clientSocket = clientSocket;
        this.type = type;
        this.context = context;
        this.controller = new OnAirController(this.context);
        if (this.type == 1) {
            this.imagesUri = new String[paths[0].length];
            this.thumbUri = new String[paths[1].length];
            System.arraycopy(paths[0], 0, this.imagesUri, 0, paths[0].length);
            System.arraycopy(paths[1], 0, this.thumbUri, 0, paths[1].length);
        } else if (type == 2 && paths.length > 0) {
            this.videoArray = new String[paths[0].length];
            System.arraycopy(paths[0], 0, this.videoArray, 0, paths[0].length);
        }
    }

    @Override
    public final void run() {
        Thread.currentThread().setName("ManageServer_thread");
        String fileName = "";
        try {
            if (this.clientSocket.getInetAddress().getHostAddress().equals(this.controller.settings.getLocalAddress())) {
                this.input = new BufferedReader(new InputStreamReader(this.clientSocket.getInputStream()));
                String input;
                while (true) {
                    // At end of stream readLine gives null and trim throws. The catch below then
                    // closes the socket without a reply.
                    input = this.input.readLine().trim();
                    if (input.equals("")) {
                        break;
                    }
                    // A line shorter than 3 characters, or of exactly 3 that is not GET, throws on
                    // substring. The connection is then closed without a reply.
                    if (input.substring(0, 3).equals("GET")) {
                        // "GET /music.json HTTP/1.1" becomes "music.json", because index 5 skips
                        // "GET /". Runs of slashes are then collapsed to one.
                        fileName = input.substring(5, input.indexOf(" HTTP/"));
                        fileName = fileName.replaceAll("[/]+", "/");
                    } else if (input.substring(0, 4).equals("POST")) {
                        // Index 5 skips "POST ", and every slash is then removed, so "POST
                        // /__ACTION__stop HTTP/1.1" becomes "__ACTION__stop". Any POST closes the
                        // connection without a reply.
                        fileName = input.substring(5, input.indexOf(" HTTP/"));
                        fileName = fileName.replaceAll("[/]+", "");
                        if (fileName.equals("__ACTION__stop")) {
                            this.context.sendBroadcast(new Intent("com.welrovel.onair.STOP_WEBSERVER_ACTIVITY_ACTION"));
                        }
                        this.clientSocket.close();
                        return;
                    }
                    if (input.startsWith("Range:")) {
                        // start offset between '=' and '-'
                        this.rangeStart = Long.valueOf(input.substring(input.indexOf('=') + 1, input.lastIndexOf('-')));
                    }
                }
            }
            else {
                this.clientSocket.close();
                return;
            }
        } catch (Exception e) {
            try {
                this.clientSocket.close();
            } catch (Exception e3) {
                e.printStackTrace();
            }
            return;
        }
        // A request for "/" maps to index.html.
        if (fileName.equals("")) {
            fileName = "index.html";
        }
        if (fileName.indexOf("..") != -1) {
            fileName = "403.html";
        }
        Boolean isGetStatusRequest = false;
        Boolean isMusicJsonRequest = false;
        Boolean isAlbumCoverRequest = false;
        if (this.type == 1) {
            try {
                // "timgN" picks the Nth thumbnail and "imgN" the Nth image, counting from 1, so
                // "img3" maps to imagesUri[2]. The timg test must come first because "timg" also
                // contains "img".
                if (fileName.contains("timg")) {
                    String[] parts = fileName.split("timg");
                    fileName = this.thumbUri[Integer.valueOf(parts[1]) - 1];
                } else {
                    if (!fileName.contains("img")) {
                        this.clientSocket.close();
                        return;
                    }
                    String[] parts = fileName.split("img");
                    // A non-numeric or out-of-range index goes to the catch below.
                    fileName = this.imagesUri[Integer.valueOf(parts[1]) - 1];
                }
            } catch (Exception e) {
                // No such image: answered with 404 below
                fileName = "403.html";
            }
        } else if (this.type == 2) {
            assetManager = this.context.getAssets();
            try {
                // Only video.html comes from the app assets. Every other path serves
                // videoArray[0].
                if (fileName.equals("video.html")) {
                    this.assetStream = assetManager.open("video.html");
                } else {
                    fileName = this.videoArray[0];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (this.type == 3) {
            // The leading slash is put back so the name can match the absolute _data paths in the
            // media store.
            fileName = "/".concat(String.valueOf(fileName));
            isGetStatusRequest = false;
            if (fileName.contains("music.json")) {
                isMusicJsonRequest = true;
            }
            else if (fileName.contains("android_album_cover")) {
                // "/android_album_cover/42" gives "42", the album id that is later appended to
                // albumArtUri.
                String[] parts = fileName.split("android_album_cover/");
                String coverId = parts[1];
                isAlbumCoverRequest = true;
                fileName = coverId;
            }
            else {
                // For getStatus the lookup below still runs, but the reply never opens a file, so
                // its result is not used.
                if (fileName.contains("getStatus")) {
                    isGetStatusRequest = true;
                }
                // The query string is dropped before decoding, so "/sdcard/My%20Song.mp3?x=1"
                // becomes "/sdcard/My Song.mp3".
                String[] parts = fileName.split("\\?");
                fileName = parts[0];
                try {
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only the songs and album covers of the phone's media store are served
                Cursor song = this.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{fileName}, null);
                Cursor cover = this.context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "album_art=?", new String[]{fileName}, null);
                // A path is served only if it equals a song's _data or an album's album_art. The
                // ".." test is repeated after decoding because an encoded "%2E%2E" passes the
                // earlier check.
                if (fileName.indexOf("..") != -1 || song.getCount() == 0 && cover.getCount() == 0) {
                    fileName = "/403.html";
                }
                song.close();
                cover.close();
            }
        }
        // Cover ids are left as they are, and every other path has runs of slashes collapsed.
        if (!isAlbumCoverRequest) {
            fileName = fileName.replaceAll("[/]+", "/");
        }
        // This default applies to streamed replies. Type 3 files that have an extension get a type
        // from MimeTypeMap instead.
        String mimeType = "video/mp4";
        try {
            File file;
            // Assets, music.json and getStatus have no File, so they skip the existence check.
            if (this.assetStream != null || isMusicJsonRequest || isGetStatusRequest) {
                file = null;
            } else {
                file = new File(fileName);
                if (!isAlbumCoverRequest && this.type == 3) {
                    // Only the part from the last dot is passed, so "/a/b.song.mp3" gives "mp3".
                    // Math.max keeps the index valid for a name with no dot.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(fileName.substring(Math.max(0, fileName.lastIndexOf("."))));
                    if (!extension.isEmpty()) {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    }
                }
            }
            String header;
            // A cover's fileName is an id, not a path, so it bypasses the exists check.
            if (file == null || isAlbumCoverRequest || file.exists()) {
                long content_length = 0;
                BufferedInputStream fileInputStream = null;
                if (this.assetStream != null) {
                    content_length = this.assetStream.available();
                    fileInputStream = new BufferedInputStream(this.assetStream);
                } else if (this.type == 3 && isMusicJsonRequest) {
                    // The music index is an app-private file named by controller.musicJsonName.
                    fileInputStream = new BufferedInputStream(this.context.openFileInput(this.controller.musicJsonName));
                } else if (this.type == 3 && isAlbumCoverRequest) {
                    Uri albumArtUri = ContentUris.withAppendedId(this.controller.albumArtUri, Long.parseLong(fileName));
                    ParcelFileDescriptor descriptor = this.context.getContentResolver().openFileDescriptor(albumArtUri, "r");
                    // With no descriptor the stream stays null, and the read in the buffered
                    // branch throws. The outer catch then closes the socket.
                    if (descriptor != null) {
                        fileInputStream = new BufferedInputStream(new ParcelFileDescriptor.AutoCloseInputStream(descriptor));
                    }
                } else if (!isGetStatusRequest) {
                    if (file != null) {
                        content_length = file.length();
                    }
                    fileInputStream = new BufferedInputStream(new FileInputStream(fileName));
                }
                BufferedOutputStream outStream = new BufferedOutputStream(this.clientSocket.getOutputStream());
                byte[] buffer;
                int rd;
                ByteArrayOutputStream baos;
                // getStatus always answers with the same callback text reporting a status of 100.
                if (isGetStatusRequest) {
                    header = "HTTP/1.1 %code%\nServer: VDA/1\nContent-Length: %length%\nConnection: close\nContent-Type: text/html; charset=UTF-8\n\n";
                    String data = "getStatus({\"preprocess_status\":100});";
                    outStream.write(header.replace("%code%", "200 OK").replace("%length%", "" + data.getBytes().length).getBytes());
                    outStream.write(data.getBytes());
                    outStream.flush();
                } else if (isMusicJsonRequest || isAlbumCoverRequest || this.assetStream != null || (this.type != 2 && this.type != 3)) {
                    baos = new ByteArrayOutputStream();
                    buffer = new byte[1024];
                    while ((rd = fileInputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, rd);
                    }
                    baos.flush();
                    // This header ends its lines with "\n", while the streamed header uses "\r\n".
                    header = "HTTP/1.1 %code%\nServer: VDA/1\nContent-Length: %length%\nConnection: close\nContent-Type: text/html; charset=UTF-8\n\n".replace("%code%", "200 OK").replace("%length%", "" + baos.size());
                    outStream.write(header.getBytes());
                    outStream.write(baos.toByteArray());
                    outStream.flush();
                    fileInputStream.close();
                } else {
                    // Reached only by type 2 video files and type 3 songs.
                    buffer = new byte[1024];
                    if (this.rangeStart == 0) {
                        header = "HTTP/1.1 200 OK\r\n";
                        header = header + "Content-Length: " + content_length;
                    } else {
                        // For a 1000-byte file with rangeStart 400, this sends Content-Length 600
                        // and Content-Range "bytes 400-999/1000".
                        header = "HTTP/1.1 206 Partial Content\r\n";
                        header = header + "Content-Length: " + (content_length - this.rangeStart);
                        header = header + "\r\nContent-Range: bytes " + this.rangeStart + "-" + (content_length - 1) + "/" + content_length;
                    }
                    // These header values are fixed text and do not describe the file being sent.
                    header = header+"\r\nDate: Fri, 23 Mar 2012 10:55:49 GMT";
                    header = header+"\r\nServer: Apache/2.2.16 (Debian)";
                    header = header+"\r\nLast-Modified: Thu, 24 Mar 2013 12:00:00 GMT";
                    header = header+"\r\nAccept-Ranges: bytes";
                    header = header+"\r\nConnection: close";
                    header = header+"\r\nContent-Type: " + mimeType + "\r\n\r\n";
                    outStream.write(header.getBytes());
                    outStream.flush();
                    // Starting at the offset makes bytesSent track the position in the file, not
                    // the bytes written on this connection.
                    this.bytesSent = this.rangeStart;
                    fileInputStream.skip(this.rangeStart);
                    while ((rd = fileInputStream.read(buffer)) != -1) {
                        synchronized (buffer) {
                            // Each chunk of up to 1024 bytes is flushed at once and then counted.
                            outStream.write(buffer, 0, rd);
                            outStream.flush();
                            this.bytesSent += rd;
                        }
                    }
                    fileInputStream.close();
                    this.clientSocket.close();
                    // This branch closes the socket itself and returns, skipping the shared close
                    // further down.
                    return;
                }
            } else {
                // The length 20 is the byte count of the "404 - File not Found" body printed
                // below, so changing that text means changing the length too.
                header = "HTTP/1.1 %code%\nServer: VDA/1\nContent-Length: %length%\nConnection: close\nContent-Type: text/html; charset=UTF-8\n\n".replace("%code%", "404 File not found").replace("%length%", "20");
                this.output = new PrintWriter(this.clientSocket.getOutputStream(), true);
                this.output.print(header);
                this.output.print("404 - File not Found");
                this.output.flush();
            }
            this.clientSocket.close();
        }
        catch (Exception e) {
            try {
                this.clientSocket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
