// Stand-in for the host platform's transfer (two-list chooser) control: offered nodes and the chosen ones.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.transfer.TransferNode;

public class TransferContainer extends Control {
    private final Map<String, TransferNode> nodes = new LinkedHashMap<>();
    private List<String> selectedIds = new ArrayList<>();

    public void setTransferListData(List<TransferNode> listData, List<String> selected) {
        nodes.clear();
        selectedIds = new ArrayList<>();
        for (TransferNode node : listData) {
            nodes.put(node.getId(), node);
            if (node.isSelected()) {
                selectedIds.add(node.getId());
            }
        }
        if (selected != null) {
            selected.stream().filter(id -> nodes.containsKey(id) && !selectedIds.contains(id)).forEach(selectedIds::add);
        }
        record("offers " + nodes.keySet() + ", selected " + selectedIds);
    }

    /** The chosen nodes as maps with "id" and "text"; null when nothing was chosen through the control. */
    public List<Object> getSelectedData() {
        if (selectedIds == null) {
            return null;
        }
        List<Object> data = new ArrayList<>();
        for (String id : selectedIds) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            TransferNode node = nodes.get(id);
            item.put("text", node == null ? id : node.getText());
            data.add(item);
        }
        return data;
    }

    /** Stand-in: the user moves these ids to the chosen side (null: the control reports no selection). */
    public void select(List<String> ids) {
        selectedIds = ids == null ? null : new ArrayList<>(ids);
    }
}
