package com.solnofen.fxtrade.lib.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Serializable user settings; changing field types or the serialVersionUID can stop stored copies
 * from being read back.
 */
public class ConfigurationModel implements Serializable {
	private static final long serialVersionUID = 7177878948971184893L;
	
	@Deprecated
	public int lastUsedGraphInterval = 0;

    public ArrayList<PlatformConfig> platformConfigs;
    /**
     *  index of where the activePlatform is in the store.
     */
    private int activePlatform = -1;

    public int getActivePlatform () {
        return activePlatform;
    }
    
    /**
     * This is an index into platformConfigs; it starts at -1 before any platform is chosen, and no
     * range check is made here.
     */
    public void setActivePlatform(int activePlatform) 
    {
        this.activePlatform = activePlatform;
	}
    
    public String[] selectedSymbolsFilter;

    /** Show Public and Shared private default;
     * User can check off not to see */
    public boolean displayPrivatePlatforms;
    
    /** Indicates whether this is the first login on this device */
    public boolean isFirstTime;

    /** Indicates whether the user has previously accepted privacy policy */
    public boolean hasAcceptedPrivacyPolicy;

    
    /** Used to indicate first occurrence of specific events */
    public Map<String, Boolean> firstTimeEvents;

    public int selectedSysInfoPlatformIndex;

    /** Memory structures, cleared on load. */
    public transient ArrayList<Object> openedGraphStore;

    public transient ArrayList<String> symbols;
}
