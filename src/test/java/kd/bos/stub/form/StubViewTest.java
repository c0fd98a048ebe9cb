package kd.bos.stub.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

class StubViewTest {

    /** A parent form: "btnok" asks to confirm, Yes opens a child dialog whose returned data is set on the model. */
    static class ParentPlugin extends AbstractFormPlugin {
        @Override
        public void registerListener(EventObject e) {
            addClickListeners("btnok");
        }

        @Override
        public void click(EventObject evt) {
            getView().showConfirm("go on?", "", MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("ask", this));
        }

        @Override
        public void confirmCallBack(MessageBoxClosedEvent e) {
            if ("ask".equals(e.getCallBackId()) && e.getResult() == MessageBoxResult.Yes) {
                FormShowParameter p = new FormShowParameter();
                p.setFormId("child_form");
                p.setCustomParam("k", "v");
                p.setCloseCallBack(new CloseCallBack(this, "pick"));
                getView().showForm(p);
            }
        }

        @Override
        public void closedCallBack(ClosedCallBackEvent e) {
            getModel().setValue("picked", ((Map<?, ?>) e.getReturnData()).get("name"));
        }
    }

    static class ChildPlugin extends AbstractFormPlugin {
        @Override
        public void afterCreateNewData(EventObject e) {
            getView().returnDataToParent(Collections.singletonMap("name", getView().getFormShowParameter().getCustomParam("k") + "!"));
            getView().close();
        }
    }

    @Test
    void confirmOpensChildWhoseReturnedDataReachesTheParent() {
        StubView parent = StubView.open("parent_form", false, List.of(new ParentPlugin()), null, null, null);
        parent.click("btnok", null);
        assertEquals(List.of("[ask] go on? YesNo"), parent.shown("confirm"));
        parent.answerConfirm(MessageBoxResult.Yes);
        assertTrue(parent.getPendingConfirms().isEmpty());
        FormShowParameter shown = parent.getShownForms().get(0);
        assertEquals("child_form {\"k\":\"v\"} MainNewTabPage callback=pick", parent.shown("form").get(0));

        StubView child = StubView.open("child_form", false, List.of(new ChildPlugin()), null, shown, parent);
        assertTrue(child.isClosed());
        assertEquals(Map.of("name", "v!"), child.getReturnedData());
        assertEquals("v!", parent.getModel().getValue("picked"));
        assertEquals(List.of("set picked = v!"), parent.getStubModel().takeChanges());
    }
}
