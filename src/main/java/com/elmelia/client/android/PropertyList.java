/*
 * Holds ad configuration read from an XML property list in one static map that every getter reads.
 * parse walks the XML with a pull parser, building nested maps and lists and keeping enclosing
 * dictionaries on a stack. Only when the closing plist tag is reached does it merge the root into
 * the shared map and set VDO.boLoaded; otherwise it drops the map and clears the flag. Lookups
 * accept dotted paths that descend through nested maps, typed getters cast the raw stored object,
 * and setters create the map on first use.
 */
package com.elmelia.client.android;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

public class PropertyList {

	static HashMap<String, Object> mPlistHashMap;

	public static void initialize(InputStream inputStream) {
		if (!(inputStream == null))
			PropertyList.parse(inputStream);
	}

	static synchronized String getConfiguration(String keyName) {
		return (String) PropertyList.getConfigurationObject(keyName);
	}

	static synchronized HashMap<String, Object> getHashConfiguration(String keyName){

		Object o = PropertyList.getConfigurationObject(keyName);

		// A value that exists but is not a map yields null rather than a cast failure.
		if(o instanceof HashMap) o = (HashMap) o;
		else o=null;
		return (HashMap<String, Object>)o;
	}

	static synchronized String[] getArrayConfiguration(String keyName) {
		return (String[]) PropertyList.getConfigurationObject(keyName);
	}

	static synchronized String getConfigurationWithDefault(String keyName,
			String defaultValue) {
		// A missing key falls back to the default; for example, an absent "x" with default "y"
		// returns "y".
		String value = PropertyList.getConfiguration(keyName);
		if (!(value == null))
			defaultValue = value;
		return defaultValue;
	}

	static synchronized Integer getConfigurationInteger(String keyName) {
		return (Integer) PropertyList.getConfigurationObject(keyName);
	}

	static synchronized Integer getConfigurationIntegerWithDefault(
			String keyName, Integer defaultValue) {
		Integer value = PropertyList.getConfigurationInteger(keyName);
		if (!(value == null))
			defaultValue = value;
		return defaultValue;
	}

	static void parse(InputStream inputStream) {

		XmlPullParser parser = Xml.newPullParser();
		try {

			int eventType;
			// Depth of the currently open array tag. Values count as array elements only when
			// exactly one level deeper.
			int arrayDepth = 0;
			boolean done = false;
			HashMap<String, Object> dict = null;
			ArrayList<Object> array = null;
			boolean isParsingArray;
			String key = null;
			String inputStr = null;
			// Enclosing dictionaries, so the end of a nested dict restores its parent as the
			// current target.
			Stack<HashMap<String, Object>> stack = new Stack<HashMap<String, Object>>();
			HashMap<String, Object> tempPlistHashMap = new HashMap<String, Object>();
			parser.setInput(inputStream, null);
			eventType = parser.getEventType();

			isParsingArray = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (done) {
					break;
				}

				switch (eventType) {
				case XmlPullParser.START_TAG:
					inputStr = parser.getName();
					if (inputStr.equalsIgnoreCase("dict")) {
						// With no key read yet, this dict is the root and reuses tempPlistHashMap.
						// A later dict goes into the open array if one is being parsed, or else
						// under the last key.
						if (key != null) {
							if (isParsingArray) {
								HashMap<String, Object> dictChild = new HashMap<String, Object>();
								array.add(dictChild);
								stack.push(dict);
								dict = dictChild;

							} else {
								HashMap<String, Object> dictChild = new HashMap<String, Object>();
								dict.put(key, dictChild);
								stack.push(dict);
								dict = dictChild;
							}

						} else {
							tempPlistHashMap.clear();
							dict = tempPlistHashMap;
						}
					} else if (inputStr.equalsIgnoreCase("key")) {
						// nextText reads through the matching end tag, so the key's END_TAG never
						// reaches the switch below.
						key = parser.nextText();
						if (key.equalsIgnoreCase("error")) {
							done = false;
						}
					} else if (inputStr.equalsIgnoreCase("integer")) {
						// Example: an array opened at depth 3 receives a string at depth 4. A
						// string at depth 5, inside a dict within that array, goes into that dict
						// under its key instead.
						if (isParsingArray
								&& (parser.getDepth() == (arrayDepth + 1))) {
							array.add(Integer.valueOf(parser.nextText()));
						} else {
							dict.put(key, Integer.valueOf(parser.nextText()));
						}
					} else if (inputStr.equalsIgnoreCase("string")) {
						if (isParsingArray
								&& (parser.getDepth() == (arrayDepth + 1))) {
							array.add(parser.nextText());
						} else {
							dict.put(key, parser.nextText());
						}

					} else if (inputStr.equalsIgnoreCase("array")) {
						// Only one array is tracked at a time, and its end tag resets both the
						// flag and the reference.
						isParsingArray = true;
						array = new ArrayList<Object>();
						dict.put(key, array);
						arrayDepth = parser.getDepth();
					}

					break;

				case XmlPullParser.END_TAG:
					inputStr = parser.getName();

					if (inputStr.equalsIgnoreCase("dict")) {
						// The root's own end tag finds the stack empty, so dict stays on the root.
						if (!stack.empty()) {
							dict = stack.pop();

						}
					} else if (inputStr.equalsIgnoreCase("array")) {
						isParsingArray = false;
						array = null;
					} else if (inputStr.equalsIgnoreCase("plist")) {
						// The loop stops at its next check, right after the parser advances past
						// this tag.
						done = true;
					}
					break;
				default:
					break;

				} // end switch
				eventType = parser.next();
			} // end while

			// Reaching the end of the document without a closing plist tag drops the previous
			// shared map too. An exception skips both branches and leaves the map and the flag
			// unchanged.
			if (done) {
				createPropertyList(tempPlistHashMap);
				VDO.boLoaded.getAndSet(true);
			} else {
				tempPlistHashMap.clear();
				PropertyList.mPlistHashMap = null;
				VDO.boLoaded.getAndSet(false);
			}
		} catch (Exception ex) {	
				ex.printStackTrace();
			
		}// end try

	}

	// Turn root level dictionary into a data object
	static synchronized void createPropertyList(
			HashMap<String, Object> inDict) {
		// When a map already exists, the new root's keys are merged into it; otherwise the root is
		// copied.
		if (PropertyList.mPlistHashMap != null)
			mPlistHashMap.putAll(inDict);
		else
			mPlistHashMap = new HashMap<String, Object>(inDict);
	}

	static Object getConfigurationObject(String keyName) {

		Object o = null;
		
		// is key specified with path
		String[] tokens = keyName.split("\\."); // created array by token
		// A dotted key such as "a.b.c" descends one map per token, and the first value that is not
		// a map, even null, is returned at once. A key without dots goes straight to the direct
		// lookup below.
		if (tokens.length > 1 && mPlistHashMap != null) { // if path specified
			HashMap<String, Object> dict = mPlistHashMap;
			for (int i = 0; i < tokens.length; i++) { // get object by level of
														// maps
				o = dict.get(tokens[i]);
				if (o instanceof HashMap) {
					dict = (HashMap) o;
				} else {
					return o;
				}
			}
		}
		if (PropertyList.mPlistHashMap != null)
			o = PropertyList.mPlistHashMap.get(keyName);

		return o;
	}

	/**
	 * A null literal argument resolves to this String overload as the more specific one. The key
	 * is then kept with a null value, which getters return as null.
	 */
	static synchronized void setPropertyValueForKey(String key, String value) {
		if (PropertyList.mPlistHashMap == null)
			PropertyList.mPlistHashMap = new HashMap<String, Object>();
		PropertyList.mPlistHashMap.put(key, value);
	}

	static synchronized void setPropertyValueForKey(String key, Object value) {
		if (PropertyList.mPlistHashMap == null)
			PropertyList.mPlistHashMap = new HashMap<String, Object>();
		PropertyList.mPlistHashMap.put(key, value);
	}

}
