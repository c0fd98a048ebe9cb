// Stand-in for the host platform's form and list view: opens a form with its plug-ins, fires their events and records what they show.
package kd.bos.stub.form;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.TransferContainer;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.BeforeUploadEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.stub.op.OperationRunner;

/**
 * One open form (or list, when opened as a list) with its plug-ins. Everything the plug-ins show is kept in order as
 * {@link Shown} records; the runner prints them after each step and tests read them.
 */
public class StubView implements IListView {

    /** One thing the form showed: kind (error, success, tip, message, confirm, form, url, returnData, close, ...) and text. */
    public static final class Shown {
        public final String kind;
        public final String text;

        Shown(String kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        @Override
        public String toString() {
            switch (kind) {
                case "error":
                case "success":
                case "tip":
                    return "notification(" + kind + "): " + text;
                case "operation":
                case "close":
                case "control":
                case "visible":
                case "enable":
                case "list":
                    return kind + " " + text;
                default:
                    return kind + ": " + text;
            }
        }
    }

    /** Operation plug-ins and validators (class names) a form operation runs with. */
    public static final class OpConfig {
        public final List<String> plugins = new ArrayList<>();
        public final List<String> validators = new ArrayList<>();
    }

    private final String formId;
    private final boolean list;
    private final FormShowParameter showParameter;
    private final StubView parent;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final StubModel model;
    private final Map<String, String> pageCache = new LinkedHashMap<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> controlTypes;
    private final Set<AbstractFormPlugin> itemListeners = new LinkedHashSet<>();
    private final Map<String, OpConfig> ops = new HashMap<>();
    private final List<Shown> shown = new ArrayList<>();
    private final Deque<ConfirmCallBackListener> confirms = new ArrayDeque<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> clientCallBacks = new ArrayList<>();
    private final List<Object> listRows = new ArrayList<>();
    private final ListSelectedRowCollection selection = new ListSelectedRowCollection();
    private Object focusRow;
    private Object returnedData;
    private boolean closed;
    private OperationStatus status;

    private StubView(String formId, boolean list, FormShowParameter showParameter, StubView parent) {
        this.formId = formId;
        this.list = list;
        this.showParameter = showParameter == null ? new FormShowParameter() : showParameter;
        this.showParameter.setFormId(formId);
        this.parent = parent;
        this.controlTypes = EntityMetadataCache.getControlTypes(formId);
        this.model = new StubModel(this, BusinessDataServiceHelper.newDynamicObject(formId));
    }

    public static StubView of(kd.bos.form.IFormView view) {
        return (StubView) view;
    }

    /**
     * Opens a form (pk: loads that record, else new data) or a list of the entity, with the plug-ins, and runs the
     * opening events: initialize, registerListener, afterCreateNewData/afterLoadData (a list: setFilter and its query),
     * beforeBindData, afterBindData.
     *
     * @param showParameter parameters the form is shown with (custom params, close callback); null for new ones
     * @param parent        the view that showed this form (gets closedCallBack when it closes), or null
     */
    public static StubView open(String formId, boolean list, List<AbstractFormPlugin> plugins, Object pk,
            FormShowParameter showParameter, StubView parent) {
        StubView view = new StubView(formId, list, showParameter, parent);
        if (pk != null && !list) {
            DynamicObject data = BusinessDataServiceHelper.loadSingle(pk, formId);
            if (data == null) {
                throw new KDBizException(formId + " id=" + pk + " does not exist");
            }
            view.model.setData(data);
        }
        view.status = list ? OperationStatus.VIEW : pk != null ? OperationStatus.EDIT : OperationStatus.ADDNEW;
        for (AbstractFormPlugin p : plugins) {
            p.setView(view);
            view.plugins.add(p);
        }
        EventObject e = new EventObject(view);
        view.plugins.forEach(AbstractFormPlugin::initialize);
        view.plugins.forEach(p -> p.registerListener(e));
        if (list) {
            view.refresh();
            view.bindData(null);
        } else {
            view.bindData(pk != null ? AbstractFormPlugin::afterLoadData : AbstractFormPlugin::afterCreateNewData);
        }
        view.model.setDataChanged(false);
        return view;
    }

    // ---------------------------------------------------------------- stand-in accessors

    public String getFormId() {
        return formId;
    }

    public boolean isList() {
        return list;
    }

    public StubView getParent() {
        return parent;
    }

    public StubModel getStubModel() {
        return model;
    }

    /** Everything shown so far, in order. */
    public List<Shown> getShown() {
        return shown;
    }

    /** Texts shown of one kind. */
    public List<String> shown(String kind) {
        List<String> out = new ArrayList<>();
        shown.stream().filter(s -> s.kind.equals(kind)).forEach(s -> out.add(s.text));
        return out;
    }

    /** Forms the plug-ins showed (latest last). */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public Object getReturnedData() {
        return returnedData;
    }

    public boolean isClosed() {
        return closed;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public Map<String, OpConfig> getOps() {
        return ops;
    }

    public List<Object> getListRows() {
        return listRows;
    }

    private void show(String kind, String text) {
        shown.add(new Shown(kind, text));
    }

    // ---------------------------------------------------------------- IFormView

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        return formId;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        if (!controls.containsKey(key) && !hasControl(key)) {
            return null;
        }
        return (T) control(key);
    }

    /** A form has its fields (any key when it has no metadata), the controls its metadata names, and buttons, trees, ... by key. */
    private boolean hasControl(String key) {
        String k = key.toLowerCase();
        return controlTypes.containsKey(key) || model.hasField(key) || guessType(key) != Button.class
                || k.startsWith("btn") || k.startsWith("bar") || k.contains("button") || k.contains("toolbar");
    }

    /** Stand-in: the control of that key, made on first use (type from the form's metadata, else from the key). */
    public Control control(String key) {
        Control c = controls.get(key);
        if (c != null) {
            return c;
        }
        String type = controlTypes.get(key);
        String arg = null;
        try {
            Class<?> cls;
            if (type == null) {
                cls = guessType(key);
            } else {
                int colon = type.indexOf(':');
                arg = colon < 0 ? null : type.substring(colon + 1);
                String name = colon < 0 ? type : type.substring(0, colon);
                cls = name.contains(".") ? Class.forName(name)
                        : "BillList".equals(name) ? BillList.class : Class.forName("kd.bos.form.control." + name);
            }
            c = (Control) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("control type " + type + " of " + key + ": " + e);
        }
        c.setKey(key);
        Consumer<String> recorder = line -> show("control", line);
        c.setRecorder(recorder);
        if (c instanceof BillList) {
            ((BillList) c).setEntityId(arg);
        }
        controls.put(key, c);
        return c;
    }

    private Class<? extends Control> guessType(String key) {
        String k = key.toLowerCase();
        if (model.isEntry(key) || k.contains("entry")) {
            return EntryGrid.class;
        } else if (k.contains("billlist")) {
            return BillList.class;
        } else if (k.contains("tree")) {
            return TreeView.class;
        } else if (k.contains("transfer")) {
            return TransferContainer.class;
        } else if (k.startsWith("label")) {
            return Label.class;
        }
        return Button.class;
    }

    @Override
    public void showErrorNotification(String message) {
        show("error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        show("success", message);
    }

    @Override
    public void showSuccessNotification(String message, Integer duration) {
        show("success", message);
    }

    @Override
    public void showTipNotification(String message) {
        show("tip", message);
    }

    @Override
    public void showTipNotification(String message, Integer duration) {
        show("tip", message);
    }

    @Override
    public void showMessage(String message) {
        show("message", message);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(message, detail, options, type, listener, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
            Map<Integer, String> buttonNames) {
        confirms.push(listener == null ? new ConfirmCallBackListener(null) : listener);
        String id = listener == null ? null : listener.getCallBackId();
        show("confirm", "[" + id + "] " + message + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")") + " " + options
                + (buttonNames == null ? "" : " " + buttonNames));
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        CloseCallBack cb = parameter.getCloseCallBack();
        show("form", parameter.getFormId() + " " + JSON.toJSONString(parameter.getCustomParams())
                + (parameter.getCaption() == null ? "" : " caption=" + parameter.getCaption())
                + " " + parameter.getOpenStyle().getShowType()
                + (parameter.getOpenStyle().getInlineStyleCss() == null ? "" : " style=" + parameter.getOpenStyle().getInlineStyleCss())
                + (cb == null ? "" : " callback=" + cb.getActionId()));
    }

    @Override
    public void openUrl(String url) {
        show("url", url);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
        show("returnData", JSON.toJSONString(data));
    }

    /** Closes the form; the view that showed it gets closedCallBack with the data returned (the plug-in of its close callback). */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        show("close", formId);
        CloseCallBack cb = showParameter.getCloseCallBack();
        if (parent != null && cb != null) {
            parent.fireClosedCallBack(cb.getActionId(), returnedData, cb.getPlugin());
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        show("visible", visible + ": " + String.join(",", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        show("enable", enable + ": " + String.join(",", keys));
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
        show("status", String.valueOf(status));
    }

    @Override
    public void setFormTitle(LocaleString title) {
        show("title", title == null ? null : title.getLocaleValue());
    }

    @Override
    public void addClientCallBack(String name) {
        clientCallBacks.add(name);
    }

    /**
     * beforeDoOperation on every plug-in (may cancel: then null), the operation, afterDoOperation with its result.
     * "refresh" reloads the data (a list: its rows), "close" closes; any other key runs through OperationRunner on the
     * form's data (a list: the selected records) with the operation plug-ins and validators configured for that key.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey, OperateOption.create());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin p : plugins) {
            p.beforeDoOperation(before);
            if (before.isCancel()) {
                show("operation", operateKey + " cancelled");
                return null;
            }
        }
        OperationResult result = execute(operateKey, operate.getOption());
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        return result;
    }

    private OperationResult execute(String operateKey, OperateOption option) {
        OperationResult result;
        if ("refresh".equals(operateKey)) {
            refresh();
            result = new OperationResult();
        } else if ("close".equals(operateKey)) {
            close();
            result = new OperationResult();
        } else {
            OpConfig cfg = ops.getOrDefault(operateKey, new OpConfig());
            DynamicObject[] data = list ? BusinessDataServiceHelper.load(formId, "", new QFilter[]{new QFilter("id", "in", selection.getPrimaryKeyValues())})
                    : new DynamicObject[]{model.getDataEntity()};
            result = OperationRunner.run(formId, operateKey, data, cfg.plugins, cfg.validators, option);
            if (result.isSuccess() && "save".equals(operateKey) && !list) {
                status = OperationStatus.EDIT;
                model.setDataChanged(false);
            }
        }
        show("operation", operateKey + (result.isSuccess() ? " ok" : " failed: " + String.valueOf(result.getMessage()).replace("\n", "; ")));
        return result;
    }

    // ---------------------------------------------------------------- IListView

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(selection);
        return copy;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRow;
    }

    @Override
    public void clearSelection() {
        selection.clear();
    }

    /** A list queries its rows again (setFilter on its plug-ins first); a form reloads its saved record and binds it (an unsaved new form is created anew). */
    @Override
    public void refresh() {
        if (list) {
            SetFilterEvent e = new SetFilterEvent(this);
            plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> ((AbstractListPlugin) p).setFilter(e));
            listRows.clear();
            listRows.addAll(QueryServiceHelper.queryPrimaryKeys(formId, e.getCustomQFilters().toArray(new QFilter[0]), "id", -1));
            show("list", formId + " rows " + listRows);
            return;
        }
        if (status == OperationStatus.ADDNEW) {
            // a form never saved (e.g. a parameter form) is created anew, as the platform does
            model.setData(BusinessDataServiceHelper.newDynamicObject(formId));
            bindData(AbstractFormPlugin::afterCreateNewData);
            return;
        }
        Object pk = model.getDataEntity().getPkValue();
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(pk, formId);
        if (stored != null) {
            model.setData(stored);
            bindData(AbstractFormPlugin::afterLoadData);
        }
    }

    /** dataEvent (afterLoadData or afterCreateNewData; null for a list: none) on every plug-in, then beforeBindData and afterBindData. */
    private void bindData(BiConsumer<AbstractFormPlugin, EventObject> dataEvent) {
        EventObject e = new EventObject(this);
        if (dataEvent != null) {
            plugins.forEach(p -> dataEvent.accept(p, e));
        }
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
    }

    // ---------------------------------------------------------------- events fired by the runner (the user's actions)

    /** Stand-in: plug-ins that registered toolbar item clicks. */
    public void addItemClickListener(AbstractFormPlugin plugin, String... toolbarKeys) {
        itemListeners.add(plugin);
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.propertyChanged(args);
        }
    }

    /**
     * A click on key: a control with click listeners (addClickListeners) gets click(); otherwise it is a toolbar item:
     * beforeItemClick (may cancel) and itemClick go to the plug-ins that registered item clicks (a list's plug-ins always),
     * and then, when the item is bound to an operation (operateKey not null), that operation is invoked.
     */
    public void click(String key, String operateKey) {
        Control c = control(key);
        if (!c.getClickListeners().isEmpty()) {
            for (ClickListener l : new ArrayList<>(c.getClickListeners())) {
                l.click(new EventObject(c));
            }
            return;
        }
        List<AbstractFormPlugin> targets = new ArrayList<>(itemListeners);
        plugins.stream().filter(p -> list && p instanceof AbstractListPlugin && !targets.contains(p)).forEach(targets::add);
        if (targets.isEmpty() && operateKey == null) {
            show("click", key + ": no plug-in listens");
            return;
        }
        BeforeItemClickEvent before = new BeforeItemClickEvent(c, key);
        for (AbstractFormPlugin p : targets) {
            p.beforeItemClick(before);
            if (before.isCancel()) {
                show("click", key + " cancelled");
                return;
            }
        }
        ItemClickEvent evt = new ItemClickEvent(c, key);
        targets.forEach(p -> p.itemClick(evt));
        if (operateKey != null) {
            invokeOperation(operateKey);
        }
    }

    /** Answers the latest pending confirm box: confirmCallBack on its plug-in (every plug-in when it names none). */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener l = confirms.poll();
        if (l == null) {
            throw new IllegalStateException("no confirm box is open");
        }
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, l.getCallBackId(), result);
        for (AbstractFormPlugin p : l.getPlugin() != null ? Arrays.asList(l.getPlugin()) : new ArrayList<>(plugins)) {
            p.confirmCallBack(e);
        }
    }

    /** closedCallBack with the action id and returned data, on that plug-in (every plug-in when null). */
    public void fireClosedCallBack(String actionId, Object returnData, AbstractFormPlugin plugin) {
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, actionId, returnData);
        for (AbstractFormPlugin p : plugin != null ? Arrays.asList(plugin) : new ArrayList<>(plugins)) {
            p.closedCallBack(e);
        }
    }

    /** Runs the client callbacks the plug-ins asked for (clientCallBack on every plug-in); returns their names. */
    public List<String> fireClientCallBacks() {
        List<String> names = new ArrayList<>();
        while (!clientCallBacks.isEmpty()) {
            String name = clientCallBacks.remove(0);
            names.add(name);
            ClientCallBackEvent e = new ClientCallBackEvent(this, name);
            new ArrayList<>(plugins).forEach(p -> p.clientCallBack(e));
        }
        return names;
    }

    public void fireCustomEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs e = new CustomEventArgs(control(key), eventName, eventArgs);
        new ArrayList<>(plugins).forEach(p -> p.customEvent(e));
    }

    /** Files uploaded through a button: beforeUpload with their maps (name, size, url), then afterUpload with their urls. */
    public void fireUpload(String key, List<Map<String, Object>> files) {
        Button b = (Button) control(key);
        BeforeUploadEvent before = new BeforeUploadEvent(b, files);
        b.getUploadListeners().forEach(l -> l.beforeUpload(before));
        Object[] urls = files.stream().map(f -> f.get("url")).toArray();
        UploadEvent after = new UploadEvent(b, urls);
        for (UploadListener l : b.getUploadListeners()) {
            l.afterUpload(after);
        }
    }

    /** The user checks or unchecks a tree node: the tree's state changes, then treeNodeCheck on its listeners. */
    public void fireTreeNodeCheck(String key, String nodeId, boolean checked) {
        TreeView tree = (TreeView) control(key);
        tree.setChecked(nodeId, checked);
        TreeNodeCheckEvent e = new TreeNodeCheckEvent(tree, nodeId, checked);
        for (TreeNodeCheckListener l : new ArrayList<>(tree.getTreeNodeCheckListeners())) {
            l.treeNodeCheck(e);
        }
    }

    /** A hyperlink cell of a list row: the row gets the focus, billListHyperLinkClick; not cancelled: the record's form is shown. */
    public void fireHyperLink(String field, Object pk) {
        focusRow = pk;
        HyperLinkClickArgs args = new HyperLinkClickArgs(this, field);
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> ((AbstractListPlugin) p).billListHyperLinkClick(args));
        if (!args.isCancel()) {
            show("form", formId + " id=" + pk + " (default link)");
        }
    }

    /** The user selects list rows by pk (the first gets the focus). */
    public void selectListRows(List<Object> pks) {
        selection.clear();
        pks.forEach(pk -> selection.add(new ListSelectedRow(pk)));
        focusRow = pks.isEmpty() ? null : pks.get(0);
    }
}
