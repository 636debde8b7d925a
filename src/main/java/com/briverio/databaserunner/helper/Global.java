/*
 * Holds the business identity as mutable static strings shared process-wide.
 */
package com.briverio.databaserunner.helper;

public class Global {

    public static String BUSINESS_ID = "";
    public static String BUSINESS_NAME = "";
    public static String SERIAL_CODE = "";
}
