/*
 * Builds the list of field keys for an entity from its metadata, with "id" as the first key.
 * addFieldKey walks the header properties and, when asked, expands each entry property into
 * "entry.field" keys. getAllPropertiesSplitByComma joins that list with commas for use as a
 * select-field string.
 */
package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;

/**
 * 实体属性名工具（取数/加载字段）
 */
public class PropertieUtil {

    private PropertieUtil() {
    }

    /**
     * 实体全部表头属性，逗号分隔（含 id）
     */
    public static String getAllPropertiesSplitByComma(String entity) {
        return getAllPropertiesSplitByComma(entity, false);
    }

    /**
     * @param containEntry true 时分录字段以 "分录.字段" 形式一并返回
     */
    public static String getAllPropertiesSplitByComma(String entity, boolean containEntry) {
        return String.join(",", addFieldKey(entity, containEntry));
    }

    /**
     * 实体字段列表（操作插件 onPreparePropertys 用）
     */
    public static List<String> addFieldKey(String entity, boolean containEntry) {
        List<String> keys = new ArrayList<>();
        // "id" goes in first, and the contains check below covers header properties only, so a
        // header property named id is not added again; entry sub-field keys are never checked for
        // duplicates.
        keys.add("id");
        for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
            if (p instanceof EntryProp) {
                if (containEntry) {
                    for (IDataEntityProperty ip : ((EntryProp) p).getItemType().getProperties()) {
                        // An entry "items" with a field "qty" yields "items.qty"; the entry
                        // property itself is never added as a plain key.
                        keys.add(p.getName() + '.' + ip.getName());
                    }
                }
            } else if (!keys.contains(p.getName())) {
                keys.add(p.getName());
            }
        }
        return keys;
    }
}
