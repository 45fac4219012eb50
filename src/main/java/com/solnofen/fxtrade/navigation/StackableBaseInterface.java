/*
 * Contract for an object that accepts an outstanding RecoveryStack and exposes a base tag.
 */
package com.solnofen.fxtrade.navigation;

public interface StackableBaseInterface {
  public boolean applyOutstandingStack(RecoveryStack stackInstance);
  public String getBaseTag();
}
