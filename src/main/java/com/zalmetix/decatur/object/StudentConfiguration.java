/*
 * Holds a snapshot of the student app's settings read from the core's configuration sections
 * "General" and "Connectivity", edited through setters and written back by save(). getInstance
 * caches one object loaded from the core, and resetInstance drops it so the next call reloads. The
 * public constructor with loadFromCore false gives an object holding only the field defaults,
 * which a caller fills through setters. save() writes every editable value back to the core and
 * then makes this object the cached instance. The auto-start flag is also mirrored into a private
 * SharedPreferences file, so it can be read through the static helpers with only a Context.
 */
package com.zalmetix.decatur.object;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.school.student.service.NativeService;

public class StudentConfiguration extends CoreInterfaceObject
{
	private static final String CONFIGURATION = "configuration";
	private static final String AUTO_START 	  = "autostart";

	/**
	 * Cached instance served by getInstance. It is replaced by save() and cleared by
	 * resetInstance().
	 */
	private static StudentConfiguration mInstance = null;
	
	/**
	 * These defaults apply only when the object is built with loadFromCore false. The -1 port and
	 * room mode mean "not loaded".
	 */
	private int 	mDefaultPort		    = -1;
	private String 	mRoom				    = "";
	private String 	mMultiRoom			    = "";
	private int 	mRoomMode			    = -1;
	private String 	mPassword			    = "";
	private boolean mUseGateway		        = false;
	private String 	mGatewayAddress		    = "";
	private String 	mGatewayKey			    = "";
	private String  mMulticastAddress		= "";
	private boolean mAutoStart			    = false;
	private String  mSecurityKey            = "";

	/**
	 * Reads the mirrored flag without needing the core. It returns false when ctx is null or the
	 * flag was never stored.
	 */
	public static boolean getAutoStartSharedPrefs(Context ctx)
	{
		boolean autoStart = false;

		if (ctx != null)
		{
			SharedPreferences pref = ctx.getApplicationContext().getSharedPreferences(CONFIGURATION, Context.MODE_PRIVATE);
			autoStart = pref.getBoolean(AUTO_START, false);
		}

		return autoStart;
	}
	
	/**
	 * Only the first call, or the first call after resetInstance, uses obj and loads from the
	 * core. Later calls ignore obj and return the cached object.
	 */
	public static StudentConfiguration getInstance(CoreInterfaceable obj)
	{
		if (mInstance == null)
		{
			mInstance = new StudentConfiguration(obj, true);
		}
		
		return mInstance;
	}
	
	/**
	 * The next getInstance call will build and load a fresh object from the core.
	 */
	public static void resetInstance()
	{
		mInstance = null;
	}
	
	public static void setAutoStartSharedPrefs(Context ctx, boolean autoStart)
	{
		if (ctx != null)
		{
			SharedPreferences pref = ctx.getApplicationContext().getSharedPreferences(CONFIGURATION, Context.MODE_PRIVATE);
			pref.edit().putBoolean(AUTO_START, autoStart).commit();
		}
	}
	
	/**
	 * There is no setter for this flag and save() does not write it, so its value here comes only
	 * from the core configuration.
	 */
	private boolean mSignIntoFixedRoom = false;

	public StudentConfiguration(CoreInterfaceable core, boolean loadFromCore)
	{
		super(core);
		
		if (loadFromCore)
		{
			// The third argument of each getConfig call is the value used when the key is absent.
			// For example, a missing DefaultPort gives 5405 and a missing RoomMode gives
			// kManualRoom. UseGateway is stored as an int, and only the value 1 counts as true.
			mDefaultPort		= getCoreMod().getConfigInt("Connectivity", "DefaultPort", 5405);
			mRoom				= getCoreMod().getConfigString("General", "FixedRoom", "");
			mMultiRoom			= getCoreMod().getConfigString("General", "RoomList", "");
			mRoomMode			= getCoreMod().getConfigInt("General", "RoomMode", DecaturConstants.kManualRoom);
			mPassword			= getCoreMod().getConfigString("General", "ProtectSettingsPassword", "");
			mUseGateway			= getCoreMod().getConfigInt("Connectivity", "UseGateway", 0) == 1;
			mGatewayAddress	    = getCoreMod().getConfigString("Connectivity", "PrimaryGateway", "");
			mGatewayKey			= getCoreMod().getConfigString("Connectivity", "GatewayKey", "");
            mMulticastAddress   = getCoreMod().getConfigString("Connectivity", "MulticastAddress", "225.16.8.68");
			mAutoStart		    = getCoreMod().getConfigBool("General", "LaunchAtStartup", false);
			mSignIntoFixedRoom  = getCoreMod().getConfigBool("General", "SignInToFixedRoom", false);
			mSecurityKey        = getCoreMod().getConfigString("Connectivity", "SecurityKey", "");
		}
	}

    @Override
    public void destroy()
	{

	}

    /**
     * Two configurations are equal when room mode, port, gateway flag, auto-start and the seven
     * string settings all match. The fixed-room sign-in flag is not compared. A non-configuration
     * argument falls back to the superclass equals.
     */
    @Override
    public boolean equals(Object obj)
	{
		boolean equal = false;
	
		if (obj != null)
		{
			if (obj == this)
			{
				equal = true;
			}
			else
			{
				try
				{
					if (obj instanceof StudentConfiguration)
					{
						StudentConfiguration configComp = (StudentConfiguration) obj; 
						// The checks are nested, so the first mismatch leaves equal false. Any
						// exception during the comparison, such as a null string field on either
						// side, is logged and also yields false.
						if (configComp.getRoomMode() == this.getRoomMode())
						{
							if (configComp.getDefaultPort() == this.getDefaultPort())
							{
								if (configComp.usesGateway() == this.usesGateway())
								{
									if (configComp.getAutoStart() == this.getAutoStart())
									{
										if (configComp.getMultipleRoom().equals(this.getMultipleRoom()))
										{
											if (configComp.getGatewayAddress().equals(this.getGatewayAddress()))
											{
												if (configComp.getGatewayKey().equals(this.getGatewayKey()))
												{
													if (configComp.getPassword().equals(this.getPassword()))
													{
														if (configComp.getRoom().equals(this.getRoom()))
														{
															if (configComp.getMulticastAddress().equals(this.getMulticastAddress()))
															{
															    if (configComp.getSecurityKey().equals(getSecurityKey()))
                                                                {
                                                                    equal = true;
                                                                }
                                                            }
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
					else
					{
						equal = super.equals(obj);
					}
				}
				catch (Exception e)
				{
					Log.e("Configuration", "Exception occurred while comparing: " + Log.getStackTrace(e));
				}
			}
		}
		
		return equal;
	}

	public boolean getAutoStart()
	{
		return mAutoStart;
	}
	
	public int getDefaultPort()
	{
		return mDefaultPort;
	}
	
	public String getGatewayAddress()
	{
		return mGatewayAddress;
	}
	
	public String getGatewayKey()
	{
		return mGatewayKey;
	}

    public String getMulticastAddress()
	{
		return mMulticastAddress;
	}
	
	public String getMultipleRoom()
	{
		return mMultiRoom;
	}
	
	public String getPassword()
	{
		return mPassword;
	}

    public String getRoom()
    {
        return mRoom;
    }

    public int getRoomMode()
    {
        return mRoomMode;
    }

    public String getSecurityKey() {
        return mSecurityKey;
    }

    /**
     * True only when the room mode is exactly kFixedRoom.
     */
    public boolean isInFixedRoom()
    {
        return mRoomMode == DecaturConstants.kFixedRoom;
    }

    public void save()
    {
        // A negative port, such as the -1 of an unloaded object, is written as 0.
        if (mDefaultPort < 0)
        {
            mDefaultPort = 0;
        }

        getCoreMod().setConfigInt("Connectivity", "DefaultPort", mDefaultPort);
        getCoreMod().setConfigString("General", "FixedRoom", mRoom);
        getCoreMod().setConfigString("General", "RoomList", mMultiRoom);
        getCoreMod().setConfigInt("General", "RoomMode", mRoomMode);
        getCoreMod().setConfigString("General", "ProtectSettingsPassword", mPassword);
        getCoreMod().setConfigInt("Connectivity", "UseGateway", mUseGateway ? 1 : 0);
        getCoreMod().setConfigString("Connectivity", "PrimaryGateway", mGatewayAddress);
        getCoreMod().setConfigString("Connectivity", "GatewayKey", mGatewayKey);
        getCoreMod().setConfigString("Connectivity", "MulticastAddress", mMulticastAddress);
        getCoreMod().setConfigBool("General", "LaunchAtStartup", mAutoStart);
        getCoreMod().setConfigString("Connectivity", "SecurityKey", mSecurityKey);
        // Mirrors auto-start into preferences through the NativeService context. The helper skips
        // this when there is no service instance.
        setAutoStartSharedPrefs(NativeService.getInstance(), mAutoStart);
        // Later getInstance calls return this saved object instead of reloading from the core.
        mInstance = this;
	}

	public void setAutoStart(boolean autoStart)
	{
		mAutoStart = autoStart;
	}
	
	public void setDefaultPort(int port)
	{
		mDefaultPort = port;
	}
	
	public void setGatewayAddress(String gatewayAddress)
	{
		mGatewayAddress = gatewayAddress;
	}
	
	public void setGatewayKey(String key)
	{
		mGatewayKey = key;
	}

    public void setMulticastAddress(String multicastAddress)
	{
		mMulticastAddress = multicastAddress;
	}
	
	public void setMultipleRoom(String value)
	{
		mMultiRoom = value;
	}
	
	public void setPassword(String password)
	{
		mPassword = password;
	}

    public void setRoom(String room)
    {
        mRoom = room;
    }

    public void setRoomMode(int mode)
    {
        mRoomMode = mode;
    }

    public void setSecurityKey(String key)
    {
        mSecurityKey = key;
    }

    public void setUseGateway(boolean useGateway)
	{
		mUseGateway = useGateway;
	}

    public boolean shouldAutoSignInToFixedRoom()
    {
        return mSignIntoFixedRoom;
    }

    public boolean usesGateway()
	{
		return mUseGateway;
	}
}
