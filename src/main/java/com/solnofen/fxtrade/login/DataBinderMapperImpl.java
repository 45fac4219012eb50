/*
 * Supplies the data-binding mapper base with an empty, zero-capacity table of layout IDs.
 */
package com.solnofen.fxtrade.login;

import android.util.SparseIntArray;

import unnamed.DataBinderMapperBase;

public class DataBinderMapperImpl extends DataBinderMapperBase {

  public static final SparseIntArray layoutIds = new SparseIntArray(0);

}
