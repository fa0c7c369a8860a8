package com.fenvimex.platform.data;

/**
 * Lazily created singleton with no synchronization, so it must be first reached from a single
 * thread.
 */
public class NBSettings 
{
	private static NBSettings s_cInstance = null;
	   
   	
	private NBSettings()
	{		
	}
	
	
	public static NBSettings GetInstance()
	{
		if ( s_cInstance == null )
		{
			s_cInstance = new NBSettings();
		}
		
		return s_cInstance;
	}
	
	
	/**
	 * Returns the tag to be used for logging.
	 * @return always null.
	 */
	public String getLogTag()
	{
		return null;
	}

	   
}
