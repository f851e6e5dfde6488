/*
 * Holds the default text, resource id and project of an enum constant's localized name, and loads
 * the text through ResManager on every call, so the name follows the language active at that time.
 */
package kd.fi.fr.utils;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {

    private String description;

    private String resourceID;

    private String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
