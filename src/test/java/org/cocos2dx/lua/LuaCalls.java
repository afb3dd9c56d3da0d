package org.cocos2dx.lua;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;

import org.robolectric.shadows.ShadowLog;

/** Calls the Lua-facing methods as the engine's bridge does, and waits for what reaches the log. */
final class LuaCalls {
    static Object call(Class<?> helper, String name, Object... args) throws Exception {
        for (Method method : helper.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for a helper's own thread to log the text. */
    static void awaitLog(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !logged(tag, text); i++) {
            Thread.sleep(50);
        }
        if (!logged(tag, text)) {
            fail(tag + " never logged: " + text + " in " + ShadowLog.getLogsForTag(tag));
        }
    }
}
