// Stand-in for the host platform's operation (server side) plug-in base.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    protected OperationResult operationResult = new OperationResult();
    private OperateOption option = OperateOption.create();

    /** Stand-in internal: set by the operation runner before the events. */
    public void initialize(OperateOption option, OperationResult result) {
        this.option = option;
        this.operationResult = result;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public OperateOption getOption() {
        return option;
    }
}
