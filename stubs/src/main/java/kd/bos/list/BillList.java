// Stand-in for the host platform's list control on a form: its filter, order, shown rows and selection.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BillList extends Control {
    private String entityId;
    private FilterParameter filterParameter = new FilterParameter();
    private List<Object> rows = new ArrayList<>();

    /** Stand-in: the entity the list shows (from the form metadata's "controls": {"key": "BillList:entity"}). */
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    /** The runner selects no rows in a list control, so there is no selection to clear; recorded only. */
    public void clearSelection() {
        record("selection cleared");
    }

    /** Queries the rows again with the filter and order (when the list knows its entity). */
    public void refreshData() {
        QFilter filter = filterParameter.getFilter();
        if (entityId == null) {
            record("filter " + filter + (filterParameter.getOrderBy() == null ? "" : " order by " + filterParameter.getOrderBy()));
            return;
        }
        rows = QueryServiceHelper.queryPrimaryKeys(entityId, filter == null ? null : filter.toArray(), filterParameter.getOrderBy(), -1);
        record("rows " + rows);
    }
}
