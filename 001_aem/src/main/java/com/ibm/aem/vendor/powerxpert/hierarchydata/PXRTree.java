package com.ibm.aem.vendor.powerxpert.hierarchydata;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The part of the PowerXpert reporting hierarchy below one root folder (for example
 * "\\Power Distribution"). Each node is hung below the node whose path is its path without the
 * last segment.
 *
 * A node's tree sequence is the tree sequence of its parent followed by its own position, one
 * segment of ROOT_SEQUENCE_LENGTH characters per level; the top level folders have a sequence of
 * one segment.
 */
public class PXRTree {

    private static final int ROOT_SEQUENCE_LENGTH = 4;

    private PXRNode _rootNode = null;

    /**
     * @param nodes the nodes of the tree, the root folder among them
     * @param rootPath path of the root folder, in lower case
     */
    public PXRTree(PXRNode[] nodes, String rootPath) {
        // The caller's array is cloned so the sort leaves its order alone. Sorting by tree
        // sequence means the loop below adds each parent's children in sequence order.
        PXRNode[] sorted = (PXRNode[])nodes.clone();
        Arrays.sort(sorted, new Comparator<PXRNode>() {
            public int compare(PXRNode n1, PXRNode n2) {
                return n1.getTreeSequence().compareTo(n2.getTreeSequence());
            }
        });

        Map<String,PXRNode> pathToNode = new HashMap<String,PXRNode>();
        for (PXRNode node : sorted) {
            // Keys are lower case so the match is case-insensitive. If two nodes share a path, the
            // one later in sequence order wins.
            pathToNode.put(node.getPath().toLowerCase(), node);
        }

        // rootPath must already be lower case, or no key matches and the root stays null.
        _rootNode = pathToNode.get(rootPath);

        for (PXRNode node : sorted) {
            String path = node.getPath().toLowerCase();
            // The root itself and nodes outside the root folder are skipped. A path like root\a\b
            // is hung below root\a. If that parent is not among the nodes, the node is left out of
            // the tree.
            if (path.startsWith(rootPath + "\\")) {
                PXRNode parent = pathToNode.get(path.substring(0, path.lastIndexOf("\\")));
                if (parent != null) {
                    parent.addChild(node);
                }
            }
        }
    }

    /**
     * @return the root folder node, or null if it was not among the nodes
     */
    public PXRNode getRootNode() {
        return _rootNode;
    }

    /**
     * @return true if a tree sequence of this length belongs to a top level folder
     */
    public static boolean isRootSequenceLen(int length) {
        return length == ROOT_SEQUENCE_LENGTH;
    }
}
