/*
 * Saves a Facebook SDK session's access token and expiry, plus a user id and first and last name
 * held in memory, to a private SharedPreferences file, and loads them back. save writes only while
 * the wrapped Facebook object reports a valid session. restore pushes the stored token and expiry
 * into that object and keeps the profile fields only if the session is valid and both names are
 * present. clearSavedSession wipes the file and the in-memory profile fields.
 */
package com.fenvimex.platform.libs.nbfacebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;
import com.fenvimex.platform.JLogger;

public class Session {

	/**
	 * Name of the preference file that save, restore and clearSavedSession all open; the key names
	 * below must match between save and restore.
	 */
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String UID = "uid";
	private static final String FIRST_NAME = "first_name";
	private static final String LAST_NAME = "last_name";
	
	private Facebook m_cFacebook;
	private long m_ldUID; 
	private String m_szFirstName;
	private String m_szLastName;
	
	public Session(Facebook facebook) {
		m_cFacebook = facebook;
		m_ldUID = 0;
		m_szFirstName = null;
		m_szLastName = null;
	}

	public long getUid() {
		return m_ldUID;
	}

	public void SetUID(long ldUID) {
		m_ldUID = ldUID;
	}

	public String GetFirstName() {
		return m_szFirstName;
	}

	public String GetLastName() {
		return m_szLastName;
	}

	public void SetFirstName(String szName) {
		m_szFirstName = szName;
	}

	public void SetLastName(String szLastName) {
		m_szLastName = szLastName;
	}

	public Facebook GetFacebook() {
		return m_cFacebook;
	}

	public boolean save(Context context) {
		boolean bRet = false;
		
		// With no Facebook object or no valid session nothing is written and the method returns
		// false.
		if( m_cFacebook != null && m_cFacebook.isSessionValid()) {
			SharedPreferences.Editor cEditor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
			cEditor.putString(TOKEN, m_cFacebook.getAccessToken());
			cEditor.putLong(EXPIRES, m_cFacebook.getAccessExpires());
			cEditor.putLong(UID, m_ldUID);
			cEditor.putString(FIRST_NAME, m_szFirstName);
			cEditor.putString(LAST_NAME, m_szLastName);
			// commit writes synchronously and reports whether the write succeeded, so the result
			// reflects the disk write.
			if( cEditor.commit() ) {
				bRet = true;
			}
		}
		
		return bRet;
	}

	public boolean restore(Context context) {
		boolean bRet = false;
		JLogger.d("Fenvimex","restoring session");
		if (context == null) {
			assert false;
		} else {
			SharedPreferences cPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
			// The token and expiry are written into the Facebook object even when nothing was
			// saved; in that case the defaults null and 0 are passed in.
			m_cFacebook.setAccessToken(cPreferences.getString(TOKEN, null));
			m_cFacebook.setAccessExpires(cPreferences.getLong(EXPIRES, 0));
			m_ldUID = cPreferences.getLong(UID, 0);
			m_szFirstName = cPreferences.getString(FIRST_NAME, null);
			m_szLastName = cPreferences.getString(LAST_NAME, null);

			// A valid token alone is not enough: a missing first or last name also makes restore
			// fail.
			if (m_cFacebook.isSessionValid() && m_szFirstName != null && m_szLastName != null) {
				bRet = true;
			} else {
				// Resets only the profile fields, so a failed restore leaves no partial profile;
				// the token already pushed into the Facebook object stays set.
				m_ldUID = 0;
				m_szFirstName = null;
				m_szLastName = null;
				assert false; 
			}
		}
		return bRet;
	}
	
	public void clearSavedSession(Context context) {
		SharedPreferences.Editor cEditor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		cEditor.clear();
		cEditor.commit();
		
		m_ldUID = 0;
		m_szFirstName = null;
		m_szLastName = null;
	}
}
