/*
 * A mutable holder with one getter and setter per field and no checks. Nulls pass through
 * unchanged, and because the ids and the timestamp are Strings, no parsing or range check happens
 * here.
 */
package com.calvodex.pam360.sdk.model;

/**
 * One audit entry as the server lists it; every value is kept as the text the server sent.
 */
public final class AuditDetails
{
    /**
     * Id of the audit record itself. The resource and account ids below identify what the
     * operation touched.
     */
    private String auditID;

    private String resourceID;

    private String resourceName;

    private String userAccountID;

    private String userAccount;

    /**
     * Stays null unless set; nothing here requires a ticket for an entry.
     */
    private String ticketID;

    private String operationType;

    private String operatedBy;

    private String ipAddress;

    private String userName;

    /**
     * Kept exactly as received; this class assumes no date format or time zone.
     */
    private String timeStamp;

    private String reason;

    private String userFullName;

    private String clientType;

    public String getAuditID()
    {
        return this.auditID;
    }

    public void setAuditID(String auditID)
    {
        this.auditID = auditID;
    }

    public String getResourceID()
    {
        return this.resourceID;
    }

    public void setResourceID(String resourceID)
    {
        this.resourceID = resourceID;
    }

    public String getResourceName()
    {
        return this.resourceName;
    }

    public void setResourceName(String resourceName)
    {
        this.resourceName = resourceName;
    }

    public String getUserAccountID()
    {
        return this.userAccountID;
    }

    public void setUserAccountID(String userAccountID)
    {
        this.userAccountID = userAccountID;
    }

    public String getUserAccount()
    {
        return this.userAccount;
    }

    public void setUserAccount(String userAccount)
    {
        this.userAccount = userAccount;
    }

    public String getTicketID()
    {
        return this.ticketID;
    }

    public void setTicketID(String ticketID)
    {
        this.ticketID = ticketID;
    }

    public String getOperationType()
    {
        return this.operationType;
    }

    public void setOperationType(String operationType)
    {
        this.operationType = operationType;
    }

    public String getOperatedBy()
    {
        return this.operatedBy;
    }

    public void setOperatedBy(String operatedBy)
    {
        this.operatedBy = operatedBy;
    }

    /**
     * The accessor pair spells IPAddress while the field is ipAddress, so tools that name bean
     * properties from accessors see "IPAddress".
     */
    public String getIPAddress()
    {
        return this.ipAddress;
    }

    public void setIPAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public String getUserName()
    {
        return this.userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getTimeStamp()
    {
        return this.timeStamp;
    }

    public void setTimeStamp(String timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public String getReason()
    {
        return this.reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public String getUserFullName()
    {
        return this.userFullName;
    }

    public void setUserFullName(String userFullName)
    {
        this.userFullName = userFullName;
    }

    /**
     * Free text with no fixed set of values enforced here.
     */
    public String getClientType()
    {
        return this.clientType;
    }

    public void setClientType(String clientType)
    {
        this.clientType = clientType;
    }
}
