// Stand-in for the host platform's operation validator base: data entities in, error messages out.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private OperationResult result = new OperationResult();

    public abstract void validate();

    /** Stand-in internal: set by the operation runner before validate(). */
    public void initialize(ExtendedDataEntity[] dataEntities, OperationResult result) {
        this.dataEntities = dataEntities;
        this.result = result;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        result.addErrorInfo(new ValidationErrorInfo("", dataEntity.getBillPkId(), 0, 0, "", getClass().getSimpleName(),
                message, ErrorLevel.Error));
    }
}
