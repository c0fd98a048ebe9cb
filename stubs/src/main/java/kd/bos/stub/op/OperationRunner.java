// Stand-in internals: runs one operation as the host platform does (op plug-ins, validators, transaction, save/delete).
package kd.bos.stub.op;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.stub.store.DataStore;

/**
 * Order: onPreparePropertys, onAddValidators, validators (the added ones, then the named classes); any error ends the
 * operation unsuccessful. Else, in one transaction: beginOperationTransaction, then "save" saves the objects and
 * "delete" deletes them (other keys write nothing themselves). A throw rolls the transaction back and becomes an error.
 */
public final class OperationRunner {
    private OperationRunner() {
    }

    public static OperationResult run(String entityNumber, String operateKey, DynamicObject[] data,
                                      List<String> opPluginClasses, List<String> validatorClasses, OperateOption option) {
        OperationResult result = new OperationResult();
        OperateOption opt = option == null ? OperateOption.create() : option;
        DynamicObject[] objs = data == null ? new DynamicObject[0] : data;
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String cls : opPluginClasses == null ? Collections.<String>emptyList() : opPluginClasses) {
            AbstractOperationServicePlugIn p = create(cls);
            p.initialize(opt, result);
            plugins.add(p);
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugins.forEach(p -> p.onPreparePropertys(prepare));
        AddValidatorsEventArgs add = new AddValidatorsEventArgs();
        plugins.forEach(p -> p.onAddValidators(add));
        for (String cls : validatorClasses == null ? Collections.<String>emptyList() : validatorClasses) {
            add.addValidator(create(cls));
        }
        ExtendedDataEntity[] extended = new ExtendedDataEntity[objs.length];
        for (int i = 0; i < objs.length; i++) {
            extended[i] = new ExtendedDataEntity(objs[i]);
        }
        for (AbstractValidator v : add.getValidators()) {
            v.initialize(extended, result);
            try {
                v.validate();
            } catch (RuntimeException e) {
                result.addErrorInfo(error(operateKey, e));
            }
        }
        if (result.isSuccess()) {
            try (TXHandle tx = TX.required()) {
                try {
                    BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(objs);
                    // Only beginOperationTransaction fires in this stub; the platform's operation
                    // plug-ins also get beforeExecuteOperationTransaction, endOperationTransaction
                    // and afterExecuteOperationTransaction, which this runner never calls.
                    plugins.forEach(p -> p.beginOperationTransaction(begin));
                    if ("save".equals(operateKey)) {
                        DataStore.save(objs);
                    } else if ("delete".equals(operateKey)) {
                        List<Object> pks = new ArrayList<>();
                        for (DynamicObject o : objs) {
                            pks.add(o.getPkValue());
                        }
                        DataStore.deleteByPk(entityNumber, pks.toArray());
                    }
                } catch (RuntimeException e) {
                    tx.markRollback();
                    result.addErrorInfo(error(operateKey, e));
                }
            }
        }
        if (result.isSuccess()) {
            for (DynamicObject o : objs) {
                result.getSuccessPkIds().add(o.getPkValue());
            }
        } else {
            StringBuilder sb = new StringBuilder();
            for (ValidationErrorInfo e : result.getAllErrorOrValidateInfo()) {
                sb.append(sb.length() == 0 ? "" : "\n").append(e.getMessage());
            }
            result.setMessage(sb.toString());
        }
        return result;
    }

    private static ValidationErrorInfo error(String operateKey, RuntimeException e) {
        return new ValidationErrorInfo("", null, 0, 0, "", operateKey, e.getMessage() == null ? e.toString() : e.getMessage(), ErrorLevel.Error);
    }

    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + className + ": " + e, e);
        }
    }
}
