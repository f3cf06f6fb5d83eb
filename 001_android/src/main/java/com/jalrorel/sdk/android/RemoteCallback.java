package com.jalrorel.sdk.android;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteCallback extends IInterface {
    public void sendResult(long requestId, String result, ResultHandler handler) throws RemoteException;
}
