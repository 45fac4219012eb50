/*
 * Holds one trading account's identity and configuration as set by the constructor, plus public
 * balance and profit/loss figures that callers assign directly. getNav derives net asset value
 * from two of those figures, and toString builds a display label.
 */
package com.solnofen.fxtrade.lib.config;

import java.io.Serializable;

import unnamed.AccountUpdate;

public class Account implements Serializable, Comparable<Account>
{
	private static final long serialVersionUID = 9186038432996830661L;

	public int id;

	public String name;
	public String homeCurrency;
	public float marginRate;
	public int divisionId;
	public int markupGroup;
	public double balance;
	public double unrealizedPL;
	public double realizedPL;
	public double marginUsed;
	public double marginAvail;
	
	public Account (int id, String name, String homeCurrency, float marginRate, int divisionId, int markupGroup)
	{
		this.id = id;
		this.name = name;
		this.homeCurrency = homeCurrency;
		this.marginRate = marginRate;
		this.divisionId = divisionId;
		this.markupGroup = markupGroup;
	}
	
	public int compareTo (Account another)
	{
		return 0;
	}

	public int getId ()
	{
		return id;
	}
	
	/**
	 * Net asset value is the settled balance plus the open profit or loss, so a balance of 1000
	 * with unrealizedPL of -25 gives 975.
	 */
	public double getNav ()
	{
		return balance + unrealizedPL;
	}
	
	public void update(AccountUpdate accountUpdate)
	{
		throw new NullPointerException();
	}

	public String toString()
	{
		// An account named Main with home currency USD and id 7 prints as "Main (USD - 7)".
		return name + " " + "(" + homeCurrency + " - " + id + ")";
	}
}
