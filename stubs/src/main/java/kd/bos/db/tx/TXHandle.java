// Stand-in for the host platform's transaction handle: markRollback() undoes the store writes made since the transaction began.
package kd.bos.db.tx;

import kd.bos.stub.store.DataStore;

public class TXHandle implements AutoCloseable {
    private final TXHandle joined;
    private final Object snapshot;
    private boolean rollback;
    private boolean closed;

    /** joined == null: a new transaction (store snapshot taken); else a part of that one. */
    TXHandle(TXHandle joined) {
        this.joined = joined;
        this.snapshot = joined == null ? DataStore.snapshot() : null;
    }

    public void markRollback() {
        rollback = true;
        if (joined != null) {
            joined.markRollback();
        }
    }

    /** Ends the transaction: a rolled back new transaction puts the store back to its start. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.end(this);
        if (joined == null && rollback) {
            DataStore.restore(snapshot);
            DataStore.note("rolled back: store writes of the transaction undone");
        }
    }
}
