// Stand-in for the host platform's view of an open form: what a plug-in shows and the controls it reaches.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    /** Number of the entity the form (list) shows. */
    String getEntityId();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    /** The control with that key, or null when the form has no such control. */
    <T extends Control> T getControl(String key);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, Integer duration);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer duration);

    void showMessage(String message);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
            Map<Integer, String> buttonNames);

    void showForm(FormShowParameter parameter);

    void openUrl(String url);

    void returnDataToParent(Object data);

    void close();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setStatus(OperationStatus status);

    void setFormTitle(LocaleString title);

    /** Asks the client to call clientCallBack with that name. */
    void addClientCallBack(String name);

    /** Runs the operation as if its button was pressed (beforeDoOperation, the operation, afterDoOperation). */
    OperationResult invokeOperation(String operateKey);
}
