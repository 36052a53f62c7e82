/*
 * Stand-in for Google Analytics' StandardExceptionParser (com.google.android.gms.analytics); Play
 * services, its host, is absent here. Written from the app's caller: describes an exception in
 * one line, its class, the place it was thrown and the thread, such as
 * "NullPointerException (@Dashboard:refresh:153) {main}".
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    /**
     * additionalPackages is not used: the place given is the top of the stack.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        StringBuilder description = new StringBuilder(t.getClass().getSimpleName());
        StackTraceElement[] stack = t.getStackTrace();
        if (stack.length > 0) {
            String className = stack[0].getClassName();
            description.append(" (@").append(className.substring(className.lastIndexOf('.') + 1))
                    .append(':').append(stack[0].getMethodName())
                    .append(':').append(stack[0].getLineNumber()).append(')');
        }
        return description.append(" {").append(threadName).append('}').toString();
    }
}
