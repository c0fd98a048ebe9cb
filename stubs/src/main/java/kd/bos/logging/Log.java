// Stand-in for the host platform's logger: writes to stderr, "{}" placeholders filled in order.
package kd.bos.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public boolean isInfoEnabled() {
        return true;
    }

    public void info(String msg, Object... args) {
        write("INFO", msg, args);
    }

    public void error(String msg, Object... args) {
        write("ERROR", msg, args);
    }

    private void write(String level, String msg, Object... args) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        Throwable t = null;
        for (Object a : args) {
            int i = sb.indexOf("{}");
            if (i >= 0) {
                sb.replace(i, i + 2, String.valueOf(a));
            } else if (a instanceof Throwable) {
                t = (Throwable) a;
            }
        }
        System.err.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [" + level + "] " + name + " - " + sb);
        if (t != null) {
            // Only the throwable and its causes are printed, with no stack frames, unlike common
            // logging back-ends, which print the full trace.
            System.err.println("  " + t);
            for (Throwable c = t.getCause(); c != null && c != c.getCause(); c = c.getCause()) {
                System.err.println("  caused by " + c);
            }
        }
    }
}
