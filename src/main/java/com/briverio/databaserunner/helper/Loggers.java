/*
 * Prints SQL query strings to standard output when a static flag is on, tagging each with caller
 * details read from the current thread's stack trace. Each method returns its query unchanged, so
 * a call can wrap a query argument inline.
 */
package com.briverio.databaserunner.helper;

public class Loggers {

    /**
     * Off by default; while false, every method skips the stack walk and only returns the query.
     */
    public static boolean shouldShowLogs = false;

    public static String constructAndLogQuery(String query) {
        if (shouldShowLogs) {

            // In the stack trace, index 0 is getStackTrace, 1 is this method, 2 is the method
            // passing the query, and 3 is that method's caller; dropping ".java" from the file
            // name gives a short class name.
            String callerClass = Thread.currentThread().getStackTrace()[3].getFileName().replace(".java", "");
            int callerLineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();

            String callerMethodClass = Thread.currentThread().getStackTrace()[2].getFileName().replace(".java", "");
            String callerMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();

            String logMessage = callerMethodClass + ">" + callerMethodName + "|" + callerClass + ":" + callerLineNumber + " " + query + ";";
            System.out.println(logMessage);
        }
        return query;
    }

    public static String constructAndLogQuery1(String query) {
        if (shouldShowLogs) {

            String callerClass = Thread.currentThread().getStackTrace()[3].getClassName();
            int callerLineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();

            String callerMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();

            String logMessage = callerClass + ":" + callerLineNumber + "\n" + callerMethodName + ": " + query + ";";
            System.out.println(logMessage);
        }
        return query;
    }

    public static String constructAndLogQuery2(String query) {
        if (shouldShowLogs) {

            // Unlike the other two methods, this one reads frame 2, the direct caller, for both
            // the class name and the line.
            String callerClass = Thread.currentThread().getStackTrace()[2].getClassName();
            // The name is cut at the first "$", so the caller must be a nested or anonymous class;
            // without a "$", indexOf gives -1 and substring throws.
            String callerObject = callerClass.substring(0, callerClass.indexOf("$"));
            String callerObjectPath = callerObject.replace(".", "\\") + ".java";

            int callerLineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();

            String logMessage = callerObject + ":" + callerLineNumber + "\nqry: " + query;
            System.out.println(logMessage);
        }
        return query;
    }
}
