/*
 * Wraps SaveServiceHelper so that null or empty input skips the platform call. The list and array
 * overloads end in the same array call, and update writes one object.
 */
package kd.imc.bdm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 保存助手：空数据直接跳过，单个对象保存后返回保存后的对象
 */
public class ImcSaveServiceHelper {

    private ImcSaveServiceHelper() {
    }

    /**
     * 保存单个对象，返回保存后的对象（新对象已带主键）；null 返回 null
     */
    public static Object save(DynamicObject obj) {
        if (obj == null) {
            return null;
        }
        Object[] saved = SaveServiceHelper.save(new DynamicObject[]{obj});
        // If the platform returns nothing, the input object itself is returned.
        return saved == null || saved.length == 0 ? obj : saved[0];
    }

    public static Object[] save(DynamicObject[] objs) {
        if (objs == null || objs.length == 0) {
            // Returns an empty array so callers can iterate without a null check.
            return new Object[0];
        }
        return SaveServiceHelper.save(objs);
    }

    public static Object[] save(List<DynamicObject> objs) {
        // Converts the list to an array and reuses the array overload, so an empty list also skips
        // the save.
        return objs == null ? new Object[0] : save(objs.toArray(new DynamicObject[0]));
    }

    /**
     * 只更新对象中已设置的字段
     */
    public static void update(DynamicObject obj) {
        if (obj != null) {
            SaveServiceHelper.update(new DynamicObject[]{obj});
        }
    }
}
