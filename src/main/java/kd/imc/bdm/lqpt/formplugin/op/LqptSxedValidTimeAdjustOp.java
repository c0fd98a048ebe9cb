/*
 * Validates and runs a manual adjustment of the validity period of `bdm_lqpt_sxed` records.
 * `onPreparePropertys` loads the entity's field keys so the validator can read `sq`, `syqjq`,
 * `syqjz` and `nsrsbh`. The validator accepts a record only if its `sq` period is the current
 * month and today falls outside its `syqjq`–`syqjz` range. `beginOperationTransaction` then calls
 * `SxedService.updateSxedTime` once per taxpayer number. It turns every failure into an error on
 * the operation result.
 */
package kd.imc.bdm.lqpt.formplugin.op;

import java.util.Date;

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
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.lqpt.service.SxedService;

public class LqptSxedValidTimeAdjustOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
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
                // A single clock reading feeds all three values, so every record in one run is
                // checked against the same month and day.
                Date date = new Date();
                // The current month is built in both compact and hyphenated form because `sq` may
                // be stored either way.
                String yyyyMM = DateUtils.format(date, "yyyyMM");
                String yyyy_MM = DateUtils.format(date, "yyyy-MM");
                // Time of day is cut off so that a range ending today still counts as covering
                // today.
                Date today = DateUtils.trunc(date);
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject sxed = dataEntity.getDataEntity();
                    String sq = sxed.getString("sq");
                    if (yyyyMM.equals(sq) || yyyy_MM.equals(sq)) {
                        Date syqjz = DateUtils.trunc(sxed.getDate("syqjz"));
                        Date syqjq = DateUtils.trunc(sxed.getDate("syqjq"));
                        // The check is inclusive at both ends: a record whose range starts or ends
                        // today is treated as already valid and is rejected as needing no
                        // adjustment.
                        if (syqjq.compareTo(today) <= 0 && syqjz.compareTo(today) >= 0) {
                            this.addErrorMessage(dataEntity,
                                    String.format(ResManager.loadKDString("税号%s当前日期在授信额度有效期范围内，无需调整。", "LqptSxedValidTimeAdjustOp_1", "imc-bdm-lqpt"), sxed.getString("nsrsbh")));
                        }
                    } else {
                        // Any period other than the current month is rejected, whatever its date
                        // range.
                        this.addErrorMessage(dataEntity,
                                String.format(ResManager.loadKDString("税号%s当前日期不在属期范围内，不能进行调整。", "LqptSxedValidTimeAdjustOp_0", "imc-bdm-lqpt"), sxed.getString("nsrsbh")));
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
                // A non-blank returned message signals failure, while blank or null means success.
                String message = sxedService.updateSxedTime(sxed.getString("nsrsbh"));
                if (StringUtils.isNotBlank(message)) {
                    // The error is tied to the record's primary key, and the loop moves on to the
                    // remaining records.
                    operationResult.addErrorInfo(new ValidationErrorInfo("", sxed.getPkValue(), 0, 0,
                            ErrorType.FAIL.getCode(), ResManager.loadKDString("发票云", "LqptSxedSyncOp_1", "imc-bdm-lqpt"), message, ErrorLevel.Error
                    ));
                }
            } catch (Exception ex) {
                operationResult.addErrorInfo(new ValidationErrorInfo("", sxed.getPkValue(), 0, 0,
                        ErrorType.FAIL.getCode(), ResManager.loadKDString("发票云", "LqptSxedSyncOp_1", "imc-bdm-lqpt"), ex.getMessage(), ErrorLevel.Error
                ));
            }
        }
    }
}
