/*
 * Lets a throwable be embedded as text: CrashReporter places this object in the crash record's
 * symbols array, and string conversion turns it into the printed stack trace, causes included. A
 * null throwable yields the string null.
 */
package com.quadavan.crash;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

// Wraps a throwable; toString() returns its full printed stack trace.
public class ThrowableDump
{
    private Throwable throwable;

    public ThrowableDump(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override public String toString()
    {
        if (throwable == null)
            return String.valueOf((Object) null);
        StringWriter sw = new StringWriter( );
        PrintWriter pw = new PrintWriter( sw );
        throwable.printStackTrace( pw ); pw.flush( );
        try {
            sw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sw.toString();
    }
}
