package com.zalmetix.decatur.object;

/**
 * Thrown when the core refuses a session.
 */
public class SessionException extends Exception
{
    public SessionException()
    {
        super();
    }
}
