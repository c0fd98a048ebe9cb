// Stand-in for the host platform's entity metadata cache: reads metadata/<number>.json from the classpath.
package kd.bos.entity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

/**
 * Metadata file format (classpath resource metadata/&lt;number&gt;.json, e.g. 003_formplugin/src/main/resources/metadata/x.json):
 * <pre>
 * {"number": "bdm_x", "name": "显示名",
 *  "properties": [{"name": "amount", "displayName": "金额", "type": "decimal", "default": 0},
 *                 {"name": "org", "displayName": "组织", "type": "basedata", "refEntity": "bdm_org"}],
 *  "entries": [{"name": "items", "displayName": "明细", "properties": [ ...same as above... ]}],
 *  "controls": {"epnamequery": "CustomControl", "billlistap": "BillList:bdm_org"}}
 * </pre>
 * type: text (default) | integer | long | decimal | date | boolean | basedata. "id" need not be declared.
 * A new object takes "default" if given, else 0 for integer/long/decimal and false for boolean; others stay null.
 * Without a file the entity is open: the properties of an object are the fields it holds.
 * controls (a form's): control key to type where the key does not tell it (a class of kd.bos.form.control, a full class
 * name, or "BillList:entity" for a list control of that entity); StubView makes those controls of that type.
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> CONTROLS = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String number) {
        return TYPES.computeIfAbsent(number, EntityMetadataCache::read);
    }

    /** Stand-in: the control types of a form ("controls" of its metadata file), empty when it names none. */
    public static Map<String, String> getControlTypes(String number) {
        getDataEntityType(number);
        return CONTROLS.getOrDefault(number, Collections.emptyMap());
    }

    private static MainEntityType read(String number) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + number + ".json")) {
            if (in == null) {
                return new MainEntityType(number, number, null, true);
            }
            JSONObject json = JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            DataEntityPropertyCollection props = props(json.getJSONArray("properties"));
            JSONObject controls = json.getJSONObject("controls");
            if (controls != null) {
                CONTROLS.put(number, controls.toJavaObject(new TypeReference<Map<String, String>>() { }));
            }
            JSONArray entries = json.getJSONArray("entries");
            for (int i = 0; entries != null && i < entries.size(); i++) {
                JSONObject e = entries.getJSONObject(i);
                String name = e.getString("name");
                DynamicObjectType item = new DynamicObjectType(name, e.getString("displayName"), props(e.getJSONArray("properties")), false);
                props.add(new EntryProp(name, e.getString("displayName"), item));
            }
            return new MainEntityType(number, json.getString("name"), props, false);
        } catch (Exception ex) {
            throw new IllegalStateException("bad metadata/" + number + ".json: " + ex.getMessage(), ex);
        }
    }

    private static DataEntityPropertyCollection props(JSONArray arr) {
        DataEntityPropertyCollection props = new DataEntityPropertyCollection();
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JSONObject p = arr.getJSONObject(i);
            props.add(new DynamicProperty(p.getString("name"), p.getString("displayName"), p.getString("type"),
                    p.getString("refEntity"), p.get("default")));
        }
        return props;
    }
}
