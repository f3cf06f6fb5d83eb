/*
 * Holds the SDK's static license state and drives its lifecycle. start() must be called once,
 * after setDecoder. It stores the configuration, initializes Localizer and loads the key/value
 * state record. It installs keys into Localizer's bytecode array, reads counterB and the index
 * from the main record, and picks a Bridge. verify() then runs at most once until stop(), which
 * saves both records and clears the runtime state. counterB serves as the lifecycle lock and
 * stateCache has its own lock. getMode() returns the constant 1, so every getMode() == 1 test is
 * true.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class LicenseCache extends LicenseBase
{
    private static boolean initialized = false;
    private static boolean finished = false;
    private static boolean started = false;
    private static AbstractKeyMapper decoder = null;
    static String title = null;
    static int appId = 0;
    static int majorVersion = 0;
    static int minorVersion = 0;
    static int patchVersion = 0;
    static String packageName = null;
    private static String versionName = null;
    static boolean debug = false;
    static boolean trial = false;
    static int configA = 0;
    static int configB = 0;
    static int leftSoftKey = 2013265919;
    static int rightSoftKey = 2013265919;
    static final Counter counterA = new Counter(0);
    /**
     * Starts at the current time masked to a non-negative int; it is also the monitor for start,
     * verify, stop and saveCounters.
     */
    static final Counter counterB = new Counter((int)(System.currentTimeMillis() & 0x7fffffffL));
    private static boolean firstRun = true;
    /**
     * Key/value state saved under recordName() + "_s" by saveState and read back by loadState;
     * guarded by its own monitor.
     */
    private static final Hashtable stateCache = new Hashtable();
    private static final byte[] keySuffix = new byte[] { '_', 's' };
    private static final String versionOne = new String(new byte[] { 49 });
    private static final String emptyString = new String(new byte[0]);
    private static final int seedBase = SdkUtils.randomInRange(3980, 10987);
    /**
     * Both entries start equal; isTampered relies on that, and nextSequence advances only the
     * second.
     */
    private static final int[] seedPair = { seedBase, seedBase };
    static Bridge handler = null;
    static int activeConfigA = 0;
    static int activeConfigB = 0;
    static Thread runner = null;
    /**
     * maskB and maskA bound nextCounter's random range, 62693 to 101335 by default, until
     * setCounters changes them.
     */
    private static final Counter maskA = new Counter(101335);
    private static final Counter maskB = new Counter(62693);
    static boolean checked = false;
    static byte[] keyA = new byte[0];
    static byte[] keyB = new byte[0];
    private static byte[] hashKeyC = new byte[0];
    static byte[] keyD = new byte[0];
    static byte[] keyE = new byte[0];
    private static byte[] hashKeyF = new byte[0];
    static byte[] keyG = new byte[0];
    static byte[] keyH = new byte[0];
    private static byte[] hashKeyI = new byte[0];
    private static byte[] assetPath = new byte[0];
    static byte[] sentinelA = new byte[0];
    static byte[] sentinelB = new byte[0];
    static byte[] sentinelC = new byte[0];
    static byte[] sentinelD = new byte[0];
    static byte[] sentinelE = new byte[0];
    static final Counter decodeKey = new Counter(3);
    static final byte[][] keyTable = new byte[6][];
    static String emptyA = "";
    static String emptyB = "";
    static int seed = 0;
    static final Counter timer = new Counter(0);
    static String userId = null;
    static String userData = null;
    static final byte[] emptyBytes = new byte[0];
    private static boolean pendingCheck = false;
    
    /**
     * Computes a signed counter and stores it in Localizer under this instance, where loadLicense
     * reads it back. In mode 1 it is the negated random value, also stored under keyG. Otherwise
     * it checks a stored value against a decoded property value and a mapped property, and any
     * exception ends the check with the counter as set so far.
     */
    private LicenseCache(final String key) {
        final Counter counter = new Counter(Math.abs(nextCounter()));
        Localizer.put((Object)this, counter);
        if (getMode() == 1) {
            counter.set(-counter.get());
            Localizer.getTable().put(new String(keyG), Counter.of(counter.get()));
            return;
        }
        final String tableKey = new String(keyG);
        final String propertyName = SdkUtils.readUtfString((byte[])Localizer.getObject(key), true);
        try {
            final String storedValue = SdkUtils.lookupString(tableKey);
            // The property value is looked up first, then taken from system properties, then from
            // an asset file.
            String encoded = SdkUtils.lookupString(propertyName);
            if (encoded == null) {
                encoded = System.getProperty(propertyName);
            }
            if (encoded == null) {
                final InputStream stream = SdkUtils.openStream(new String(assetPath));
                final DataReader dataReader = new DataReader(stream);
                // lines have the form "name: value"
                search: {
                    try {
                        String line;
                        int separator;
                        do {
                            line = dataReader.readLine();
                            if (line == null) {
                                break search;
                            }
                            separator = line.indexOf(58);
                        } while (separator < 0 || !line.substring(0, separator).equals(propertyName));
                        // The value starts two characters after the colon, skipping ": ", e.g.
                        // "id: 12" yields "12".
                        encoded = line.substring(separator + 2, line.length());
                    }
                    catch (EOFException ex) {}
                }
                dataReader.close();
            }
            final byte[] decoded = SdkUtils.hexDecodeKeyed(encoded, decodeKey.get(), false);
            int stored;
            if (storedValue == null) {
                stored = -1;
            }
            else {
                stored = Integer.parseInt(storedValue);
            }
            // The first four decoded bytes read as a big-endian int, e.g. 00 00 01 02 gives 258.
            final int actual = (decoded[3] & 0xFF) | ((decoded[0] & 0xFF) << 24 | (decoded[1] & 0xFF) << 16 | (decoded[2] & 0xFF) << 8);
            final String empty = new String();
            // A match needs a difference under 3 and a difference under 2 after both values are
            // shifted right by 2, e.g. stored 100 and actual 102 give 2 and 25 vs 25, which
            // matches.
            if (Math.abs(stored - actual) < 3 && Math.abs((stored >> 2) - (actual >> 2)) < 2) {
                counter.set(-nextCounter());
                Localizer.getTable().put(tableKey, Counter.of(counter.get()));
            }
            final String hashKey = new String(hashKeyI);
            final String mapped = decoder.getProperty(hashKey);
            if (mapped.equals(empty)) {
                Localizer.getTable().put(hashKey, empty);
                return;
            }
            String reversed = "";
            for (int i = -1 + mapped.length(); i >= 0; --i) {
                reversed += mapped.charAt(i);
            }
            // only palindromic values are accepted
            if (mapped.equals(reversed)) {
                // The adjustment subtracts maskA and the mapped value shifted right by 8, e.g.
                // "1221" contributes 4.
                counter.adjust(counter.get() - maskA.get() - (Integer.parseInt(mapped) >> 8));
                Localizer.getTable().put(reversed, Counter.of(counter.get()));
            }
        }
        catch (Exception ex2) {}
    }
    
    /**
     * Replaces stateCache with the state record, which holds a count followed by that many
     * key/value string pairs. The cache is cleared only after the record opens, so a missing
     * record leaves the current entries. A failure mid-read leaves the pairs read so far.
     */
    private static final void loadState() {
        synchronized (LicenseCache.stateCache) {
            try {
                final DataReader reader = SdkUtils.openRecordReader(recordName() + new String(LicenseCache.keySuffix));
                LicenseCache.stateCache.clear();
                final Counter count = reader.readRecord();
                for (int i = 0; i < count.get(); ++i) {
                    final String key = reader.readNullableString();
                    final String value = reader.readNullableString();
                    LicenseCache.stateCache.put(key, value);
                }
                SdkUtils.closeReader(reader);
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Both branches of the conditional yield 2, so BackgroundTask always runs kind 2 here; the
     * request is tagged "2", and loadCounterFor tags its request "4".
     */
    static Counter loadCounter(final int kind, final byte[] array) {
        final byte kindByte = (byte)kind;
        final String key = SdkUtils.readUtfString(new byte[0], true);
        Localizer.put(key, new String[] { SdkUtils.readUtfString(array, true), "2" });
        return (Counter)Localizer.getObject(BackgroundTask.runAndWait((kindByte != 2) ? (byte)2 : kindByte, key));
    }
    
    static Counter loadLicense(final String name, final byte[] array) {
        final String key = SdkUtils.readUtfString(new byte[0], true);
        Localizer.put(key, array);
        // `!=` compares references, so name is passed only when it is the very String object
        // returned by readUtfString; otherwise the constructor gets key, under which the array was
        // just stored.
        final LicenseCache licenseCache = new LicenseCache((name == null || name != SdkUtils.readUtfString(array, true)) ? key : name);
        final Counter counter = (Counter)Localizer.getObject(licenseCache);
        // Removes the entry keyed by the instance so Localizer's table does not keep every
        // constructed LicenseCache.
        Localizer.getTable().remove(licenseCache);
        return counter;
    }
    
    static Counter loadCounterFor(final byte[] array) {
        final String key = SdkUtils.readUtfString(new byte[0], true);
        Localizer.put(key, new String[] { SdkUtils.readUtfString(array, true), "4" });
        return (Counter)Localizer.getObject(BackgroundTask.runAndWait((byte)2, key));
    }
    
    /**
     * Throws if Localizer is not loaded. It installs the key for slot 4 outside mode 1 and runs
     * the device and tamper checks. The finally block marks it finished even when a step throws,
     * so it does not run again until stop().
     */
    public static final void verify() {
        synchronized (LicenseCache.counterB) {
            if (!LicenseCache.finished) {
                if (!Localizer.isLoaded()) {
                    throw new IllegalStateException(SdkUtils.readUtfString(new byte[0], true));
                }
                LicenseCache.runner = Thread.currentThread();
                try {
                    if (getMode() != 1) {
                        final byte[] keyBytes = ((byte[][])Localizer.bytecodeTable)[5];
                        SdkUtils.readUtfString(keyBytes, true);
                        Localizer.getBytecodeArray()[4].setKey(SharedLock.deriveKey(SdkUtils.readUtfString(keyBytes, true), keyBytes));
                    }
                    if (isNookDevice()) {
                        Cache.reset();
                    }
                    if (isTampered() || isNookDevice()) {
                        Localizer.putString(new String(new byte[0]), "0");
                    }
                }
                finally {
                    LicenseCache.finished = true;
                }
            }
        }
    }
    
    /**
     * Throws if called again, including after stop(), because stop() never clears started. It also
     * throws if setDecoder has not been called. The order matters: Localizer must be initialized
     * before loadState, the key setup and readIndex use it.
     */
    public static final void start(final int configA, final int configB, final String resourceName, final boolean resourceFlag, final int cacheParamA, final int cacheParamB, final int counterSeed, final Class ownerClass, final Bridge bridge) {
        synchronized (LicenseCache.counterB) {
            if (LicenseCache.initialized || LicenseCache.started) {
                throw new IllegalStateException(SdkUtils.readUtfString(new byte[0], true));
            }
            if (getDecoder() == null) {
                throw new IllegalStateException(SdkUtils.readUtfString(new byte[0], true));
            }
            LicenseCache.configA = configA;
            LicenseCache.configB = configB;
            LicenseCache.counterA.set(counterSeed);
            Localizer.initialize(resourceName, resourceFlag);
            loadState();
            if (getMode() == 1) {
                final byte[] keyBytes = ((byte[][])Localizer.bytecodeTable)[5];
                Localizer.getBytecodeArray()[4].setKey(SharedLock.deriveKey(SdkUtils.readUtfString(keyBytes, true), keyBytes));
            }
            Localizer.getBytecodeArray()[0].setKey(computeTier(((byte[][])Localizer.bytecodeTable)[1]));
            synchronized (LicenseCache.counterB) {
                try {
                    // The main record holds an int, counterB and the index; when it is missing or
                    // unreadable, saveCounters writes a fresh one from the current values, and
                    // firstRun stays true.
                    final DataReader openRecordReader = SdkUtils.openRecordReader(recordName());
                    openRecordReader.readInt();
                    LicenseCache.counterB.read(openRecordReader);
                    Localizer.readIndex(openRecordReader);
                    SdkUtils.closeReader(openRecordReader);
                    LicenseCache.firstRun = false;
                }
                catch (Exception ex3) {
                    saveCounters();
                }
            }
            SharedLock.prepare();
            // Keeps "1.0.0" when the lookup throws; a lookup that returns null leaves versionName
            // null.
            versionName = "1.0.0";
            try {
                LicenseCache.versionName = SdkUtils.lookupString("MIDlet-Version");
            }
            catch (Exception ex4) {}
            SdkUtils.resetState();
            Cache.configure(cacheParamA, cacheParamB);
            KeyBlocker.setOwner(ownerClass);
            Localizer.getOrDefault(SdkUtils.lockObject, new String(new byte[0]));
            Localizer.put(Localizer.getOrDefault(SdkUtils.lockObject, new String(new byte[0])), LicenseCache.keyTable);
            if (!DisplayManager.getInstance(getDecoder()).equals(Localizer.getTable())) {
                Localizer.put(new String(LicenseCache.sentinelC), Counter.of(-1941));
                Localizer.getBytecodeArray()[5].setKey(Counter.copyOf((Counter)Localizer.getObject(new String(LicenseCache.sentinelC))));
            }
            // With no bridge supplied, a new RequestThread built on the decoder handles requests.
            final Bridge handler = (bridge == null) ? new RequestThread(LicenseCache.decoder) : bridge;
            LicenseCache.activeConfigA = LicenseCache.configA;
            LicenseCache.activeConfigB = LicenseCache.configB;
            LicenseCache.handler = handler;
            SharedLock.finish();
            System.currentTimeMillis();
            LicenseCache.runner = Thread.currentThread();
            LicenseCache.initialized = true;
            LicenseCache.started = true;
        }
    }
    
    static final void setDecoder(final AbstractKeyMapper decoder) {
        LicenseCache.decoder = decoder;
    }
    
    /**
     * Runs background task 6 only when the library is initialized, at least one bank counter is
     * non-negative and the stored flag is true. The event is dispatched to the canvas in every
     * case.
     */
    public static final void shutdown(final Canvas canvas) {
        if (LicenseCache.initialized) {
            final Counter[] counters = CounterBank.instance().getCounters();
            int i = 0;
            boolean found = false;
            while (i < counters.length) {
                if (counters[i].get() < 0) {
                    ++i;
                }
                else {
                    found = true;
                    break;
                }
            }
            if (found && Localizer.getBoolean(SdkUtils.readUtfString(emptyBytes, false) + LicenseCache.counterA + LicenseCache.counterB + "1", false)) {
                BackgroundTask.runAndWait((byte)6, null);
            }
        }
        SdkUtils.dispatchEvent(canvas);
    }
    
    public static boolean isCounterValid(final int first, final int second) {
        return (getMode() != 1 || SharedLock.isActive()) && SdkUtils.canDispatch(first, second);
    }
    
    public static boolean checkRange(final int value, final int modulus, final int remainder) {
        return SdkUtils.handleIfActive(value, modulus, remainder);
    }
    
    static final boolean isPresent(final Object o) {
        return o != null && SdkUtils.recordEntry(o);
    }
    
    /**
     * In mode 1 returns the negated random value and stores it under keyA. Otherwise it compares
     * the decoded stored value with decoder properties: a match negates the value, and a failed
     * lookup leaves the value positive.
     */
    private static Counter computeTier(final byte[] keyBytes) {
        int abs = Math.abs(nextCounter());
        Counter counter;
        if (getMode() == 1) {
            final int negated = -abs;
            Localizer.getTable().put(new String(LicenseCache.keyA), Counter.of(negated));
            counter = new Counter(negated);
        }
        else {
            try {
                final String key = new String(LicenseCache.keyA);
                final String expected = LicenseCache.decoder.getProperty(key);
                final String stored = (String)Localizer.getTable().get(SdkUtils.readUtfString(keyBytes, true));
                final String decoded = new String(SdkUtils.hexDecodeKeyed(stored, LicenseCache.decodeKey.get(), false));
                if (expected.equals(decoded)) {
                    abs = -abs;
                    Localizer.getTable().put(key, Counter.of(abs));
                    if (LicenseCache.decoder.getProperty(new String(LicenseCache.hashKeyF)).equals("1.1")) {
                        Localizer.getTable().put(key, "1.1");
                    }
                    else {
                        Localizer.getTable().put(key, "1.0");
                    }
                    if (LicenseCache.decoder.getProperty(new String(LicenseCache.hashKeyI)).equals("1.0")) {
                        Localizer.getTable().put(key, "1.0");
                    }
                    else {
                        Localizer.getTable().put(key, "2.0");
                    }
                }
                else if (LicenseCache.decoder.getProperty(new String(LicenseCache.hashKeyC)).equals(decoded)) {
                    Localizer.getTable().put(key, Counter.of(-abs));
                }
            }
            catch (Exception ex) {}
            counter = new Counter(abs);
        }
        return counter;
    }
    
    /**
     * Does nothing unless initialized. It saves the state and counter records, then clears the
     * runner, the key owner and the cache, and resets finished so a later verify() runs again.
     */
    public static final void stop() {
        synchronized (LicenseCache.counterB) {
            if (LicenseCache.initialized) {
                LicenseCache.initialized = false;
                saveState();
                saveCounters();
                if (SlideshowLoader.enabled) {
                    SlideshowLoader.reset();
                }
                LicenseCache.runner = null;
                KeyBlocker.clear();
                Cache.clearAll();
                LicenseCache.finished = false;
            }
        }
    }
    
    public static final void setCounters(final int first, final int second) {
        LicenseCache.maskB.set(first);
        LicenseCache.maskA.set(second);
    }
    
    public static final boolean isDebug() {
        return LicenseCache.debug;
    }
    
    public static final boolean isTrial() {
        return LicenseCache.trial;
    }
    
    /**
     * The sum minus seedPair[1] equals the random value only while both entries are equal. For
     * example, with seedBase 5000 and random 300, 5300 - 5000 = 300 gives false. After one
     * nextSequence call the second entry is 5001, the result is 299, and this returns true.
     */
    public static final boolean isTampered() {
        final int randomInRange = SdkUtils.randomInRange(289, 9876);
        final int sum = LicenseCache.seedPair[0] + randomInRange;
        return sum < 0 || sum - LicenseCache.seedPair[1] != randomInRange;
    }
    
    /**
     * When a check is pending, it marks the keyTable entry at the position before the last marker
     * character with a counter of 1. Index -1 or past the table end skips this. It then records
     * the calling thread and runs the periodic check.
     */
    public static final boolean checkIntegrity() {
        if (LicenseCache.pendingCheck && LicenseCache.initialized && KeyBlocker.getOwner() != null) {
            final int index = SdkUtils.getStateString().lastIndexOf(SdkUtils.readUtfString(new byte[] { 0, 1, '#' }, true).charAt(0)) - 1;
            if (index >= 0 && index < LicenseCache.keyTable.length) {
                final Counter counter = (Counter)Localizer.getObject(new String(LicenseCache.keyTable[index]));
                if (counter == null) {
                    Localizer.put(new String(LicenseCache.keyTable[index]), Counter.of(1));
                }
                else {
                    counter.set(1);
                }
                SdkUtils.sleepQuietly(2L);
            }
            LicenseCache.pendingCheck = false;
        }
        LicenseCache.runner = Thread.currentThread();
        return SdkUtils.performPeriodicCheck();
    }
    
    public static final boolean isReady() {
        return SdkUtils.isReady();
    }
    
    public static final String getTitle() {
        return LicenseCache.title;
    }
    
    public static final int getAppId() {
        return LicenseCache.appId;
    }
    
    public static final int getMajorVersion() {
        return LicenseCache.majorVersion;
    }
    
    public static final int getMinorVersion() {
        return LicenseCache.minorVersion;
    }
    
    public static final int getPatchVersion() {
        return LicenseCache.patchVersion;
    }
    
    public static final String getPackageName() {
        return LicenseCache.packageName;
    }
    
    public static final String getVersionName() {
        return LicenseCache.versionName;
    }
    
    public static final byte getMode() {
        return 1;
    }
    
    /**
     * Writes the count and then each key/value pair, the layout loadState reads; any failure is
     * ignored and leaves the previous record as it was.
     */
    public static final void saveState() {
        synchronized (LicenseCache.stateCache) {
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataWriter dataWriter = new DataWriter(byteArrayOutputStream);
                dataWriter.writeCounter(new Counter(LicenseCache.stateCache.size()));
                final Enumeration keys = LicenseCache.stateCache.keys();
                while (keys.hasMoreElements()) {
                    final String key = (String)keys.nextElement();
                    dataWriter.writeString(key);
                    dataWriter.writeString((String)LicenseCache.stateCache.get(key));
                }
                SdkUtils.closeWriter(dataWriter);
                SdkUtils.writeRecord(recordName() + new String(LicenseCache.keySuffix), byteArrayOutputStream.toByteArray());
            }
            catch (Exception ex) {}
        }
    }
    
    public static final Bridge getHandler() {
        return LicenseCache.handler;
    }
    
    public static final AbstractKeyMapper getDecoder() {
        return LicenseCache.decoder;
    }
    
    /**
     * setCounters(first, second) puts first into maskB and second into maskA, the lower and upper
     * bounds used here.
     */
    public static final int nextCounter() {
        return SdkUtils.randomInRange(LicenseCache.maskB.get(), LicenseCache.maskA.get());
    }
    
    public static final boolean isNookDevice() {
        return SdkUtils.getStateString().indexOf(SdkUtils.readUtfString(new byte[] { 'N' }, false).charAt(0)) >= 0;
    }
    
    static final boolean isInitialized() {
        return LicenseCache.initialized;
    }
    
    static final boolean isStarted() {
        return LicenseCache.started;
    }
    
    static final boolean isFinished() {
        return LicenseCache.finished;
    }
    
    /**
     * Writes the version int 1, counterB and the index, the layout start() reads back.
     */
    static final void saveCounters() {
        synchronized (LicenseCache.counterB) {
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataWriter dataWriter = new DataWriter(byteArrayOutputStream);
                dataWriter.writeInt(1);
                LicenseCache.counterB.write(dataWriter);
                Localizer.writeIndex(dataWriter);
                SdkUtils.closeWriter(dataWriter);
                SdkUtils.writeRecord(recordName(), byteArrayOutputStream.toByteArray());
            }
            catch (Exception ex) {}
        }
    }
    
    static final String recordName() {
        // The app id is appended, so each app id gets its own record names.
        return SdkUtils.readUtfString(new byte[] { 0, 2, 'l', 'c' }, true) + LicenseCache.appId;
    }

    /** prefix of the library's record names */
    static final String getStorePath() {
        return recordName() + "_";
    }

    /** keeps the user's id and data with the saved state */
    static final void storeUser(final String id, final String data) {
        // Null ids or data are skipped; Hashtable would throw on a null key or value.
        if (id != null && data != null) {
            synchronized (LicenseCache.stateCache) {
                LicenseCache.stateCache.put(id, data);
            }
        }
    }
    
    static final String nextSequence() {
        // Returns the current value and then increments it, e.g. "5000" and then "5001"; each call
        // also makes isTampered return true.
        return "" + LicenseCache.seedPair[1]++;
    }
}
