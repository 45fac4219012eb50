package com.solnofen.fxtrade.lib.config;

import java.io.Serializable;
import java.text.NumberFormat;

public class Symbol implements Serializable
{
	private static final long serialVersionUID = -1994101692250944061L;

	public final String symbol;
	
	/** Number of decimal places */
	public int precision;
	
	public float pipLocation;
	
	/** Maximum units that can be bought or sold */
	public int maxTradeSize;
	
	public float marginRate;
	
	/**
	 * Whether this is the default symbol.
	 */
	public boolean defaultSymbol;
	
	/**
	 * Used for the favorites: users can select or deselect these
	 */
	public boolean isSelected;
	
	/**
	 * Label to show in the UI, like in the symbol dropdown
	 */
	public String uiLabel;

	public String type;

	/**
	 * The display label defaults to the symbol string itself.
	 */
	public Symbol(String symbol, int precision, float pipLocation, int maxTradeSize, float marginRate)
	{
		this(symbol,precision,pipLocation,maxTradeSize,symbol, marginRate);
	}
	
	public Symbol(String symbol, int precision, float pipLocation, int maxTradeSize, String uiLabel, float marginRate)
	{
		this.symbol = symbol;
		this.precision = precision;
		this.pipLocation = pipLocation;
		isSelected = false;
		this.uiLabel = uiLabel;
		this.maxTradeSize = maxTradeSize;
		this.marginRate = marginRate;
	}
	
	/**
	 * Uses exactly precision decimal places with no grouping, in the default locale; for example,
	 * precision 5 turns 1.2 into "1.20000".
	 */
	public String formatPrice (double price)
	{
		NumberFormat format = NumberFormat.getInstance();
		format.setGroupingUsed(false);
		format.setMinimumFractionDigits(precision);
		format.setMaximumFractionDigits(precision);
		
		return format.format(price);
	}
	
	/**
	 * Expects "BASE/QUOTE", so "EUR/USD" gives "EUR"; without a slash, indexOf returns -1 and
	 * substring throws.
	 */
	public String getBase()
	{
		return symbol.substring(0, symbol.indexOf("/"));
	}
	
	/**
	 * Takes the text after the slash; with no slash, indexOf + 1 is 0 and the whole symbol comes
	 * back.
	 */
	public String getQuote()
	{
		return symbol.substring(symbol.indexOf("/")+1);
	}
	
	public String getReversedSymbol()
	{
		return getQuote()+"/"+getBase();
	}
	
	/**
	 * Symbols are equal when their symbol strings match, in step with hashCode; precision, label
	 * and the other fields are ignored.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof Symbol)
		{
			Symbol sym = (Symbol)obj;
			if(sym.symbol.equals(symbol))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return super.equals(obj);
		}
	}
	
	@Override
	public int hashCode()
	{
		return symbol.hashCode();
	}
	
	@Override
	public String toString()
	{
		return uiLabel;
	}
}
