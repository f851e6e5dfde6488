// Stand-in for the host platform's API: builds trees of an entity's fields.
package kd.bos.metadata.treebuilder;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

public class FormTreeBuilder {

    /**
     * A root node for the entity (id its name, text its caption) with a child per field, header
     * and entry (id the field name, text its caption).
     */
    public static TreeNode buildDynamicPropertyTree(MainEntityType entityType, PropTreeBuildOption option) {
        TreeNode root = new TreeNode(entityType.getName(), String.valueOf(entityType.getDisplayName()));
        for (Map.Entry<String, IDataEntityProperty> field : entityType.getAllFields().entrySet()) {
            root.getChildren().add(new TreeNode(field.getKey(), String.valueOf(field.getValue().getDisplayName())));
        }
        return root;
    }
}
