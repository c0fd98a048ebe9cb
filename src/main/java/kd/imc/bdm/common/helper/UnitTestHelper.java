/*
 * Decides whether code runs under JUnit by scanning the current thread's stack for a frame whose
 * class name starts with org.junit.
 */
package kd.imc.bdm.common.helper;

/**
 * 判断当前是否在单元测试中运行
 */
public class UnitTestHelper {

    private UnitTestHelper() {
    }

    /** 调用栈中有 JUnit 的帧时为单元测试 */
    public static boolean isUnitTest() {
        // Only the calling thread's stack is checked, so work handed to another thread gets false.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (element.getClassName().startsWith("org.junit.")) {
                return true;
            }
        }
        return false;
    }
}
