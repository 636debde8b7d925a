/*
 * Prints SQL text along with the location of the code that asked for it, then hands the text back
 * unchanged, so a call can wrap a query string inline. Nothing is printed unless shouldShowLogs is
 * set; the three methods differ only in which stack frames they read and how they format the line.
 */
package com.briverio.esalesanalyst.helper;

import com.briverio.esalesanalyst.setting.Setting;

public class Loggers 
{
    /**
     * Public, static and mutable, so the flags are shared by every thread; shouldFilterTableLogs
     * only matters while shouldShowLogs is true.
     */
    public static boolean shouldShowLogs = false;
    public static boolean shouldFilterTableLogs = true;

    public static String constructAndLogQuery(String query)
    {
        if (shouldShowLogs)
        {
            if(Setting.DESKTOP_RUN())
            {
                String myClassName = Thread.currentThread().getStackTrace()[3].getFileName().replace(".java", "");
                int myLineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
                String callerClassName = Thread.currentThread().getStackTrace()[2].getFileName().replace(".java", "");
                String callerMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();
                String logMessage = callerClassName + ">" + callerMethodName + "|" + myClassName + ":" + myLineNumber + " " + query + ";";

                // Filter out logs from "TableSettingsManager" and "TableColumnUtil"
                if (!shouldFilterTableLogs || !(myClassName.equals("TableSettingsManager") || myClassName.equals("TableColumnUtil")))
                {
                    // The check uses myClassName, the outer frame, not the direct caller, so
                    // queries issued from inside those two classes are the ones skipped.
                    System.out.println(logMessage);
                }
            }
            else
            {
                // Same format, but every frame is read one level further up than on the desktop
                // branch.
                String myClassName = Thread.currentThread().getStackTrace()[4].getFileName().replace(".java", "");
                int myLineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
                String callerClassName = Thread.currentThread().getStackTrace()[3].getFileName().replace(".java", "");
                String callerMethodName = Thread.currentThread().getStackTrace()[3].getMethodName();
                String logMessage = callerClassName + ">" + callerMethodName + "|" + myClassName + ":" + myLineNumber + " " + query + ";";

                // Filter out logs from "TableSettingsManager" and "TableColumnUtil"
                if (!shouldFilterTableLogs || !(myClassName.equals("TableSettingsManager") || myClassName.equals("TableColumnUtil")))
                {
                    System.out.println(logMessage);
                }
            }
        }
        return query;
    }
    
    public static String constructAndLogQuery1(String query) 
    {
        if (shouldShowLogs) 
        {
            // The class name here is fully qualified and comes from frame 3, while the method name
            // comes from frame 2; the message spans two lines.
            String myClassName = Thread.currentThread().getStackTrace()[3].getClassName();
            int myLineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
            String callerMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();
            String logMessage = myClassName + ":" + myLineNumber + "\n" + callerMethodName + ": " + query + ";";
            System.out.println(logMessage);
        }
        return query;
    }

    public static String constructAndLogQuery2(String query) 
    {
        if (shouldShowLogs) 
        {
            String myClassName = Thread.currentThread().getStackTrace()[2].getClassName();
            int innerIndex = myClassName.indexOf("$");
            // Cuts everything from the first '$', so an inner or anonymous class such as
            // "a.b.Form$1" reports as "a.b.Form".
            String myClassNameOnly = innerIndex >= 0 ? myClassName.substring(0, innerIndex) : myClassName;
            String myClassPath = myClassNameOnly.replace(".", "\\") + ".java";
            int myLineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            String logMessage = myClassNameOnly + ":" + myLineNumber + "\nqry: " + query;
            System.out.println(logMessage);
        }
        return query;
    }
    
}
