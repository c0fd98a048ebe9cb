/*
 * Exercises CallbackHelperUtil and CallBackLogHelper on the fixtures of SendCallBackHelperTest,
 * reusing its seeding and adding a system PLAINSYS with encryption_type 1 and a BOTP auto-callback
 * configuration for ARBOTP. The cases cover the BOTP call path, how red invoices reach their
 * original bill, and when addCallbackLog reuses a log.
 */
package kd.imc.bdm.common.util;

import static kd.imc.bdm.common.helper.callback.SendCallBackHelperTest.callbackLog;
import static kd.imc.bdm.common.helper.callback.SendCallBackHelperTest.invoice;
import static kd.imc.bdm.common.helper.callback.SendCallBackHelperTest.lastReceived;
import static kd.imc.bdm.common.helper.callback.SendCallBackHelperTest.load;
import static kd.imc.bdm.common.helper.callback.SendCallBackHelperTest.relation;
import static kd.imc.bdm.common.helper.callback.SendCallBackHelperTest.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.DataStore;
import kd.imc.bdm.common.helper.callback.CallBackLogHelper;
import kd.imc.bdm.common.helper.callback.SendCallBackHelperTest;

class CallbackHelperUtilTest {

    @BeforeEach
    void setUp() throws Exception {
        SendCallBackHelperTest.seedSystems();
        DataStore.put("invsm_app_access_config", Map.of("code", "PLAINSYS", "encryption_type", "1"));
        // Registers ARBOTP for auto-callback; the JSON names the cloud, app, service and method
        // the callback goes to, whose arguments the receiver records under args.
        DataStore.put("invsm_param_configuration", Map.of("config_type", "botp_auto_callback_config", "config_key", "ARBOTP",
                "config_value", "{\"cloudid\":\"fi\",\"appid\":\"ar\",\"servicename\":\"ArInvoiceBotpCallBackService\",\"methodname\":\"invoiceCallBack\"}"));
    }

    private static String log(long id, String system, String type, long fid) {
        // The log row becomes a CallbackLogVo and then the JSON string that callbackHandler takes.
        DynamicObject log = callbackLog(id, type, fid, system, "callback_message", "", "retry_times", 0);
        return JSONObject.toJSONString(DynamicObjectUtil.dynamicObject2Bean(kd.imc.bdm.common.dto.CallbackLogVo.class, log));
    }

    @Test
    void autoBotpSystemGetsInvoiceRelationsAndErrorCode() {
        invoice(401, "systemsource", "ARBOTP");
        relation(601, 401, "amount", 200);
        // botp_link ties original bill 601 back to source 9001, which the args report as the
        // relation's sBillId.
        DataStore.put("botp_link", Map.of("sourceEntity", "ar_finarbill", "sourceId", 9001, "targetEntity", "sim_original_bill", "targetId", 601));
        CallbackHelperUtil.callbackHandler(log(1, "ARBOTP", "invoiceError", 401), CallbackHelperUtil.CALLBACK_BY_HAND);
        JSONObject args = lastReceived().getJSONObject("args");
        assertEquals("9999", args.getString("errorcode"));
        assertEquals(9001L, args.getJSONArray("relation").getJSONObject(0).getLongValue("sBillId"));
        assertEquals("0", load("invsm_callback_log", 1).getString("callback_status"));
    }

    @Test
    void autoBotpInvoiceWithoutRelationFails() {
        invoice(402, "systemsource", "ARBOTP");
        // Without a relation the push fails with status 1 and a message naming invoice number
        // 000402.
        CallbackHelperUtil.callbackHandler(log(2, "ARBOTP", "invoice", 402), CallbackHelperUtil.CALLBACK_BY_HAND);
        assertEquals("1", load("invsm_callback_log", 2).getString("callback_status"));
        assertTrue(load("invsm_callback_log", 2).getString("callback_message").contains("000402"));
    }

    @Test
    void redInvoicesFindTheirBillThroughRedInfoConfirmBillOrBlueInvoice() {
        DataStore.put("sim_red_info", Map.of("id", 801, "invoicecode", "C1", "invoiceno", "R1"));
        DataStore.put("sim_red_confirm_bill", Map.of("id", 802, "number", "INFO-2"));
        invoice(405, "invoicecode", "B3", "invoiceno", "B3");
        relation(1, 801);
        relation(2, 802);
        relation(3, 405);
        invoice(406, "issuetype", "1", "invoicetype", "028", "invoicecode", "C1", "invoiceno", "R1");
        invoice(407, "issuetype", "1", "invoicetype", "082", "invoicecode", "", "invoiceno", "R2", "infocode", "INFO-2");
        invoice(408, "issuetype", "1", "originalinvoicecode", "B3", "originalinvoiceno", "B3");
        assertEquals("BILL-1", CallBackLogHelper.getFiBillRelation(load("sim_vatinvoice", 406)).getString("sbillno"));
        assertEquals("BILL-2", CallBackLogHelper.getFiBillRelation(load("sim_vatinvoice", 407)).getString("sbillno"));
        assertEquals("BILL-3", CallBackLogHelper.getFiBillRelation(load("sim_vatinvoice", 408)).getString("sbillno"));
    }

    @Test
    void successfulPushReusesItsLogWhileFailuresAlwaysAddOne() {
        invoice(409);
        DynamicObject inv = load("sim_vatinvoice", 409);
        Object first = CallBackLogHelper.addCallbackLog(inv, "PLAINSYS", "INVOICE.OPEN", url("PLAINSYS/n")).getPkValue();
        // A second success push for the same invoice and system returns the same log, while a
        // failure push adds a new invoiceError log.
        assertEquals(first, CallBackLogHelper.addCallbackLog(inv, "PLAINSYS", "INVOICE.OPEN", url("PLAINSYS/n")).getPkValue());
        DynamicObject failed = CallBackLogHelper.addCallbackLog(inv, "PLAINSYS", "INVOICE.OPEN", url("PLAINSYS/n"), false);
        assertNotEquals(first, failed.getPkValue());
        assertEquals("invoiceError", failed.getString("callbacktype"));
        // With a batchbelong bill and a relation, the success log has type bill and is separate
        // from the earlier failure log.
        invoice(410, "batchbelong", "BILL-4");
        relation(4, 410);
        inv = load("sim_vatinvoice", 410);
        failed = CallBackLogHelper.addCallbackLog(inv, "AR_SYS", "INVOICE.OPEN", url("AR_SYS/n"), false);
        DynamicObject success = CallBackLogHelper.addCallbackLog(inv, "AR_SYS", "INVOICE.OPEN", url("AR_SYS/n"));
        assertNotEquals(failed.getPkValue(), success.getPkValue());
        assertEquals("bill", success.getString("callbacktype"));
    }
}
