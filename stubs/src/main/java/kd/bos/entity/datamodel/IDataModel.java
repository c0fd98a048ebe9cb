// Stand-in for the host platform's data model of a form: the values of its one data object and its entries.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    Object getValue(String key);

    /** Value of an entry field in that row. */
    Object getValue(String key, int row);

    /** Sets a field; a changed value fires propertyChanged on the plug-ins. */
    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    DynamicObjectCollection getEntryEntity(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    void deleteEntryData(String entryKey);

    void setDataChanged(boolean changed);

    /** Values set until endInit are initial data: no propertyChanged, not counted as changes. */
    void beginInit();

    void endInit();
}
