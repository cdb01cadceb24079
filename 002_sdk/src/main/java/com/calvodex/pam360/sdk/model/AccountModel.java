/*
 * Carries the settings for creating or changing an account: its name, password, policy, notes, a
 * command-set number, a group of optional Boolean switches, group IDs as a JSON array and a
 * custom-field map. Callers either pass the name to the constructor or use the empty constructor
 * and set it later. Every switch is a boxed Boolean, so null stays distinct from false and a
 * switch that was never set stays null. toString prints every field but replaces a non-null
 * password with asterisks.
 */
package com.calvodex.pam360.sdk.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class AccountModel
{
    private String accountName;

    /**
     * Held as plain text in memory; only toString hides it.
     */
    private String password;

    private String passwordPolicy;

    private String notes;

    /**
     * Primitive long, so it reads 0 until setCommandSet is called.
     */
    private long commandSet;

    /**
     * Boxed Boolean like the other switches below; the getters return it as is, so unboxing an
     * unset switch in a condition throws NullPointerException.
     */
    private Boolean recordRDPsession;

    private Boolean recordCLIsession;

    private Boolean disablePasswordResets;

    private Boolean configurePasswordReset;

    /**
     * Stored by reference: the array passed to setAcc_res_GroupIds is the same one
     * getAcc_res_GroupIds returns, so later changes to that array show here.
     */
    private JSONArray acc_res_GroupIds;

    private Boolean servicesReset;

    private Boolean servicesRestart;

    private Boolean scheduledTaskReset;

    private Boolean iisAppPoolReset;

    private Boolean iisAppPoolRestart;

    private Boolean iisWebConfigReset;

    /**
     * Starts empty and is never replaced, so getCustomFields never returns null.
     */
    private Map<String, String> customFields = new HashMap<>();

    public AccountModel(String accountName)
    {
        this.accountName = accountName;
    }

    /**
     * Leaves accountName and every other reference field null until a setter fills it.
     */
    public AccountModel()
    {

    }

    public String getAccountName()
    {
        return this.accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public String getPassword()
    {
        return this.password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPasswordPolicy()
    {
        return this.passwordPolicy;
    }

    public void setPasswordPolicy(String passwordPolicy)
    {
        this.passwordPolicy = passwordPolicy;
    }

    public String getNotes()
    {
        return this.notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    /**
     * A repeated key replaces the earlier value, as with any HashMap put.
     */
    public void addCustomField(String key, String value)
    {
        this.customFields.put(key, value);
    }

    /**
     * Returns the live map, not a copy, so edits through it change this model.
     */
    public Map<String, String> getCustomFields()
    {
        return this.customFields;
    }

    public long getCommandSet()
    {
        return this.commandSet;
    }

    public void setCommandSet(long commandSet)
    {
        this.commandSet = commandSet;
    }

    /**
     * May return null when the switch was never set, so callers should compare with Boolean.TRUE
     * instead of unboxing.
     */
    public Boolean isRecordRDPsession()
    {
        return this.recordRDPsession;
    }

    public void setRecordRDPsession(Boolean recordRDPsession)
    {
        this.recordRDPsession = recordRDPsession;
    }

    public Boolean isRecordCLIsession()
    {
        return this.recordCLIsession;
    }

    public void setRecordCLIsession(Boolean recordCLIsession)
    {
        this.recordCLIsession = recordCLIsession;
    }

    public Boolean isDisablePasswordResets()
    {
        return this.disablePasswordResets;
    }

    public void setDisablePasswordResets(Boolean disablePasswordResets)
    {
        this.disablePasswordResets = disablePasswordResets;
    }

    public Boolean isConfigurePasswordReset()
    {
        return this.configurePasswordReset;
    }

    public void setConfigurePasswordReset(Boolean configurePasswordReset)
    {
        this.configurePasswordReset = configurePasswordReset;
    }

    public Boolean isServicesReset()
    {
        return this.servicesReset;
    }

    public void setServicesReset(Boolean servicesReset)
    {
        this.servicesReset = servicesReset;
    }

    public Boolean isServicesRestart()
    {
        return this.servicesRestart;
    }

    public void setServicesRestart(Boolean servicesRestart)
    {
        this.servicesRestart = servicesRestart;
    }

    public Boolean isScheduledTaskReset()
    {
        return this.scheduledTaskReset;
    }

    public void setScheduledTaskReset(Boolean scheduledTaskReset)
    {
        this.scheduledTaskReset = scheduledTaskReset;
    }

    public Boolean isiisAppPoolReset()
    {
        return this.iisAppPoolReset;
    }

    public void setiisAppPoolReset(Boolean iisAppPoolReset)
    {
        this.iisAppPoolReset = iisAppPoolReset;
    }

    public Boolean isiisAppPoolRestart()
    {
        return this.iisAppPoolRestart;
    }

    public void setiisAppPoolRestart(Boolean iisAppPoolRestart)
    {
        this.iisAppPoolRestart = iisAppPoolRestart;
    }

    public Boolean isiisWebConfigReset()
    {
        return this.iisWebConfigReset;
    }

    public void setiisWebConfigReset(Boolean iisWebConfigReset)
    {
        this.iisWebConfigReset = iisWebConfigReset;
    }

    public JSONArray getAcc_res_GroupIds()
    {
        return this.acc_res_GroupIds;
    }

    public void setAcc_res_GroupIds(JSONArray acc_res_GroupIds)
    {
        this.acc_res_GroupIds = acc_res_GroupIds;
    }

    @Override
    public String toString()
    {
        // A set password prints as '******' and an unset one as null, so the password's text does
        // not appear in the output.
        return "AccountModel{" +
                "accountName='" + accountName + '\'' +
                ", password='" + (password == null ? null : "******") + '\'' +
                ", passwordPolicy='" + passwordPolicy + '\'' +
                ", notes='" + notes + '\'' +
                ", customFields=" + customFields + '\'' +
                ",recordRDPsession=" + recordRDPsession + '\'' +
                ",recordCLIsession=" + recordCLIsession + '\'' +
                ",disablePasswordResets=" + disablePasswordResets + '\'' +
                ",configurePasswordReset=" + configurePasswordReset + '\'' +
                ",acc_res_GroupIds=" + acc_res_GroupIds + '\'' +
                ",servicesReset=" + servicesReset + '\'' +
                ",servicesRestart=" + servicesRestart + '\'' +
                ",scheduledTaskReset=" + scheduledTaskReset + '\'' +
                ",iisAppPoolReset=" + iisAppPoolReset + '\'' +
                ",iisAppPoolRestart=" + iisAppPoolRestart + '\'' +
                ",iisWebConfigReset=" + iisWebConfigReset + '\'' +
                '}';
    }
}
