/*
 * Wraps one item of a core-side file explorer list: the explorer token and item token together
 * address the item, and every getter or setter goes through getCoreMod() with a tag. Nothing is
 * cached, so each call reads the current core value. Besides the accessors, two static helpers
 * turn the item's packed date and time integers into epoch milliseconds and turn a byte count into
 * a short display string. getModifiedDate chains getDate, getTime and decodeDateTime, then formats
 * the result with the device's date and 12/24-hour settings.
 */
package com.zalmetix.decatur.object;

import android.content.Context;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FileExplorerFile extends CoreInterfaceObject {
	/**
	 * Shared by all instances; the pattern groups thousands with commas, so 1024 formats as
	 * "1,024".
	 */
	private static DecimalFormat df = new DecimalFormat("###,###,###,###.##");
	private int mExplorerToken;

	public FileExplorerFile(CoreInterfaceable coreInterfaceable, int explorerToken, int itemToken) {
		super(coreInterfaceable);
		mExplorerToken = explorerToken;
		mToken = itemToken;
	}
	
	/**
	 * Unpacks DOS-style fields with the local time zone: time bits 0-4 hold seconds divided by
	 * two, 5-10 minutes, 11 and up hours; date bits 0-4 day, 5-8 month (1-based, hence the minus
	 * one), 9 and up years since 1980. Example: time 29642 = (14<<11)|(30<<5)|10 gives 14:30:20.
	 */
	public static long decodeDateTime(int date, int time) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.getInstance starts at the current instant, so the millisecond field must be
		// zeroed or it would leak into the result.
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, ((time & 0x1F) * 2) );
		calendar.set(Calendar.MINUTE, ((time >> 5) & 0x3F));
		calendar.set(Calendar.HOUR_OF_DAY, ((time >> 11)));
		calendar.set(Calendar.DAY_OF_MONTH, (date & 0x1F));
		calendar.set(Calendar.MONTH, (((date >> 5) & 0xF)) - 1);
		calendar.set(Calendar.YEAR, ((date >> 9)) + 1980);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Integer division truncates, so 1,572,864 bytes gives "1 MB".
	 */
	public static String getSizeStringFromSize(long size) {
		String scale = "bytes";
		// Comparisons are strict, so exactly 1024 stays "1,024 bytes" and the missing-size default
		// of -1 prints as "-1 bytes".
		if(size > (1024*1024*1024)) {
			size /= (1024*1024*1024);
			scale = "GB";
		} else if(size > (1024*1024)) {
			size /= (1024*1024);
			scale = "MB";
		} else if(size > (1024)) {
			size /= (1024);
			scale = "KB";
		}
		
		return df.format(size) + " " + scale;
	}

	public void delete() {
		getCoreMod().eraseIndexed(mExplorerToken, mToken);		
	}

	/**
	 * The item is owned by its explorer list, so there is nothing for this object to release.
	 */
	@Override
	public void destroy() {
		//Don't destroy anything
	}

	public int getDate() {
		return getCoreMod().getTaggedIntAt(mExplorerToken, mToken, DecaturConstants.tagDate, 0);
	}
	
	public String getModifiedDate(Context context) {
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		SimpleDateFormat timeFormat = null;
		if(android.text.format.DateFormat.is24HourFormat(context)) {
			timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		} else {
			timeFormat = new SimpleDateFormat("h:mmaa", Locale.getDefault());
		}
		Date scannedTime = new Date(decodeDateTime(getDate(), getTime()));
		return dateFormat.format(scannedTime) + " " + timeFormat.format(scannedTime);
	}

	public String getName() {
		return getCoreMod().getTaggedStringAt(mExplorerToken, mToken, DecaturConstants.tagName, "");
	}

	public String getPath() {
		return getCoreMod().getTaggedStringAt(mExplorerToken, mToken, DecaturConstants.tagPath, "");
	}

	public String getSize() {
		return getSizeStringFromSize(getSizeInBytes());
	}

	public long getSizeInBytes() {
		// -1 is returned when the core has no size for the item.
		return getCoreMod().getTaggedLongAt(mExplorerToken, mToken, DecaturConstants.tagSize, -1);
	}

	public int getTime() {
		return getCoreMod().getTaggedIntAt(mExplorerToken, mToken, DecaturConstants.tagTime, 0);
	}

	public void renameFile(String newName) {
		getCoreMod().setTaggedStringAt(mExplorerToken, mToken, DecaturConstants.tagName, newName);
	}


}
