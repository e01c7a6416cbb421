package com.selsaria.download;

import android.content.Context;

/*
 * Singleton holding the current configuration
 */
public class TAApplication
{
	public static final int PREFERENCECONFIG = 0;
	
	private static TAApplication instance;
	private TAIConfig mCurrentConfig;
	private Context context;
	
	private TAApplication() {}
	
	/**
	 * Not synchronized. Every call replaces the stored context with the one passed in.
	 */
	public static TAApplication getInstance(Context context) {
		if (instance == null) {
			instance = new TAApplication();
		}
		instance.context = context;
		return instance;
	}
	
	/*
	 * Get current SharedPreferenceConfig instance
	 * with loading necessary data for configuration
	 */	
	public TAIConfig getPreferenceConfig()
	{
		return getConfig(PREFERENCECONFIG);
	}
	
	/*
	 * Get current Config instance
	 * with loading necessary data for configuration
	 */
	
	public TAIConfig getConfig(int type)
	{
		// Only PREFERENCECONFIG refreshes mCurrentConfig. Any other type reuses whatever config
		// was loaded last.
		if (type == PREFERENCECONFIG)
			mCurrentConfig = TAPreferenceConfig.getPreferenceConfig(context);

		// Loading runs once per config instance, when isLoadConfig first reports false.
		if(!mCurrentConfig.isLoadConfig())
		{
			mCurrentConfig.loadConfig();
		}
		
		return mCurrentConfig;
	}
	
	 // Returns the current configuration, loading the SharedPreference
	 // configuration if none exists yet
	public TAIConfig getCurrentConfig() {
		// Only loads when nothing is held yet. Later calls return the cached config.
		if (mCurrentConfig == null)
			getPreferenceConfig();
		 return mCurrentConfig;
	}

}
