/*
 * Copies values between platform dynamic objects and annotated Java beans or JSON objects, using
 * reflection and entity metadata. Bean fields are collected from the class and its superclasses
 * when marked with BeanFieldAnnotation. dynamicFiled names the property, and classType gives the
 * bean type of entry rows. Both bean directions and the JSON direction recurse into entry rows.
 */
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

import org.apache.commons.lang3.StringUtils;

/**
 * 动态对象与 Bean / JSON 之间的转换。Bean 只处理带 BeanFieldAnnotation 的字段（含父类字段）。
 */
public class DynamicObjectUtil {

    private DynamicObjectUtil() {
    }

    /**
     * 取 long 值：动态对象取主键，数字取 longValue，文本解析，null 或空白为 0
     */
    public static long getDynamicObjectLongValue(Object value) {
        // A referenced dynamic object is reduced to its primary key first, so a base-data
        // reference and its id give the same number.
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        // Text such as " 42 " becomes 42, while non-numeric or decimal text such as "1.5" makes
        // Long.parseLong throw NumberFormatException.
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }

    /**
     * 动态对象转 Bean；对象中缺少的属性保持 Bean 的默认值，分录按 classType 转为列表
     */
    public static <T> T dynamicObject2Bean(Class<T> clazz, DynamicObject obj) {
        try {
            // The bean is built before the null check, so a null object still yields a default
            // bean. A missing or inaccessible no-argument constructor ends in the wrapping
            // IllegalArgumentException.
            T bean = clazz.getDeclaredConstructor().newInstance();
            if (obj == null) {
                return bean;
            }
            for (Field field : fields(clazz)) {
                BeanFieldAnnotation an = field.getAnnotation(BeanFieldAnnotation.class);
                Object value = obj.get(an.dynamicFiled());
                // Null values are skipped, so the field keeps whatever its initializer set.
                if (value == null) {
                    continue;
                }
                // Entry collections are converted row by row into classType beans. If classType is
                // left as Object, the collection goes to TypeUtils.cast unchanged.
                if (value instanceof Collection && an.classType() != Object.class) {
                    List<Object> list = new ArrayList<>();
                    for (Object row : (Collection<?>) value) {
                        list.add(dynamicObject2Bean(an.classType(), (DynamicObject) row));
                    }
                    value = list;
                } else if (value instanceof DynamicObject && field.getType() != DynamicObject.class) {
                    // A reference property mapped to a field that is not a DynamicObject receives
                    // the referenced object's primary key; for example, a customer reference
                    // stored into a Long field becomes its id.
                    value = ((DynamicObject) value).getPkValue();
                }
                field.setAccessible(true);
                // fastjson's TypeUtils.cast converts the value to the field's generic type, for
                // example a number into a String field.
                field.set(bean, TypeUtils.cast(value, field.getGenericType(), ParserConfig.getGlobalInstance()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Bean 的标注字段写入动态对象；列表字段（classType）重建对应分录
     */
    public static void bean2DynamicObject(Object bean, DynamicObject obj) {
        try {
            for (Field field : fields(bean.getClass())) {
                BeanFieldAnnotation an = field.getAnnotation(BeanFieldAnnotation.class);
                field.setAccessible(true);
                Object value = field.get(bean);
                // Every annotated field is written, nulls included. A collection field with
                // classType clears the named entry, adds one new row per element and recurses into
                // each row.
                if (value instanceof Collection && an.classType() != Object.class) {
                    DynamicObjectCollection rows = obj.getDynamicObjectCollection(an.dynamicFiled());
                    rows.clear();
                    for (Object item : (Collection<?>) value) {
                        bean2DynamicObject(item, rows.addNew());
                    }
                } else {
                    obj.set(an.dynamicFiled(), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * JSON 写入动态对象：实体声明了属性时只写同名属性（数组写入同名分录的行），
     * 未声明属性的实体写入全部普通值。
     */
    public static void json2DynamicObjectContainItems(JSONObject json, DynamicObject obj) {
        json2DynamicObject(json, obj, EntityMetadataCache.getDataEntityType(obj.getDataEntityType().getName()).getProperties());
    }

    private static void json2DynamicObject(JSONObject json, DynamicObject obj, DataEntityPropertyCollection props) {
        // An empty property collection switches to a permissive mode in which any value that is
        // not an array or an object is set under its raw JSON key.
        boolean declared = !props.isEmpty();
        for (Map.Entry<String, Object> e : json.entrySet()) {
            // Properties are looked up by the JSON key as given, and when properties are declared,
            // keys with no matching property are ignored.
            IDataEntityProperty p = props.get(e.getKey());
            Object value = e.getValue();
            if (value instanceof JSONArray) {
                // Arrays are written only to entry properties, and they replace every existing
                // row. Array items that are not JSON objects are skipped, and arrays under other
                // keys are dropped.
                if (p instanceof EntryProp) {
                    DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                    rows.clear();
                    for (Object item : (JSONArray) value) {
                        if (item instanceof JSONObject) {
                            json2DynamicObject((JSONObject) item, rows.addNew(), ((EntryProp) p).getItemType().getProperties());
                        }
                    }
                }
            } else if (!(value instanceof JSONObject) && (!declared || p != null) && StringUtils.isNotEmpty(e.getKey())) {
                obj.set(p == null ? e.getKey() : p.getName(), value);
            }
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        // Subclass fields come first, then superclass fields, up to but not including Object.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(BeanFieldAnnotation.class)) {
                    list.add(f);
                }
            }
        }
        return list;
    }
}
