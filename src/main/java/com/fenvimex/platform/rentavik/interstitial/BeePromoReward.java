/*
 * Holds one pending promo reward across app restarts and pays it out through a delegate.
 * recordPendingReward parses a reward string and stores it in shared preferences while the package
 * named by its scheme is not installed, and it can open the string's link. checkPendingReward
 * later re-parses the stored string and, once that package is installed, passes the amount to the
 * delegate unless that promo id was already paid. setContext must run first, since the preferences
 * and the package lookups need the context.
 */
package com.fenvimex.platform.rentavik.interstitial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class BeePromoReward
{
	private String                  m_szReward;
	private String					m_szScheme;
	private String					m_szLink;
	/**
	 * Stays null until a parse reaches the promo id key; an absent key sets it to an empty string.
	 */
	private String					m_szPromoId;
	
	private Context               	m_pContext   			= null;
	private BeePromoRewardDelegate 	m_pDelegate				= null;
	private SharedPreferences		m_pSharedPref			= null;
	
	private static BeePromoReward   s_cInstance  			= null;
	
	/**
	 * Used both as the preferences file name and as the key of the stored pending reward string.
	 */
	private final static String		PREF_KEY_BPR_KEYCHAIN	= "com.fenvimex.platform.promo.PENDING";
	private final static String		PREF_KEY_BPR_PROMOID	= "com.fenvimex.platform.promo.PROMOID";

	private final static String		BPR_KEY_REWARD			= "nbprrwd";
	private final static String		BPR_KEY_SCHEME			= "nbprsch";
	private final static String		BPR_KEY_LINK			= "nbprlnk";
	private final static String		BPR_KEY_PROMOID			= "nbprpid";
	
	private BeePromoReward()
	{
		m_szReward			= null;
		m_szScheme			= null;
		m_szLink			= null;
	}
	
	public static BeePromoReward getInstance()
	{
        if (s_cInstance == null) s_cInstance = new BeePromoReward();
        return s_cInstance;
    }
	
	public void						setContext(Context pContext)
	{
		m_pContext   	= pContext;	
		if (m_pSharedPref == null && pContext != null)
			m_pSharedPref = pContext.getSharedPreferences(PREF_KEY_BPR_KEYCHAIN, Context.MODE_PRIVATE);
	}
	
	public Context					getContext()
	{
		return m_pContext;
	}
	
	public void						setDelegate(BeePromoRewardDelegate pDelegate)
	{
		m_pDelegate		= pDelegate;
	}
	
	public BeePromoRewardDelegate	getDelegate()
	{
		return m_pDelegate;
	}

	private boolean					parseReward(String szReward)
	{
		boolean 	bParseOK 	= false;
		int         iStart      = 0;
        int         iEnd        = 0;
        int         iLength     = 0;
        String      szKeyword   = null;
        
        if (szReward == null || szReward.length() == 0) return false;
        iLength = szReward.length();
        
        szKeyword = BPR_KEY_REWARD;
        
        iStart = szReward.indexOf(szKeyword);
        if (iStart < 0) return bParseOK;
               
        // Skips the key and the one character after it, taken as the separator; the value runs to
        // the next ampersand or the end. For "nbprrwd=50&nbprsch=a.b&nbprlnk=L" the key sits at 0,
        // the value starts at 8 and ends at 10, giving "50".
        iStart += (szKeyword.length() + 1);
        iEnd = szReward.indexOf("&", iStart);
        if (iEnd < 0) iEnd = iLength;
        
        m_szReward = szReward.substring(iStart, iEnd);
        Log.e("Reward", "Reward = " + m_szReward);
        
        szKeyword = BPR_KEY_SCHEME;
        
        iStart = szReward.indexOf(szKeyword);
        // A missing scheme or link returns false, but fields parsed before it keep their new
        // values.
        if (iStart < 0) return bParseOK;
               
        iStart += (szKeyword.length() + 1);
        iEnd = szReward.indexOf("&", iStart);
        if (iEnd < 0) iEnd = iLength;
        
        m_szScheme = szReward.substring(iStart, iEnd);
        Log.e("Reward", "Scheme = " + m_szScheme);
        
        szKeyword = BPR_KEY_LINK;
        
        iStart = szReward.indexOf(szKeyword);
        if (iStart < 0) return bParseOK;
               
        iStart += (szKeyword.length() + 1);
        iEnd = szReward.indexOf("&", iStart);
        if (iEnd < 0) iEnd = iLength;
        
        m_szLink = szReward.substring(iStart, iEnd);
        Log.e("Reward", "Link = " + m_szLink);
        
        szKeyword = BPR_KEY_PROMOID;
        
        iStart = szReward.indexOf(szKeyword);
        // Only the promo id is optional.
        if (iStart < 0) m_szPromoId = "";
        else {
	        iStart += (szKeyword.length() + 1);
	        iEnd = szReward.indexOf("&", iStart);
	        if (iEnd < 0) iEnd = iLength;
	        m_szPromoId = szReward.substring(iStart, iEnd);
        }
        Log.e("Reward", "PromoId = " + m_szPromoId);
        
        bParseOK = true;
		
		return bParseOK;
	}
	
	public String					getReward()
	{
		return m_szReward;
	}
	
	public String					getScheme()
	{
		return m_szScheme;
	}
	
	public String					getLink()
	{
		return m_szLink;
	}
	
	public String					getPromoId()
	{
		return m_szPromoId;
	}
	
	public boolean					checkPendingReward()
	{
		boolean bHasPendingReward = false;
		
		if (m_pSharedPref == null) return bHasPendingReward;
		
		SharedPreferences.Editor  editor = m_pSharedPref.edit();
		String szReward = getPendingReward();
		if (szReward != null && szReward.length() != 0)
		{
			boolean bOK = parseReward(szReward);
			if (bOK && m_pDelegate != null)
			{
				String szPrevReward = m_pSharedPref.getString(PREF_KEY_BPR_PROMOID, "");
				// An empty stored id, or a different one, lets the reward through; if both are
				// "7", nothing is paid, but the pending string is still cleared below once the
				// package is installed.
				if (szPrevReward == null || szPrevReward.length() <= 0 || szPrevReward.equals(m_szPromoId) == false)
				{
					if (getInstalledPackage(m_szScheme) != null)
					{
						// Set before the amount is parsed, so a non-numeric reward returns true
						// while the delegate is not called and no promo id is saved.
						bHasPendingReward	= true;
						try
						{
							int iReward = Integer.parseInt(m_szReward);
							m_pDelegate.fenvimexPromoReward(iReward);
							// Recording the paid promo id is what blocks a second payout for the
							// same promotion.
							editor.putString(PREF_KEY_BPR_PROMOID, m_szPromoId);
						}
						catch(Exception ex)
						{
							Log.e("Reward", "unable to give reward: " + m_szReward);
						}
					}
				}
			}
			// Kept until the promoted package is installed and a delegate can take the reward.
			if (!bOK || (m_pDelegate != null && getInstalledPackage(m_szScheme) != null))
				editor.putString(PREF_KEY_BPR_KEYCHAIN, "");
			// Nothing reaches storage until this commit.
			editor.commit();
		}
		
		return bHasPendingReward;
	}
	
	public String					getPendingReward()
	{
		String  szPendingReward = "";
		if (m_pSharedPref != null)
			szPendingReward = m_pSharedPref.getString(PREF_KEY_BPR_KEYCHAIN, "");
		
		return szPendingReward;
	}

	public boolean					recordPendingReward(String szReward, boolean bOpenLink)
	{
		boolean bRecorded		= false;
		if (m_pSharedPref != null)
		{
			bRecorded = parseReward(szReward);
			if (bRecorded)
			{
				PackageInfo pInfo = getInstalledPackage(m_szScheme);
				// Returns true only when the string parses and its package is not installed yet;
				// an installed package returns false and stores nothing, though the parsed fields
				// stay set.
				if (pInfo == null)
				{
					SharedPreferences.Editor  editor = m_pSharedPref.edit();
					editor.putString(PREF_KEY_BPR_KEYCHAIN, szReward);
					editor.commit();
					bRecorded = true;
					if (bOpenLink)
					{
						Intent promoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_szLink));
						promoIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						ActivityInfo res = promoIntent.resolveActivityInfo(m_pContext.getPackageManager(), 0);
						// The link is opened only if some activity can handle it; otherwise the
						// reward is still stored.
						if (res != null)
						{
							Log.e("Reward", "name = " + res.name + " package = " + res.packageName);
							m_pContext.startActivity(promoIntent);	
						}
					}
				}
				else bRecorded = false;
			}
		}
		
		return bRecorded;
	}
	
	// check if the package is installed
	public PackageInfo				getInstalledPackage(String szPackageName)
	{
		PackageInfo result = null;
		// Returns null without a context or when the package manager does not know the name.
		if (m_pContext != null)
		{
			PackageManager pm = m_pContext.getPackageManager();
			try
			{
				result = pm.getPackageInfo(szPackageName, PackageManager.GET_ACTIVITIES);
			}
			catch (android.content.pm.PackageManager.NameNotFoundException ex)
			{
			}
		}
		
		return result;
	}
}
