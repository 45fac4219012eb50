package com.solnofen.fxtrade.sdk.network;

import com.solnofen.fxtrade.sdk.FxAccount;

/**
 * NetworkSelector packages the different versions of client networks.
 * The separate implementations can also be called directly.
 */
public class NetworkSelector {
	
	private final FxNetworkManager mLegacyNetwork;
	private final FxNetworkManager mV20Network;
	
	/**
	 * Either network may be null; each is stored and returned exactly as given.
	 */
	public NetworkSelector(FxNetworkManager legacyNetwork, FxNetworkManager v20Network) {
		mLegacyNetwork = legacyNetwork;
		mV20Network = v20Network;
	}
	
	/**
	 * Returns the selected network type.
	 * @param version
	 */
	public FxNetworkManager getNetwork(FxAccount.Version version) {
		
		// Null is properly returned if the Version wasn't explicitly handled below.
		FxNetworkManager returnNetwork = null;
		
		// Switching on a null version throws NullPointerException, so the version must not be
		// null; any Version other than V20 or Legacy yields null.
		switch(version){
			case V20:
				returnNetwork = mV20Network;
				break;
			case Legacy:
				returnNetwork = mLegacyNetwork;
				break;
		}
		
		return returnNetwork;
	}
	
	/**
	 * Returns the Network that supports 'legacy' API calls.
	 */
	public FxNetworkManager getLegacyNetwork(){
		return mLegacyNetwork;
	}
	
	/**
	 * Returns the Network that supports v20 API calls. 
	 */
	public FxNetworkManager getV20Network(){
		return mV20Network;
	}
}
