/*
 * A plain mutable holder with no validation. The name, description, type and DNS fields start as
 * null, and the numeric fields start at 0 when unset.
 */
package com.calvodex.pam360.sdk.model;

/**
 * Details of one resource shared to the user, as listed by the server.
 */
public final class ResourceDetails
{
    private String resourceName;

    private String resourceDescription;

    /**
     * A primitive long, so an unset id reads as 0 rather than null.
     */
    private long resourceID;

    private String resourceType;

    /**
     * Defaults to 0 until set, so a 0 here does not distinguish an unset value from a resource
     * with no accounts.
     */
    private int numberOfAccounts;

    private String dnsName;

    public String getResourceName()
    {
        return this.resourceName;
    }

    public void setResourceName(String resourceName)
    {
        this.resourceName = resourceName;
    }

    public String getResourceDescription()
    {
        return this.resourceDescription;
    }

    public void setResourceDescription(String resourceDescription)
    {
        this.resourceDescription = resourceDescription;
    }

    public long getResourceID()
    {
        return this.resourceID;
    }

    public void setResourceID(long resourceID)
    {
        this.resourceID = resourceID;
    }

    public String getResourceType()
    {
        return this.resourceType;
    }

    public void setResourceType(String resourceType)
    {
        this.resourceType = resourceType;
    }

    public int getNumberOfAccounts()
    {
        return this.numberOfAccounts;
    }

    public void setNumberOfAccounts(int numberOfAccounts)
    {
        this.numberOfAccounts = numberOfAccounts;
    }

    public String getDnsName()
    {
        return this.dnsName;
    }

    public void setDnsName(String dnsName)
    {
        this.dnsName = dnsName;
    }
}
