package com.calvodex.pam360.sdk.model;

/**
 * Holds the outcome of a resource creation: the ID of the new resource and the server's message.
 */
public final class CreateResourceDetails
{
    private String resourceId;

    private String message;

    public String getResourceId()
    {
        return this.resourceId;
    }

    public void setResourceId(String resourceId)
    {
        this.resourceId = resourceId;
    }

    public String getMessage()
    {
        return this.message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
