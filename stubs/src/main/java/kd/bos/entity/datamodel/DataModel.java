// Stand-in for the host platform's API: a plain data model over one object of a main entity.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class DataModel implements IDataModel {

    private final DynamicObject dataEntity;
    private final Map<String, Object> contextVariables = new HashMap<>();
    private final List<Consumer<PropertyChangedArgs>> listeners = new ArrayList<>();
    private boolean initializing;

    public DataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /**
     * Host side: told of every setValue made outside beginInit/endInit.
     */
    public void addPropertyChangedListener(Consumer<PropertyChangedArgs> listener) {
        listeners.add(listener);
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        return holder(key, rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
        changed(key);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        holder(key, rowIndex).set(key, value);
        changed(key);
    }

    /**
     * The row rowIndex of the entry holding the field, or the object itself for a header field.
     */
    private DynamicObject holder(String key, int rowIndex) {
        List<DynamicProperty> path = getDataEntityType().resolve(key);
        if (path != null && path.size() > 1 && "entry".equals(path.get(0).getType())) {
            return dataEntity.getDynamicObjectCollection(path.get(0).getName()).get(rowIndex);
        }
        return dataEntity;
    }

    private void changed(String key) {
        IDataEntityProperty property = getProperty(key);
        if (initializing || property == null) {
            return;
        }
        for (Consumer<PropertyChangedArgs> listener : listeners) {
            listener.accept(new PropertyChangedArgs(property));
        }
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return getDataEntityType().getAllFields().get(key);
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public Object getContextVariable(String key) {
        return contextVariables.get(key);
    }

    @Override
    public void putContextVariable(String key, Object value) {
        contextVariables.put(key, value);
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
