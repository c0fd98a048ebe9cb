/*
 * Backs the sandbox test form. On a new record it creates one "items" entry row for each
 * configuration record of type bdm_lqpt_sandbox and fills that row from the record's JSON. Before
 * "test" or "downresult" it requires the record to be saved. For "test" it passes the selected row
 * indexes as the comma-joined option variable "selectRows", which LqptSandboxTestCaseOp reads to
 * limit which rows run. After a successful "downresult" it joins the selected rows' caseresult_tag
 * text into a temporary text file and opens its URL. After "test" it reports success or the error
 * message.
 */
package kd.imc.bdm.lqpt.formplugin;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Objects;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.OperationConstant;

/**
 * @description: 乐企测试
 */
public class LqptSandboxPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        // 按配置生成测试分录
        DynamicObject[] collection = BusinessDataServiceHelper.load("invsm_param_configuration", "config_type,config_key,config_value",
                new QFilter("config_type", "=", "bdm_lqpt_sandbox").toArray(), "id asc");
        // Creates one row per configuration record, so row i takes the fields of record i, with
        // records in "id asc" order.
        this.getModel().batchCreateNewEntryRow("items", collection.length);
        for (int i = 0; i < collection.length; i++) {
            // config_value is a JSON object whose keys are entry field keys; for example
            // {"abilityid":"A","caseid":"C"} sets those two fields on row i.
            JSONObject json = JSONObject.parseObject(collection[i].getString("config_value"));
            Set<Map.Entry<String, Object>> itemEntries = json.entrySet();
            for (Map.Entry<String, Object> itemEntry : itemEntries) {
                model.setValue(itemEntry.getKey(), itemEntry.getValue(), i);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if ("test".equals(operateKey) || "downresult".equals(operateKey)) {
            // 需先保存
            Object pkValue = this.getModel().getDataEntity().getPkValue();
            // An unsaved record still has primary key 0, and both operations work on the stored
            // record, so the operation is cancelled until the record is saved.
            if (Objects.equal(pkValue, 0L)) {
                this.getView().showTipNotification("请先保存");
                args.setCancel(true);
                return;
            }
        }
        if ("test".equals(operateKey)) {
            EntryGrid entryGrid = this.getControl("items");
            OperateOption option = source.getOption();
            // Selected rows 0 and 2 become "0,2". With no selection this is an empty string, and
            // the operation then tests every row.
            option.setVariableValue("selectRows", Arrays.stream(entryGrid.getSelectRows()).mapToObj(String::valueOf)
                    .collect(Collectors.joining(",")));
            source.setOption(option);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("downresult".equals(afterDoOperationEventArgs.getOperateKey())) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (operationResult.isSuccess()) {
                EntryGrid entryGrid = this.getControl("items");
                int[] selectRows = entryGrid.getSelectRows();
                StringBuilder sb = new StringBuilder();
                for (int selectRow : selectRows) {
                    // caseresult_tag holds the request/response log that the test operation wrote
                    // for the row. Blank rows are skipped, and the logs of the other rows are
                    // joined with no separator.
                    String caseResult = (String) this.getModel().getValue("caseresult_tag", selectRow);
                    if (StringUtils.isNotBlank(caseResult)) {
                        sb.append(caseResult);
                    }
                }
                // An empty buffer means none of the selected rows has a log yet, and this includes
                // the case where no row is selected.
                if (sb.length() == 0) {
                    this.getView().showErrorNotification("请先点击测试");
                    return;
                }
                // 创建url获取
                InputStream in = new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
                // Puts the text into the temporary file cache as "结果.txt" and gets back a URL;
                // opening that URL downloads the file.
                String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("结果.txt", in, 5000);
                this.getView().openUrl(url);
                this.getView().showTipNotification("下载结果成功");
            }
        } else if ("test".equals(afterDoOperationEventArgs.getOperateKey())) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (operationResult.isSuccess()) {
                this.getView().showSuccessNotification("调用成功，请查看测试结果");
            } else {
                // When the test operation fails, the message taken from the operation result is
                // shown in place of the success tip.
                this.getView().showErrorNotification(OperationConstant.getErrorMsg(operationResult));
            }
        }
    }
}
