package com.zalmetix.decatur.exceptions;

/**
 * Thrown when there is no core to talk to.
 */
public class CoreMissingException extends RuntimeException
{
    public CoreMissingException()
    {
        super();
    }
}
