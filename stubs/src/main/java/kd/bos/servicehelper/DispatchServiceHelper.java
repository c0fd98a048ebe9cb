// Stand-in for the host platform's micro-service dispatcher: this program's own services by reflection, others via the remote stand-in.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.stub.remote.RemoteServer;

public class DispatchServiceHelper {
    private DispatchServiceHelper() {
    }

    /**
     * ("imc", "invsm", service, method): ServiceFactory.getService(service), method matched by name and argument count;
     * an argument of another type is converted (a map to a bean, a map to JSON text, a value to the parameter type).
     * Any other cloud/app goes to RemoteServer.dispatch, which throws KDBizException when that server is not running.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        if (!("imc".equals(cloudId) && "invsm".equals(appId))) {
            return RemoteServer.dispatch(cloudId, appId, serviceName, methodName, params);
        }
        Object[] args = params == null ? new Object[0] : params;
        try {
            Object service = Class.forName("kd.imc.invsm.servicehelper.ServiceFactory")
                    .getMethod("getService", String.class).invoke(null, serviceName);
            for (Method m : service.getClass().getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                    Object[] call = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        call[i] = convert(args[i], m.getParameterTypes()[i]);
                    }
                    return m.invoke(service, call);
                }
            }
            throw new IllegalArgumentException("no method " + serviceName + "." + methodName + " with " + args.length + " argument(s)");
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static Object convert(Object arg, Class<?> type) {
        if (arg == null || type.isInstance(arg)) {
            return arg;
        }
        if (type == String.class) {
            return arg instanceof Map || arg instanceof Iterable ? JSON.toJSONString(arg) : String.valueOf(arg);
        }
        if (arg instanceof String && !type.isPrimitive() && !Number.class.isAssignableFrom(type)) {
            return JSON.parseObject((String) arg, type);
        }
        return TypeUtils.cast(arg, type, ParserConfig.getGlobalInstance());
    }
}
