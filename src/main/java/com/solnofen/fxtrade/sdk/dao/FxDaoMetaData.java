/*
 * Describes one database table: the SQL that creates it, the SQL that upgrades it between
 * versions, and shared unset-value markers.
 */
package com.solnofen.fxtrade.sdk.dao;

/** @exclude */
public interface FxDaoMetaData {
    public static final String UNSET_STRING_VALUE = "==set me==";
    public static final long UNSET_KEY = -1L;

    String getTableCreateSql();

    String[] getUpgradeSql(final int oldVersion, final int newVersion);
}
