/*
 * Holds the read-side details of one account as plain fields filled through setters, plus a
 * string-to-string map of custom fields. Nothing is computed or validated: each setter stores its
 * argument as given and each getter hands it back. The custom-field map starts empty and grows
 * only through addToCustomFields. toString renders every field for logging or debugging, with the
 * map last.
 */
package com.calvodex.pam360.sdk.model;

import java.util.HashMap;
import java.util.Map;

public final class AccountDetails
{
    private String lastAccessedTime;

    private String lastModifiedTime;

    private String description;

    private String compliantStatus;

    private String compliantReason;

    private String expiryStatus;

    /**
     * Primitive long, so an object whose ID was never set reports 0 rather than null.
     */
    private long passwordID;

    private String passwordStatus;

    /**
     * Starts as an empty HashMap and is never replaced, so getCustomFields never returns null;
     * entries come only from addToCustomFields or from edits through the returned map.
     */
    private Map<String, String> customFields = new HashMap<>();

    private String passwordPolicy;

    /**
     * Primitive flag, so it reads false until setReasonMandatoryForPasswordRequest is called.
     */
    private boolean isReasonMandatoryForPasswordRequest;

    public String getLastAccessedTime()
    {
        return this.lastAccessedTime;
    }

    public void setLastAccessedTime(String lastAccessedTime)
    {
        this.lastAccessedTime = lastAccessedTime;
    }

    public String getLastModifiedTime()
    {
        return this.lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime)
    {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getCompliantStatus()
    {
        return this.compliantStatus;
    }

    public void setCompliantStatus(String compliantStatus)
    {
        this.compliantStatus = compliantStatus;
    }

    public String getCompliantReason()
    {
        return this.compliantReason;
    }

    public void setCompliantReason(String compliantReason)
    {
        this.compliantReason = compliantReason;
    }

    public String getExpiryStatus()
    {
        return this.expiryStatus;
    }

    public void setExpiryStatus(String expiryStatus)
    {
        this.expiryStatus = expiryStatus;
    }

    public long getPasswordID()
    {
        return this.passwordID;
    }

    public void setPasswordID(long passwordID)
    {
        this.passwordID = passwordID;
    }

    public String getPasswordStatus()
    {
        return this.passwordStatus;
    }

    public void setPasswordStatus(String passwordStatus)
    {
        this.passwordStatus = passwordStatus;
    }

    /**
     * Returns the live map rather than a copy, so callers that put or remove entries through it
     * change this object too.
     */
    public Map<String, String> getCustomFields()
    {
        return this.customFields;
    }

    /**
     * Follows HashMap put rules: a repeated key overwrites the earlier value, so adding ("owner",
     * "a") then ("owner", "b") leaves only "b"; null keys and values are accepted.
     */
    public void addToCustomFields(String key, String value)
    {
        this.customFields.put(key, value);
    }

    public String getPasswordPolicy()
    {
        return this.passwordPolicy;
    }

    public void setPasswordPolicy(String passwordPolicy)
    {
        this.passwordPolicy = passwordPolicy;
    }

    public boolean isReasonMandatoryForPasswordRequest()
    {
        return this.isReasonMandatoryForPasswordRequest;
    }

    public void setReasonMandatoryForPasswordRequest(boolean reasonMandatoryForPasswordRequest)
    {
        this.isReasonMandatoryForPasswordRequest = reasonMandatoryForPasswordRequest;
    }

    /**
     * The flag is printed inside quotes like the text fields, and customFields comes last using
     * the map's own toString, for example {owner=b}.
     */
    @Override
    public String toString()
    {
        return "AccountDetails{" +
                "lastAccessedTime='" + lastAccessedTime + '\'' +
                ", lastModifiedTime='" + lastModifiedTime + '\'' +
                ", description='" + description + '\'' +
                ", compliantStatus='" + compliantStatus + '\'' +
                ", compliantReason='" + compliantReason + '\'' +
                ", expiryStatus='" + expiryStatus + '\'' +
                ", passwordID=" + passwordID +
                ", passwordStatus='" + passwordStatus + '\'' +
                ", passwordPolicy='" + passwordPolicy + '\'' +
                ", isReasonMandatoryForPasswordRequest='" + isReasonMandatoryForPasswordRequest + '\'' +
                ", customFields=" + customFields +
                '}';
    }
}
