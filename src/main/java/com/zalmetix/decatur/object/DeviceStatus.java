/*
 * Registers the device with the core as a bound "Device" object and keeps the returned token. The
 * constructor binds first, then writes identifying tags: manufacturer, model, serial, the Android
 * ID and an enclosure type chosen from a tablet resource flag. Later status reports go through
 * adviseDevice with a kind constant and a JSON string. destroy unbinds the token when it is not
 * -1.
 */
package com.zalmetix.decatur.object;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.resources.SystemResources;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatus extends CoreInterfaceObject {

	public DeviceStatus(CoreInterfaceable _core, Context context) {
		super(_core);
		// Notifications for this binding are ignored. The returned token addresses every later tag
		// write, advise call and unbind.
		mToken = getCoreMod().bind("Device", new Notifiable() {
			
			@Override
			public void onNotification(int code, int otherToken, int token, int param) {
			}
		});
        // The secure ANDROID_ID setting, read through the application context, is written as the
        // unique ID tag.
        String androidIdAsUniqueId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // 11: tablet, 1001: smartphone
        int type = context.getResources().getBoolean(SystemResources.BoolResources.isTablet)
        		   ? DecaturConstants.kEnclosureTablet
        		   : DecaturConstants.kEnclosureMobile;
        
        // These tag writes use the token that bind just returned, so they must stay after the bind
        // call.
        getCoreMod().setTaggedString(mToken, DecaturConstants.tagManufacturer, Build.MANUFACTURER);
        getCoreMod().setTaggedString(mToken, DecaturConstants.tagModel, Build.MODEL);
        getCoreMod().setTaggedString(mToken, DecaturConstants.tagSerialNumber, Build.SERIAL);
        getCoreMod().setTaggedString(mToken, DecaturConstants.tagUniqueID, androidIdAsUniqueId);
        getCoreMod().setTaggedInt(mToken, DecaturConstants.tagEnclosureType, type);
        
        try {
            JSONObject buildData = new JSONObject();
            buildData.put("BOARD", Build.BOARD);
            buildData.put("BOOTLOADER", Build.BOOTLOADER);
            buildData.put("BRAND", Build.BRAND);
            buildData.put("CPU_ABI", Build.CPU_ABI);
            buildData.put("CPU_ABI2", Build.CPU_ABI2);
            buildData.put("DEVICE", Build.DEVICE);
            buildData.put("DISPLAY", Build.DISPLAY);
            buildData.put("FINGERPRINT", Build.FINGERPRINT);
            buildData.put("HARDWARE", Build.HARDWARE);
            buildData.put("HOST", Build.HOST);
            buildData.put("ID", Build.ID);
            buildData.put("MANUFACTURER", Build.MANUFACTURER);
            buildData.put("MODEL", Build.MODEL);
            buildData.put("PRODUCT", Build.PRODUCT);
            buildData.put("RADIO", Build.RADIO);
            buildData.put("SERIAL", Build.SERIAL);
            buildData.put("TAGS", Build.TAGS);
            buildData.put("TIME", Build.TIME);
            buildData.put("TYPE", Build.TYPE);
            buildData.put("UNKNOWN", Build.UNKNOWN);
            buildData.put("USER", Build.USER);
        } catch (Exception e) {
        	Log.e(e);
        }

	}

	/**
	 * Sends the battery state as JSON with the keys BatteryLevel and HasACPower, for example 80
	 * and true. If a put throws, the partial object is still sent.
	 */
	public void adviseBattery(int theBatteryLevel, boolean theHasACPower) {
        JSONObject info = new JSONObject();

        try {
            info.put("BatteryLevel", theBatteryLevel);
            info.put("HasACPower", theHasACPower);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        getCoreMod().adviseDevice(mToken, DecaturConstants.kBatteryStatus, info.toString());
    }

    public void adviseGeoLocation(float theLatitude, float theLongitude) {
        JSONObject info = new JSONObject();

        try {
            // Joins latitude and longitude into one string: for example 51.5f and -0.12f give
            // "51.5,-0.12".
            info.put("LatLong", theLatitude+","+theLongitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        getCoreMod().adviseDevice(mToken, DecaturConstants.kGeoLocation, info.toString());
    }

    /**
     * Connection changes carry no JSON; only the kind constant differs between the connected and
     * disconnected calls.
     */
    public void adviseNetworkConnected() {
        getCoreMod().adviseDevice(mToken, DecaturConstants.kNetworkConnected, "");
    }

    public void adviseNetworkDisconnected() {
        getCoreMod().adviseDevice(mToken, DecaturConstants.kNetworkDisconnected, "");

    }
    
    /**
     * The SSID is sent as WlanName next to the level. org.json drops a key whose value is null.
     */
    public void adviseWlan(int theWlanLevel, String ssid) {
        JSONObject info = new JSONObject();

        try {
            info.put("WlanLevel", theWlanLevel);
            info.put("WlanName", ssid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        getCoreMod().adviseDevice(mToken, DecaturConstants.kWlanStatus, info.toString());
    }
    
	@Override
	public void destroy() {
		try {
			// -1 means there is no binding, so unbind is skipped. A CoreMissingException from
			// unbind is logged and not rethrown.
			if(mToken != -1){
				unbind();
			}
		} catch (CoreMissingException e) {
			Log.e(e);
		}
	}

    /**
     * Writes the rotation tag directly, with no range check here.
     */
    public void setRotationAdjustment(int theAdjustment) {
        getCoreMod().setTaggedInt(mToken, DecaturConstants.tagRotation, theAdjustment);
    }
    
	/**
	 * Does not check for -1 itself; destroy makes that check before calling it.
	 */
	public void unbind() {
		getCoreMod().unbind(mToken);
	}
	
}
