/*
 * Tests TaxpayerService against the seeded platform. init copies the taxpayer's base data, credit
 * level, quota and, only for role "1", the code and rate tables. requestTest passes with A's own
 * credentials, and with B's access unit and no secret, but throws the platform's error code when
 * the secret is wrong. isRiskTaxPayer throws a KDBizException whose code names the check that
 * failed. The risk cases rewrite A's local rows directly and do not go through the platform.
 */
package kd.imc.bdm.lqpt;

import static kd.bos.stub.runner.ScriptRun.map;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.stub.store.DataStore;
import kd.imc.bdm.lqpt.service.TaxpayerService;

class TaxpayerServiceTest extends LqptTestSupport {

    private final TaxpayerService service = new TaxpayerService();

    private String refusal(String taxNo) {
        // Requires a KDBizException and returns the code of its error.
        return assertThrows(KDBizException.class, () -> service.isRiskTaxPayer(taxNo)).getErrorCode().getCode();
    }

    private static void local(String fxnsrlx, String nsryjjb, String fxnasrbz, String nsrztdm) {
        // Overwrites rows 1 and 11 of A with the given risk fields and status code. The
        // credentials stay in place, so A still resolves.
        DataStore.put("bdm_enterprise_baseinfo", map("id", 1L, "number", A, "issuechannel", "2", "enterpriserole", "1", "leqiid", "LQ330100000001",
                "leqisecret", SECRET_A, "fxnsrlx", fxnsrlx, "nsryjjb", nsryjjb, "fxnasrbz", fxnasrbz));
        DataStore.put("bdm_enterprise_info", map("id", 11L, "epinfo", map("$ref", "bdm_enterprise_baseinfo", "id", 1L), "nsrztdm", nsrztdm));
    }

    @Test
    void initSavesBaseRiskQuotaCodesAndRates() {
        service.init(A, "1");
        DynamicObject info = DataStore.get("bdm_enterprise_info", 11L);
        assertEquals("杭州示例科技有限公司", info.getString("nsrmc"));
        assertEquals("01", info.getString("qyhyxzdm"));
        assertEquals("A", DataStore.get("bdm_enterprise_baseinfo", 1L).getString("nsrxydj"));
        // compareTo is used instead of equals, so a stored decimal with a different scale still
        // matches 100000.
        assertEquals(0, new java.math.BigDecimal("100000").compareTo(one("bdm_lqpt_sxed", "nsrsbh", A).getBigDecimal("yxzwsyed")));
        assertEquals(4, DataStore.find("bdm_lqpt_sl", null, "id", -1).size());
        DynamicObject grain = one("bdm_lqpt_spbm", "number", "1010101010000000000");
        assertEquals("稻谷种植", grain.getDynamicObjectCollection("zspmlist").get(0).getString("dydhy"));
        // After init for B with role "2" the rate table still has 4 rows, so nothing was added for
        // that role.
        service.init(B, "2");
        assertEquals(4, DataStore.find("bdm_lqpt_sl", null, "id", -1).size(), "codes and rates only for role 1");
    }

    @Test
    void requestTestChecksTheCredentials() {
        assertDoesNotThrow(() -> service.requestTest(A, null, "LQ330100000001", SECRET_A));
        // B passes with access unit 1 and no secret of its own.
        assertDoesNotThrow(() -> service.requestTest(B, 1L, "LQ330100000002", null));
        KDException e = assertThrows(KDException.class, () -> service.requestTest(A, null, "LQ330100000001", "0123456789abcdef0123456789abcdef"));
        assertEquals("DECRYPT_FAILED", e.getErrorCode().getCode());
    }

    @Test
    void riskTaxPayerRefusals() {
        // An empty tax number gives 1001, and the unseeded X gives 3001.
        assertEquals("1001", refusal(""));
        assertEquals("3001", refusal(X));
        // Each case changes one field from the accepted set ("03", "03", "N", "09"). fxnsrlx "01"
        // gives 3003, nsryjjb "01" gives 3004, fxnasrbz "Y" gives 3005 and status "05" gives 3006.
        local("01", "03", "N", "03");
        assertEquals("3003", refusal(A));
        local("03", "01", "N", "03");
        assertEquals("3004", refusal(A));
        local("03", "03", "Y", "03");
        assertEquals("3005", refusal(A));
        local("03", "03", "N", "05");
        assertEquals("3006", refusal(A));
        local("03", "03", "N", "09");
        assertDoesNotThrow(() -> service.isRiskTaxPayer(A), "09 报验 is accepted");
    }
}
