// Stand-in for the host platform's API: options for building a property tree (none are honoured here).
package kd.bos.metadata.treebuilder;

public class PropTreeBuildOption {
}
