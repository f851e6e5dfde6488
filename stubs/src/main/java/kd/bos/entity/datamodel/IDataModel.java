// Stand-in for the host platform's API: a form's data model over one object of an entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    Object getValue(String key);

    /**
     * rowIndex indexes the rows of the entry holding the field.
     */
    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    /**
     * The field, header or entry, named key; null when the entity lacks it.
     */
    IDataEntityProperty getProperty(String key);

    void beginInit();

    void endInit();

    Object getContextVariable(String key);

    void putContextVariable(String key, Object value);

    MainEntityType getDataEntityType();

    DynamicObject getDataEntity();
}
