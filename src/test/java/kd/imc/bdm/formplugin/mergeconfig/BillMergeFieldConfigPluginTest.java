/*
 * Checks that confirming the merge field dialog with nothing selected closes it and returns no
 * data.
 */
package kd.imc.bdm.formplugin.mergeconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TransferContainer;
import kd.bos.stub.form.StubView;
import kd.bos.stub.store.DataStore;

/** Job 25 (its script is in SettingsScriptsTest): no selection at all closes the dialog without returning data. */
class BillMergeFieldConfigPluginTest {

    @Test
    void noSelectionClosesSilently() {
        DataStore.clear();
        FormShowParameter p = new FormShowParameter();
        p.setCustomParam("isBill", false);
        // num starts preselected, so it is the clearing below that empties the selection.
        p.setCustomParam("selectFields", "num");
        StubView v = StubView.open("bdm_merge_field_config", false, List.of(new BillMergeFieldConfigPlugin()), null, p, null);
        ((TransferContainer) v.getControl("transfercontainerap")).select(null);
        v.click("btnok", null);
        assertTrue(v.isClosed());
        assertNull(v.getReturnedData());
        // Null returned data and no returnData line show that the dialog closed without a result,
        // rather than with an empty one.
        assertEquals(List.of(), v.shown("returnData"));
    }
}
