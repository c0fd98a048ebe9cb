// Stand-in for the host platform's entry grid: selected rows and operation items hidden per row.
package kd.bos.form.control;

import java.util.List;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int[] rows) {
        selectRows = rows == null ? new int[0] : rows.clone();
    }

    public void hideOperateItems(String operationColumnKey, int row, List<String> operateItems) {
        record("row " + row + " hides " + operationColumnKey + " " + operateItems);
    }
}
