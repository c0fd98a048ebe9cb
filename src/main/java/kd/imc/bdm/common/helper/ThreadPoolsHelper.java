/*
 * Holds a shared single-thread executor for saving API logs, so tasks run one at a time in submit
 * order on a thread named imc-api-log.
 */
package kd.imc.bdm.common.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadPoolsHelper {

    /** 接口日志保存：单线程按提交顺序执行，守护线程不阻止进程退出 */
    public static final ExecutorService addApiLogThreadPool = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "imc-api-log");
        // A daemon thread does not keep the JVM alive, so queued log tasks can be lost at
        // shutdown.
        t.setDaemon(true);
        return t;
    });

    private ThreadPoolsHelper() {
    }
}
