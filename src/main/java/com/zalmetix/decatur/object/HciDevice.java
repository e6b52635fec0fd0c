/*
 * Creates a virtual mouse or keyboard in the core, attaches it to a channel, and forwards input to
 * it through the token the core returns. The constructor registers a callback that reacts only to
 * the key-state-changed notification, by calling whatever KeyChangeNotifiable is set at that
 * moment, and logs every other notification. Mouse moves also pass the core view token so the core
 * knows which view they apply to; clicks are built as sequences of press and up codes.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;

import org.json.JSONObject;

public class HciDevice extends CoreInterfaceObject {

	public static final int HCI_DEVICE_MOUSE = 1;
	public static final int HCI_DEVICE_KEYBOARD = 2;
	
	public static final int MOUSE_UP = 0;
	public static final int MOUSE_LEFT = 1;
	public static final int MOUSE_RIGHT = 2;
	
	public interface KeyChangeNotifiable {
		public void onKeyChange();
	}
	
	private int mCoreViewToken;
	private KeyChangeNotifiable mKeyChangeNotifiable;
	
	public HciDevice(
			CoreInterfaceable coreInterfaceable, 
			int coreViewToken,
			int hciDevice,
			int channel ) throws CoreMissingException {

		super(coreInterfaceable);
		mCoreViewToken = coreViewToken;
		// An empty JSON object is passed as the properties. The callback reads
		// mKeyChangeNotifiable when each notification arrives, so a listener set after
		// construction still gets events.
		mToken = getCoreMod().createHciDevice(hciDevice, new JSONObject().toString(), new Notifiable() {

			@Override
			public void onNotification(final int notificationCode, final int arg2, final int arg3, final int arg4) {
				// 15: keyboard key state changed
				if (notificationCode == DecaturConstants.CN_KEYSTATECHANGED) {
					if (mKeyChangeNotifiable != null) {
						mKeyChangeNotifiable.onKeyChange();
					}
				} else {
					Log.logNotification("createHciDevice", notificationCode, arg2, arg3, arg4);
				}
			}
		});
		// A -1 token means creation failed, so the device is never attached.
		if (mToken == -1) {throw new CoreMissingException();};
		getCoreMod().attachHciDevice(mToken, channel);
	}

	@Override
	public void destroy() {
		// Detaching is the only cleanup; a missing core is logged, not thrown.
		try {
			getCoreMod().detachHciDevice(mToken);
		} catch (CoreMissingException e) {
			Log.e(e);
		}
	}

	public boolean getCapsState() {
		return getCoreMod().getTaggedBool(mToken, DecaturConstants.tagCapsLockOn, false);
	}
	
	public void sendChar(char c) {
		Log.d("Hci", "sendChar(" + c + ")");
		getCoreMod().sendChar(mToken, c);
	}
	
	public void sendKey(int k, boolean isDown) {
		Log.d("Hci", "sendKey(" + k + ")");
		getCoreMod().sendKey(mToken, k, isDown);
	}
	
	/**
	 * Press then release, in that order, makes one left click.
	 */
	public void sendLeftClick() {
		sendMouseEvent(MOUSE_LEFT);
		sendMouseEvent(MOUSE_UP);
	}
	
	public void sendMouseEvent(float left, float top, int mouseCode) {
		// The float coordinates are truncated toward zero, so 3.9 moves by 3.
		sendMouseMove((int)left, (int)top);
		sendMouseEvent(mouseCode);
	}
	
	public void sendMouseEvent(int mouseCode) {
		getCoreMod().sendMouseClick(mToken, mouseCode);
	}
	
	public void sendMouseMove(int deltaX, int deltaY) {
		getCoreMod().sendMouseMove(mCoreViewToken, mToken, deltaX, deltaY);
	}
	
	public void sendMouseWheel(int deltaX, int deltaY) {
		// Unlike moves and clicks, the wheel call carries no device or view token.
		getCoreMod().sendMouseWheel(deltaX, deltaY);
	}
	
	public void sendRightClick() {
		// An up is sent first to release any button still held before the right press and release.
		sendMouseEvent(MOUSE_UP);
		sendMouseEvent(MOUSE_RIGHT);
		sendMouseEvent(MOUSE_UP);
	}
	
	public void setKeyChangeNotifiable(KeyChangeNotifiable notifiable) {
		mKeyChangeNotifiable = notifiable;
	}
}
