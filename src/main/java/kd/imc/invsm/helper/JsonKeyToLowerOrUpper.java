/*
 * Parses a JSON object and rebuilds it with every key lower-cased, recursing into nested objects
 * and into arrays, including arrays inside arrays; scalar values pass through unchanged.
 */
package kd.imc.invsm.helper;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * JSON 报文键名转小写（含嵌套对象与数组中的对象），值不变。
 */
public class JsonKeyToLowerOrUpper {
    private JsonKeyToLowerOrUpper() {
    }

    public static JSONObject keyTransToLowerObject(String json) {
        return toLower(JSON.parseObject(json));
    }

    private static JSONObject toLower(JSONObject obj) {
        // The true flag keeps the rebuilt keys in insertion order; two keys differing only in case
        // collapse into one, and the later entry wins.
        JSONObject result = new JSONObject(true);
        for (Map.Entry<String, Object> entry : obj.entrySet()) {
            result.put(entry.getKey().toLowerCase(), toLowerValue(entry.getValue()));
        }
        return result;
    }

    private static Object toLowerValue(Object value) {
        if (value instanceof JSONObject) {
            return toLower((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = new JSONArray();
            for (Object item : (JSONArray) value) {
                array.add(toLowerValue(item));
            }
            return array;
        }
        return value;
    }
}
