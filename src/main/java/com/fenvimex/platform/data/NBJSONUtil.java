/*
 * Builds org.json JSONObject values, either by writing a flat Hashtable out as JSON text and
 * parsing it, or by parsing a string directly, and counts substring occurrences. Both converters
 * log failures and return null instead of throwing.
 */
package com.fenvimex.platform.data;

import com.fenvimex.platform.JLogger;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NBJSONUtil 
{
	public static JSONObject convertToJson( Hashtable<String, Object> p_cParams )
	{
		JSONObject cResult = null;
		try
		{
			StringBuilder cStringBuilder = new StringBuilder( "{" );
			Set<Map.Entry<String, Object>> cEntries = p_cParams.entrySet();
			int iSize = cEntries.size();
			for ( Map.Entry<String, Object> cEntry : cEntries )
			{
				cStringBuilder.append( "\"" + cEntry.getKey() + "\"" );
				cStringBuilder.append( ":" );

				// String values go in without added quotes, so the string's own text is parsed as
				// the value.
				if ( cEntry.getValue() instanceof String )
				{
					cStringBuilder.append( cEntry.getValue() );
				}
				else if ( cEntry.getValue() instanceof Double || cEntry.getValue() instanceof Float )
				{
					// Written as they are, each at its own precision.
					cStringBuilder.append( cEntry.getValue() );
				}
				else if ( cEntry.getValue() instanceof Number )
				{
					// Number types other than Double and Float are truncated to long, so a
					// BigDecimal of 2.9 is written as 2.
					cStringBuilder.append( ( ( Number )cEntry.getValue() ).longValue() );
				}
				else if ( cEntry.getValue() instanceof Boolean )
				{
					cStringBuilder.append( ( ( Boolean )cEntry.getValue() ).toString() );
				}
				else
				{
					// Null values and any other types become an empty JSON string.
					cStringBuilder.append( "\"\"" );
				}

				// The separator goes after every entry but the last: for three entries the counter
				// falls to 2, 1, 0, giving two commas.
				if ( --iSize > 0 )
				{
					cStringBuilder.append( ", " );
				}
			}
			cStringBuilder.append( "}" );
			
			// If parsing fails this returns null, so the logging below throws and the catch
			// returns null; a null table ends the same way.
			cResult = convertToJson( cStringBuilder.toString() );
			
			
			JLogger.v( "Platform", "JSON: " + cResult.toString() );
		}
		catch ( Exception e )
		{
			JLogger.e( "Platform", "" + e.getMessage() );
    	}
		
		return cResult;
	}


	public static JSONObject convertToJson( String p_szJsonString )
	{
		JLogger.v( "Platform", "JSON converting: " + p_szJsonString );
		JSONObject cResult = null;

		try 
		{
		    cResult = new JSONObject( p_szJsonString );
		} 
		catch ( JSONException e ) 
		{
			JLogger.e( "Platform", "NBJSONUtil.convertToJson : " + e.getMessage(), e );
		}

		return cResult;
	}


	public static int countOccurrencesOf( String p_szStr, String p_szSub ) 
	{
		if ( p_szStr == null || p_szSub == null || p_szStr.length() == 0 || p_szSub.length() == 0 )
		{
			return 0;
		}
		int	count = 0;
		int pos = 0;
		int idx = 0;
		// Matches do not overlap, because the search restarts after each match: "aaaa" with "aa"
		// counts 2.
		while ( ( idx = p_szStr.indexOf( p_szSub, pos ) ) != -1 ) 
		{
			++count;
			pos = idx + p_szSub.length();
		}
		return count;
	}
}
