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
            // 含有"["的值当作JSON数组原样写入
            if (value == null || value.indexOf("[") == -1) {
                stringBuilder.append("\":\"").append(value).append("\",");
            } else {
                stringBuilder.append("\":").append(value).append(",");
            }
        }
        if (map.size() > 0) {
            stringBuilder.setLength(stringBuilder.length() - 1);
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
