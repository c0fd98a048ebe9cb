/*
 * Maps simple class names to fully qualified names and resolves them to singleton instances
 * through TypesContainer.
 */
package kd.imc.invsm.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;

public class ServiceFactory {
    private static Map<String, String> serviceMap = new HashMap<>();

    static {
        serviceMap.put("SycnCallBackAddrService", "kd.imc.invsm.mservice.SycnCallBackAddrService");
        serviceMap.put("EasCallBackConfigInitService", "kd.imc.invsm.mservice.EasCallBackConfigInitService");
    }

    public ServiceFactory() {
    }

    public static <T> T getService(Class<T> clazz) {
        // Lookup uses only the simple name, so only the two classes registered above resolve; the
        // cast is unchecked.
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // An unregistered name throws a RuntimeException instead of returning null.
        if (className == null) {
            throw new RuntimeException(serviceName + "对应的服务实现未找到");
        } else {
            return TypesContainer.getOrRegisterSingletonInstance(className);
        }
    }
}
