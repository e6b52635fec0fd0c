package com.zalmetix.decatur;

/**
 * Anything that can hand out the core and the core's user id.
 */
public interface CoreInterfaceable
{
    public CoreMod getCoreMod();

    public int getUserId();
}
