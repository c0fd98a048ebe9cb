/*
 * Tests the callback log list plugin on seeded invoices and logs. Rows 301 to 303 are invoiceError
 * logs for the system 3std1demo. Row 304 is an originalbill write-back log, and the list leaves it
 * out. Resend needs a selection and the imc_invsm_callback permission; after it, retry_times shows
 * which logs were sent again, and the selection is cleared. The invoice number link opens a view
 * form chosen by the invoice's type.
 */
package kd.imc.invsm.formplugin.callback;

import static kd.imc.bdm.common.helper.callback.SendCallBackHelperTest.callbackLog;
import static kd.imc.bdm.common.helper.callback.SendCallBackHelperTest.invoice;
import static kd.imc.bdm.common.helper.callback.SendCallBackHelperTest.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.stub.form.StubView;
import kd.bos.stub.store.DataStore;
import kd.imc.bdm.common.helper.callback.SendCallBackHelperTest;

class InvCallbackLogListPluginTest {

    private StubView view;

    @BeforeEach
    void setUp() throws Exception {
        SendCallBackHelperTest.seedSystems();
        RequestContext.get().setPermissions(List.of("invsm_callback_log:imc_invsm_callback"));
        invoice(201, "ofdstatus", "0");
        // Log 303 points at invoice 202 of type "025", and the other logs point at 201.
        invoice(202, "invoicetype", "025");
        for (long id = 301; id <= 303; id++) {
            callbackLog(id, "invoiceError", id == 303 ? 202 : 201, "3std1demo", "callback_message", "开票失败", "retry_times", 0,
                    "callback_status", id == 302 ? "0" : "1");
        }
        DataStore.put("invsm_callback_log", Map.of("id", 304, "targetsystem", "originalbill", "callbacktype", "invoice", "business_fid", 201));
        // true opens the view as a list, so getListRows and selectListRows apply.
        view = StubView.open("invsm_callback_log", true, List.of(new InvCallbackLogListPlugin()), null, null, null);
    }

    @Test
    void listHidesWriteBackLogsAndResendsTheSelectedFailedOnes() {
        // 304 is absent from the list.
        assertEquals(List.of(301L, 302L, 303L), view.getListRows().stream().map(o -> Long.valueOf(o.toString())).toList());
        view.click("btn_callback", null);
        // Clicking with nothing selected only shows a tip.
        assertEquals(List.of("请选择一条数据进行操作。"), view.shown("tip"));
        view.selectListRows(List.of(301L, 302L));
        view.click("btn_callback", null);
        assertEquals(List.of("操作成功"), view.shown("success"));
        // 301, with callback_status "1", goes to retry_times 1. 302, the only log with status "0",
        // stays at 0 although it was selected.
        assertEquals(1, load("invsm_callback_log", 301).getInt("retry_times"));
        assertEquals(0, load("invsm_callback_log", 302).getInt("retry_times"));
        assertTrue(view.getSelectedRows().isEmpty());
    }

    @Test
    void resendNeedsThePermission() {
        RequestContext.get().setPermissions(List.of());
        view.selectListRows(List.of(301L));
        assertThrows(KDBizException.class, () -> view.click("btn_callback", null));
    }

    @Test
    void invoiceLinkOpensTheViewFormForItsType() {
        view.fireHyperLink("invoiceno", 301L);
        view.fireHyperLink("invoiceno", 303L);
        List<String> forms = view.shown("form");
        assertTrue(forms.get(0).startsWith("sim_vatinvoice_show "), forms.toString());
        // 301 leads to invoice 201 and sim_vatinvoice_show, while 303 leads to 202 of type "025"
        // and the roll form. The trailing space keeps the first check from also matching the _roll
        // name.
        assertTrue(forms.get(1).startsWith("sim_vatinvoice_show_roll"), forms.toString());
    }
}
