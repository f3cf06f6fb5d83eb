/*
 * Reads telephony identifiers and the build product name once, at construction. The getters turn
 * any null into an empty string. The device id is chosen by rules that depend on the phone type
 * and on whether the device looks like an emulator.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

class DeviceInfo
{
	public DeviceInfo(Activity activity)
	{
		// Requires the READ_PHONE_STATE permission for the telephony reads below.
		Context context = activity.getApplicationContext();
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tManager.getDeviceId();
		String androidDeviceId = getSystemProperty(context, "ro.serialno", "Unknown");
		subscriberId = tManager.getSubscriberId();
		phoneNumber = tManager.getLine1Number();
		product = android.os.Build.PRODUCT;
		
		// An all-zero telephony device id marks an emulator.
		if (deviceId!=null && deviceId.compareTo("000000000000000")==0)
			emulator = true;
		else
			emulator = false;
			
		// Phones and emulators keep the telephony id. Devices without a phone radio fall back to
		// the ro.serialno property, and to fifteen zeros when that is missing or "Unknown".
		if (emulator || tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			this.deviceId = deviceId;			
		else 
			if (androidDeviceId!=null && androidDeviceId.equals("Unknown") == false)
				this.deviceId = androidDeviceId;
			else
				this.deviceId = "000000000000000";

	}
	
	/**
	 * Reads a system property by reflection on android.os.SystemProperties.get(String, String).
	 * Any failure, such as the class or method being absent, returns defaultValue.
	 */
	private static String getSystemProperty(Context context, String property, String defaultValue) 
	{
		String value = defaultValue;
		try 
		{
			ClassLoader cl = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");
			//Parameters Types
			@SuppressWarnings("rawtypes")
			Class[] paramTypes= new Class[2];
			paramTypes[0]= String.class;
			paramTypes[1]= String.class;
			Method get = SystemProperties.getMethod("get", paramTypes);
			//Parameters
			Object[] params= new Object[2];
			params[0]= new String(property);
			params[1]= new String(defaultValue);
			// get is static, so invoke ignores the Class object passed as the receiver.
			value = (String)get.invoke(SystemProperties, params);
		} 
		catch (IllegalArgumentException iAE) 
		{
			return value;
		}
		catch (Exception e) 
		{
			return value;
		}
		return value;
	}
	
	public String getDeviceId()
	{return deviceId==null ? "" : deviceId;}
	
	public String getSubscriberId()
	{return subscriberId==null ? "" : subscriberId;}

	public String getProduct()
	{return product==null ? "" : product;}

	public String getPhoneNumber()
	{return phoneNumber==null ? "" : phoneNumber;}
	
	public boolean isEmulator()
	{return emulator;}
	
	private String deviceId;
	private String subscriberId;
	private String phoneNumber;
	private String product;

	private boolean emulator;
}
