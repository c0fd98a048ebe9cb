package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;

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

    /** 页面缓存中根节点ID(JSON 数组)的键 */
    public static final String CACHE_ROOT_IDS = "tree_root_ids";

    private TreeUtils() {
    }

    /**
     * 按 parentid 把平铺的节点挂到树上：父节点不在列表中的节点为根，节点按先父后子的顺序加入树控件，
     * 根节点ID记入页面缓存
     *
     * @param expandAll 为 true 时展开所有节点，否则保留节点自身的展开状态
     */
    public static void build(TreeView treeView, List<TreeNode> nodes, IPageCache pageCache, boolean expandAll) {
        Set<String> ids = nodes.stream().map(TreeNode::getId).collect(Collectors.toSet());
        Map<String, List<TreeNode>> children = new LinkedHashMap<>();
        List<TreeNode> roots = new ArrayList<>();
        for (TreeNode node : nodes) {
            if (expandAll) {
                node.setIsOpened(true);
            }
            if (node.getParentid() == null || !ids.contains(node.getParentid()) || node.getParentid().equals(node.getId())) {
                roots.add(node);
            } else {
                children.computeIfAbsent(node.getParentid(), k -> new ArrayList<>()).add(node);
            }
        }
        List<TreeNode> ordered = new ArrayList<>(nodes.size());
        for (TreeNode root : roots) {
            addWithChildren(root, children, ordered);
        }
        treeView.addNodes(ordered);
        pageCache.put(CACHE_ROOT_IDS, JSON.toJSONString(roots.stream().map(TreeNode::getId).collect(Collectors.toList())));
    }

    private static void addWithChildren(TreeNode node, Map<String, List<TreeNode>> children, List<TreeNode> ordered) {
        if (ordered.contains(node)) {
            return;
        }
        ordered.add(node);
        for (TreeNode child : children.getOrDefault(node.getId(), new ArrayList<>())) {
            addWithChildren(child, children, ordered);
        }
    }
}
