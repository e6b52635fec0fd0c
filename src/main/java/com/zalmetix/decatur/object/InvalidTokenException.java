package com.zalmetix.decatur.object;

/**
 * Thrown when an object is built on token -1.
 */
public class InvalidTokenException extends Exception
{
    public InvalidTokenException()
    {
        super();
    }
}
