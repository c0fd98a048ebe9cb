/*
 * Imports an activation code typed on the form after the user confirms the tenant shown in a
 * dialog, and then reports how many records the code allowed and how many were imported. The
 * button click checks that a code is present and opens a confirmation dialog. The dialog's answer
 * comes back through confirmCallBack, which calls active. active holds a distributed lock while it
 * saves the authorization. It then opens a result dialog whose callback closes the form.
 */
package kd.imc.bdm.formplugin.alleinvoice;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.dto.allele.AllEleActiveProcessDTO;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.UnitTestHelper;

/**
 * @Description: 全电激活码导入
 */
public class ActiveCodeImportPlugin extends AbstractFormPlugin {
    /**
     * Compared with the button value of the confirmation dialog; active does nothing unless it
     * receives this value.
     */
    private static final int YES = 6;
    private static final Log LOGGER = LogFactory.getLog(ActiveCodeImportPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        String key = c.getKey().toLowerCase();
        switch (key) {
            case "btnok":
                // A blank code stops the click here, so no dialog opens and active is never
                // reached.
                String code = (String) this.getModel().getValue("code");
                if (StringUtils.isBlank(code)) {
                    getView().showTipNotification(ResManager.loadKDString("请先输入激活码。", "ActiveCodeImportPlugin_0", "imc-bdm-formplugin", new Object[0]));
                    return;
                }
                // The callback id "activecode" sends the user's answer to confirmCallBack, which
                // passes it on to active.
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("activecode", this);
                Map<Integer, String> btnNameMaps = new HashMap(2);
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "ActiveCodeImportPlugin_1", "imc-bdm-formplugin", new Object[0]));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确认","ActiveCodeImportPlugin_2",
                        "imc-bdm-formplugin",new Object[0]));
                String tenant=RequestContext.get().getTenantInfo().getName();
                // In unit-test mode the import runs at once with YES, and the confirmation dialog
                // below is still shown afterwards.
                if (UnitTestHelper.isUnitTest()) {
                    active(YES);
                }
                this.getView().showConfirm(String.format(ResManager.loadKDString("本次导入的租户为：%s,是否继续导入","ActiveCodeImportPlugin_13",
                        "imc-bdm-formplugin",new Object[0]),tenant), "", MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        int result = messageBoxClosedEvent.getResult().getValue();
        // active returns true only when the lock could not be taken. Every other path returns
        // false and falls through to the check below, which does nothing for "activecode".
        if ("activecode".equals(callBackId) && active(result)){
            return;
        }
        // "activeSuccess" is the id of the result dialog opened by active, so closing that dialog
        // closes this form.
        if ("activeSuccess".equals(callBackId)) {
            this.getView().close();
        }
    }

    /**
     * Returns true only when another user holds the lock, and false in every other case, including
     * results other than YES. Failures are either reported as notifications or rethrown.
     */
    public boolean active(int result){
        String code = (String) this.getModel().getValue("code");
        LOGGER.info("activecode:" + code);
        if (YES == result){
            // The key is fixed and does not depend on the code, so only one activation can run at
            // a time across all users and codes.
            String lockKey = "activecode_activetenant";
            // try-with-resources releases the lock when the block ends, including when the import
            // throws.
            try(DLock lock = DLock.create(lockKey)) {
                if (lock.tryLock(10)) {
                    AllEleActiveProcessDTO dto = AllEleAuthHelper.saveAuthAndEpInfo(code);
                    Integer totalQueryNum = dto.getTotalQueryNum();
                    Integer success = dto.getSuccessNum();
                    // The count of records not imported is the difference of the two counts; for
                    // example, 10 allowed and 7 imported gives 3. A null count fails on unboxing
                    // and is handled by the generic catch below.
                    int error = totalQueryNum - success;
                    String description = AllEleAuthHelper.getDescription();
                    String title = String.format(ResManager.loadKDString("本授权可导入%1$s条数据，本次导入成功%2$s条，未导入%3$s条。","ActiveCodeImportPlugin_14",
                            "imc-bdm-formplugin",new Object[0]),totalQueryNum,success,error);
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("activeSuccess", this);
                    this.getView().showConfirm(title, description, MessageBoxOptions.OK, ConfirmTypes.Default, confirmCallBacks);
                } else {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("未获取到锁");
                    }
                    this.getView().showTipNotification(ResManager.loadKDString("当前激活码正在被其他用户使用，请稍后再试。", "ActiveCodeImportPlugin_6", "imc-bdm-formplugin", new Object[0]));
                    return true;
                }
            } catch (KDBizException e) {
                String message = e.getMessage();
                LOGGER.error(message, e);
                // Only messages beginning with "Connect" become a notification. A blank message is
                // replaced by a generic failure message, and any other message is rethrown
                // unchanged to the caller.
                if (String.valueOf(message).startsWith("Connect")) {
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("导入失败:%s", "ActiveCodeImportPlugin_15", "imc-bdm-formplugin",new Object[0]), message));
                } else {
                    if(StringUtils.isBlank(message)){
                        throw new KDBizException(ResManager.loadKDString("导入失败", "ActiveCodeImportPlugin_12", "imc-bdm-formplugin", new Object[0]));
                    }
                    throw e;
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("导入失败:%s", "ActiveCodeImportPlugin_15", "imc-bdm-formplugin",new Object[0]), e.getMessage()));
            }
        }
        return false;
    }
}
