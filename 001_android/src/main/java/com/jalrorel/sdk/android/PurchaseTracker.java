package com.jalrorel.sdk.android;

import java.util.Hashtable;
import java.util.Vector;

/** Amazon requests in flight (request id -> sku) and the results waiting for the listener. */
final class PurchaseTracker
{
	private final Hashtable requests = new Hashtable();
	private final Vector events = new Vector();
	private ProgressListener listener = null;

	// results that came before the listener (restored purchases) go to it now
	void setListener(ProgressListener listener)
	{
		synchronized (this)
		{
			this.listener = listener;
		}
		commit();
	}

	synchronized void addRequest(String reqId, String sku)
	{
		if (reqId != null && sku != null)
			requests.put(reqId, sku);
	}

	synchronized String skuForRequest(String reqId)
	{
		return reqId == null ? null : (String)requests.get(reqId);
	}

	synchronized String resolveRequest(String reqId)
	{
		return reqId == null ? null : (String)requests.remove(reqId);
	}

	synchronized void reportStatus(String sku, int progress, int code)
	{
		events.addElement(new Object[] {sku, new int[] {progress, code}});
	}

	void recordResult(String sku, int progress, int code)
	{
		reportStatus(sku, progress, code);
	}

	// delivers the waiting results; they wait while there is no listener
	void commit()
	{
		Object[] pending;
		ProgressListener l;
		synchronized (this)
		{
			l = listener;
			if (l == null)
				return;
			pending = events.toArray();
			events.removeAllElements();
		}
		for (int i = 0; i < pending.length; i++)
		{
			Object[] e = (Object[])pending[i];
			int[] v = (int[])e[1];
			l.onProgress((String)e[0], v[0], v[1]);
		}
	}

	void save()
	{
		commit();
	}

	synchronized void clear()
	{
		requests.clear();
		events.removeAllElements();
		listener = null;
	}
}
