/*
 * Tests LqptService.send in three groups of cases. A good request for a known taxpayer gets a
 * typed payload back and writes an api log row. A request with no tax number, ability, service or
 * usable config is refused with a local error code, and no log row is written. A reply the
 * platform refuses, a body that is not its envelope, or a server that never answers each maps to
 * its own code. Every test starts from the seed in LqptTestSupport and changes it only through
 * those helpers or through a config object it passes in itself.
 */
package kd.imc.bdm.lqpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.remote.RemoteServer;
import kd.bos.stub.store.DataStore;
import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.base.InvoiceNoRequest;
import kd.imc.bdm.lqpt.model.request.base.SpbmRequest;
import kd.imc.bdm.lqpt.model.request.base.TaxpayerBaseRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.SpbmResponse;
import kd.imc.bdm.lqpt.model.response.base.TaxpayerBaseResponse;
import kd.imc.bdm.lqpt.service.LqptService;

class LqptServiceTest extends LqptTestSupport {

    /**
     * The annotation names an ability and a service, but its className is not a response type, so
     * send refuses this request with 1002.
     */
    @LqAbilityAnnotation(ability = "202007", service = "CXKYSL", className = "java.lang.String")
    public static class WrongServiceRequest extends LqptRequest {
    }

    /**
     * Sets the taxpayer number and returns the same instance with its own type, so a request can
     * be built inside the call that sends it.
     */
    private static <T extends LqptRequest> T req(T request, String taxNo) {
        request.setNsrsbh(taxNo);
        return request;
    }

    /**
     * Sends through a fresh LqptService and keeps only the reply's error code.
     */
    private static String errcode(LqptRequest request) {
        return new LqptService().send(request).getErrcode();
    }

    @Test
    void typedRequestGivesTypedResponseAndUnknownTaxNoAnError() {
        LqptResponse codes = new LqptService().send(req(new SpbmRequest(), A));
        assertTrue(codes.success());
        SpbmResponse spbm = (SpbmResponse) codes.getData();
        assertEquals(4, spbm.getSsbmList().size());
        assertEquals("0111", spbm.getSsbmList().get(0).getZspmList().get(0).getHydm());
        // B is a using unit reached through A's access unit and secret
        TaxpayerBaseResponse base = (TaxpayerBaseResponse) new LqptService().send(req(new TaxpayerBaseRequest(), B)).getData();
        assertEquals("09", base.getJcxx().getNsrztdm());
        // The log row's request field holds the ability id and the service joined by "/", so the
        // row is looked up by that exact value.
        assertEquals("202007/CXNSRJBXX", one("bdm_api_log", "request", "202007/CXNSRJBXX").getString("request"));
        // X is never seeded as an enterprise, so its config cannot be found and send answers 1009.
        LqptResponse unknown = new LqptService().send(req(new SpbmRequest(), X));
        assertFalse(unknown.success());
        assertEquals("1009", unknown.getErrcode());
    }

    @Test
    void refusesBeforeSending() {
        // No tax number gives 1006, a bare LqptRequest with no ability gives 1007, and an ability
        // with no service gives 1008.
        assertEquals("1006", errcode(new SpbmRequest()));
        assertEquals("1007", errcode(req(new LqptRequest(), A)));
        LqptRequest noService = req(new LqptRequest(), A);
        noService.setAbilityId("202007");
        assertEquals("1008", errcode(noService));
        assertEquals("1002", errcode(req(new WrongServiceRequest(), A)));
        // A config read for A is changed one field at a time and passed to the three-argument
        // send, so the other fields stay set for each case.
        LqEpConfig config = new LqptService().getLqEpConfig(A);
        config.setLqSecret(null);
        assertEquals("1011", new LqptService().send(req(new SpbmRequest(), A), config, null).getErrcode());
        config.setBaseUrl(null);
        config.setLqSecret(SECRET_A);
        // With the secret back and the base URL null, the code is 1012.
        assertEquals("1012", new LqptService().send(req(new SpbmRequest(), A), config, null).getErrcode());
        // A blank sydwptbh gives 1010 even though the base URL is still null, so that check runs
        // before the base URL check.
        config.setSydwptbh(" ");
        assertEquals("1010", new LqptService().send(req(new SpbmRequest(), A), config, null).getErrcode());
        // None of the refused requests reached bdm_api_log.
        assertTrue(DataStore.find("bdm_api_log", null, "id", -1).isEmpty());
    }

    @Test
    void checksReplies() {
        // No quantity is set, so the platform refuses the request, and its own code and
        // description come back unchanged.
        InvoiceNoRequest none = req(new InvoiceNoRequest(), B);
        LqptResponse refused = new LqptService().send(none);
        assertEquals("01", refused.getErrcode());
        assertEquals("领用数量应为1-5000", refused.getDescription());
        // the platform's Error: a body it cannot decrypt
        enterprise(1, A, "LQ330100000001", "00000000000000000000000000000000");
        assertEquals("DECRYPT_FAILED", errcode(req(new SpbmRequest(), A)));
        // a reply that is not the platform's envelope, a server that is not there
        baseUrl(RemoteServer.baseUrl() + "/none");
        assertEquals("1005", errcode(req(new SpbmRequest(), A)));
        // Nothing listens on port 1 of loopback, so the connection fails and send answers 1004.
        baseUrl("http://127.0.0.1:1/lqpt");
        assertEquals("1004", errcode(req(new SpbmRequest(), A)));
    }
}
