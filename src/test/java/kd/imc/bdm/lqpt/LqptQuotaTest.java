/*
 * Exercises the credit quota, invoice number and upload services for taxpayer B against the
 * platform served by RemoteServer. The quota test tracks the unused quota yxzwsyed as amounts are
 * taken, given back and re-queried. The number test draws numbers from a pre-assigned range and
 * settles them. The upload test ties both together: a successful result consumes the number and
 * marks the log, and a failed result returns the quota.
 */
package kd.imc.bdm.lqpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadItem;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.service.ElectInvoiceUploadService;
import kd.imc.bdm.lqpt.service.InvoiceNoService;
import kd.imc.bdm.lqpt.service.SxedService;

/** Credit quota arithmetic, pre-assigned number ranges and the invoice upload against both. */
class LqptQuotaTest extends LqptTestSupport {

    /**
     * One service instance is reused across the steps of a test.
     */
    private final SxedService sxed = new SxedService();

    private BigDecimal unused() {
        return sxed.getDynamicObject(B).getBigDecimal("yxzwsyed");
    }

    /**
     * Builds an upload for B with a single item whose amount equals the total.
     */
    private static ElectInvoiceUploadRequest invoice(String fphm, String amount) {
        ElectInvoiceUploadRequest r = new ElectInvoiceUploadRequest();
        r.setNsrsbh(B);
        r.setFphm(fphm);
        r.setHjje(new BigDecimal(amount));
        ElectInvoiceUploadItem item = new ElectInvoiceUploadItem();
        item.setXmmc("计算机");
        item.setJe(new BigDecimal(amount));
        r.setFpmxList(java.util.Collections.singletonList(item));
        return r;
    }

    @Test
    void quotaArithmetic() {
        assertFalse(sxed.subtract(B, "1", new BigDecimal("1")), "no local quota yet");
        assertTrue(sxed.downLoadSxed(B, new BigDecimal("500")));
        // The platform's remaining quota is expected to drop by the 500 downloaded, to 49500.
        assertEquals(0, new BigDecimal("49500").compareTo(sxed.getDynamicObject(B).getBigDecimal("kysyed")));
        assertNotNull(CacheHelper.get("lqpt_sxed_query" + B));
        // Taking 120.5 leaves 379.5 unused, so the 400 on the next line is refused.
        assertTrue(sxed.subtract(B, "1", new BigDecimal("120.5")));
        assertFalse(sxed.subtract(B, "2", new BigDecimal("400")), "short");
        assertTrue(sxed.subtract(B, "red", new BigDecimal("-10")), "a red amount takes nothing");
        // Calling updateSxed with false twice for number 1 returns its 120.5 only once: 379.5 plus
        // 120.5 is 500.
        sxed.updateSxed(B, "1", false);
        sxed.updateSxed(B, "1", false);
        assertEquals(0, new BigDecimal("500").compareTo(unused()), "given back once");
        assertEquals("2", one("bdm_lqpt_sxed_log", "fphm", "1").getString("status"));
        // a re-query keeps amounts taken but not yet settled out of the unused quota
        assertTrue(sxed.subtract(B, "3", new BigDecimal("100")));
        DynamicObject obj = sxed.getDynamicObject(B);
        sxed.querySxed(B, obj);
        sxed.afterQuerySxed(B, obj);
        // 500 unused minus the 100 taken but not yet settled for number 3 gives 400.
        assertEquals(0, new BigDecimal("400").compareTo(unused()));
        assertFalse(sxed.downLoadSxed(B, new BigDecimal("60000")), "more than the platform has left");
    }

    @Test
    void numbersComeFromTheRangeThenTheCache() {
        InvoiceNoService service = new InvoiceNoService();
        String first = service.getInvoiceNo(B, new Date());
        // A number is YY followed by 33 and a 16-digit sequence starting at 1; the second call
        // gives the next one.
        assertEquals(YY + "33" + "0000000000000001", first);
        assertEquals(YY + "330000000000000002", service.getInvoiceNo(B, new Date()));
        DynamicObject yfm = one("bdm_lqpt_yfm", "nsrsbh", B);
        assertEquals(YY + "330000000000000100", yfm.getString("fpzzhm"));
        // The range ends at 100; 25 numbers were moved into bdm_lqpt_invoiceno and 75 stay in the
        // range.
        assertEquals(75, yfm.getInt("sysl"), "a quarter of the 100 numbers is split");
        assertEquals(25, kd.bos.stub.store.DataStore.find("bdm_lqpt_invoiceno", null, "id", -1).size());
        // Sending a number back sets its row status to 0; invoiceSuccess then deletes the row.
        service.sendBack(B, first);
        assertEquals("0", one("bdm_lqpt_invoiceno", "id", first).getString("status"));
        service.invoiceSuccess(B, first);
        assertNull(one("bdm_lqpt_invoiceno", "id", first));
        // X has no range, so no number is given.
        assertNull(service.getInvoiceNo(X, new Date()));
    }

    @Test
    void uploadTakesQuotaAndResultSettlesIt() {
        ElectInvoiceUploadService upload = new ElectInvoiceUploadService();
        sxed.downLoadSxed(B, new BigDecimal("500"));
        String no = new InvoiceNoService().getInvoiceNo(B, new Date());
        LqptResponse sent = upload.uploadInvoiceData(invoice(no, "120.5"));
        assertTrue(sent.success());
        // The upload takes 120.5 from the 500 downloaded, leaving 379.5 unused.
        assertEquals(0, new BigDecimal("379.5").compareTo(unused()));
        String sllsh = ((com.alibaba.fastjson.JSONObject) sent.getData()).getString("sllsh");
        // Result code 00 consumes the number and sets the log status to 1.
        assertEquals("0000", upload.uploadResult(B, sllsh, "00").getErrcode());
        assertNull(one("bdm_lqpt_invoiceno", "id", no), "number consumed");
        assertEquals("1", one("bdm_lqpt_sxed_log", "fphm", no).getString("status"));
        // 1000 is more than the 379.5 left, so the upload is refused with 2003.
        assertEquals("2003", upload.uploadInvoiceData(invoice("x", "1000")).getErrcode());
        // a number the platform never handed out fails there and the quota comes back
        LqptResponse bad = upload.uploadInvoiceData(invoice(YY + "339999999999999999", "79.5"));
        LqptResponse result = upload.uploadResult(B, ((com.alibaba.fastjson.JSONObject) bad.getData()).getString("sllsh"), "E01");
        assertEquals("02", result.getErrcode());
        // 79.5 was taken at upload and given back on the E01 result, so the unused quota is again
        // 379.5.
        assertEquals(0, new BigDecimal("379.5").compareTo(unused()));
        assertNotNull(one("bdm_api_log", "request", "202055/CXQDFPSCJG_CPY"));
        // An unknown sllsh gives errcode 01.
        assertEquals("01", upload.uploadResult(B, "SL-unknown", null).getErrcode());
    }
}
