/*
 * Describes one item in a password request: the account, resource and password it points at with
 * their names, the request status, time and reason, and two approval counts. Setters store values
 * unchanged, and toString prints them all under the label RequestedEntityDetails.
 */
package com.calvodex.pam360.sdk.model;

public final class RequestedEntity
{
    /**
     * The account, resource and password IDs are primitive longs and read 0 when never set, so a
     * stored 0 cannot be told apart from an unset value.
     */
    private long accountID;
    
    private long resourceID;

    private long passwordID;

    private String accountName;

    private String resourceName;

    private String status;

    /**
     * Kept as the string it was given; nothing here parses or orders it.
     */
    private String requestedTime;

    private String reason;

    /**
     * The two counts are independent ints. Nothing here keeps approvedAdminCount at or below
     * totalApprovalAdminCount, so a caller comparing them, such as 1 against 2, must handle any
     * pairing it receives.
     */
    private int approvedAdminCount;

    private int totalApprovalAdminCount;

    public long getAccountID()
    {
        return this.accountID;
    }

    public void setAccountID(long accountID)
    {
        this.accountID = accountID;
    }
    public long getResourceID()
    {
        return this.resourceID;
    }

    public void setResourceID(long resourceID)
    {
        this.resourceID = resourceID;
    }

    public long getPasswordID()
    {
        return this.passwordID;
    }

    public void setPasswordID(long passwordID)
    {
        this.passwordID = passwordID;
    }

    public String getAccountName()
    {
        return this.accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public String getResourceName()
    {
        return this.resourceName;
    }

    public void setResourceName(String resourceName)
    {
        this.resourceName = resourceName;
    }

    public String getStatus()
    {
        return this.status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getRequestedTime()
    {
        return this.requestedTime;
    }

    public void setRequestedTime(String requestedTime)
    {
        this.requestedTime = requestedTime;
    }

    public String getReason()
    {
        return this.reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public int getApprovedAdminCount()
    {
        return this.approvedAdminCount;
    }

    public void setApprovedAdminCount(int approvedAdminCount)
    {
        this.approvedAdminCount = approvedAdminCount;
    }

    public int getTotalApprovalAdminCount()
    {
        return this.totalApprovalAdminCount;
    }

    public void setTotalApprovalAdminCount(int totalApprovalAdminCount)
    {
        this.totalApprovalAdminCount = totalApprovalAdminCount;
    }

    @Override
    public String toString()
    {
        // Text fields print in single quotes and numbers print bare, so an unset reason shows as
        // reason='null' while an unset count shows as 0.
        return "RequestedEntityDetails{" +
                "accountID=" + accountID +
                ", resourceID=" + resourceID +
                ", passwordID=" + passwordID +
                ", accountName='" + accountName + '\'' +
                ", resourceName='" + resourceName + '\'' +
                ", status='" + status + '\'' +
                ", requestedTime='" + requestedTime + '\'' +
                ", reason='" + reason + '\'' +
                ", approvedAdminCount=" + approvedAdminCount +
                ", totalApprovalAdminCount=" + totalApprovalAdminCount +
                '}';
    }
}
