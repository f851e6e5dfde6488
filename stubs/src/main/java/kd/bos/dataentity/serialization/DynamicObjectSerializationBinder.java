// Stand-in for the host platform's API: tells DcJsonSerializer the entity type to write and read.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectSerializationBinder {

    private final DynamicObjectType dataEntityType;

    public DynamicObjectSerializationBinder(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    /** Every field of the stand-in's metadata is stored, so there are no other fields to leave out. */
    public void setOnlyDbProperty(boolean onlyDbProperty) {
    }
}
