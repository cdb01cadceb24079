/*
 * Holds the attributes of one resource and one of its accounts as a mutable bean with a getter and
 * setter per field. The two custom-field maps start empty and grow only through their add methods.
 * Their getters hand out the same live maps. toString builds a one-line summary that hides the
 * password value and leaves out the private-key flag.
 */
package com.calvodex.pam360.sdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Class representing model for resource.
 *
 */
public final class ResourceModel
{

    private String resourceName;
    private String domainName;
    private String dnsName;
    private String resourceType;
    private String password;
    private String notes;
    private String resourceURL;
    private String resourceLocation;
    private String resourceDescription;
    private String resourceDepartment;
    private String resourcePasswordPolicy;
    private String accountName;
    private String accountPasswordPolicy;
    /**
     * Starts as an empty HashMap so the add method never meets null. Iteration order is not kept,
     * so toString may list entries in any order.
     */
    private Map<String, String> resourceCustomField = new HashMap<String, String>();
    /**
     * Kept separate from the resource map so account-level keys can repeat resource-level keys
     * without clashing.
     */
    private Map<String, String> accountCustomField = new HashMap<String, String>();
    private String ownerName;
    private String resourceGroupName;
    /**
     * Boxed Boolean, so it has three states: null until the setter runs, then true or false.
     */
    private Boolean isPrivateKeyEnabled;

    public String getResourceName()
    {
        return resourceName;
    }

    public void setResourceName( String resourceName )
    {
        this.resourceName = resourceName;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public void setDomainName( String domainName )
    {
        this.domainName = domainName;
    }

    public String getDnsName()
    {
        return dnsName;
    }

    public void setDnsName( String dnsName )
    {
        this.dnsName = dnsName;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName( String accountName )
    {
        this.accountName = accountName;
    }

    public String getResourceType()
    {
        return resourceType;
    }

    public void setResourceType( String resourceType )
    {
        this.resourceType = resourceType;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes( String notes )
    {
        this.notes = notes;
    }

    public String getResourceURL()
    {
        return resourceURL;
    }

    public void setResourceURL( String resourceURL )
    {
        this.resourceURL = resourceURL;
    }

    public String getResourceLocation()
    {
        return resourceLocation;
    }

    public void setResourceLocation( String resourceLocation )
    {
        this.resourceLocation = resourceLocation;
    }

    public String getResourceDescription()
    {
        return resourceDescription;
    }

    public void setResourceDescription( String resourceDescription )
    {
        this.resourceDescription = resourceDescription;
    }

    public String getResourceDepartment()
    {
        return resourceDepartment;
    }

    public void setResourceDepartment( String resourceDepartment )
    {
        this.resourceDepartment = resourceDepartment;
    }

    public String getResourcePasswordPolicy()
    {
        return resourcePasswordPolicy;
    }

    public void setResourcePasswordPolicy( String resourcePasswordPolicy )
    {
        this.resourcePasswordPolicy = resourcePasswordPolicy;
    }

    public String getAccountPasswordPolicy()
    {
        return accountPasswordPolicy;
    }

    public void setAccountPasswordPolicy( String accountPasswordPolicy )
    {
        this.accountPasswordPolicy = accountPasswordPolicy;
    }

    /**
     * Returns the live map rather than a copy, so a caller's puts or removes change this model and
     * its toString output.
     */
    public Map<String, String> getResourceCustomField()
    {
        return resourceCustomField;
    }

    /**
     * put replaces an existing key, so adding ("Env","dev") and then ("Env","prod") leaves one
     * entry with value "prod". A null key or value is accepted by HashMap.
     */
    public void addResourceCustomField( String key, String value )
    {
        this.resourceCustomField.put( key, value );
    }

    public Map<String, String> getAccountCustomField()
    {
        return accountCustomField;
    }

    public void addAccountCustomField( String key, String value )
    {
        this.accountCustomField.put( key, value );
    }

    public String getOwnerName()
    {
        return ownerName;
    }

    public void setOwnerName( String ownerName )
    {
        this.ownerName = ownerName;
    }

    public String getResourceGroupName()
    {
        return resourceGroupName;
    }

    public void setResourceGroupName( String resourceGroupName )
    {
        this.resourceGroupName = resourceGroupName;
    }

    /**
     * Returns the boxed value as stored, so unboxing it into a primitive boolean throws
     * NullPointerException when the setter was never called.
     */
    public Boolean isPrivateKeyEnabled() {
        return isPrivateKeyEnabled;
    }

    public void setPrivateKeyEnabled(Boolean privateKeyEnabled) {
        isPrivateKeyEnabled = privateKeyEnabled;
    }

    @Override
    public String toString() {
        // The password shows as ****** when set and as null when unset, so the output tells only
        // whether one exists. Other string fields print inside quotes, so an unset resourceName
        // gives resourceName='null'.
        return "ResourceModel{" +
                "resourceName='" + resourceName + '\'' +
                ", domainName='" + domainName + '\'' +
                ", dnsName='" + dnsName + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", password='" + (password == null ? null : "******") + '\'' +
                ", notes='" + notes + '\'' +
                ", resourceURL='" + resourceURL + '\'' +
                ", resourceLocation='" + resourceLocation + '\'' +
                ", resourceDescription='" + resourceDescription + '\'' +
                ", resourceDepartment='" + resourceDepartment + '\'' +
                ", resourcePasswordPolicy='" + resourcePasswordPolicy + '\'' +
                ", accountName='" + accountName + '\'' +
                ", accountPasswordPolicy='" + accountPasswordPolicy + '\'' +
                ", resourceCustomField=" + resourceCustomField +
                ", accountCustomField=" + accountCustomField +
                ", ownerName='" + ownerName + '\'' +
                ", resourceGroupName='" + resourceGroupName + '\'' +
                '}';
    }
}
