/*
 * Describes one account as listed under a resource: its IDs, name, description, password status
 * and policy, several primitive flags about favourites, ticket IDs and reasons, and a list of
 * auto-logon entries. Setters store values as given and getters return them, with no check between
 * related flags. The auto-logon list starts empty and is filled one entry at a time through
 * addToAutoLogonList. toString prints all fields, leading with the account name and IDs.
 */
package com.calvodex.pam360.sdk.model;

import java.util.ArrayList;
import java.util.List;

public final class AccountOfResource
{
    /**
     * The password and account IDs are primitive longs and read 0 until set.
     */
    private long passwordID;

    private String passwordStatus;

    private boolean isFavPass;

    private long accountID;

    private String autoLogonStatus;

    private boolean isTicketIdRequired;

    /**
     * Starts as an empty ArrayList and is never replaced, so getAutoLogonList never returns null.
     */
    private List<String> autoLogonList = new ArrayList<>();

    private boolean isReasonRequired;

    private String accountName;

    /**
     * Capitalised field name, reached through isTicketIdRequiredMandatory and
     * setTicketIdRequiredMandatory; it is separate from isTicketIdRequired and
     * IsTicketIdRequiredACW, so setting one leaves the others unchanged.
     */
    private boolean IsTicketIdRequiredMandatory;

    private String passwordPolicy;

    private boolean IsTicketIdRequiredACW;

    private String accountDescription;

    private boolean isPasswordreqReasonMandatory;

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

    public boolean isFavPass()
    {
        return this.isFavPass;
    }

    public void setFavPass(boolean favPass)
    {
        this.isFavPass = favPass;
    }

    public long getAccountID()
    {
        return this.accountID;
    }

    public void setAccountID(long accountID)
    {
        this.accountID = accountID;
    }

    public String getAutoLogonStatus()
    {
        return this.autoLogonStatus;
    }

    public void setAutoLogonStatus(String autoLogonStatus)
    {
        this.autoLogonStatus = autoLogonStatus;
    }

    public boolean isTicketIdRequired()
    {
        return this.isTicketIdRequired;
    }

    public void setTicketIdRequired(boolean ticketIdRequired)
    {
        this.isTicketIdRequired = ticketIdRequired;
    }

    /**
     * Returns the live list, not a copy, so changes made through it reach this object.
     */
    public List<String> getAutoLogonList()
    {
        return this.autoLogonList;
    }

    /**
     * Appends without checking for duplicates and keeps call order, so adding the same entry twice
     * leaves two copies.
     */
    public void addToAutoLogonList(String content)
    {
        this.autoLogonList.add(content);
    }

    public boolean isReasonRequired()
    {
        return this.isReasonRequired;
    }

    public void setReasonRequired(boolean isReasonRequired)
    {
        this.isReasonRequired = isReasonRequired;
    }

    public String getAccountName()
    {
        return this.accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public boolean isTicketIdRequiredMandatory()
    {
        return this.IsTicketIdRequiredMandatory;
    }

    public void setTicketIdRequiredMandatory(boolean isTicketIdRequiredMandatory)
    {
        this.IsTicketIdRequiredMandatory = isTicketIdRequiredMandatory;
    }

    public String getPasswordPolicy()
    {
        return this.passwordPolicy;
    }

    public void setPasswordPolicy(String passwordPolicy)
    {
        this.passwordPolicy = passwordPolicy;
    }

    public boolean isTicketIdRequiredACW()
    {
        return this.IsTicketIdRequiredACW;
    }

    public void setTicketIdRequiredACW(boolean isTicketIdRequiredACW)
    {
        this.IsTicketIdRequiredACW = isTicketIdRequiredACW;
    }

    public String getAccountDescription()
    {
        return this.accountDescription;
    }

    public void setAccountDescription(String accountDescription)
    {
        this.accountDescription = accountDescription;
    }

    public boolean isPasswordreqReasonMandatory()
    {
        return this.isPasswordreqReasonMandatory;
    }

    /**
     * The setter is named setisPasswordreqReasonMandatory, not setPasswordreqReasonMandatory;
     * callers must use this exact name.
     */
    public void setisPasswordreqReasonMandatory(boolean isPasswordreqReasonMandatory)
    {
        this.isPasswordreqReasonMandatory = isPasswordreqReasonMandatory;
    }

    @Override
    public String toString()
    {
        // Most text fields are quoted, while numbers, flags and the list print through their own
        // toString, so two auto-logon entries appear as [a, b].
        return "AccountOfResource{" +
                "accountName='" + accountName + '\'' +
                ", accountID=" + accountID +
                ", passwordID=" + passwordID +
                ", passwordStatus='" + passwordStatus + '\'' +
                ", isFavPass=" + isFavPass +
                ", autoLogonStatus='" + autoLogonStatus + '\'' +
                ", isTicketIdRequired=" + isTicketIdRequired +
                ", autoLogonList=" + autoLogonList +
                ", isReasonRequired=" + isReasonRequired +
                ", IsTicketIdRequiredMandatory=" + IsTicketIdRequiredMandatory +
                ", passwordPolicy='" + passwordPolicy + '\'' +
                ", IsTicketIdRequiredACW=" + IsTicketIdRequiredACW +
                ",accountDescription=" + accountDescription +
                ",isPasswordreqReasonMandatory=" + isPasswordreqReasonMandatory +
                '}';
    }
}
