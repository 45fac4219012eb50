/*
 * Value key pairing a type string with an int code; hashCode and equals are both built on these
 * two fields, which lets it serve as a key in hash-based collections.
 */
package com.solnofen.fxtrade.sdk.network.legacy;

/**
 * Represents a unique type and code. 
 */
public class LegacyTypeCode {
	
	private String type;
	private int code;

	public LegacyTypeCode(String type, int code) {
		super();
		this.type = type;
		this.code = code;
	}
	
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime*result + code;
		result = prime*result + (type == null ? 0 : type.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object o) {
		LegacyTypeCode other = (LegacyTypeCode) o;
		return (this.code == other.code) && this.type.equals(other.type);
	}
}
