/*
 * Every field has a plain setter, and nothing checks required fields, formats or consistency
 * between fields; any such checks happen wherever the model is sent. Three flags, enableApiAccess,
 * enableWebAccess and checkHostName, are primitive booleans that default to false and have no
 * unset state, unlike the boxed flags. Phone, date and name values are all Strings passed through
 * as given.
 */
package com.calvodex.pam360.sdk.model;

/**
 * User data built by the caller for createUser and editUser. The optional flags are boxed Booleans and
 * stay null until set, so an unset one is left out of the request.
 */
public final class UserModel
{
    /**
     * Used by createUser and editUser to identify the user; nothing here prevents it from being
     * null or empty.
     */
    private String userName;

    private String firstName;

    private String lastName;

    private String email;

    /**
     * Held as a plain String for the life of the object, with no copying or clearing.
     */
    private String password;

    private String policy;

    private String role;

    /**
     * Boxed, so isSuperAdmin returns null when never set. Assigning that result to a primitive
     * boolean throws NullPointerException.
     */
    private Boolean superAdmin;

    private String department;

    private String location;

    /**
     * Each of the boxed access flags from here on has three states: true, false, or null meaning
     * left unset.
     */
    private Boolean enableMobileAccess;

    private Boolean enableBrowserExtensionAccess;

    private Boolean enableRemoteConnectAccess;

    private Boolean enableRemoteConnectViaSshProxy;

    private Boolean enableTwoFactorAuthentication;

    /**
     * Primitive, so a model built without calling setEnableApiAccess reads as false rather than
     * unset.
     */
    private boolean enableApiAccess;

    private boolean enableWebAccess;

    /**
     * Defaults to false. It is paired with hostName below, but this class does not require
     * hostName when this flag is true.
     */
    private boolean checkHostName;

    private Boolean allowAddResourceForOtherUser;

    private Boolean enableSdkAccess;

    /**
     * No format check; any String, including null, is stored.
     */
    private String hostName;

    /**
     * Kept as text with no date parsing, so any expected format has to be supplied by the caller.
     */
    private String apiTokenExpiryDate;

    private String language;

    /**
     * Names a group rather than holding its id, so whatever uses it must resolve the name.
     */
    private String userGroupName;

    private String rsaUserName;

    /**
     * This field and its accessors spell "Username", while the other login-name fields spell
     * "UserName"; callers must use the exact accessor names.
     */
    private String radiusUsername;

    private String phonefactorUserName;

    private String duoUserName;

    private String landlineExtension;

    /**
     * Country codes are stored apart from the numbers they belong to. As Strings they keep a
     * leading "+" or leading zeros.
     */
    private String landlineCountryCode;

    private String mobileCountryCode;

    private String mobileNumber;

    private String landlineNumber;

    /**
     * A free String; nothing here ties it to the phone or email fields.
     */
    private String primaryContact;

    private String secondaryEmail;

    public String getUserName()
    {
        return this.userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getFirstName()
    {
        return this.firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return this.lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getEmail()
    {
        return this.email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getPassword()
    {
        return this.password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPolicy()
    {
        return this.policy;
    }

    public void setPolicy(String policy)
    {
        this.policy = policy;
    }

    public String getRole()
    {
        return this.role;
    }

    public void setRole(String role)
    {
        this.role = role;
    }

    /**
     * Using the "is" prefix on a Boolean wrapper breaks the JavaBeans rule that counts is-getters
     * only for primitive boolean, so tools that follow that rule do not see these boxed flags as
     * readable properties.
     */
    public Boolean isSuperAdmin()
    {
        return this.superAdmin;
    }

    public void setSuperAdmin(Boolean superAdmin)
    {
        this.superAdmin = superAdmin;
    }

    public String getDepartment()
    {
        return this.department;
    }

    public void setDepartment(String department)
    {
        this.department = department;
    }

    public String getLocation()
    {
        return this.location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public Boolean isEnableMobileAccess()
    {
        return this.enableMobileAccess;
    }

    public void setEnableMobileAccess(Boolean enableMobileAccess)
    {
        this.enableMobileAccess = enableMobileAccess;
    }

    public Boolean isEnableBrowserExtensionAccess()
    {
        return this.enableBrowserExtensionAccess;
    }

    public void setEnableBrowserExtensionAccess(Boolean enableBrowserExtensionAccess)
    {
        this.enableBrowserExtensionAccess = enableBrowserExtensionAccess;
    }

    public Boolean isEnableRemoteConnectAccess()
    {
        return this.enableRemoteConnectAccess;
    }

    public void setEnableRemoteConnectAccess(Boolean enableRemoteConnectAccess)
    {
        this.enableRemoteConnectAccess = enableRemoteConnectAccess;
    }

    public Boolean isEnableRemoteConnectViaSshProxy()
    {
        return this.enableRemoteConnectViaSshProxy;
    }

    public void setEnableRemoteConnectViaSshProxy(Boolean enableRemoteConnectViaSshProxy)
    {
        this.enableRemoteConnectViaSshProxy = enableRemoteConnectViaSshProxy;
    }

    public Boolean isEnableTwoFactorAuthentication()
    {
        return this.enableTwoFactorAuthentication;
    }

    public void setEnableTwoFactorAuthentication(Boolean enableTwoFactorAuthentication)
    {
        this.enableTwoFactorAuthentication = enableTwoFactorAuthentication;
    }

    /**
     * Never null, because the field is a primitive that starts at false.
     */
    public boolean isEnableApiAccess()
    {
        return this.enableApiAccess;
    }

    public void setEnableApiAccess(boolean enableApiAccess)
    {
        this.enableApiAccess = enableApiAccess;
    }

    public boolean isEnableWebAccess()
    {
        return this.enableWebAccess;
    }

    public void setEnableWebAccess(boolean enableWebAccess)
    {
        this.enableWebAccess = enableWebAccess;
    }

    public boolean isCheckHostName()
    {
        return this.checkHostName;
    }

    public void setCheckHostName(boolean checkHostName)
    {
        this.checkHostName = checkHostName;
    }

    public Boolean isAllowAddResourceForOtherUser()
    {
        return this.allowAddResourceForOtherUser;
    }

    public void setAllowAddResourceForOtherUser(Boolean allowAddResourceForOtherUser)
    {
        this.allowAddResourceForOtherUser = allowAddResourceForOtherUser;
    }

    /**
     * Returns null until setEnableSdkAccess is called, like the other boxed flags.
     */
    public Boolean isEnableSdkAccess()
    {
        return this.enableSdkAccess;
    }

    public void setEnableSdkAccess(Boolean enableSdkAccess)
    {
        this.enableSdkAccess = enableSdkAccess;
    }

    public String getHostName()
    {
        return this.hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public String getApiTokenExpiryDate()
    {
        return this.apiTokenExpiryDate;
    }

    public void setApiTokenExpiryDate(String apiTokenExpiryDate)
    {
        this.apiTokenExpiryDate = apiTokenExpiryDate;
    }

    public String getLanguage()
    {
        return this.language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getUserGroupName()
    {
        return this.userGroupName;
    }

    public void setUserGroupName(String userGroupName)
    {
        this.userGroupName = userGroupName;
    }

    public String getRsaUserName()
    {
        return this.rsaUserName;
    }

    public void setRsaUserName(String rsaUserName)
    {
        this.rsaUserName = rsaUserName;
    }

    public String getRadiusUsername()
    {
        return this.radiusUsername;
    }

    public void setRadiusUsername(String radiusUsername)
    {
        this.radiusUsername = radiusUsername;
    }

    public String getPhonefactorUserName()
    {
        return this.phonefactorUserName;
    }

    public void setPhonefactorUserName(String phonefactorUserName)
    {
        this.phonefactorUserName = phonefactorUserName;
    }

    public String getDuoUserName()
    {
        return this.duoUserName;
    }

    public void setDuoUserName(String duoUserName)
    {
        this.duoUserName = duoUserName;
    }

    public String getLandlineExtension()
    {
        return this.landlineExtension;
    }

    public void setLandlineExtension(String landlineExtension)
    {
        this.landlineExtension = landlineExtension;
    }

    public String getLandlineCountryCode()
    {
        return this.landlineCountryCode;
    }

    public void setLandlineCountryCode(String landlineCountryCode)
    {
        this.landlineCountryCode = landlineCountryCode;
    }

    public String getMobileCountryCode()
    {
        return this.mobileCountryCode;
    }

    public void setMobileCountryCode(String mobileCountryCode)
    {
        this.mobileCountryCode = mobileCountryCode;
    }

    public String getMobileNumber()
    {
        return this.mobileNumber;
    }

    public void setMobileNumber(String mobileNumber)
    {
        this.mobileNumber = mobileNumber;
    }

    public String getLandlineNumber()
    {
        return this.landlineNumber;
    }

    public void setLandlineNumber(String landlineNumber)
    {
        this.landlineNumber = landlineNumber;
    }

    public String getPrimaryContact()
    {
        return this.primaryContact;
    }

    public void setPrimaryContact(String primaryContact)
    {
        this.primaryContact = primaryContact;
    }

    public String getSecondaryEmail()
    {
        return this.secondaryEmail;
    }

    /**
     * Stored without format checks, separately from the main email.
     */
    public void setSecondaryEmail(String secondaryEmail)
    {
        this.secondaryEmail = secondaryEmail;
    }
}
