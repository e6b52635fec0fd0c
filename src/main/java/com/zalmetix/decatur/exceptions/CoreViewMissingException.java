package com.zalmetix.decatur.exceptions;

/**
 * Thrown when the viewer has no core view.
 */
public class CoreViewMissingException extends RuntimeException
{
    public CoreViewMissingException()
    {
        super();
    }
}
