/*
 * Logging hook whose public log method does nothing. The private helpers build a location prefix
 * such as [Caller:method:42]: by scanning the current thread's stack.
 */
package com.seltador;

import android.text.TextUtils;

/**
 * Мои логи
 */
public final class MyLog {

    /**
     * Логирование (отключено)
     * @param message собщение для лога
     */
    public static void log(String message) {
    }

    /**
     * Получить локатион
     * @return возвращает локатион
     */
    private static String getLocation() {
        final String className = MyLog.class.getName();
        final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        boolean found = false;

        // Frames are skipped until MyLog's own appear; the first later frame from another class is
        // the caller. startsWith also matches MyLog's nested classes.
        for (int i = 0; i < traces.length; i++) {
            final StackTraceElement trace = traces[i];
            try {
                if (found) {
                    if (!trace.getClassName().startsWith(className)) {
                        Class<?> clazz = Class.forName(trace.getClassName());
                        return "[" + getClassName(clazz) + ":" + trace.getMethodName()
                                + ":" + trace.getLineNumber() + "]: ";
                    }
                } else if (trace.getClassName().startsWith(className)) {
                    found = true;
                    continue;
                }
            } catch (ClassNotFoundException e) {
                // класс не найден, берем следующий элемент стека
            }
        }
        // Returned when no frame after MyLog's can be loaded.
        return "[]: ";
    }

    /**
     * Получить ключ класса
     * @param clazz класс
     * @return возвращает значение
     */
    private static String getClassName(Class<?> clazz) {
        if (clazz != null) {
            if (!TextUtils.isEmpty(clazz.getSimpleName())) {
                return clazz.getSimpleName();
            }

            // Anonymous classes have an empty simple name, so the enclosing class is tried,
            // recursing until a name is found or null yields an empty string.
            return getClassName(clazz.getEnclosingClass());
        }

        return "";
    }
}
