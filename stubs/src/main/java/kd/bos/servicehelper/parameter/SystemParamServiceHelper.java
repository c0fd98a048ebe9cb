// Stand-in for the host platform's application parameter service: answers from store records of entity "bos_app_param".
package kd.bos.servicehelper.parameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.DataStore;

/** A "bos_app_param" record {appid, orgid, name, value} holds one parameter of an app for an org. */
public class SystemParamServiceHelper {
    private SystemParamServiceHelper() {
    }

    /** The parameter's value, or null when unset. */
    public static Object loadAppParameterFromCache(AppParam param, String paramName) {
        QFilter f = new QFilter("appid", "=", param.getAppId()).and("name", "=", paramName)
                .and("orgid", "=", param.getOrgId());
        for (DynamicObject o : DataStore.find("bos_app_param", f.toArray(), null, 1)) {
            return o.get("value");
        }
        return null;
    }
}
