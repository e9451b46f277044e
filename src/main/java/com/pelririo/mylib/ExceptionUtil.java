/*
 * Renders an exception's full stack trace into a String, so callers can return the failure as text
 * instead of throwing.
 */
package com.pelririo.mylib;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {
    public static String stackTraceToString(Exception ex)
    {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString(); //stack trace as a string
    }
}
