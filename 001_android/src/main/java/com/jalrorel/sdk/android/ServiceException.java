/*
 * BaseServiceException subtype with an optional message.
 */
package com.jalrorel.sdk.android;

public class ServiceException
        extends BaseServiceException
{

    public ServiceException()
    {
    }

    public ServiceException(String s)
    {
        super(s);
    }
}
