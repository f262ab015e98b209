/*
 * Keeps a location string cached for one day in AdConfig preferences. refresh loads the cached
 * value into the static field and, when the stored date is not today or the value is empty, starts
 * a thread whose run queries an IP-location web service, extracts the coordinates and province and
 * city with JsonUtil, and writes them back with today's date. refresh must have set the static
 * context before run uses it. A value fetched this way reaches the location field only at the next
 * refresh.
 */
package cc.caltalor;

import android.content.Context;

import cc.yg.of.scorewall.json.ResponseChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocationFetcher implements Runnable {
    /**
     * The static fields are shared by refresh and the worker thread, and each call to refresh
     * replaces context.
     */
    static Context context;
    static String location;

    public static void refresh(Context context) {
        LocationFetcher.context = context;
        String today = AdConfig.getPref(context, "location", "locationdateNew");
        String nowDate = AdConfig.currentDate();
        // location holds the cached value, which may be stale or empty, while a new fetch runs.
        location = AdConfig.getPref(context, "location", "locationdataNew");
        System.out.println("OF---LocationResult: " + location);
        // Fetches when the cache is from another day or holds nothing. Repeated calls on the same
        // stale day each start their own thread.
        if (!nowDate.equals(today) || !ResponseChecker.isNotEmpty(location)) {
            new Thread(new LocationFetcher()).start();
        }
    }

    public String requestLocation() {
        // connection and input are declared before the try so that finally can close both on
        // success and on failure.
        HttpURLConnection connection = null;
        InputStreamReader input = null;
        try {
            URL newUrl = new URL("http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK&coor=bd09ll");
            connection = (HttpURLConnection) newUrl.openConnection();
            // The body is read line by line with the line breaks dropped, which keeps JSON intact.
            input = new InputStreamReader(connection.getInputStream());
            BufferedReader bufReader = new BufferedReader(input);
            StringBuffer buffer = new StringBuffer();
            while (true) {
                String line = bufReader.readLine();
                if (line == null) {
                    break;
                }
                buffer.append(line);
            }
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any network or read error gives null, which run treats like an empty reply.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void run() {
        String content = requestLocation();
        if (ResponseChecker.isNotEmpty(content)) {
            String locationData = "";
            // Only status "0" counts as success; otherwise locationData stays empty, nothing is
            // stored, and the next refresh tries again.
            if ("0".equals(JsonUtil.optJsonString(content, "status"))) {
                String content_content = JsonUtil.optJsonString(content, "content");
                String content_point = JsonUtil.optJsonString(content_content, "point");
                String content_point_x = JsonUtil.optJsonString(content_point, "x");
                String content_point_y = JsonUtil.optJsonString(content_point, "y");
                String content_address_detail = JsonUtil.optJsonString(content_content, "address_detail");
                String content_province = JsonUtil.optJsonString(content_address_detail, "province");
                String city = JsonUtil.optJsonString(content_address_detail, "city");
                // Missing parts get placeholder words, so the stored string always has both
                // separators. For example, x "116.4", y "39.9" and province "P" with no city are
                // stored as "39.9,116.4#P,city".
                if (ResponseChecker.isEmpty(city)) {
                    city = "city";
                }
                if (ResponseChecker.isEmpty(content_province)) {
                    content_province = "province";
                }
                if (ResponseChecker.isEmpty(content_point_x)) {
                    content_point_x = "x";
                }
                if (ResponseChecker.isEmpty(content_point_y)) {
                    content_point_y = "y";
                }
                // Stored as "y,x#province,city".
                locationData = content_point_y + "," + content_point_x + "#" + content_province + "," + city;
            }
            String today = AdConfig.currentDate();
            // The date is written only together with a value, so a failed fetch keeps the old date
            // and the next refresh retries.
            if (ResponseChecker.isNotEmpty(locationData)) {
                AdConfig.setPref(context, "location", "locationdataNew", locationData);
                AdConfig.setPref(context, "location", "locationdateNew", today);
            }
        }
    }
}
