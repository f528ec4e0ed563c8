/*
 * Reads a JSON object from an app-private file and turns each top-level entry into a hotel record.
 * readHistoryJson loads the whole file into one string and parses it, giving null when the file is
 * absent or not valid JSON. getHotels then walks the object's keys, reading "hotelname" and
 * "timestamp" from each nested object.
 */
package com.altezo;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HotelHistory {
    private static String TAG = "HotelHistory";
    /**
     * Names a file in the app's private files directory, which is what openFileInput resolves
     * against.
     */
    public static String historyFileName = "hotel_history";
    public Context context;

    public HotelHistory(Context context) {
        this.context = context;
    }

    public final class HotelEntry {
        public String hotelKey;
        public String hotelName;
        Integer timestamp;
    }

    /**
     * Gives null, not an empty list, when the history cannot be read, while a valid empty object
     * gives an empty list. An entry that lacks either field or is not an object is skipped, and
     * the other entries are kept.
     */
    public final ArrayList<HotelEntry> getHotels() {
        JSONObject obj = readHistoryJson();
        JSONArray nameArray;
        ArrayList<HotelEntry> result = null;
        if (obj != null) {
            // names() is null for an object with no keys, which the check below handles.
            nameArray = obj.names();
            result = new ArrayList<>();
            if (nameArray != null) {
                for(int i=0;i<nameArray.length();i++) {
                    try {
                        HotelEntry hotelEntry = new HotelEntry();
                        hotelEntry.hotelKey = nameArray.get(i).toString();
                        JSONObject tmpJsonObject = obj.getJSONObject(hotelEntry.hotelKey);
                        hotelEntry.hotelName = tmpJsonObject.getString("hotelname");
                        hotelEntry.timestamp = tmpJsonObject.getInt("timestamp");
                        result.add(hotelEntry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    final JSONObject readHistoryJson() {
        JSONObject result_object = null;
        try {
            // A missing file throws FileNotFoundException, which is caught below, so the method
            // returns null.
            FileInputStream stream = this.context.openFileInput(historyFileName);
            if (stream == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder("");
            byte[] buf = new byte[1024];
            int read;
            while (true) {
                if ((read = stream.read(buf)) == -1) {
                    break;
                }
                builder.append(new String(buf, 0, read));
            }
            stream.close();

            try {
                result_object = new JSONObject(builder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure yields null rather than a partial object.
                return null;
            }
        } catch (FileNotFoundException e) {
            e.getMessage();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return result_object;
    }
}
