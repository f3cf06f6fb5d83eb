/*
 * Static billing registry. start binds one BillingService and looks up a reflective
 * startIntentSender, getInstance hands out a single instance only when billing is supported, and
 * stop unbinds. Purchases reported through queuePurchase are kept in pendingItems and forwarded to
 * the listener. save and load persist that list as one record in a RecordStore whose name depends
 * on the device id, and release saves the list and drops the instance.
 */
package com.jalrorel.sdk.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PurchaseRegistry implements BillingProvider {
    private static final byte[] keyBytes = new byte[0];
    private static PurchaseRegistry instance = null;
    private static BillingService service = null;
    public static PurchaseListener listener = null;
    private static Method startIntentSenderMethod = null;
    private static Object[] intentArgs = new Object[5];
	private static final Class[] intentSenderParams = new Class[] {
        IntentSender.class, Intent.class, int.class, int.class, int.class
    };

    // own pending reported items ( additional to ABService registry )
    protected static final Vector pendingItems = new Vector();
    private static Hashtable purchaseCache = new Hashtable();
    private static boolean needsSave = true;
    // set this flag to true to disable save
    protected static boolean saveDisabled = false;

	/**
	 * Returns null until start has created the service. The listener is replaced on each call,
	 * even when a cached instance is returned. A new instance is kept only when billing is
	 * supported; the saved list is then loaded, and if loading fails the service is asked to
	 * restore transactions instead.
	 */
	public final static BillingProvider getInstance(PurchaseListener dispatcher)
    {
    	if (service == null) {
            return null;
        }
    	
    	listener = dispatcher;
        if (instance != null) {
            return instance;
        }
        instance = new PurchaseRegistry();
        
		boolean queryOk = service != null ? service.isBillingSupported() : false;
        if (queryOk)
        {
            boolean loaded = load();
            if( !loaded ) {
                service.restoreTransactions();
            }
            return instance;
        }
        instance = null;
        return null; // cannot create instance
    }

	protected static void sendIntent(PendingIntent pendingIntent, Intent intent) {
		// With the reflected method the call goes through the context's startIntentSender with
		// zero flags; without it PendingIntent.send is used. Failures on either path are dropped
		// silently.
		if (startIntentSenderMethod != null) {
			try {
                // intentArgs is one static array that is refilled on each call.
                intentArgs[0] = pendingIntent.getIntentSender();
				intentArgs[1] = intent;
				intentArgs[2] = 0;
				intentArgs[3] = 0;
				intentArgs[4] = 0;
				startIntentSenderMethod.invoke(AppCtrl.context, intentArgs);
			} catch (Exception e) {
			}
		} else {
			try {
				pendingIntent.send(AppCtrl.context, 0, intent);
			} catch (PendingIntent.CanceledException canceledException) {
			}
		}
	}

	protected static boolean queuePurchase(StoredRecord r) {
		// The record is kept even if the listener is missing or throws. The return is the
		// listener's answer, or false in either of those two cases.
		needsSave = true;
		pendingItems.add(r);
		// Suppress errors
		try {
			if (listener != null) {
				return listener.onPurchase( r.recordId, r.category, r.description, r.lastModified, r.path );
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

	public final static void start()
    {
		if (service == null) {
			service = new BillingService();
			service.bind(AppCtrl.context);

            try {
                // Looked up once per bind. A SecurityException or a missing method leaves it null,
                // which makes sendIntent use PendingIntent.send.
                startIntentSenderMethod = AppCtrl.context.getClass().
                                getMethod("startIntentSender", intentSenderParams);
            }
            catch (SecurityException sex) {
                startIntentSenderMethod = null;
            }
            catch (NoSuchMethodException nsme) {
                startIntentSenderMethod = null;
            }
		}
    }
    
    public final static void stop()
    {
    	// instance is left as it is, so a later getInstance after start returns the same object.
    	if (service != null)
        {
            service.unbind();
            service = null;
            listener = null;
        }
    }

    protected final static void save() {
        synchronized (pendingItems) {
            // remove the previous file
            try {
				// The old store is deleted before the saveDisabled check, so with saving disabled
				// no stored list remains at all.
				RecordStore.deleteRecordStore( storageName() );
			} catch (Exception e) {
			}

            if( saveDisabled ) {
                return;
            }

            RecordStore recordStore = null;
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);

                // Layout: a version byte 1, an int count, then each record's own write output; two
                // pending records give 1, 2, record, record.
                out.writeByte(1); // version

                int itemsCount = pendingItems.size();
                out.writeInt(itemsCount);
                if (itemsCount > 0) {
                    for (Enumeration enu = pendingItems.elements();
                         enu.hasMoreElements();) {
                        StoredRecord current = (StoredRecord) enu.nextElement();
                        current.write(out);
                    }
                }
                byte[] data = bytes.toByteArray();

                SdkUtils.closeOutputStream(out); // data is already copied
                // The store is created afresh and the whole list goes in as its single record.
                recordStore = RecordStore.openRecordStore( storageName(), true);
                recordStore.addRecord(data, 0, data.length);

            } catch (Exception e) {
				e.printStackTrace();
            } finally {
                SdkUtils.closeRecordStore(recordStore);
            }
        }
    }

    private final static boolean load() {
        synchronized (pendingItems) {
            RecordStore rs = null;
            try {
                // With false a missing store throws instead of being created, and the false return
                // makes getInstance fall back to restoring transactions.
                rs = RecordStore.openRecordStore( storageName(), false);
                byte[] data = rs.getRecord(1);

                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

                // The list is cleared only after the record has been read. If a record then fails
                // to parse, the items read so far stay in the list while false is returned.
                pendingItems.clear();
                needsSave = true;

                // The version byte is read but not checked.
                in.readByte(); // version

                int itemsCount = in.readInt();
                if (itemsCount > 0) {
                    for (int i = 0; i < itemsCount; i++) {
                        StoredRecord recent = StoredRecord.read(in);
                        pendingItems.add(recent);
                    }
                }

                SdkUtils.closeInputStream(in);
            } catch (Exception e) {
				return false;
	        } finally {
                SdkUtils.closeRecordStore(rs);
            }
        }
        return true;
    } // load

    private static final String storageName() {
        // storage name is bound to the device id
        return UiTask.getDeviceId2() + SdkUtils.readUtfString(keyBytes, true);
    }

    @Override
    public int queryStatus(String sku, String devPayload) {
    	 // 8 is returned when no service is bound.
    	 return service != null ? service.getPurchaseStatus(sku, devPayload) : 8;
    }

    @Override
    public void release() {
        save();
        instance = null;
        listener = null;
    }
}
