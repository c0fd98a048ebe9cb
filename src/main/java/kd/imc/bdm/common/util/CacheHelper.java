/*
 * Wraps the platform distributed cache region imc for plain string entries, plus a simple list
 * kept as one JSON-array value per key. Each call fetches the region cache anew, and lpush and
 * rpop read the whole list, change it and write it back.
 */
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

import org.apache.commons.lang3.StringUtils;

/**
 * 开票系统公共缓存（平台分布式缓存的 imc 区）。
 * 列表（lpush/rpop）以 JSON 数组文本存于同一个键：lpush 加在头部，rpop 从尾部取，先进先出。
 */
public class CacheHelper {

    private static final String REGION = "imc";

    private CacheHelper() {
    }

    private static DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION);
    }

    public static String get(String key) {
        return cache().get(key);
    }

    /**
     * @param timeoutSeconds 过期秒数
     */
    public static void put(String key, String value, int timeoutSeconds) {
        cache().put(key, value, timeoutSeconds);
    }

    public static void remove(String key) {
        cache().remove(key);
    }

    /**
     * 加到列表头部
     */
    public static synchronized void lpush(String key, String value) {
        List<String> list = readList(key);
        list.add(0, value);
        // This two-argument put passes no timeout, unlike put above.
        cache().put(key, JSON.toJSONString(list));
    }

    /**
     * 从列表尾部取出一个，列表为空时返回 null
     */
    public static synchronized String rpop(String key) {
        List<String> list = readList(key);
        if (list.isEmpty()) {
            return null;
        }
        String value = list.remove(list.size() - 1);
        // Removing the key once the last element is taken leaves no empty entry behind. If A and
        // then B are pushed, two pops return A and then B, and the second pop deletes the key.
        if (list.isEmpty()) {
            cache().remove(key);
        } else {
            cache().put(key, JSON.toJSONString(list));
        }
        return value;
    }

    private static List<String> readList(String key) {
        String text = cache().get(key);
        return StringUtils.isBlank(text) ? new ArrayList<>() : new ArrayList<>(JSON.parseArray(text, String.class));
    }
}
