// Stand-in for the host platform's schedule message handler (no member is called by the program).
package kd.bos.schedule.api;

public interface MessageHandler {
}
