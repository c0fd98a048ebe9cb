// Stand-in for the host platform's part of starting the program: runs a script of user actions against forms, operations, tasks and services.
package kd.bos.stub.runner;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TransferContainer;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.stub.file.FileStore;
import kd.bos.stub.form.StubModel;
import kd.bos.stub.form.StubView;
import kd.bos.stub.remote.RemoteServer;
import kd.bos.stub.store.DataStore;

/**
 * {@code java -cp <classes and jars> kd.bos.stub.runner.HostRunner script.json}: sets the request context, starts the
 * remote stand-in, seeds the store, then runs the steps one by one. After each step it prints what the forms showed,
 * the fields the plug-ins set, the records saved or deleted and the step's return value; a throw is printed and the
 * run goes on with the next step. The step semantics are described in the README (h2 notes) and at each method below.
 */
public final class HostRunner {
    private final PrintStream out;
    private final List<StubView> views = new ArrayList<>();
    private final Map<StubView, Integer> printed = new IdentityHashMap<>();
    /** Return value of each step run so far (null for none or a throw), for "${N}" references in call args. */
    private final List<Object> returns = new ArrayList<>();
    /** First plug-in of each opened form, for "$plugin" in call args. */
    private final Map<StubView, AbstractFormPlugin> firstPlugins = new IdentityHashMap<>();
    private StubView view;

    public HostRunner(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: HostRunner script.json");
            System.exit(2);
        }
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        new HostRunner(System.out).run(JSON.parseObject(text, Feature.OrderedField));
        RemoteServer.stop();
    }

    /** Runs a parsed script (parse with Feature.OrderedField so "set" keeps its order). */
    public void run(JSONObject script) {
        DataStore.clear();
        context(script.getJSONObject("context"));
        JSONObject remote = script.getJSONObject("remote");
        if (remote != null) {
            try {
                RemoteServer.start(remote.getIntValue("port"));
                out.println("remote stand-in on " + RemoteServer.baseUrl());
            } catch (Exception e) {
                throw new IllegalStateException("remote stand-in not started: " + e, e);
            }
        }
        JSONObject data = script.getJSONObject("data");
        if (data != null) {
            for (String entity : data.keySet()) {
                for (Object row : data.getJSONArray(entity)) {
                    DataStore.put(entity, (JSONObject) row);
                }
            }
        }
        DataStore.journal();
        JSONArray steps = script.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            out.println("[step " + (i + 1) + "] " + summary(step));
            try {
                Object ret = step(step);
                returns.add(ret);
                report();
                if (ret != null) {
                    out.println("  returned: " + JSON.toJSONString(ret));
                }
                clientCallBacks();
            } catch (Throwable t) {
                returns.add(null);
                report();
                Throwable c = t instanceof InvocationTargetException && t.getCause() != null ? t.getCause() : t;
                out.println("  exception: " + c.getClass().getSimpleName() + ": " + c.getMessage());
            }
            while (view != null && view.isClosed() && view.getParent() != null) {
                view = view.getParent();
                out.println("  back to " + view.getFormId());
            }
        }
    }

    /** Waits (at most 5 s) until no other thread runs the program's code, so that its background work is printed with the step. */
    private static void settle() {
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            boolean busy = Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != Thread.currentThread()
                    && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("kd.imc.")));
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 10 : 5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static String summary(JSONObject step) {
        String s = step.toJSONString();
        return s.length() > 160 ? s.substring(0, 157) + "..." : s;
    }

    private void context(JSONObject c) {
        RequestContext ctx = RequestContext.reset();
        if (c == null) {
            return;
        }
        if (c.containsKey("tenantId")) ctx.setTenantId(c.getString("tenantId"));
        if (c.containsKey("tenantName")) ctx.setTenantName(c.getString("tenantName"));
        if (c.containsKey("accountId")) ctx.setAccountId(c.getString("accountId"));
        if (c.containsKey("userId")) ctx.setUserId(c.getString("userId"));
        if (c.containsKey("clientFullContextPath")) ctx.setClientFullContextPath(c.getString("clientFullContextPath"));
        ctx.setAdmin(c.getBooleanValue("admin"));
        if (c.containsKey("permissions")) ctx.setPermissions(c.getJSONArray("permissions").toJavaList(String.class));
    }

    private Object step(JSONObject step) throws Exception {
        if (step.containsKey("open")) {
            open(step);
        } else if (step.containsKey("set")) {
            set(step.getJSONObject("set"));
        } else if (step.containsKey("select")) {
            select(step.getJSONObject("select"));
        } else if (step.containsKey("click")) {
            configureOp(step.getString("op"), step);
            form().click(step.getString("click"), step.getString("op"));
        } else if (step.containsKey("operate")) {
            configureOp(step.getString("operate"), step);
            form().invokeOperation(step.getString("operate"));
        } else if (step.containsKey("confirm")) {
            form().answerConfirm(MessageBoxResult.valueOf(step.getString("confirm")));
        } else if (step.containsKey("closeChild")) {
            closeChild(step);
        } else if (step.containsKey("event")) {
            event(step);
        } else if (step.containsKey("task")) {
            task(step);
        } else if (step.containsKey("call")) {
            return call(step.getString("call"), step.getJSONArray("args"));
        } else if (step.containsKey("dispatch")) {
            JSONArray d = step.getJSONArray("dispatch");
            Object[] args = new Object[d.size() - 4];
            for (int i = 4; i < d.size(); i++) {
                args[i - 4] = value(d.get(i));
            }
            return DispatchServiceHelper.invokeBizService(d.getString(0), d.getString(1), d.getString(2), d.getString(3), args);
        } else if (step.containsKey("print")) {
            print(step.getString("print"));
        } else {
            throw new IllegalArgumentException("unknown step " + step.keySet());
        }
        return null;
    }

    private StubView form() {
        if (view == null) {
            throw new IllegalStateException("no form is open");
        }
        return view;
    }

    /**
     * {"open": formId, "plugins": [...], "pk": 5, "params": {...}, "list": true, "child": true, "app": appId}.
     * "child": opens the form the current form last showed with that form id (its params and close callback); closing it
     * then calls the parent's closedCallBack with the data it returned.
     */
    private void open(JSONObject step) throws ReflectiveOperationException {
        String formId = step.getString("open");
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        JSONArray classes = step.getJSONArray("plugins");
        for (int i = 0; classes != null && i < classes.size(); i++) {
            plugins.add((AbstractFormPlugin) Class.forName(classes.getString(i)).getDeclaredConstructor().newInstance());
        }
        FormShowParameter sp = null;
        StubView parent = null;
        if (step.getBooleanValue("child") && view != null) {
            parent = view;
            for (FormShowParameter f : view.getShownForms()) {
                if (formId.equals(f.getFormId())) {
                    sp = f;
                }
            }
        }
        if (sp == null) {
            sp = new FormShowParameter();
        }
        if (step.containsKey("app")) {
            sp.setAppId(step.getString("app"));
        }
        JSONObject params = step.getJSONObject("params");
        for (Map.Entry<String, Object> e : params == null ? new JSONObject().entrySet() : params.entrySet()) {
            sp.getCustomParams().put(e.getKey(), value(e.getValue()));
        }
        Object pk = step.get("pk");
        StubView v = StubView.open(formId, step.getBooleanValue("list"), plugins, pk, sp, parent);
        views.add(v);
        firstPlugins.put(v, plugins.isEmpty() ? null : plugins.get(0));
        view = v;
        out.println("  opened " + formId + (v.isList() ? " list " + v.getListRows() : pk != null ? " id=" + pk : " new"));
    }

    /** {"set": {"field": v, "entry.field#row": v, "field#row": v, "ref": {"$ref": entity, "id": pk}}}: as the user types. */
    private void set(JSONObject fields) {
        StubModel model = form().getStubModel();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            String key = e.getKey();
            int row = -1;
            String entry = null;
            int hash = key.lastIndexOf('#');
            if (hash > 0) {
                row = Integer.parseInt(key.substring(hash + 1));
                key = key.substring(0, hash);
            }
            int dot = key.indexOf('.');
            if (dot > 0) {
                entry = key.substring(0, dot);
                key = key.substring(dot + 1);
                row = Math.max(row, 0);
            }
            model.setValueAsUser(entry, key, value(e.getValue()), row);
        }
    }

    /**
     * {"entry": key, "rows": [0, 2]} selects entry grid rows; {"rows": [pk, ...]} on a list selects list rows;
     * {"transfer": key, "ids": [...]} chooses transfer items; {"tree": key, "nodes": [...]} checks tree nodes (no event).
     */
    private void select(JSONObject s) {
        StubView v = form();
        if (s.containsKey("entry")) {
            ((EntryGrid) v.control(s.getString("entry"))).selectRows(s.getJSONArray("rows").toJavaList(Integer.class)
                    .stream().mapToInt(Integer::intValue).toArray());
        } else if (s.containsKey("transfer")) {
            JSONArray ids = s.getJSONArray("ids");
            ((TransferContainer) v.control(s.getString("transfer"))).select(ids == null ? null : ids.toJavaList(String.class));
        } else if (s.containsKey("tree")) {
            TreeView tree = (TreeView) v.control(s.getString("tree"));
            s.getJSONArray("nodes").forEach(n -> tree.setChecked(String.valueOf(n), true));
        } else {
            v.selectListRows(new ArrayList<>(s.getJSONArray("rows")));
        }
    }

    /** "plugins"/"validators" of a click or operate step become the operation's plug-ins and validators. */
    private void configureOp(String op, JSONObject step) {
        if (op == null || !(step.containsKey("plugins") || step.containsKey("validators"))) {
            return;
        }
        StubView.OpConfig cfg = new StubView.OpConfig();
        if (step.containsKey("plugins")) {
            cfg.plugins.addAll(step.getJSONArray("plugins").toJavaList(String.class));
        }
        if (step.containsKey("validators")) {
            cfg.validators.addAll(step.getJSONArray("validators").toJavaList(String.class));
        }
        form().getOps().put(op, cfg);
    }

    /**
     * {"closeChild": actionId, "returnData": ..., "returnType": class}: the child form shown with that close-callback
     * action id closes; its plug-in (all plug-ins when none) gets closedCallBack with the data (as returnType if given).
     */
    private void closeChild(JSONObject step) throws ClassNotFoundException {
        String actionId = step.getString("closeChild");
        Object data = value(step.get("returnData"));
        if (step.containsKey("returnType") && data != null) {
            data = TypeUtils.cast(data, Class.forName(step.getString("returnType")), ParserConfig.getGlobalInstance());
        }
        AbstractFormPlugin target = null;
        for (FormShowParameter f : form().getShownForms()) {
            CloseCallBack cb = f.getCloseCallBack();
            if (cb != null && cb.getActionId() != null && cb.getActionId().equals(actionId)) {
                target = cb.getPlugin();
            }
        }
        form().fireClosedCallBack(actionId, data, target);
    }

    /**
     * {"event": "customEvent", "key", "name", "args"} | {"event": "clientCallBack", "name"} |
     * {"event": "upload", "key", "files": [{"name", "size", "url"}]} (each file goes into the FileStore under its url) |
     * {"event": "treeNodeCheck", "key", "node", "checked"} | {"event": "hyperlink", "field", "pk"} (list).
     */
    private void event(JSONObject step) {
        StubView v = form();
        switch (step.getString("event")) {
            case "customEvent":
                Object args = step.get("args");
                v.fireCustomEvent(step.getString("key"), step.getString("name"), args instanceof String ? (String) args : JSON.toJSONString(args));
                break;
            case "clientCallBack":
                v.addClientCallBack(step.getString("name"));
                break;
            case "upload":
                List<Map<String, Object>> files = new ArrayList<>();
                for (Object f : step.getJSONArray("files")) {
                    JSONObject file = (JSONObject) f;
                    FileStore.put(file.getString("url"), new byte[file.getIntValue("size")]);
                    out.println("  uploaded " + file.getString("url") + " (" + file.getIntValue("size") + " bytes)");
                    files.add(file);
                }
                v.fireUpload(step.getString("key"), files);
                break;
            case "treeNodeCheck":
                v.fireTreeNodeCheck(step.getString("key"), step.getString("node"), !Boolean.FALSE.equals(step.getBoolean("checked")));
                break;
            case "hyperlink":
                v.fireHyperLink(step.getString("field"), step.get("pk"));
                break;
            default:
                throw new IllegalArgumentException("unknown event " + step.getString("event"));
        }
    }

    /** {"task": class, "params": {...}}: execute(RequestContext, params) on a new instance. */
    private void task(JSONObject step) throws Exception {
        Object task = Class.forName(step.getString("task")).getDeclaredConstructor().newInstance();
        Map<String, Object> params = step.containsKey("params") ? step.getJSONObject("params") : new JSONObject();
        for (Method m : task.getClass().getMethods()) {
            if ("execute".equals(m.getName()) && m.getParameterCount() == 2) {
                m.invoke(task, RequestContext.get(), params);
                return;
            }
        }
        throw new IllegalArgumentException(step.getString("task") + " has no execute(RequestContext, Map)");
    }

    /** {"call": "Class#method", "args": [...]}: a static method, or the method of a new instance; args converted to the parameter types. */
    private Object call(String target, JSONArray args) throws Exception {
        args = (JSONArray) resolve(args);
        int hash = target.indexOf('#');
        Class<?> cls = Class.forName(target.substring(0, hash));
        String name = target.substring(hash + 1);
        int n = args == null ? 0 : args.size();
        Exception last = null;
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != n) {
                continue;
            }
            Object[] converted = new Object[n];
            try {
                Type[] types = m.getGenericParameterTypes();
                for (int i = 0; i < n; i++) {
                    converted[i] = convert(args.get(i), types[i]);
                }
            } catch (RuntimeException e) {
                last = e;
                continue;
            }
            Object self = Modifier.isStatic(m.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
            return m.invoke(self, converted);
        }
        throw last != null ? last : new NoSuchMethodException(target + " with " + n + " arguments");
    }

    /**
     * Call args: "$now" is the current date-time; "$plugin" the open form's first plug-in and "$view" its view; "${N}" is
     * step N's return value and "${N.a.b}" the value at that path of its JSON form (also inside objects and arrays).
     */
    private Object resolve(Object json) {
        if (json instanceof JSONArray) {
            JSONArray a = new JSONArray();
            ((JSONArray) json).forEach(o -> a.add(resolve(o)));
            return a;
        }
        if (json instanceof JSONObject) {
            JSONObject o = new JSONObject(true);
            ((JSONObject) json).forEach((k, v) -> o.put(k, resolve(v)));
            return o;
        }
        if ("$now".equals(json)) {
            return new java.util.Date();
        }
        if ("$plugin".equals(json)) {
            return firstPlugins.get(form());
        }
        if ("$view".equals(json)) {
            return form();
        }
        if (json instanceof String && ((String) json).matches("\\$\\{\\d+(\\.[\\w.]+)?}")) {
            String ref = ((String) json).substring(2, ((String) json).length() - 1);
            String[] path = ref.split("\\.");
            Object v = returns.get(Integer.parseInt(path[0]) - 1);
            for (int i = 1; i < path.length && v != null; i++) {
                v = ((JSONObject) JSON.toJSON(v)).get(path[i]);
            }
            return v;
        }
        return json;
    }

    private static Object convert(Object json, Type type) {
        if (json instanceof JSONObject && ((JSONObject) json).containsKey("$type")) {
            JSONObject o = new JSONObject((JSONObject) json);
            try {
                Class<?> cls = Class.forName(String.valueOf(o.remove("$type")));
                if (type instanceof Class && ((Class<?>) type).isAssignableFrom(cls)) {
                    return TypeUtils.cast(o, cls, ParserConfig.getGlobalInstance());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            throw new IllegalArgumentException(o + " is not a " + type.getTypeName());
        }
        Object v = value(json);
        if (type == DynamicObject.class || v instanceof DynamicObject || v == null) {
            return v;
        }
        if (type == DynamicObject[].class) {
            return ((List<?>) v).toArray(new DynamicObject[0]);
        }
        if (v instanceof List && ((List<?>) v).stream().anyMatch(o -> o instanceof DynamicObject)) {
            return v;
        }
        return TypeUtils.cast(json, type, ParserConfig.getGlobalInstance());
    }

    /** JSON to Java: {"$ref": entity, "id": pk} is the stored record (or a new object of those fields), arrays become lists. */
    static Object value(Object json) {
        if (json instanceof JSONObject && ((JSONObject) json).containsKey("$ref")) {
            return DataStore.reference((JSONObject) json);
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) json).forEach(o -> list.add(value(o)));
            return list;
        }
        return json;
    }

    /** {"print": entity}: every stored record of it; {"print": "@model"}: the open form's data. */
    private void print(String what) {
        if ("@model".equals(what)) {
            out.println("  model " + form().getModel().getDataEntity());
            return;
        }
        for (DynamicObject o : DataStore.find(what, null, "id", -1)) {
            out.println("  " + what + " id=" + o.getPkValue() + " " + o.toJSONString());
        }
    }

    /** The client calls back what the plug-ins asked for with addClientCallBack (after the step, as a browser would). */
    private void clientCallBacks() {
        for (int i = 0; i < views.size(); i++) {
            for (String name : views.get(i).fireClientCallBacks()) {
                out.println("  clientCallBack " + name);
                report();
            }
        }
    }

    /** Prints, for every open form, what it showed and the fields its plug-ins set; then the store's journal. */
    private void report() {
        settle();
        for (StubView v : views) {
            String prefix = v == view ? "  " : "  [" + v.getFormId() + "] ";
            List<StubView.Shown> shown = v.getShown();
            int from = printed.getOrDefault(v, 0);
            for (int i = from; i < shown.size(); i++) {
                out.println(prefix + shown.get(i));
            }
            printed.put(v, shown.size());
            for (String change : v.getStubModel().takeChanges()) {
                out.println(prefix + change);
            }
        }
        for (String line : DataStore.journal()) {
            out.println("  " + line);
        }
    }
}
