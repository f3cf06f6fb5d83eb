package com.jalrorel.sdk.android;

final class BackgroundTask
implements Runnable {
    private byte mode = 0;
    private Object argument = null;
    private Object result = null;

    private BackgroundTask(byte b, Object object) {
        this.mode = b;
        this.argument = object;
    }

    static final BackgroundTask start2(byte b, Object object) {
        BackgroundTask backgroundTask = new BackgroundTask(b, object);
        new Thread(backgroundTask).start();
        Thread.yield();
        return backgroundTask;
    }

    private final Object execute(Object object) {
        switch (this.mode) {
            case 1: {
                SdkUtils.sleepQuietly(100L);
                try {
                    String deviceId = SdkUtils.getDeviceId();
                    if (deviceId != null) {
                        SdkUtils.httpRequest("http://url?did=" + deviceId, "GET", (byte[]) null);
                    }
                    return null;
                }
                catch (Exception exception) {
                    return null;
                }
            }
            case 2: {
                String[] args = (String[]) Localizer.getObject(object);
                String name = args[0];
                int kind = SdkUtils.parseIntOrDefault(args[1], 0);
                Counter key = new Counter(LicenseCache.decodeKey.get() + kind);
                Counter counter = new Counter(Math.abs(LicenseCache.nextCounter()));
                Localizer.put(key, counter);
                if (kind == 2) {
                    if (LicenseCache.getMode() == 1) {
                        counter.set(-counter.get());
                        Localizer.getTable().put(new String(LicenseCache.keyG), Counter.of(counter.get()));
                        return key;
                    }
                    try {
                        String property = System.getProperty(new String(LicenseCache.keyG));
                        String fallback = SdkUtils.lookupString(new String(LicenseCache.keyD));
                        if (property == null) {
                            property = fallback;
                        }
                        String encoded = (String) Localizer.getTable().get(name);
                        String[] entries = SdkUtils.splitOnChar(new String(SdkUtils.hexDecodeKeyed(encoded, LicenseCache.decodeKey.get(), false)), '@');
                        // all entries but the last match as prefixes, then any entry may match exactly
                        boolean matched = false;
                        for (int i = 0; i < entries.length - 1; i++) {
                            if (property.startsWith(entries[i])) {
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            for (int i = 0; i < entries.length; i++) {
                                if (entries[i].equals(property)) {
                                    matched = true;
                                    break;
                                }
                            }
                        }
                        if (matched) {
                            Localizer.getTable().put(new String(LicenseCache.keyG), Counter.of(counter.set(-counter.get())));
                        }
                        if (property.equals(SdkUtils.lookupString(new String(LicenseCache.keyE)))) {
                            counter.set(Math.abs(LicenseCache.nextCounter()));
                        } else {
                            Localizer.getTable().put(fallback, Counter.copyOf(counter));
                        }
                        return key;
                    }
                    catch (Exception exception) {
                        return key;
                    }
                }
                if (kind == 4) {
                    if (LicenseCache.getMode() == 1) {
                        counter.set(-counter.get());
                        Localizer.getTable().put(new String(LicenseCache.keyH), Counter.copyOf(counter));
                        return key;
                    }
                    new ValueLoader();
                    counter.set(ValueLoader.load(name));
                    return key;
                }
                return null;
            }
            case 3: {
                while (LicenseCache.isInitialized() && (LicenseCache.getDecoder() != null || KeyBlocker.getSession() != null)) {
                    SdkUtils.sleepQuietly(SdkUtils.randomInRange(4909, 29111));
                    try {
                        SdkUtils.adjustNesting(true);
                        KeyBlocker.process();
                    }
                    catch (Exception exception) {
                        // empty catch block
                    }
                }
                return LicenseCache.getDecoder();
            }
            case 4: {
                synchronized (SessionClient.lock) {
                    Object[] params = (Object[]) object;
                    SessionClient session = (SessionClient) params[0];
                    Integer command = (Integer) params[1];
                    Object first = params[2];
                    Object second = params[3];
                    Thread.yield();
                    try {
                        Thread.currentThread();
                        return session.invoke(command.intValue(), first, second);
                    }
                    catch (Throwable throwable) {
                        throwable.printStackTrace();
                        return null;
                    }
                }
            }
            case 5: {
                synchronized (SdkUtils.keyBuf) {
                    if (LicenseCache.getMode() == 1 && !SdkUtils.ready) {
                        SdkUtils.ready = true;
                        String prefix = SdkUtils.readUtfString(new byte[]{0, 3, 65, 68, 83}, true);
                        String[] record = (String[]) Localizer.getObject(SdkUtils.readUtfString(SdkUtils.keyBuf, true));
                        String status;
                        if (record != null && record[2] != null && record[3] != null && SdkUtils.requestFlag(record[2], record[3] + SdkUtils.getStateString())) {
                            status = Localizer.get(prefix + new String(new byte[]{83}));
                            SessionClient.pendingRequest = null;
                        } else {
                            status = Localizer.get(prefix + new String(new byte[]{70}));
                            record = new String[6];
                        }
                        record[1] = status;
                        record[2] = null;
                        record[3] = null;
                        Localizer.put(SdkUtils.readUtfString(SdkUtils.keyBuf, true), record);
                    }
                }
                break;
            }
            case 6: {
                break;
            }
            case 7: {
                try {
                    String[] credentials = (String[]) object;
                    if (credentials[0] != null && credentials[1] != null) {
                        return new Boolean(LicenseCache.isTrial() && CredentialCheck.verify(credentials[0], credentials[1]));
                    }
                }
                catch (Exception exception) {
                    // empty catch block
                }
                return new Boolean(false);
            }
            default: {
                return null;
            }
        }
        // modes 5 and 6: submit the stored record and reschedule this task
        synchronized (SdkUtils.keyBuf) {
            if (object != null) {
                try {
                    SdkUtils.sleepQuietly(((Long) object).longValue());
                }
                catch (Exception exception) {
                    // empty catch block
                }
            }
            if (!LicenseCache.isInitialized()) {
                return null;
            }
            String[] record = (String[]) Localizer.getObject(SdkUtils.readUtfString(SdkUtils.keyBuf, true));
            if (record == null) {
                record = new String[6];
            }
            try {
                SessionClient session = KeyBlocker.getSession();
                session.submit(record[0], record[1], record[2], record[3] + SdkUtils.getStateString(), session.getContext());
            }
            catch (Throwable throwable) {
                // empty catch block
            }
            int max = Math.max(LicenseCache.nextCounter() >> 1, 111111);
            int delay = SdkUtils.randomInRange(max, max + 1234);
            BackgroundTask.start2((byte) 6, new Long(delay));
            return null;
        }
    }

    static final Object runAndWait(byte b, Object object) {
        BackgroundTask backgroundTask = BackgroundTask.start2(b, object);
        do {
            if (backgroundTask.mode == 0) break;
            SdkUtils.sleepQuietly(30L);
        } while (true);
        return backgroundTask.result;
    }

    @Override
    public final void run() {
        try {
            this.result = this.execute(this.argument);
            return;
        }
        finally {
            this.mode = 0;
        }
    }
}
