/*
 * Syncs credit-quota records of type bdm_lqpt_sxed. A validator rejects each record whose nsrsbh
 * already has a non-blank cache entry under "lqpt_sxed_query" followed by that nsrsbh. Its message
 * cites the platform's one-hour minimum between quota queries. Each record that passes is queried
 * through SxedService and then post-processed, and its cached creditQuota_ and totalCreditQuota_
 * entries are removed. A failure on one record is recorded against that record, and the other
 * records still run.
 */
package kd.imc.bdm.lqpt.formplugin.op;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.lqpt.service.SxedService;

public class LqptSxedSyncOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads the fields of bdm_lqpt_sxed that PropertieUtil returns, so the validator and the
        // service can read them.
        e.getFieldKeys().addAll(PropertieUtil.addFieldKey("bdm_lqpt_sxed", true));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.dataEntities;
                if (dataEntities.length == 0) {
                    return;
                }
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject sxed = dataEntity.getDataEntity();
                    // The key is the prefix joined directly to the tax number. Any non-blank value
                    // under it blocks the record, and this validator only reads that entry.
                    String cacheKey = "lqpt_sxed_query" + sxed.getString("nsrsbh");
                    if (StringUtils.isNotBlank(CacheHelper.get(cacheKey))) {
                        addErrorMessage(dataEntity,
                                String.format(ResManager.loadKDString("税号%s在一小时内已同步过授信额度，暂时无法同步，乐企规定查询授信额度最小时间间隔为一个小时", "LqptSxedSyncOp_0", "imc-bdm-lqpt", new Object[0]), sxed.getString("nsrsbh")));
                    }
                }

            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] sxeds = e.getDataEntities();
        SxedService sxedService = new SxedService();
        for (DynamicObject sxed : sxeds) {
            try {
                String nsrsbh = sxed.getString("nsrsbh");
                // The order matters: query first, then post-process, then remove the cached quota
                // entries so that later reads do not see old amounts.
                sxedService.querySxed(nsrsbh, sxed);
                // 后置处理数据
                sxedService.afterQuerySxed(nsrsbh, sxed);
                // 清空授信额度缓存
                CacheHelper.remove("creditQuota_" + nsrsbh);
                CacheHelper.remove("totalCreditQuota_" + nsrsbh);
            } catch (Exception ex) {
                operationResult.addErrorInfo(new ValidationErrorInfo("", sxed.getPkValue(), 0, 0, ErrorType.FAIL.getCode(),
                        ResManager.loadKDString("发票云", "LqptSxedSyncOp_1", "imc-bdm-lqpt", new Object[0]), ex.getMessage(), ErrorLevel.Error));
            }
        }
    }
}
