/*
 * Builds a JSON object string from a map whose values must be Strings, writing entries in the
 * order of the map's key iterator.
 */
package cc.yg.of.scorewall.json;

import java.util.Iterator;
import java.util.Map;

public  class MapJsonEncoder {
    public static String toJsonString(Map map) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> it = map.keySet().iterator();
        stringBuilder.append("{");
        while (it.hasNext()) {
            String key = it.next();
            String value = (String) map.get(key);
            stringBuilder.append("\"").append(key);
            // 以"["开头、"]"结尾的值当作JSON数组原样写入，其余的值转义后加引号
            if (value == null || !(value.startsWith("[") && value.endsWith("]"))) {
                // A null value becomes the quoted text "null". Backslashes are doubled before
                // quotes are escaped, so the value x"y is written as "x\"y".
                stringBuilder.append("\":\"").append(String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")).append("\",");
            } else {
                stringBuilder.append("\":").append(value).append(",");
            }
        }
        // Drops the trailing comma left by the last entry; an empty map skips this step and yields
        // {}.
        if (map.size() > 0) {
            stringBuilder.setLength(stringBuilder.length() - 1);
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
