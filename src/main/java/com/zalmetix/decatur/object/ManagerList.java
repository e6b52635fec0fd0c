/*
 * Core-side lists of five kinds, picked by the LISTTYPE constants, each backed by a list the core
 * creates for the current user. The static getters hand out one shared instance per kind, created
 * on first request, and die clears every cached instance so the next request builds a new core
 * list. Direct constructors bypass the cache and may add a filter string.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.exceptions.CoreMissingException;

public class ManagerList extends CoreList{
	public static final int LISTTYPE_ACTIVE = 1;
	public static final int LISTTYPE_STORED = 2;
	public static final int LISTTYPE_BROWSE = 3;
	public static final int LISTTYPE_RECENT = 4;
	public static final int LISTTYPE_GATEWAYS = 5;
	
	/**
	 * Process-wide caches, one per list type; they are not synchronized, so two threads asking at
	 * once could each create a list.
	 */
	private static ManagerList mStoredList = null;
	private static ManagerList mRecentList = null;
	private static ManagerList mActiveList = null;	
	private static ManagerList mBrowseList = null;
	private static ManagerList mGatewayList = null;

	/**
	 * Only drops the references; it does not call destroy on the lists.
	 */
	public static void die() {
		mStoredList = null;
		mRecentList = null;
		mActiveList = null;	
		mBrowseList = null;
		mGatewayList = null;
	}

	public static ManagerList getActiveList(CoreInterfaceable coreInterfaceable) throws CoreMissingException {
		if(mActiveList == null) mActiveList = getListFromEnum(coreInterfaceable, LISTTYPE_ACTIVE);
		return mActiveList;
	}

	public static ManagerList getBrowseList(CoreInterfaceable coreInterfaceable) throws CoreMissingException {
		if(mBrowseList == null) mBrowseList = getListFromEnum(coreInterfaceable, LISTTYPE_BROWSE);
		return mBrowseList;
	}
	
	/**
	 * Any type outside 1-5 returns null rather than throwing.
	 */
	public static ManagerList getCoreListFromType(CoreInterfaceable coreInterfaceable, int listType) throws CoreMissingException {
		if(listType == LISTTYPE_STORED) return getStoredList(coreInterfaceable);
		else if(listType == LISTTYPE_RECENT) return getRecentList(coreInterfaceable);
		else if(listType == LISTTYPE_ACTIVE) return getActiveList(coreInterfaceable);
		else if(listType == LISTTYPE_BROWSE) return getBrowseList(coreInterfaceable);
		else if(listType == LISTTYPE_GATEWAYS) return getGatewayList(coreInterfaceable);
		else return null;
	}
	
	public static ManagerList getGatewayList(CoreInterfaceable coreInterfaceable) throws CoreMissingException {
		if(mGatewayList == null) mGatewayList = getListFromEnum(coreInterfaceable, LISTTYPE_GATEWAYS);
		return mGatewayList;
	}

	private static ManagerList getListFromEnum(CoreInterfaceable coreInterfaceable, int listType) throws CoreMissingException {
		return new ManagerList(coreInterfaceable, listType);
	}
	
	public static ManagerList getRecentList(CoreInterfaceable coreInterfaceable) throws CoreMissingException {
		if(mRecentList == null) mRecentList = getListFromEnum(coreInterfaceable, LISTTYPE_RECENT);
		return mRecentList;
	}
	
	public static ManagerList getStoredList(CoreInterfaceable coreInterfaceable) throws CoreMissingException {		
		if(mStoredList == null) mStoredList = getListFromEnum(coreInterfaceable, LISTTYPE_STORED);
		return mStoredList;
	}
	
	private int mListType;

	public ManagerList(CoreInterfaceable coreInterfaceable, int listType) throws CoreMissingException {
		// An empty filter string is passed when none is given.
		this(coreInterfaceable, listType, "");
	}
	
	public ManagerList(CoreInterfaceable coreInterfaceable, int listType, String listFilter) throws CoreMissingException {
		super(coreInterfaceable);
		mListType = listType;
		// The token returned by the core ties this object to its list; mDefaultNotifiable comes
		// from CoreList.
		mToken = getCoreMod().createList(getUserId(), listType, listFilter, mDefaultNotifiable);
	}
	
	public int getListType() {
		return mListType;
	}
}
