// Stand-in for the host platform's entry grid: selected rows and operation items hidden per row.
package kd.bos.form.control;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private final Map<Integer, List<String>> hiddenOperates = new TreeMap<>();

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int[] rows) {
        selectRows = rows == null ? new int[0] : rows.clone();
    }

    public void hideOperateItems(String operationColumnKey, int row, List<String> operateItems) {
        hiddenOperates.put(row, operateItems);
        record("row " + row + " hides " + operationColumnKey + " " + operateItems);
    }

    @Override
    public String toString() {
        return getKey() + " selected " + Arrays.toString(selectRows);
    }
}
