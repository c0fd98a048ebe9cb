/*
 * Turns a flat node list into TreeView order. build groups the nodes by parentid and picks the
 * roots. addWithChildren then walks depth-first so that each parent comes before its children, and
 * the result goes to the control in one addNodes call.
 */
package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

/**
 * 树控件工具
 */
public class TreeUtils {

    private TreeUtils() {
    }

    /**
     * 按 parentid 把平铺的节点挂到树上：父节点不在列表中的节点为根，节点按先父后子的顺序加入树控件
     */
    public static void build(TreeView treeView, List<TreeNode> nodes, IPageCache pageCache, boolean expandAll) {
        Set<String> ids = nodes.stream().map(TreeNode::getId).collect(Collectors.toSet());
        Map<String, List<TreeNode>> children = new LinkedHashMap<>();
        List<TreeNode> roots = new ArrayList<>();
        for (TreeNode node : nodes) {
            // A node becomes a root when its parent is null, is not in the list, or is the node
            // itself, so orphans still show.
            if (node.getParentid() == null || !ids.contains(node.getParentid()) || node.getParentid().equals(node.getId())) {
                roots.add(node);
            } else {
                children.computeIfAbsent(node.getParentid(), k -> new ArrayList<>()).add(node);
            }
        }
        List<TreeNode> ordered = new ArrayList<>(nodes.size());
        for (TreeNode root : roots) {
            // With A as root, B under A and C under B, the order is A, B, C.
            addWithChildren(root, children, ordered);
        }
        treeView.addNodes(ordered);
    }

    private static void addWithChildren(TreeNode node, Map<String, List<TreeNode>> children, List<TreeNode> ordered) {
        // Stops a node reached a second time from being added twice.
        if (ordered.contains(node)) {
            return;
        }
        ordered.add(node);
        for (TreeNode child : children.getOrDefault(node.getId(), new ArrayList<>())) {
            addWithChildren(child, children, ordered);
        }
    }
}
