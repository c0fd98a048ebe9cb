// Stand-in for the host platform's transaction manager (per thread; rollback restores the in-memory store, not H2).
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    /** Joins the open transaction of this thread, or begins one. */
    public static TXHandle required() {
        Deque<TXHandle> open = OPEN.get();
        return push(new TXHandle(open.peek()));
    }

    /** Always begins a transaction of its own. */
    public static TXHandle requiresNew() {
        return push(new TXHandle(null));
    }

    private static TXHandle push(TXHandle h) {
        OPEN.get().push(h);
        return h;
    }

    static void end(TXHandle h) {
        OPEN.get().remove(h);
    }
}
