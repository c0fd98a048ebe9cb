// Stand-in for the host platform's tree control: its nodes, checked node ids and check listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckListener;

public class TreeView extends Control {
    private final Map<String, TreeNode> nodes = new LinkedHashMap<>();
    private final Set<String> checked = new LinkedHashSet<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();

    /** State of the tree as the client reports it. */
    public class TreeState {
        /** A new list on every call. */
        public List<String> getCheckedNodeIds() {
            return new ArrayList<>(checked);
        }
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        if (!checkListeners.contains(listener)) {
            checkListeners.add(listener);
        }
    }

    /** Stand-in: the listeners told of a node check. */
    public List<TreeNodeCheckListener> getTreeNodeCheckListeners() {
        return checkListeners;
    }

    public void addNode(TreeNode node) {
        nodes.put(node.getId(), node);
    }

    public void addNodes(List<TreeNode> list) {
        list.forEach(this::addNode);
    }

    public void deleteAllNodes() {
        nodes.clear();
        checked.clear();
    }

    public void checkNodes(List<TreeNode> list) {
        list.forEach(n -> checked.add(n.getId()));
        record("nodes " + nodes.keySet() + ", checked " + checked);
    }

    public void uncheckNodes(List<String> ids) {
        checked.removeAll(ids);
        record("checked " + checked);
    }

    public TreeState getTreeState() {
        return new TreeState();
    }

    /** Stand-in: the user checks or unchecks one node. */
    public void setChecked(String id, boolean check) {
        if (check) {
            checked.add(id);
        } else {
            checked.remove(id);
        }
    }
}
