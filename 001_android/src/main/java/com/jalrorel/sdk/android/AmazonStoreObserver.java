package com.jalrorel.sdk.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class AmazonStoreObserver extends BasePurchasingObserver
{
	final Object lock = new Object();
	boolean dataReady = false;
	boolean initializing = false;
	boolean awaitingUserId = false;
	String userId = "";
	Hashtable purchases = new Hashtable();
	static volatile boolean dialogPending = false;
	Dialog progressDialog = null;
	PurchaseTracker tracker = new PurchaseTracker();

	Dialog showDialog(final int dialogType, final Object... dialogParams)
	{
		final Dialog[] dialogHolder = new Dialog[1];
		dialogPending = true;

		Runnable dialogTask = new AppstoreDialogTask(this, dialogType, dialogParams, dialogHolder);
		AppCtrl.context.runOnUiThread(dialogTask);
		Thread.yield();

		// wait until dialog is complete
		while (dialogPending)
			SdkUtils.sleepQuietly(15);

		return dialogHolder[0];
	}

	final void dismissDialog(Dialog dialog)
	{
		if (dialog != null)
		{
			AppCtrl.context.runOnUiThread(new DismissDialogTask(this, dialog));
			Thread.yield();
		}
	}

	// true when the state stored for the current user equals the one built from the response
	boolean isStoredUpdate(PurchaseUpdatesResponse response)
	{
		PurchaseUpdateState stored = (PurchaseUpdateState)purchases.get(userId);
		PurchaseUpdateState current = new PurchaseUpdateState(this, null, response);
		return stored != null && stored.equals(current);
	}

	public AmazonStoreObserver(Context context) {
		super(context);
	}

	/**
	 *  register observer and initiate getUserId request
	 */
	public void startObserving()
	{
		PurchasingManager.registerObserver(this);
		initializing = awaitingUserId = true;
		new UserIdRequestThread(this).start();
		PurchasingManager.initiateGetUserIdRequest();
	}

	/**
	 *  passes the listener to the request tracker
	 */
	public void handleEvent(ProgressListener productList)
	{
		tracker.setListener(productList);
	}

	public void purchase(String id)
	{
		synchronized (lock)
		{
			String reqId = PurchasingManager.initiatePurchaseRequest(id);
			tracker.addRequest(reqId, id);
		}
	}

	public void requestItemData(String id)
	{
		synchronized (lock)
		{
			dismissDialog(progressDialog);
			progressDialog = showDialog(2);
			SdkUtils.sleepQuietly(500);
			Set skus = new HashSet();
			skus.add(id);
			String reqId = PurchasingManager.initiateItemDataRequest(skus);
			tracker.addRequest(reqId, id);
		}
	}

	public boolean isDataReady()
	{
		while (initializing)
			SystemClock.sleep(20);

		return dataReady;
	}

	public void reset()
	{
		dataReady = false;
		tracker.clear();
		save();
	}

	public void save()
	{
		RecordStore rs = null;
		DataOutputStream dos = null;
		ByteArrayOutputStream baos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(purchases.size());
			for (Iterator it = purchases.keySet().iterator(); it.hasNext();) {
				String key = (String)it.next();
				dos.writeUTF(key);
				((PurchaseUpdateState)purchases.get(key)).writeTo(dos);
			}

			rs = RecordStore.openRecordStore("j681nfnl", true);

			byte[] data = baos.toByteArray();
			if (rs.getNumRecords() != 0)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
		}
		catch (Exception e) {}
		finally
		{
			try {dos.close();} catch (Exception e) {}
			try {baos.close();} catch (Exception e) {}
			try {rs.closeRecordStore();} catch (Exception e) {}
		}
	}

	public void load()
	{
		DataInputStream dis = null;
		ByteArrayInputStream bais = null;
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("j681nfnl", true);
			bais = new ByteArrayInputStream(rs.getRecord(1));
			dis = new DataInputStream(bais);
			int count = dis.readInt();
			for (int i = 0; i < count; i++) {
				String key = dis.readUTF();
				PurchaseUpdateState pus = new PurchaseUpdateState(this);
				pus.readFrom(dis);
				purchases.put(key, pus);
			}
		}
		catch (Exception e) {}
		finally
		{
			try {dis.close();} catch (Exception e) {}
			try {bais.close();} catch (Exception e) {}
			try {rs.closeRecordStore();} catch (Exception e) {}
		}
	}

	static void writeStrings(DataOutputStream stream, String[] strings) throws IOException {
		int n = strings.length;
		stream.writeInt(n);
		for (int i = 0; i < n; i++)
			stream.writeUTF(strings[i]);
	}

	static String[] readStrings(DataInputStream stream) throws IOException {
		String[] strings = new String[stream.readInt()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = stream.readUTF();
		}
		return strings;
	}

	static Bitmap downloadBitmap(String url)
	{
		Bitmap image = null;
		try
		{
			image = BitmapFactory.decodeStream(new URL(url).openStream());
		}
		catch (Exception e)
		{
		}
		return image;
	}

	/* BasePurchasingObserver implementation: */

	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse)
	{
		if (Billing.getUserIdStatusCode(getUserIdResponse.getUserIdRequestStatus()) == 3)
			userId = getUserIdResponse.getUserId();
		awaitingUserId = false;
	}

	@Override
	public void onItemDataResponse(final ItemDataResponse r)
	{
		new ItemDataTask(this).execute(r);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse r)
	{
		new PurchaseResponseTask(this).execute(r);
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse r)
	{
		new PurchaseUpdatesTask(this).execute(r);
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		// ignored
	}
}
