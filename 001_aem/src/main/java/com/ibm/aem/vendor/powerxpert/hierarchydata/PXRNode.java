package com.ibm.aem.vendor.powerxpert.hierarchydata;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the PowerXpert reporting hierarchy: a folder, a device or a circuit, with its
 * attributes and the nodes below it.
 */
public class PXRNode {

    private int _id;
    private String _path;
    private String _name;
    private String _treeSequence;
    private PXRDeviceAttribute[] _attributes;
    private PXRNode _parent = null;
    private List<PXRNode> _children = new ArrayList<PXRNode>();

    /**
     * @param id reporting hierarchy id
     * @param path hierarchy path, backslash separated ("\\Power Distribution\\UPS-1")
     * @param name last segment of the path
     * @param treeSequence position of the node in the hierarchy
     * @param attributes the node's attributes (none for top level folders)
     */
    public PXRNode(int id, String path, String name, String treeSequence, PXRDeviceAttribute[] attributes) {
        _id = id;
        _path = path;
        _name = name;
        _treeSequence = treeSequence;
        _attributes = attributes;
    }

    public int getId() {
        return _id;
    }

    public String getPath() {
        return _path;
    }

    public String getName() {
        return _name;
    }

    public String getTreeSequence() {
        return _treeSequence;
    }

    public PXRDeviceAttribute[] getAttributes() {
        return _attributes;
    }

    /**
     * @return the node above, or null for the root of a tree
     */
    public PXRNode getParent() {
        return _parent;
    }

    /**
     * @return the nodes directly below, in tree sequence order
     */
    public PXRNode[] getChildren() {
        // Returns a new array each call, so callers cannot add to or reorder the children list.
        return (PXRNode[])_children.toArray(new PXRNode[_children.size()]);
    }

    /**
     * Package private, so only code in this package builds the tree. It also sets the parent link.
     * A child added to two parents is listed under both and keeps the last one as its parent.
     */
    void addChild(PXRNode child) {
        child._parent = this;
        // Children keep insertion order, so getChildren only gives tree sequence order if they are
        // added in that order.
        _children.add(child);
    }

    @Override
    public String toString() {
        // attributes must not be null here; pass an empty array for a node without attributes.
        return "PXRNode[id=" + _id + ", path=" + _path + ", treeSequence=" + _treeSequence
                + ", attributes=" + _attributes.length + ", children=" + _children.size() + "]";
    }
}
