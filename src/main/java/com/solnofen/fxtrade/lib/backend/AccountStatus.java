/*
 * Plain holder of account figures, with public mutable fields and no checks or behaviour of its
 * own.
 */
package com.solnofen.fxtrade.lib.backend;

public class AccountStatus {
    public double balance;
    public double unrealizedPL;
    public double realizedPL;
    public double nav;
    public double marginUsed;
    public double marginAvail;
    public int openOrders;
    public int openTrades;
}
