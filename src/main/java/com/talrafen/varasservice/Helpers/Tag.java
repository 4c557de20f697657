/*
 * Holds shared string constants, including the push tag key removed at logout and the local
 * database file name.
 */
package com.talrafen.varasservice.Helpers;

public class Tag {
    public static final String NEWS_TAG = "Message";
    public static final String PACKAGE = "package";
    public static final String MOBILE = "moble";
    public static final String ONE_SIGNAL_TAG = "clientId";
    public static final String DATA_BASE_NAME = "database.db";
}
