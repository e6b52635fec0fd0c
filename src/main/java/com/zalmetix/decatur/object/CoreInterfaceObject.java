/*
 * Base for objects that reach the core module through a shared CoreInterfaceable, throwing
 * CoreMissingException when none was given. It also holds a token that stays -1 until a subclass
 * assigns one.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.CoreMod;
import com.zalmetix.decatur.exceptions.CoreMissingException;

import lombok.SneakyThrows;

public abstract class CoreInterfaceObject implements CoreInterfaceable
{
    private CoreInterfaceable mCoreInterface;
    protected int mToken = -1;

    protected CoreInterfaceObject(CoreInterfaceable coreInterface)
    {
        mCoreInterface = coreInterface;
    }

    /**
     * Shares the other object's interface reference, so both objects reach the same core module.
     */
    protected CoreInterfaceObject(CoreInterfaceObject coreInterfaceObject)
    {
        mCoreInterface = coreInterfaceObject.mCoreInterface;
    }

    public abstract void destroy();

    @Override
    @SneakyThrows
    public CoreMod getCoreMod()
    {
        if (mCoreInterface == null)
        {
            throw new CoreMissingException();
        }
        return mCoreInterface.getCoreMod();
    }

    public int getToken()
    {
        return mToken;
    }

    @Override
    public int getUserId() throws CoreMissingException
    {
        if (mCoreInterface == null)
        {
            throw new CoreMissingException();
        }
        return mCoreInterface.getUserId();
    }

}
