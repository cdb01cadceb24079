package com.calvodex.pam360.sdk.model;

/**
 * Holds the IDs of a resource and of one of its accounts, as resolved from their names.
 */
public final class ResourceAccountID
{
    private long resourceID;

    private long accountID;

    public long getResourceID()
    {
        return this.resourceID;
    }

    public void setResourceID(long resourceID)
    {
        this.resourceID = resourceID;
    }

    public long getAccountID()
    {
        return this.accountID;
    }

    public void setAccountID(long accountID)
    {
        this.accountID = accountID;
    }
}
