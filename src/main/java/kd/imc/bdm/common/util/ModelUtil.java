/*
 * Copies field values between a form view's data model and DynamicObject instances, or from a Map
 * into the model, matching properties by name. Only names present on both sides are transferred.
 * The setters that write into the view clear BigDecimal zeros to null rather than storing them.
 * Entry (sub-table) properties are filled by deleting all rows, creating one row per source
 * element and setting each row by index. Item fields without a form control are skipped.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

public class ModelUtil {


    /**
     * 从单据视图获取动态表单对象
     *
     * @param formPlugin
     * @return
     */
    public static DynamicObject getModelValue2DynamicObject(String entityName, AbstractFormPlugin formPlugin) {
        // Builds an empty object of the named entity and fills it through the overload below, so
        // only fields that the view model also has receive values.
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(entityName);
        getModelValue2DynamicObject(dynamicObject, formPlugin);
        return dynamicObject;
    }

    /**
     * 从单据视图获取动态表单对象,
     *
     * @param obj        待填充的对象
     * @param formPlugin
     */
    public static void getModelValue2DynamicObject(DynamicObject obj, AbstractFormPlugin formPlugin) {
        //从单据获取
        DataEntityPropertyCollection properties = formPlugin.getView().getModel().getDataEntityType().getProperties();
        IDataModel model = formPlugin.getView().getModel();
        DataEntityPropertyCollection collect = obj.getDataEntityType().getProperties();
        for (IDataEntityProperty property : collect) {
            String field = property.getName();
            // Fields that the target entity has but the view lacks keep the defaults from
            // newDynamicObject.
            if (!properties.containsKey(field)) continue;
            obj.set(field, model.getValue(field));
        }
    }

    /**
     * 将map数据反填至单据视图
     * map.value 普通字段即可，entry字段用list<map>
     *
     * @param map
     * @param formPlugin
     */
    public static void setModelValueFromMap(Map<String, Object> map, AbstractFormPlugin formPlugin) {
        DataEntityPropertyCollection properties = formPlugin.getView().getModel().getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            String field = property.getName();//字段
            if (!map.containsKey(field)) continue;//不包含的属性
            // A map value for a BigDecimal property must be null or a BigDecimal, otherwise the
            // cast throws ClassCastException. Both null and zero clear the field.
            if (property.getPropertyType() == BigDecimal.class) {//初始化bigdecimal字段
                if (map.get(field) == null || BigDecimal.ZERO.compareTo((BigDecimal) map.get(field)) == 0) {
                    formPlugin.getView().getModel().setValue(field, null);
                    continue;
                }

            }
            //填写分录子表
            if (property instanceof EntryProp) {
                // Entry values must be a List of Maps. A null or empty list skips the entry and
                // leaves its existing rows untouched.
                List<Map<String, Object>> list = (List<Map<String, Object>>) map.get(field);
                if (CollectionUtils.isEmpty(list)) continue;//没有该分录
                // Rows are deleted and then recreated to the list size, so list element i maps to
                // row i. For example, three maps produce rows 0, 1 and 2.
                formPlugin.getView().getModel().deleteEntryData(property.getName());
                formPlugin.getView().getModel().batchCreateNewEntryRow(field, list.size());
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> itemMap = list.get(i);
                    for (Map.Entry<String, Object> entry : itemMap.entrySet()) {
                        // Item keys with no control on the form are ignored, even if the model has
                        // that field.
                        Control control = formPlugin.getControl(entry.getKey());
                        if (null == control) continue;
                        formPlugin.getView().getModel().setValue(entry.getKey(), entry.getValue(), i);
                    }
                }
                continue;
            }
            //填写非分录字段
            formPlugin.getView().getModel().setValue(field, map.get(field));
        }
    }

    /**
     * 从动态对象填充至视图
     *
     * @param dynamicObject 动态对象
     * @param formPlugin    视图对象
     */
    public static void setModelValueFromDynamicObject(DynamicObject dynamicObject, AbstractFormPlugin formPlugin) {
        DataEntityPropertyCollection collect = dynamicObject.getDataEntityType().getProperties();
        DataEntityPropertyCollection properties = formPlugin.getView().getModel().getDataEntityType().getProperties();
        for (IDataEntityProperty property : collect) {
            String field = property.getName();
            if (!properties.containsKey(property.getName())) continue;
            if (property.getPropertyType() == BigDecimal.class) {//初始化bigdecimal字段
                // Only a non-null zero is cleared here. A null value falls through and is set as
                // null by the general assignment below.
                if (dynamicObject.getBigDecimal(field) != null && BigDecimal.ZERO.compareTo(dynamicObject.getBigDecimal(field)) == 0) {
                    formPlugin.getView().getModel().setValue(field, null);
                    continue;
                }
            }
            formPlugin.getView().getModel().setValue(field, dynamicObject.get(field));
        }
    }

    /**
     * 将动态表单对象填至视图
     *
     * @param dynamicObject
     * @param formPlugin
     */
    public static void setModelAndEntryValueFromDynamicObject(DynamicObject dynamicObject, AbstractFormPlugin formPlugin) {
        setModelAndEntryValueFromDynamicObject(dynamicObject, formPlugin, false);
    }


    /**
     * 将动态表单对象填至视图
     *
     * @param dynamicObject
     * @param formPlugin
     * @param isFillInId    是否需要填入id
     */
    public static void setModelAndEntryValueFromDynamicObject(DynamicObject dynamicObject, AbstractFormPlugin formPlugin, boolean isFillInId) {
        DataEntityPropertyCollection collect = dynamicObject.getDataEntityType().getProperties();
        DataEntityPropertyCollection viewProperties = formPlugin.getView().getModel().getDataEntityType().getProperties();
        for (IDataEntityProperty property : collect) {
            String field = property.getName();
            // The header-level id is never copied, even when isFillInId is true. That flag only
            // affects entry rows.
            if (!viewProperties.containsKey(field) || "id".equals(field)) continue;
            if (property.getPropertyType() == BigDecimal.class) {//初始化bigdecimal字段
                if (dynamicObject.getBigDecimal(field) != null && BigDecimal.ZERO.compareTo(dynamicObject.getBigDecimal(field)) == 0) {
                    formPlugin.getView().getModel().setValue(field, null);
                    continue;
                }
            }
            //分录字段填充
            if (property instanceof EntryProp) {
                DynamicObjectCollection dc = dynamicObject.getDynamicObjectCollection(field);
                // An empty source collection skips the entry and keeps the view's current rows.
                if (dc.size() == 0) continue;//没有分录
                DataEntityPropertyCollection itemCollect = ((EntryProp) property).getItemType().getProperties();
                // Assumes the view's property of the same name is also an EntryProp, otherwise the
                // cast fails.
                DataEntityPropertyCollection viewItemProperties = ((EntryProp) viewProperties.get(field)).getItemType().getProperties();
                formPlugin.getView().getModel().deleteEntryData(property.getName());
                formPlugin.getView().getModel().batchCreateNewEntryRow(field, dc.size());
                for (int i = 0; i < dc.size(); i++) {
                    for (IDataEntityProperty itemProperty : itemCollect) {
                        String itemField = itemProperty.getName();
                        // 如果是id字段则特殊处理
                        if (!isFillInId || !viewItemProperties.containsKey(itemField) || !itemField.equals("id")) {
                            Control control = formPlugin.getControl(itemField);
                            if (null == control) continue;
                            formPlugin.getView().getModel().setValue(itemField, dc.get(i).get(itemField), i);
                        } else {
                            formPlugin.getView().getModel().setValue(itemField, dc.get(i).get(itemField), i);
                        }
                    }
                }
                continue;
            }
            //非分录字段填充
            formPlugin.getView().getModel().setValue(field, dynamicObject.get(field));
        }
    }

    /**
     * 将动态对象同步至model
     *
     * @param dynamicObject
     * @param view
     * @param excludeFieldSet 不同步的字段（可传null ），这些字段不会被赋值为null
     * @return
     */
    public static DynamicObject fillDynamicObject2View(DynamicObject dynamicObject, IFormView view, Set<String> excludeFieldSet) {
        IDataEntityType entityType = dynamicObject.getDataEntityType();
        DataEntityPropertyCollection collect = entityType.getProperties();
        for (IDataEntityProperty property : collect) {
            String fieldName = property.getName();
            // The view's properties are rescanned for every source property, so matching costs
            // source count times view count name comparisons.
            MainEntityType dataEntityType = view.getModel().getDataEntityType();
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            for (IDataEntityProperty iDataEntityProperty : properties) {
                String name = iDataEntityProperty.getName();
                if (fieldName.equals(name)) {
                    // Excluded fields are skipped entirely, so the view keeps its current value
                    // instead of being set to null.
                    if (excludeFieldSet == null || !excludeFieldSet.contains(fieldName)) {
                        view.getModel().setValue(fieldName, dynamicObject.get(fieldName));
                    }
                }
            }
        }
        // The same dynamicObject is returned and is not modified.
        return dynamicObject;
    }
}
