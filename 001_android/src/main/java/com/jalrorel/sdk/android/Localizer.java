package com.jalrorel.sdk.android;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * @brief Provide localized strings access.
 */
public class Localizer {

    private static final byte[] EMPTY_BYTES = new byte[]{};
    private static final String EMPTY_STRING = new String(EMPTY_BYTES);

    /* built-in constants */
	static final String KEY_0 = EMPTY_STRING + '0';
    static final String KEY_1 = EMPTY_STRING + '1';
    public static final String KEY_2 = EMPTY_STRING + '2';
    public static final String KEY_3 = EMPTY_STRING + '3';
    public static final String KEY_4 = EMPTY_STRING + '4';
    public static final String KEY_5 = EMPTY_STRING + '5';
    public static final String KEY_6 = EMPTY_STRING + '6';
    public static final String KEY_7 = EMPTY_STRING + '7';
    public static final String KEY_8 = EMPTY_STRING + '8';
    public static final String KEY_1_ALIAS = EMPTY_STRING + '1';

	public static final String KEY_10 = EMPTY_STRING + "10";
    public static final String KEY_11 = EMPTY_STRING + "11";
    public static final String KEY_12 = EMPTY_STRING + "12";
    public static final String KEY_13 = EMPTY_STRING + "13";
    static final String KEY_14 = EMPTY_STRING + "14";
    public static final String KEY_15 = EMPTY_STRING + "15";
    public static final String KEY_16 = EMPTY_STRING + "16";
    public static final String KEY_17 = EMPTY_STRING + "17";
    static final String KEY_18 = EMPTY_STRING + "18";
    public static final String KEY_19 = EMPTY_STRING + "19";
    public static final String KEY_20 = EMPTY_STRING + "20";
    static final String KEY_21 = EMPTY_STRING + "21";
    static final String KEY_22 = EMPTY_STRING + "22";
    static final String KEY_23 = EMPTY_STRING + "23";
    static final String KEY_24 = EMPTY_STRING + "24";
    static final String KEY_25 = EMPTY_STRING + "25";
    static final String KEY_26 = EMPTY_STRING + "26";
    static final String KEY_27 = EMPTY_STRING + "27";
    public static final String KEY_28 = EMPTY_STRING + "28";
    public static final String KEY_29 = EMPTY_STRING + "29";
    public static final String KEY_30 = EMPTY_STRING + "30";
    public static final String KEY_31 = EMPTY_STRING + "31";
    public static final String KEY_32 = EMPTY_STRING + "32";
    public static final String KEY_33 = EMPTY_STRING + "33";
    public static final String KEY_34 = EMPTY_STRING + "34";
    public static final String KEY_35 = EMPTY_STRING + "35";
	public static final String KEY_36 = EMPTY_STRING + "36";
	static final String KEY_37 = EMPTY_STRING + "37";
	static final String KEY_38 = EMPTY_STRING + "38";
	public static final String KEY_39 = EMPTY_STRING + "39";

	static final String OK = "OK";
	static final String INPUT_ERROR = "INPUT_ERROR";
	static final String KEY_WAIT_LABEL = "WAIT";
	static final String KEY_STORE_NAME = "STORE_NAME";

    private static byte[] rawBytes = new byte[]{0, 8, '/', 'l', 'i', 'b', '.', 'd', 'a', 't'};
    private static final Hashtable table = new Hashtable();
    private static final String[][] langTable = new String[3][];
    private static int currentIndex = 0;
    private static String basePrefix = null;
    private static boolean basePrefixIsLocal = false;
    private static boolean textMode = true;
    private static char newlineChar = '\0';
    private static boolean loaded = false;
    private static String[] cachedNames = null;
    static Object bytecodeTable = new byte[][]{{'c', '0'}, {'c', '1'}, {'c', '2'}, {'c', '3'}, {'c', '4'}, {'c', '5'}};


    private Localizer() {
    }


    /**
     * @brief Wrapper for @code get(key) method.
     *
     * It gets key value and parses integer from its representation.
     *
     * @return Parsed value previously read by specified @a key,
     * or value of @a def.
     */
    public static int getInt(String key, int def) {
        return SdkUtils.parseIntOrDefault(get(key), def);
    }

    /**
     * @brief Attempts to obtain mapped value by @a key.
     *
     * @return Value previously put with @a key by calling @code put(key, value),
     * or null if key is not present.
     */
    public static final Object getObject(Object key)
    {
        return table.get(key);
    }

    /**
     * @brief Obtains mapped value by @a key cast to String.
     *
     * WARNING: Casting result to String entails ClassCastException in case value
     * wasn't initially set as String.
     *
     * @return String value previously set with @a key,
     * or null if key is not present.
     *
     * @see #getOrDefault(String, String)
     * @see #getObject(Object)
     */
    public static final String get(String key)
    {
        return (String) table.get(key);
    }

    /**
     * @brief Variant of @code get(key) with ability to specify default value to use.
     *
     * @return Return value of @code get(key) if key exists, or @a def
     * otherwise.
     */
    public static final String getOrDefault(String key, String def)
    {
        String value = get(key);
        return value != null ? value : def;
    }


    /**
     * @return Table with loaded strings.
     */
    public static final Hashtable getTable()
    {
        return table;
    }


    /**
     * @brief Sets active language.
     *
     * @param ind Zero or greater index to set. -1 to update resources for current
     * language index.
     *
     * @exception java.lang.IllegalArgumentException When passed langage is outside
     * of available languages range.
     */
    public static final void setLanguage(int ind)
    {
        synchronized (table) {
            final boolean refresh = ind == -1;
            if (refresh) {
                ind = currentIndex;
            }
            if (ind < 0 || ind >= langTable[0].length) {
                throw new IllegalArgumentException("wrong ind " + ind);
            }

            if (!loaded || refresh || ind != currentIndex) {
                String langSuffix = !isMultiLanguage() ? null : "_" + langTable[0][ind];

                // Load the bundled strings, filtered by language suffix.
                loadFileFiltered(SdkUtils.readUtfString(rawBytes, true),
                                  langSuffix, EMPTY_STRING, null, true);

                if (!loaded) {
                    LicenseCache.storeUser(LicenseCache.userId, LicenseCache.userData);
                }

                loaded = true;
                currentIndex = ind;

                LicenseCache.saveCounters();

                try {
                    if (basePrefix != null) {
                        final String targetRes = basePrefix + (basePrefixIsLocal ? langTable[0][ind] : "");
                        final String targetResFilter =
                                (isMultiLanguage() && !basePrefixIsLocal) ? "_" + langTable[0][ind] : null;
                        loadFileFiltered(targetRes, targetResFilter, null, null, false);
                    }
                } finally {
                    Cleanup.refreshAll();
                }
            }

        }
    }


    static final void readIndex(DataReader dr) throws IOException
    {
        currentIndex = dr.readInt();
        if (currentIndex >= langTable[0].length) {
            currentIndex = 0;
        }
    }

    static final void writeIndex(DataWriter dw) throws IOException
    {
        dw.writeInt(currentIndex);
    }

    /**
     * @brief Load properties from pre-opened stream.
     *
     * Lines are read as UTF strings in text mode, or line by line otherwise.
     * Lines without a ':' separator are ignored; the value starts two
     * characters after the separator.
     *
     * @param stream Stream to parse.
     * @param filterSuffix If specified, read only keys ending with @a filterSuffix
     * and strip it from read results.
     * @param skipKey If not equal to null, skip entries until key @a skipKey is encountered.
     * @param abortKey If not equal to null, return as soon as encountering @a abortKey key.
     * @param encrypted Whether input lines are encoded and have to be decoded
     * with the configured key.
     */
    private static final void loadStream(DataInputStream stream,
    						String filterSuffix, String skipKey,
                            String abortKey, boolean encrypted)
    {
        synchronized (table) {
        	try {
                // read contents of file and store it in hashtable
                DataReader dr = new DataReader(stream);
                String line;
 				boolean skipPresent = skipKey != null;

                for (;;) {
                    if (textMode) {
	                    line = dr.readUTF();
                    } else {
	                    line = dr.readLine();
	                    if (line == null) {
		                    break;
	                    }
                    }

                    if (encrypted) {
                        line = SdkUtils.readUtfString(
                                SdkUtils.decodeLine(line, LicenseCache.decodeKey.get(), false), false);
                    }

                    // split key-value pair
                    int kvSplit = line.indexOf(':');
                    if (kvSplit != -1) {
                        String key = line.substring(0, kvSplit);

                        String val = line.substring(kvSplit + 2, line.length());

                        // read only specific keys
                        boolean filterOut = false;
                        if (filterSuffix != null) {
                        	if (key.endsWith(filterSuffix)) {
                                key = key.substring(0, key.length() - filterSuffix.length());
                        	} else {
                        		filterOut = true;
                        	}
                        }

                        if (skipPresent && skipKey != null && skipKey.equals(key)) {
                        	skipPresent = false;
						}

	                    final boolean canPut = !skipPresent && !filterOut;

	                    if (canPut) {
	                        table.put(key, val);
	                    }

	                    if (abortKey != null && abortKey.equals(key)) {
		                    return;
	                    }

                    }
                }

            } catch (EOFException eof) {
                // ignore
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * @brief Associates specified value with specified key in this map.
     *
     * If table previously contained a mapping for the key, the old value is replaced.
     *
     * @param key Key with which the specified value is to be associated.
     * @param value Value to be associated with the specified key.
     */
    public static final void put(Object key, Object value)
    {
    	table.put(key, value);
    }

    /**
     * @brief Loads properties from resource, using specified filter, skip and abort keys.
     */
    public static final void loadFile(String props, String filterSuffix, String skipKey, String abortKey)
    {
    	loadFileFiltered(props, filterSuffix, skipKey, abortKey, false);
    }

    /**
     * @brief Variant of @code loadFile(props, filterSuffix, skipKey, abortKey) with
     * specifiable "encrypted" flag.
     */
    private static void loadFileFiltered(String props, String filterSuffix, String skipKey,
    										String abortKey, boolean encrypted)
    {
    	final InputStream stream = SdkUtils.openStream(props);

    	if (stream != null) {
    		loadStream(new DataInputStream(stream), filterSuffix, skipKey, abortKey, encrypted);
    		SdkUtils.closeInputStream(stream);
			return;
		}

		throw new RuntimeException("no file " + props);
    }


	public static final void setTextMode(boolean value)
	{
		textMode = value;
	}

	/**
	 * @brief Wrapper for @code get(key) method.
	 *
	 * It gets key value and parses boolean value from it.
	 *
	 * @return @code true if string value doesn't exist and @code defaultVal was
	 * set to be true, or parsed value otherwise.
	 */
	public static boolean getBoolean(String key, boolean defaultVal)
	{
		final String s = get(key);

		if (s != null) {
			defaultVal = "1".equals(s) || "true".equals(s);
		}

		return defaultVal;
	}

    static final String getWithNewlines(String key)
    {
        final String str = get(key);
        return newlineChar != '\0' && str != null ? str.replace(newlineChar, '\n') : str;
    }

    public static final void putString(String key, String value)
    {
        table.put(key, value);
    }


    static final void initialize(String resourceName, boolean fmt)
    {
        synchronized (table) {
            basePrefix = resourceName;
            basePrefixIsLocal = fmt;

            table.clear();

            // Load the bundled strings.
            loadFileFiltered(SdkUtils.readUtfString(rawBytes, true),
                                null, null, EMPTY_STRING, true);

            // Load default library strings
            String libProps = get("lib.props_f");
            if (libProps != null) {
                loadFile(libProps, null, null, EMPTY_STRING);
            }

            loadProps(new String(new byte[0]));


            LicenseCache.timer.set(getInt(new String(new byte[0]), LicenseCache.seed) / 3);


            final byte[][] classes = (byte[][]) bytecodeTable;
            for (int i = 0; i < classes.length; i++) {
                classes[i] = SdkUtils.writeUtfBytes(SdkUtils.readUtfString(classes[i], false), true);
            }



            applySettings();
        }
    }


    /**
     * @brief Obtains list of language codes specified in bundled strings
     *
     * @return Array of available language codes, with ordering preserved
     * from respective key in strings that was passed to.
     */
    public static final String[] getLanguageCodes()
    {
        String[] ret = new String[langTable[0].length];
        System.arraycopy(langTable[0], 0, ret, 0, ret.length);
        return ret;
    }

    /**
     * @brief Obtains list of user-friendly language names specified in bundled strings
     *
     * @return Array of available language names, with ordering preserved
     * from respective key in strings that was passed to.
     */
    public static final String[] getLanguageNames()
    {
        String[] ret = new String[langTable[1].length];
        System.arraycopy(langTable[1], 0, ret, 0, ret.length);
        return ret;
    }

    /**
     * @brief Obtains index in table of active language.
     *
     * @returns Index in @code getLanguageCodes() of currently set language code.
     */
    public static final int getLanguageIndex()
    {
        return currentIndex;
    }

    /**
     * @brief Determines whether application ships with multiple languages
     * and is able to switch between them.
     */
    public static final boolean isMultiLanguage()
    {
        return langTable[0] != null && langTable[0].length > 1;
    }

	/**
	 * @return @code true if localization strings are loaded already, or @code false
	 *         otherwise.
	 */
    static final boolean isLoaded()
    {
    	return loaded;
    }

    /**
     * @return Underlying bytecode table as counter array, or the default
     * array if it can't be cast.
     */
    static final Counter[] getBytecodeArray()
    {
        Counter[] ret = SdkUtils.getCounterArray();

        try {
            ret = (Counter[]) bytecodeTable;
        } catch (Throwable t) {
            // keep the default array
        }

        return ret;
    }

    static final String[] getStringArray()
    {
        if (cachedNames == null) {
            byte[][] names = LockHolder.getNames();
            cachedNames = new String[names.length];
            for (int i = 0; i < cachedNames.length; i++) {
                cachedNames[i] = new String(names[i]);
            }
        }
        return cachedNames;
    }

    private static final void loadProps(String ds)
    {
        try {
            String str = SdkUtils.lookupString(ds);

            if (str != null) {
                DataInputStream dis =
                        new DataInputStream(new ByteArrayInputStream(
                            SdkUtils.decodeChained(str)));

                try {
                    for (;;) {
                        Localizer.putString(dis.readUTF(), dis.readUTF());
                    }
                } catch (Exception e) {
                }

                SdkUtils.closeInputStream(dis);
            }
        } catch (Exception e) {
        }
    }

    private static final void applySettings()
    {
        LicenseCache.title = get("PNAME");
        LicenseCache.appId = getInt("GAME_ID", 0);
        LicenseCache.majorVersion = getInt("PORT_ID", 0);
        LicenseCache.minorVersion = getInt("PROD_ID", 0);
        LicenseCache.patchVersion = getInt("PROV_ID", 0);
        LicenseCache.packageName = get("LANG_ID");
        LicenseCache.debug = getInt("Sms_Java", 0) > 0;
        LicenseCache.trial = getBoolean("", false);
        LicenseCache.emptyA = getOrDefault("", LicenseCache.emptyA);
        LicenseCache.emptyB = getOrDefault("", LicenseCache.emptyB);

        String temp = get("");
        if (temp != null && temp.length() > 0) {
            newlineChar = temp.charAt(0);
        }

        try {
            Long.parseLong(get(SdkUtils.readUtfString(new byte[0], true)));
        } catch (Exception e) {
            // skip
        }


        temp = get("lang_list");
        if (temp != null) {
            langTable[0] = SdkUtils.splitOnChar(temp, ',');
            langTable[1] = SdkUtils.splitOnChar(get("lang_names"), ',');
            langTable[2] = SdkUtils.splitOnChar(get("df_usage"), ',');
        } else {
            langTable[1] = new String[] {
                    LicenseCache.packageName == null ? "" : LicenseCache.packageName };
            langTable[0] = langTable[1];
            langTable[2] = new String[] {
                getBoolean("", false) ? "1" : "0" };
        }


        if (isMultiLanguage()) {
            temp = SdkUtils.getSystemLanguage();
            if (temp != null) {
                for (int i = 0; i < langTable[0].length; ++i) {
                    if (langTable[0][i].equalsIgnoreCase(temp)) {
                        currentIndex = i;
                        break;
                    }
                }
            }
        }
    }

}
