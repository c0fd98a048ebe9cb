// Stand-in for the host platform's operation service: runs the operation through kd.bos.stub.op.OperationRunner.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.op.OperationRunner;

public class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    /** No op plug-ins are registered for an entity here, so "save"/"delete" write the store and other keys only succeed. */
    public static OperationResult executeOperate(String operateKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return OperationRunner.run(entityNumber, operateKey, dataEntities, null, null, option);
    }
}
