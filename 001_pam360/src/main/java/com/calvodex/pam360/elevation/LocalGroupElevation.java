/*
 * Grants and revokes temporary group membership for accounts in two ways: Windows local groups on
 * a resource, changed through native PamCppConnect calls, and directory groups, changed over JNDI
 * LDAP. Per access control, feature and selected-group tables hold what elevation should do. An
 * elevation writes an active-session row (local groups) or elevated-account rows (LDAP), and the
 * matching revert reads those rows back and clears them. Because of that, removeLocalGroupActions
 * and ldapDelegate act only after a recorded elevation. Elevation and revert results go to the
 * resource audit, and most methods log exceptions and return an empty, null or false result rather
 * than throwing.
 */
package com.calvodex.pam360.elevation;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.ldap.controller.client.LDAPClientConstants;
import com.adventnet.passtrix.ldap.util.LDAPConnectors;
import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.calvodex.pam360.PamCppConnect;
import com.calvodex.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.ServiceUnavailableException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.Rdn;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class has Methods which are Associated with ADMP Group Elevation - Custom ADMP Group - LocalGroup - JIT User
 */
public class LocalGroupElevation {

    private static Logger log = Logger.getLogger(LocalGroupElevation.class.getName());
    /**
     * Shared discovery helper, filled once by the static block when the class loads; it stays null
     * if getInstance throws, because the block only prints the stack trace and does not rethrow.
     */
    public static WorkStationDiscoverUtil util = null;
    /**
     * Page size for the paged-results control in searchLdapGroups; each round asks the server for
     * at most 20 entries and repeats with the returned cookie, so a directory with 45 matching
     * groups is read in three rounds (20, 20, 5) into one array.
     */
    private static final int LDAP_GROUP_SEARCH_BATCH_SIZE = 20;
    /**
     * Key under which performLdapGroupModification stores its DN-to-reason map and ldapElevate
     * reads it back; both sides must use this same constant or the failure reasons vanish from the
     * audit text.
     */
    private static final String LDAP_AUDIT_KEY_FAILED_GROUP_REASONS = "failedGroupReasons";

    static
    {
        try
        {
            // Any exception here leaves util as null for the life of the class; no retry happens
            // later.
            util = WorkStationDiscoverUtil.getInstance();
        }
        catch (Exception ex)
        { ex.printStackTrace(); }
    }

    /**
     * Method to get all the details associated with actions defined in the group
     */
    public static HashMap<String, Object> getLocalGroupData(Long accessControlID)
    {
        // The map is filled only when a feature row exists; with no row or on an error the caller
        // gets an empty map, with no elevateGroupEnable key rather than false.
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        try
        {
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_FeaturesList", "ACCESSCONTROL_ID", accessControlID);
            if (!dob.isEmpty())
            {
                Row row = dob.getFirstRow("PAM_LOCALGROUP_FeaturesList");
                Boolean grpVal = (Boolean) row.get("GROUPELEVATION");
                dataMap.put("elevateGroupEnable", grpVal);
                // elevatedGroupsName is the stored selection exactly as saved, a comma-separated
                // string (getLocalGroupList splits it on commas), or an empty string when nothing
                // is stored or reading fails.
                dataMap.put("elevatedGroupsName",getLocalGroupSelectedGroups(accessControlID));
            }
        }
        catch(Exception e)
        { log.log(Level.WARNING, e.getMessage(), e); }
        return dataMap;
    }

    /**
     * Method to get selected groups list for sepecific access control id
     */
    public static String getLocalGroupSelectedGroups(Long accessControlID)
    {
        // Default returned when there is no row or the GROUPNAMES column is null.
        String data = "";
        try
        {
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_SelectedGroups", "ACCESSCONTROL_ID", accessControlID);
            if (!dob.isEmpty())
            {
                Row row = dob.getFirstRow("PAM_LOCALGROUP_SelectedGroups");
                // GROUPNAMES is written as a String by addLocalSelectedGroups but read back as an
                // InputStream; the stream is turned into bytes by
                // PasstrixCryptoUtil.safeToByteArray and then into text by IOUtils using the
                // platform default charset.
                InputStream ioData = (InputStream) row.get("GROUPNAMES");
                if(ioData!=null)
                { data = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(ioData, 4111111L)); }
            }
            // An empty string covers three cases alike: no row, null column, and, through the
            // catch, any read error.
            return data;
        }
        catch(Exception e)
        {
            log.log(Level.WARNING, e.getMessage(), e);
            return "";

        }
    }

    /**
     * Method to get selected groups list for sepecific access control id
     */
    public static String getLocalSelectedGroups(Long accessControlID)
    {
        // Does the same lookup as getLocalGroupSelectedGroups on the same table and column and
        // returns the same string for the same ID, including the empty-string cases.
        String data = "";
        try
        {
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_SelectedGroups", "ACCESSCONTROL_ID", accessControlID);
            if (!dob.isEmpty())
            {
                Row row = dob.getFirstRow("PAM_LOCALGROUP_SelectedGroups");
                InputStream ioData = (InputStream) row.get("GROUPNAMES");
                if(ioData!=null)
                { data = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(ioData, 4111111L)); }
            }
            return data;
        }
        catch(Exception e)
        {
            log.log(Level.WARNING, e.getMessage(), e);
            return "";

        }
    }



    /**
     * Method to get the list of local groups with their users of a windows resource in JSON form
     */
    public static String getLocalGroupList(Long resourceId, String selectedGroups, boolean isGetFrmDB)
    {
        // Returns JSON of the form {"data":[{"groupName","users","selected"}]}; a null return
        // means credentials, the native call, JSON parsing or an Error failed, which callers must
        // treat differently from an empty object.
        JSONObject result = new JSONObject();
        try
        {
            // The cached JSON for the resource is reused unless it is empty or isGetFrmDB is true;
            // true forces a fresh query of the machine and overwrites the cache with the new
            // result.
            String groupWithUsers = getLocalGroupWithUsers(resourceId);
            if("".equals(groupWithUsers) || isGetFrmDB) {
                String domainName = DiscoveryUtils.getDomainName(resourceId);
                String dnsName = PersistenceHandler.getDNSName(resourceId);
                Hashtable<String, List<String>> userGroup = null;
                JSONObject idNamePair[] = null;
                String userName = null;
                String password = null;
                HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
                // When the resource's Windows properties mark the sync account as a domain
                // account, the login prefix becomes the domain of the sync resource
                // (syncDetails[1] passed to getResourceDomain); otherwise the prefix stays the DNS
                // name, e.g. host01 with user admin gives host01\admin.
                boolean isDomainSync = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));
                String syncDomainName = dnsName;
                if(isDomainSync) {
                    Long syncDetails[] = ResourceUtils.isWinPasswordSyncConfigured(resourceId, true);
                    String tempDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
                    syncDomainName = syncDomainName.equals(tempDomainName) ? syncDomainName : tempDomainName;
                }

                password = (String) winProps.get("USERPASSWORD");
                userName = (String) winProps.get("USERNAME");
                // userName stays null when no stored user name exists, and that null forces the
                // domain-details branch below.
                userName = userName != null ? syncDomainName + "\\" + userName : null;

                // Domain credentials replace the resource credentials when no resource user exists
                // or the resource has a non-blank domain. The password always comes from the
                // domain then; the login name is prefixed with the lower-cased domain only when it
                // has no backslash and MSPUtil.isValid accepts the domain, otherwise userName
                // keeps its earlier value.
                if (userName == null || (domainName != null && !domainName.trim().equals("")))
                {
                    Hashtable resHash = DiscoveryUtils.getDomainDetails(domainName);
                    String loginName = (String) resHash.get("LOGINNAME");
                    password = (String) resHash.get("PASSWORD");
                    if(!loginName.contains("\\") && MSPUtil.isValid(domainName)){ //Domain name is already appended with username for remote domain resources concurent+mulitwindows
                        userName = domainName.toLowerCase() + "\\" + loginName;
                    }
                }
                // Each double quote in the password becomes the literal text PMP_DQ_CHAR before
                // the native call; a null password at this point throws NullPointerException,
                // which lands in the catch below and returns null.
                password = password.replaceAll("\"", "PMP_DQ_CHAR");

                // Without a DNS name or user name no query runs, yet the empty {} result is still
                // cached below, so later calls without the flag reuse that {} instead of querying
                // again.
                if(dnsName != null && userName != null)
                {
                    ArrayList<JSONObject> groupArray = new ArrayList<JSONObject>();
                    // The native call returns group name mapped to member list; the order of
                    // groups in the output follows Hashtable key iteration, which has no defined
                    // order.
                    userGroup = PamCppConnect.getAllLocalGroupsWithUsers(dnsName, userName, password);

                    for(String groupName: userGroup.keySet())
                    {
                        JSONObject idNamePairs = new JSONObject();
                        idNamePairs.put("groupName", groupName);
                        idNamePairs.put("users", userGroup.get(groupName));
                        // Every group starts unselected; selection is applied afterwards in the
                        // else branch, against either the cached or the fresh JSON.
                        idNamePairs.put("selected", false);
                        groupArray.add(idNamePairs);
                    }
                    idNamePair = groupArray.toArray(new JSONObject[0]);
                    result.put("data", idNamePair);
                }
                // The cache is rewritten on every fresh query, so a resource holds one JSON
                // snapshot, replaced each time.
                addLocalGroupWithUsers(resourceId, result.toString());
                groupWithUsers = result.toString();
            }
            // An empty selection returns the JSON unchanged. Otherwise selectedGroups is split on
            // commas with no trimming and matched by exact, case-sensitive name:
            // "Administrators,Users" marks both groups, while "Administrators, Users" looks for "
            // Users" and marks only Administrators.
            if("".equals(selectedGroups)){
                return groupWithUsers;
            } else {
                List<String> groupSelect = Arrays.asList(selectedGroups.split(","));
                // If the cached JSON has no data key, as with the cached {}, get("data") throws
                // and the generic catch returns null.
                JSONObject editedResult = new JSONObject(groupWithUsers);
                JSONArray groupArray = (JSONArray) editedResult.get("data");
                for (int i = 0; i < groupArray.length(); i++) {
                    JSONObject itemArr = (JSONObject) groupArray.get(i);
                    if (groupSelect.contains(itemArr.get("groupName"))) {
                        itemArr.put("selected", true);
                    }
                }
                JSONObject selectedGroupResult = new JSONObject();
                selectedGroupResult.put("data", groupArray);
                return selectedGroupResult.toString();
            }
        }
        catch(NullPointerException ex){
            // Any NullPointerException, such as one from a null password or a null native result,
            // is reported with this credentials message and no stack trace.
            log.log(Level.WARNING, "Unable to fetch local groups due to error in credentials / no local groups for the resource");
            return null;
        }
        catch(Exception e)
        {
            log.log(Level.WARNING, e.getMessage(), e);
            return null;
        }
        catch(Error er){
            // Errors are caught too, so a failure that surfaces from the native layer as an Error
            // also yields null instead of reaching the caller.
            log.log(Level.INFO, "Error occured in getLocalGroupList dll {0}", er.getMessage());
            return null;
        }
    }

    /**
     * Method to add AdmpFeatureMethod to the DataBase
     */
    public static void addLocalGroupFeatures(HashMap<String, Boolean> admpFeaturesList, Long accessControlID)
    {
        try
        {
            // Upserts the single feature row for the access control: the first existing row is
            // changed, otherwise a new row is added.
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_FeaturesList", "ACCESSCONTROL_ID", accessControlID);
            Row dataRow = null;
            if (dob.isEmpty())
            { dataRow = new Row("PAM_LOCALGROUP_FeaturesList"); }
            else
            { dataRow = dob.getFirstRow("PAM_LOCALGROUP_FeaturesList"); }
            dataRow.set("ACCESSCONTROL_ID", accessControlID);
            // An empty map leaves GROUPELEVATION as it was (unset on a new row). A non-empty map
            // must hold the GroupElevation key, because unboxing a missing value throws
            // NullPointerException; the catch logs it and nothing is saved.
            if (!admpFeaturesList.isEmpty()) {
                if (admpFeaturesList.get("GroupElevation")) {
                    dataRow.set("GROUPELEVATION", true);
                }else{
                    dataRow.set("GROUPELEVATION", false);
                }
            }
            // dob.isEmpty() is checked again to choose add or update; this is still the state from
            // the query, since addRow has not run yet.
            if (dob.isEmpty())
            { dob.addRow(dataRow); }
            else
            { dob.updateRow(dataRow); }
            dob = PersistenceHandler.update(dob);
        }
        catch(Exception e)
        { log.log(Level.WARNING, e.getMessage(), e); }
    }

    /**
     * Method to add selected Group List to the Database
     */
    public static void addLocalSelectedGroups(String grpNames, Long accessControlID)
    {
        try
        {
            // Stores grpNames exactly as given, one row per access control; the format must be
            // comma-separated names, since getLocalGroupList splits the stored value on commas
            // when marking selections.
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_SelectedGroups", "ACCESSCONTROL_ID", accessControlID);
            if (dob.isEmpty()){
                Row dataRow = new Row("PAM_LOCALGROUP_SelectedGroups");
                dataRow.set("ACCESSCONTROL_ID", accessControlID);
                dataRow.set("GROUPNAMES", grpNames);
                dob.addRow(dataRow);
                dob = PersistenceHandler.update(dob);
            }else{
                Row dataRow = dob.getFirstRow("PAM_LOCALGROUP_SelectedGroups");
                dataRow.set("ACCESSCONTROL_ID", accessControlID);
                dataRow.set("GROUPNAMES", grpNames);
                dob.updateRow(dataRow);
                dob = PersistenceHandler.update(dob);
            }
        }
        catch(Exception e)
        { log.log(Level.WARNING, e.getMessage(), e); }
    }

    /**
     * Method to update the AdmpFeatureMethod to the DataBase
     */
    public static void updateLocalGroupFeatures(Long oldAccessControlId, Long newAccessControlId)
    {
        try
        {
            // Re-keys the first feature row from the old access control ID to the new one; nothing
            // happens when the old ID has no row, and a row already stored under the new ID is
            // neither merged nor removed.
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_FeaturesList", "ACCESSCONTROL_ID", oldAccessControlId);
            if(!dob.isEmpty())
            {
                Row dataRow = dob.getFirstRow("PAM_LOCALGROUP_FeaturesList");
                dataRow.set("ACCESSCONTROL_ID", newAccessControlId);
                dob.updateRow(dataRow);
                dob = PersistenceHandler.update(dob);
            }
        }
        catch(Exception e)
        { log.log(Level.WARNING, e.getMessage(), e); }
    }

    /**
     * Method to update the AdmpSelectedGroups to the DataBase
     */
    public static void updateLocalSelectedGroups(Long oldAccessControlId, Long newAccessControlId){
        try
        {
            // Same re-keying for the selected-groups row; it is independent of
            // updateLocalGroupFeatures, so callers moving a policy need both calls to keep feature
            // and selection together.
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_SelectedGroups", "ACCESSCONTROL_ID", oldAccessControlId);
            if(!dob.isEmpty())
            {
                Row dataRow = dob.getFirstRow("PAM_LOCALGROUP_SelectedGroups");
                dataRow.set("ACCESSCONTROL_ID", newAccessControlId);
                dob.updateRow(dataRow);
                dob = PersistenceHandler.update(dob);
            }
        }
        catch(Exception e)
        { log.log(Level.WARNING, e.getMessage(), e); }
    }

    /**
     * Method to called by PAM360 Request Handler for Elevating the group
     */
    public static boolean addLocalGroupActions(Long accesscontrolId, Long resourceId, Long elevateAccountId, int clientType)
    {
        // Returns true both on success and when nothing is configured, so false means only that a
        // configured elevation failed.
        log.log(Level.FINE, "[Local Group Elevation] : Entered into add LocalGroupAction Method");
        // Names are looked up before the try so the catch can audit with them; an exception thrown
        // by these two lookups escapes to the caller instead of returning false.
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        String elevateAccountName = PMPUtils.getAccountName(elevateAccountId);
        try
        {
            Row dRow = isLocalGroupConfiguredResource(accesscontrolId);
            // A missing feature row or GROUPELEVATION false means elevation is off. A null
            // GROUPELEVATION value throws on unboxing and takes the catch path, which audits a
            // failure and returns false.
            if (dRow == null || !(Boolean) dRow.get("GROUPELEVATION")) { //GROUPELEVATION matches the field in pam360 for elevating the group
                return true;
            }else{
                // An empty or null stored selection also counts as nothing to do and returns true.
                String groupNames = getLocalGroupSelectedGroups(accesscontrolId);
                if (groupNames == null || "".equals(groupNames)){
                    return true;
                }else{
                    // elevateLocalAccount may already have audited its own failure (null native
                    // result or a failed group), so this adds a second, generic failure entry in
                    // those cases.
                    if(!elevateLocalAccount(resourceId, elevateAccountName,groupNames,elevateAccountId,clientType))
                    {
                        PersistenceHandler.resourceAudit(resourceName,elevateAccountName,I18NUtil.getMsg("java.AddAccountAction.NA"),I18NUtil.getMsg("java.AddAccountAction.NA") ,AuditConstants.accountElevationFailed, I18N.getMsg("java.admp.audit.group.elevated.failed", new Object[0]),null,null, clientType);
                        return false;
                    }else{
                        return true;
                    }
                }
            }

        }
        catch(Exception e)
        {
            try
            {
                // Audit failures inside the catch are logged and swallowed so the method still
                // returns false.
                PersistenceHandler.resourceAudit(resourceName,elevateAccountName,I18NUtil.getMsg("java.AddAccountAction.NA"),I18NUtil.getMsg("java.AddAccountAction.NA"),AuditConstants.accountElevationFailed, I18N.getMsg("java.admp.audit.group.elevated.failed", new Object[0]),null,null, clientType);
            }
            catch(Exception le)
            { log.log(Level.WARNING, e.getMessage(), le); }
            log.log(Level.WARNING, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Method to check it is Local Group Configured
     */
    public static Row isLocalGroupConfiguredResource(Long accesscontrolId)
    {
        try
        {
            // Returns the feature row, or null for both "no row" and "lookup failed"; callers
            // cannot tell the two apart.
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_FeaturesList", "ACCESSCONTROL_ID", accesscontrolId, true);
            if (dob.isEmpty())
            { return null; }
            else
            { return dob.getFirstRow("PAM_LOCALGROUP_FeaturesList"); }
        }
        catch (Exception ex)
        {
            log.log(Level.WARNING,ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Method to elevate the given account in windows resource
     */
    private static boolean elevateLocalAccount(Long resourceId, String elevateAccountName, String groups, Long elevateAccountId, int clientType)
    {
        // Adds the account to every listed group with PamCppConnect.userToLocalGroup (add flag
        // true), then records an active session so removeLocalGroupActions can undo what was
        // added. Any failure returns false; exceptions and Errors are only logged, not audited.
        try{
            String dnsName = PersistenceHandler.getDNSName(resourceId);
            String domainName = DiscoveryUtils.getDomainName(resourceId);
            String resourceName = PersistenceHandler.getResourceName(resourceId);
            String userName = null;
            String password = null;

                String res_syncType = PersistenceHandler.getSyncType(resourceId);
                Boolean isSSL = false;
                // The sync type of the resource decides whether the account name is sent as
                // domain/account; the separate ACCOUNTTYPE from the Windows properties decides the
                // login prefix.
                boolean isWinDomain = "windowsdomain".equals(res_syncType);
                HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
                boolean isDomainSync = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));
                String syncDomainName = dnsName;
                if(isDomainSync) {
                    Long syncDetails[] = ResourceUtils.isWinPasswordSyncConfigured(resourceId, true);
                    String tempDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
                    syncDomainName = syncDomainName.equals(tempDomainName) ? syncDomainName : tempDomainName;
                }

                password = (String) winProps.get("USERPASSWORD");
                // Unlike getLocalGroupList, userName is built even with no stored user name,
                // giving the text prefix\null; here it is a missing password, not a missing name,
                // that triggers the domain branch.
                userName = syncDomainName + "\\" + winProps.get("USERNAME");


                // isSSL is set only in this branch, from the domain's ISSSL value; resources
                // without a domain pass false to the native call.
                if(password == null || (domainName != null && !domainName.trim().equals("")))
                {
                    Hashtable resHash = DiscoveryUtils.getDomainDetails(domainName);
                    String loginName = (String) resHash.get("LOGINNAME");
                    password = (String) resHash.get("PASSWORD");
                    isSSL = (Boolean) resHash.get("ISSSL");
                    if(!loginName.contains("\\") && MSPUtil.isValid(domainName)){ //Domain name is already appended with username for remote domain resources concurent+multiwindows
                        userName = domainName.toLowerCase() + "\\" + loginName;
                    }

                }


            // A missing DNS name or password skips the native call and returns false with only a
            // FINEST log and no audit entry.
            if(dnsName != null && password != null)
            {
                password = password.replaceAll("\"", "PMP_DQ_CHAR");

                if(isWinDomain){
                    // For domain-synced resources the account goes to the native layer as
                    // domain/account, e.g. corp/jdoe; the audit entries below then show this
                    // prefixed name too.
                    elevateAccountName = domainName+"/"+elevateAccountName; // for multi window support, account should be passed as domainname/accountname
                }
                // true selects adding and the empty string is the already-present list, which only
                // the revert path fills. The result maps each group to a list of two integers that
                // the loop below reads.
                Hashtable<String, List<Integer>> result = PamCppConnect.userToLocalGroup(dnsName , userName , password ,elevateAccountName, groups, true, "", isSSL);
                if(result == null){
                    PersistenceHandler.resourceAudit(resourceName,elevateAccountName,I18NUtil.getMsg("java.AddAccountAction.NA"),I18NUtil.getMsg("java.AddAccountAction.NA"),AuditConstants.accountElevationFailed, I18N.getMsg("java.admp.audit.group.elevated.failed", new Object[0]),null,null, clientType);
                    return false;
                }else{
                    Set<String> keys = result.keySet();
                    Iterator<String> itr = keys.iterator();
                    String groupName;
                    List<Integer> groupDetails;
                    int errorflag = 0;
                    String alreadyAvailableGroup = "";
                    String errorGroups = "";
                    while(itr.hasNext()){
                        groupName = itr.next();
                        groupDetails = result.get(groupName);
                        // Codes per group: [0,0] marks that group as failed, and a second value of
                        // 1 puts it in the already-available list. Example: {Admins:[1,0],
                        // Backup:[0,1]} gives no error and alreadyAvailableGroup "Backup".
                        if(groupDetails.get(0) == 0 && groupDetails.get(1) == 0){
                            errorflag = 1;
                            errorGroups += groupName+",";
                            log.log(Level.INFO,"Account cant be elevated in this group -",groupName);
                        }else if(groupDetails.get(1) == 1){
                            alreadyAvailableGroup += groupName+",";
                        }
                    }
                    // Both lists are built with a trailing comma per entry, so one trailing comma
                    // is stripped before they are stored or shown.
                    alreadyAvailableGroup = removeLastComma(alreadyAvailableGroup);
                    errorGroups = removeLastComma(errorGroups);
                    // One failed group fails the whole call: no session is recorded, including for
                    // the groups that were added, so removeLocalGroupActions will find nothing to
                    // revert for them.
                    if(errorflag==1){
                        PersistenceHandler.resourceAudit(resourceName, elevateAccountName, I18NUtil.getMsg("java.AddAccountAction.NA"), I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.accountElevationFailed, I18N.getMsg("java.lsp.audit.group.elevated.failed", new Object[]{errorGroups}), null, null, clientType);
                        return false;
                    }else{
                        // The session ID from the upsert keys the group lists, so the session must
                        // be written first; if the upsert fails, the ID is null and the lists are
                        // written under a null key.
                        Long sessionId = addLocalGroupActiveSessions(elevateAccountId,elevateAccountName);
                        addLocalGroupActiveSelectedGroups(sessionId, groups,alreadyAvailableGroup);
                        String reasonAudit = "";
                        // The audit text names only the requested groups when none were already
                        // held, otherwise both lists, e.g. groups "Admins,Backup" with
                        // already-held "Backup".
                        if("".equals(alreadyAvailableGroup)){
                            reasonAudit = I18N.getMsg("java.admp.audit.group.elevated",new Object[]{groups});
                        } else {
                            reasonAudit = I18N.getMsg("java.lsp.audit.group.elevated",new Object[]{groups, alreadyAvailableGroup});
                        }
                        PersistenceHandler.resourceAudit(resourceName,elevateAccountName,I18NUtil.getMsg("java.AddAccountAction.NA"),I18NUtil.getMsg("java.AddAccountAction.NA"),AuditConstants.accountElevated, reasonAudit,null,null, clientType);
                        return true;
                    }
                }
            } else {
                log.log(Level.FINEST, "In Elevate Accounts, given parameter are null");
                return false;
            }

        }
        catch(Exception e){
            log.log(Level.INFO,e.getMessage(),e);
        }catch(Error er){
            log.log(Level.INFO, "Error occured in elevateLocalAccount dll {0}", er.getMessage());
        }
        return false;
    }

    /**
     * Method to remove last comma from a String
     */
    public static String removeLastComma(String giveString){
        // Strips exactly one trailing comma: "A,B," becomes "A,B", "A,," becomes "A,", and ""
        // stays "". A null argument throws NullPointerException.
        if(giveString.endsWith(",")){
            giveString = giveString.substring(0,giveString.length()-1);
        }
        return giveString;
    }

    /**
     * Method to add or update the local group active session of an account
     */
    private static Long addLocalGroupActiveSessions(Long elevateAccountId, String accName)
    {
        Long value =  null;
        try
        {
            // Keeps one session row per account: a repeated elevation of the same account
            // overwrites the stored name on the existing row and reuses its
            // LOCALGROUPACTIVESESSIONID.
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_ActiveSessions", "ACCOUNTID", elevateAccountId, true);
            Row dataRow = null;
            if (dob.isEmpty())
            { dataRow = new Row("PAM_LOCALGROUP_ActiveSessions"); }
            else
            { dataRow = dob.getFirstRow("PAM_LOCALGROUP_ActiveSessions"); }
            dataRow.set("ACCOUNTID", elevateAccountId);
            dataRow.set("ACCOUNTNAME", accName);
            if (dob.isEmpty()) {
                dob.addRow(dataRow);
            } else {
                dob.updateRow(dataRow);
            }
            dob = PersistenceHandler.update(dob);
            // The ID is read from the DataObject returned by update rather than from dataRow; if
            // any step throws, the method returns null.
            value = (Long)dob.getFirstRow("PAM_LOCALGROUP_ActiveSessions").get("LOCALGROUPACTIVESESSIONID");
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage(), e);
        }
        return value;
    }



    /**
     * Method to add the selected group to the DB for Active acc/res pair
     */
    private static void addLocalGroupActiveSelectedGroups(Long sessionId, String grpNames, String alreadyAvailableGroup)
    {
        try
        {
            // grpNames is the full configured list and alreadyAvailableGroup the subset held
            // before elevation; delegateLocalGroupAccount needs both to revert.
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_ActiveSelectedGroups", "LOCALGROUPACTIVESESSIONID", sessionId);
            // A new Row is built in both cases; when a row already exists for the session, this
            // new Row is passed to updateRow rather than the fetched one.
            Row dataRow = new Row("PAM_LOCALGROUP_ActiveSelectedGroups");
            dataRow.set("LOCALGROUPACTIVESESSIONID", sessionId);
            dataRow.set("GROUPNAMES", grpNames);
            dataRow.set("AVAILABLEGROUPNAMES",alreadyAvailableGroup);
            if (dob.isEmpty())
            { dob.addRow(dataRow); }
            else
            { dob.updateRow(dataRow); }
            dob = PersistenceHandler.update(dob);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Method to revert the local group elevation of an account
     */
    public static boolean removeLocalGroupActions(Long resourceId,Long elevateAccountId, int clientType)
    {
        // Reverts from the stored session, not the current configuration, so policy edits made
        // after elevation do not change which groups are removed.
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        String elevateAccountName = PMPUtils.getAccountName(elevateAccountId);
        try
        {
            log.log(Level.FINE, "[ADMP] : Entered into remove ADMPAction Method");
            Row rw = getActiveLocalGroupSessions(elevateAccountId);
            boolean isAccountNameModified = false;
            // No session row means nothing was elevated for this account, and that counts as
            // success.
            if (rw == null)
                return true;
            // Both lists are read by session ID; the already-held list is passed through so the
            // native revert receives it with the full list.
            String elevateGroups = getLocalGroupActiveSelectedGroups((Long) rw.get("LOCALGROUPACTIVESESSIONID"));
            String alreadyAvailableGroups = getLocalGroupActiveAvailableSelectedGroups((Long) rw.get("LOCALGROUPACTIVESESSIONID"));
            String activeElevateAccountName = rw.get("ACCOUNTNAME").toString();

            // The account may have been renamed since elevation; the name stored in the session is
            // kept as a fallback for the native call.
            if(!activeElevateAccountName.equals(elevateAccountName)){ //To handle account modify
                isAccountNameModified = true;
                log.log(Level.WARNING, "[ADMP][GROUP DELEGATION][ACCOUNT][NAME] : The account name in active name and current name is different, accid:"+elevateAccountId);
            }
            // A session with no stored groups returns false and keeps the session row, unlike the
            // other paths here, which delete it.
            if (elevateGroups == null || "".equals(elevateGroups)) {
                return false;
            }else {
                // The current name is tried first, and the stored name only when the two differ
                // and the first try failed. Either way the session row is deleted below, so a
                // failed revert is audited but not attempted again by a later call.
                if (delegateLocalGroupAccount(resourceId, elevateAccountName, elevateGroups, alreadyAvailableGroups, clientType)){
                    log.log(Level.FINE, "[ADMP][GROUP DELEGATION][SUCCESS] : The elevated groups are delegated sucessfully " + resourceId);
                } else if (isAccountNameModified && delegateLocalGroupAccount(resourceId, activeElevateAccountName, elevateGroups, alreadyAvailableGroups, clientType)){
                    log.log(Level.FINE, "[ADMP][GROUP DELEGATION][ACCOUNT][CURENT FAILED][OLD SUCCESS] : Current pmp name is failed and using active account name is success accid:" + elevateAccountId);
                } else {
                    log.log(Level.INFO, "[ADMP][GROUP DELEGATION][FAILURE] : The elevated groups are delegated failed/partial " + resourceId);
                    PersistenceHandler.resourceAudit(resourceName, elevateAccountName,I18NUtil.getMsg("java.AddAccountAction.NA"),I18NUtil.getMsg("java.AddAccountAction.NA") ,AuditConstants.accountElevationRevokeFailed,I18N.getMsg("java.admp.audit.group.delegated.failed", new Object[0]),null,null, clientType);
                }
                // Deleting the session is what ends the elevation as far as this class knows;
                // later revert calls for the account then return true at once.
                deleteActiveLocalGroupSessions((Long) rw.get("LOCALGROUPACTIVESESSIONID"));
            }
            return true;
        }
        catch (Exception e)
        {
            log.log(Level.INFO,e.getMessage(), e);
            try {
                // On an exception the session row is not deleted, so a later call can still find
                // and revert it.
                PersistenceHandler.resourceAudit(resourceName, elevateAccountName,I18NUtil.getMsg("java.AddAccountAction.NA"),I18NUtil.getMsg("java.AddAccountAction.NA") ,AuditConstants.accountElevationRevokeFailed,I18N.getMsg("java.admp.audit.group.delegated.failed", new Object[0]),null,null, clientType);
                return false;
            } catch (Exception le) {
                log.log(Level.WARNING,le.getMessage(), le);
                return false;
            }
        }
    }

    /**
     * Method to get the active local group session of an account
     */
    private static Row getActiveLocalGroupSessions(Long accountId)
    {
        try
        {
            // Exceptions give null with no log, which removeLocalGroupActions treats as "no
            // session" and reports as success.
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_ActiveSessions", "ACCOUNTID", accountId, true);
            if (dob.isEmpty())
                return null;
            return dob.getFirstRow("PAM_LOCALGROUP_ActiveSessions");
        }catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Method to get selected groups list for particular session id
     */
    private static String getLocalGroupActiveSelectedGroups(Long sessionId)
    {
        // Reads GROUPNAMES of the session's active group row, the full list that was elevated; ""
        // when missing or on error, which removeLocalGroupActions treats as nothing to revert.
        String data = "";
        try
        {
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_ActiveSelectedGroups", "LOCALGROUPACTIVESESSIONID", sessionId);
            if (!dob.isEmpty())
            {
                Row row = dob.getFirstRow("PAM_LOCALGROUP_ActiveSelectedGroups");
                InputStream ioData = (InputStream) row.get("GROUPNAMES");
                if(ioData!=null)
                { data = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(ioData, 4111111L)); }
            }
            return data;
        }
        catch(Exception e)
        {
            log.log(Level.WARNING, e.getMessage(), e);
            return "";

        }
    }

    /**
     * Method to get the already available groups list for particular session id
     */
    private static String getLocalGroupActiveAvailableSelectedGroups(Long sessionId)
    {
        // Reads AVAILABLEGROUPNAMES, the groups the account already held before elevation; "" when
        // none were held, when no row exists or on error.
        String data = "";
        try
        {
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_ActiveSelectedGroups", "LOCALGROUPACTIVESESSIONID", sessionId);
            if (!dob.isEmpty())
            {
                Row row = dob.getFirstRow("PAM_LOCALGROUP_ActiveSelectedGroups");
                InputStream ioData = (InputStream) row.get("AVAILABLEGROUPNAMES");
                if(ioData!=null)
                { data = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(ioData, 4111111L)); }
            }
            return data;
        }
        catch(Exception e)
        {
            log.log(Level.WARNING, e.getMessage(), e);
            return "";

        }
    }

    /**
     * Method to remove the account from the given elevated local groups
     */
    private static boolean delegateLocalGroupAccount(Long resourceId, String elevatedAccountName, String groups, String alreadyAvailableGroup, int clientType)
    {
        try {
                // Credentials are resolved as in elevateLocalAccount, but the resource fields come
                // from one ResourceDetails lookup instead of separate calls.
                ResourceDetails rDetails = ResourceUtils.getResourceDetails(resourceId);
                String resourceName = rDetails.getResourceName();
                String domainName = rDetails.getDomainName();
                String dnsName = rDetails.getDnsName();
                String userName = null;
                String password = null;
                Boolean isSSL = false;
                String errorGroups = "";
                String res_syncType = rDetails.getResourceSyncType();
                boolean isWinDomain = "windowsdomain".equals(res_syncType);

                HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
                boolean isDomainSync = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));
                String syncDomainName = dnsName;
                if(isDomainSync) {
                    Long syncDetails[] = ResourceUtils.isWinPasswordSyncConfigured(resourceId, true);
                    String tempDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
                    syncDomainName = syncDomainName.equals(tempDomainName) ? syncDomainName : tempDomainName;
                }

                password = (String) winProps.get("USERPASSWORD");

                userName = syncDomainName + "\\" + winProps.get("USERNAME");

                // Domain credentials are used when no resource password exists or the resource has
                // a non-blank domain; isSSL is set only here.
                if(password == null || (domainName != null && !domainName.trim().equals("")))
                {
                    Hashtable resHash = DiscoveryUtils.getDomainDetails(domainName);
                    String loginName = (String) resHash.get("LOGINNAME");
                    password = (String) resHash.get("PASSWORD");
                    isSSL = (Boolean) resHash.get("ISSSL");
                    if(!loginName.contains("\\") && MSPUtil.isValid(domainName)){ //Domain name is already appended with username for remote domain resources concurrent+toogle-multiwindows
                        userName = domainName.toLowerCase() + "\\" + loginName;
                    }
                }
                // A missing DNS name or password returns false with no audit, and
                // removeLocalGroupActions then writes the generic revoke failure.
                if(dnsName != null && password != null)
                {
                    password = password.replaceAll("\"", "PMP_DQ_CHAR");

                    if(isWinDomain){
                        // Same domain/account form as at elevation, so the native layer sees the
                        // name it added.
                        elevatedAccountName = domainName+"/"+elevatedAccountName; // for multi window support, account should be passed as domainname/accountname
                    }
                    // false selects removal, and alreadyAvailableGroup is passed with the full
                    // list as the seventh argument.
                    Hashtable<String, List<Integer>> result = PamCppConnect.userToLocalGroup(dnsName , userName , password ,elevatedAccountName, groups, false, alreadyAvailableGroup, isSSL);
                    if(result == null){
                        PersistenceHandler.resourceAudit(resourceName,elevatedAccountName,I18NUtil.getMsg("java.AddAccountAction.NA"),I18NUtil.getMsg("java.AddAccountAction.NA"),AuditConstants.accountElevationRevokeFailed, I18N.getMsg("java.admp.audit.group.delegated.failed", new Object[0]),null,null, clientType);
                        return false;
                    } else {
                        Set<String> keys = result.keySet();
                        Iterator<String> itr = keys.iterator();
                        String groupName;
                        List<Integer> groupDetails;
                        int errorflag = 0;
                        while(itr.hasNext()){
                            groupName = itr.next();
                            groupDetails = result.get(groupName);
                            // Only [0,0] counts as a failure here; the already-held code is not
                            // examined on revert.
                            if(groupDetails.get(0) == 0 && groupDetails.get(1) == 0){
                                errorflag = 1;
                                log.log(Level.INFO,"Account cant be reverted from this group -",groupName);
                                errorGroups += groupName+",";
                            }
                        }
                        // Any failed group fails the revert; the failure audit uses the
                        // revoke-failed type with the elevation-failed message key, which takes
                        // the group list as its argument.
                        if(errorflag == 1){
                            errorGroups = removeLastComma(errorGroups);
                            PersistenceHandler.resourceAudit(resourceName, elevatedAccountName, I18NUtil.getMsg("java.AddAccountAction.NA"), I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.accountElevationRevokeFailed, I18N.getMsg("java.lsp.audit.group.elevated.failed", new Object[]{errorGroups}), null, null, clientType);
                            return false;
                        } else {
                            String reasonAudit = "";
                            // The success text names the already-held groups only when there were
                            // some, matching the two forms used at elevation.
                            if("".equals(alreadyAvailableGroup)){
                                reasonAudit = I18N.getMsg("java.admp.audit.group.delegated",new Object[]{groups});
                            } else {
                                reasonAudit = I18N.getMsg("java.local.audit.group.delegated",new Object[]{groups, alreadyAvailableGroup});
                            }
                            PersistenceHandler.resourceAudit(resourceName,elevatedAccountName,I18NUtil.getMsg("java.AddAccountAction.NA"),I18NUtil.getMsg("java.AddAccountAction.NA"),AuditConstants.accountElevationRevoked, reasonAudit,null,null, clientType);
                            return true;
                        }
                    }
                } else {
                    return false;
                }
            }
            catch(Exception e)
            {
                log.log(Level.WARNING, e.getMessage(), e);
            }catch(Error er){
                log.log(Level.INFO, "Error occured in delegateLocalGroupAccount dll {0}", er.getMessage());
            }
            return false;
    }

    /**
     * Method to delete Active Session
     */
    private static void deleteActiveLocalGroupSessions(Long sessionId){
        try
        {
            // Deletes the session row by ID; no delete of the active selected-groups row is issued
            // here.
            Criteria cr = new Criteria(new Column("PAM_LOCALGROUP_ActiveSessions", "LOCALGROUPACTIVESESSIONID"), sessionId, 0);
            PersistenceHandler.delete(cr);
        }
        catch (Exception e)
        { log.log(Level.WARNING, e.getMessage(), e); }
    }

    /**
     * Method to get the stored local groups with their users for the resource from DB
     */
    private static String getLocalGroupWithUsers(Long resourceId){
        String data = "";
        try {
            // Reads the cached JSON written by addLocalGroupWithUsers; "" when nothing is cached,
            // which makes getLocalGroupList query the machine.
            DataObject dob = PersistenceHandler.getObjects("PAM_ALLLOCALGROUPS", "RESOURCEID", resourceId);
            if (!dob.isEmpty()) {
                Row row = dob.getFirstRow("PAM_ALLLOCALGROUPS");
                InputStream ioData = (InputStream) row.get("GROUPNAMES");
                if(ioData!=null)
                { data = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(ioData, 4111111L)); }
            }
            return data;
        }
        catch(Exception e){
            log.log(Level.WARNING, e.getMessage(), e);
            return "";
        }
    }

    /**
     * Method to store the local groups with their users of a resource in DB
     */
    private static void addLocalGroupWithUsers(Long resourceId, String grpNames){
        try
        {
            DataObject dob = PersistenceHandler.getObjects("PAM_ALLLOCALGROUPS", "RESOURCEID", resourceId);
            // A new Row is built and passed to updateRow when a cached row exists, so each
            // resource keeps one cached JSON, replaced on every fresh query.
            Row dataRow = new Row("PAM_ALLLOCALGROUPS");
            dataRow.set("RESOURCEID", resourceId);
            dataRow.set("GROUPNAMES", grpNames);
            if (dob.isEmpty())
            { dob.addRow(dataRow); }
            else
            { dob.updateRow(dataRow); }
            dob = PersistenceHandler.update(dob);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Method to be called when accounts or resources are deleted
     */
    public static void removeLocalGroupatAccResDelete(Long[] passIds, String loginUser, String ipAddress, Long deleteType, int clientType)
    {
        try
        {
            log.log(Level.FINE, "[ADMP] : Entered into delete [account] ADMPAction Method");
            Long resourceId;
            Long elevateAccountId;
            // Each ID is mapped to an account and its resource, then reverted one at a time; an
            // exception from a lookup stops the loop and the remaining IDs are not reverted.
            for (Long id : passIds)
            {
                elevateAccountId = ResourceUtils.getAccountId(id);
                resourceId = ResourceUtils.getResourceIdFromAccountId(elevateAccountId);
                removeLocalGroupActions(resourceId, elevateAccountId, clientType);
            }
        }
        catch (Exception e)
        { log.log(Level.INFO,e.getMessage(), e);   }
    }

    /**
     * Method to Update Specific Active Session based on the Account Id
     */
    public static void updateActiveLSPSession(Long accId) {
        try {
            // Marks the account's session with ISCHECKIN for the bulk revert in
            // deleteActiveLSPSession(); when the account has no session the new row is never
            // added, so nothing is written.
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_ActiveSessions", "ACCOUNTID", accId);
            Row dataRow = dob.isEmpty() ? new Row("PAM_LOCALGROUP_ActiveSessions") : dob.getFirstRow("PAM_LOCALGROUP_ActiveSessions");
            dataRow.set("ISCHECKIN", true);
            if (!dob.isEmpty()) {
                dob.updateRow(dataRow);
            }
            dob = PersistenceHandler.update(dob);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Method to revert the local group elevation of all checked-in active sessions
     */
    public static void deleteActiveLSPSession() {
        try {
            // Reverts every session flagged ISCHECKIN, passing clientType 1 to the audits; each
            // removeLocalGroupActions call deletes its own session row, so a second run finds
            // fewer rows.
            DataObject dob = PersistenceHandler.getObjects("PAM_LOCALGROUP_ActiveSessions", "ISCHECKIN", Boolean.valueOf(true));
            Long accid, rescID;
            if (!dob.isEmpty()) {
                Iterator<Row> iters = dob.getRows("PAM_LOCALGROUP_ActiveSessions");
                while (iters.hasNext()) {
                    Row row = iters.next();
                    accid = (Long) row.get("ACCOUNTID");
                    rescID = ResourceUtils.getResourceIdFromAccountId(accid);
                    // A failed revert inside removeLocalGroupActions is handled there; an
                    // exception thrown here by the resource lookup ends the loop for the rows
                    // after it.
                    removeLocalGroupActions(rescID,accid,1);
                }
            }
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Method to delete the active session of an account
     */
    public static void deleteActiveLSPSession(long accId) {
        try {
            // Drops the session row without changing group membership, so the account keeps the
            // groups and removeLocalGroupActions can no longer revert them.
            Criteria crit = new Criteria(new Column("PAM_LOCALGROUP_ActiveSessions", "ACCOUNTID"), Long.valueOf(accId), 0);
            PersistenceHandler.delete(crit);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Method to get all LDAP JIT Group configuration details associated with an access control
     */
    public static HashMap<String, Object> getLdapJitGroupData(Long accessControlId)
    {
        HashMap<String, Object> ldapJitDataMap = new HashMap<String, Object>();
        try
        {
            // Get LDAP JIT feature configuration
            DataObject ldapJitFeatureDataObject = PersistenceHandler.getObjects("PAM_LDAP_JIT_FEATURESLIST", "ACCESSCONTROL_ID", accessControlId);

            // elevateGroupEnable is added only when a feature row exists; otherwise the key is
            // absent.
            if (!ldapJitFeatureDataObject.isEmpty())
            {
                Row ldapJitFeatureRow = ldapJitFeatureDataObject.getFirstRow("PAM_LDAP_JIT_FEATURESLIST");
                Boolean isGroupElevationEnabled = (Boolean) ldapJitFeatureRow.get("GROUPELEVATION");
                ldapJitDataMap.put("elevateGroupEnable", isGroupElevationEnabled);
            }

            // Fetch selected groups from mapping table and build display string
            JSONArray selectedGroupsArray = getLdapJitSelectedGroups(accessControlId);
            // Group DNs are joined with colons because DNs themselves contain commas, e.g.
            // CN=A,DC=x and CN=B,DC=x give "CN=A,DC=x:CN=B,DC=x".
            StringBuilder selectedGroupDisplayNames = new StringBuilder();

            for (int groupIndex = 0; groupIndex < selectedGroupsArray.length(); groupIndex++)
            {
                JSONObject groupObject = selectedGroupsArray.getJSONObject(groupIndex);
                if (selectedGroupDisplayNames.length() > 0)
                {
                    selectedGroupDisplayNames.append(":");
                }
                String groupDisplayName = groupObject.optString("groupDn", "");
                selectedGroupDisplayNames.append(groupDisplayName);
            }
            // elevatedGroupsName is set even without a feature row, so the map can carry it
            // without elevateGroupEnable; it is "" when nothing is mapped.
            ldapJitDataMap.put("elevatedGroupsName", selectedGroupDisplayNames.toString());

        }
        catch (Exception exception)
        {
            log.log(Level.WARNING, "[LDAP JIT] :  Error fetching LDAP JIT group data for accessControlId:{0}", accessControlId);
            log.log(Level.FINE, "[LDAP JIT] : exception details", exception);
        }
        return ldapJitDataMap;
    }

    /**
     * Method to save LDAP JIT features configuration
     */
    public static void addLdapJitFeatures(HashMap<String, Boolean> ldapJitFeaturesList, Long accessControlId)
    {
        try
        {
            // Upserts the single feature row for the access control, as addLocalGroupFeatures does
            // for local groups.
            DataObject ldapJitFeatureDataObject = PersistenceHandler.getObjects("PAM_LDAP_JIT_FEATURESLIST", "ACCESSCONTROL_ID", accessControlId);
            Row ldapJitFeatureRow;

            if (ldapJitFeatureDataObject.isEmpty())
            {
                ldapJitFeatureRow = new Row("PAM_LDAP_JIT_FEATURESLIST");
            }
            else
            {
                ldapJitFeatureRow = ldapJitFeatureDataObject.getFirstRow("PAM_LDAP_JIT_FEATURESLIST");
            }

            ldapJitFeatureRow.set("ACCESSCONTROL_ID", accessControlId);

            // Unlike addLocalGroupFeatures, a missing GroupElevation key leaves the column as it
            // was instead of throwing, and the stored value is written as given, including null.
            if (!ldapJitFeaturesList.isEmpty() && ldapJitFeaturesList.containsKey("GroupElevation"))
            {
                ldapJitFeatureRow.set("GROUPELEVATION", ldapJitFeaturesList.get("GroupElevation"));
            }

            if (ldapJitFeatureDataObject.isEmpty())
            {
                ldapJitFeatureDataObject.addRow(ldapJitFeatureRow);
            }
            else
            {
                ldapJitFeatureDataObject.updateRow(ldapJitFeatureRow);
            }
            ldapJitFeatureDataObject = PersistenceHandler.update(ldapJitFeatureDataObject);
        }
        catch (Exception exception)
        {
            log.log(Level.WARNING, "[LDAP JIT] : Error saving LDAP JIT features for accessControlId:{0}", accessControlId);
            log.log(Level.FINE, "[LDAP JIT] : exception details", exception);
        }
    }

    /**
     * Method to save LDAP JIT selected groups to master table and create mappings
     */
    public static void addLdapJitSelectedGroups(JSONArray ldapJitGroupsJsonArray, Long accessControlId)
    {
        try
        {
            // A null or empty array writes nothing and leaves existing mappings in place.
            if (ldapJitGroupsJsonArray != null && ldapJitGroupsJsonArray.length() > 0)
            {
                for (int groupIndex = 0; groupIndex < ldapJitGroupsJsonArray.length(); groupIndex++)
                {
                    // groupDn is read with getString and is required; a group without it throws
                    // JSONException and ends the loop, while groups before it stay saved because
                    // each iteration writes its own update.
                    JSONObject groupJsonObject = ldapJitGroupsJsonArray.getJSONObject(groupIndex);

                    // Extract group information from JSON object
                    String groupDn = groupJsonObject.getString("groupDn");
                    String groupName = groupJsonObject.optString("groupName", "");
                    String groupType = groupJsonObject.optString("groupType", "");
                    String memberAttribute = groupJsonObject.optString("memberAttribute", "");
                    String memberValueAttribute = groupJsonObject.optString("memberValueAttribute", "");

                    // Insert or update group in master table
                    Long masterGroupId = upsertLdapJitGroupMaster(groupDn, groupName, groupType, memberAttribute, memberValueAttribute);

                    // Create mapping between access control and group
                    DataObject newMappingDataObject = PersistenceHandler.getObjects("PAM_LDAP_JIT_AC_GROUP_MAPPING", "ACCESSCONTROL_ID", Long.valueOf(-1L));
                    // Each group adds a new mapping row and no existing mapping is removed here,
                    // so saving a group that is already mapped adds another mapping row.
                    Row newMappingRow = new Row("PAM_LDAP_JIT_AC_GROUP_MAPPING");
                    newMappingRow.set("ACCESSCONTROL_ID", accessControlId);
                    newMappingRow.set("LDAP_JIT_GROUP_ID", masterGroupId);
                    newMappingDataObject.addRow(newMappingRow);
                    PersistenceHandler.update(newMappingDataObject);
                }
            }
        }
        catch (Exception exception)
        {
            log.log(Level.WARNING, "[LDAP JIT] : Error saving LDAP JIT selected groups for accessControlId:{0}", accessControlId);
            log.log(Level.FINE, "[LDAP JIT] : exception details", exception);
        }
    }

    /**
     * Method to insert or update LDAP JIT group in master table based on group DN
     */
    private static Long upsertLdapJitGroupMaster(String groupDn, String groupName, String groupType, String memberAttribute, String memberValueAttribute) throws Exception
    {
        // Master groups are shared across access controls and keyed by exact GROUP_DN; a later
        // save overwrites name, type and member attributes for every access control that maps the
        // same DN. Exceptions propagate to addLdapJitSelectedGroups.
        DataObject groupMasterDataObject = PersistenceHandler.getObjects("PAM_LDAP_JIT_GROUPS", "GROUP_DN", groupDn);
        if (!groupMasterDataObject.isEmpty())
        {
            // Update existing group attributes
            Row existingGroupRow = groupMasterDataObject.getFirstRow("PAM_LDAP_JIT_GROUPS");
            // Only the descriptive columns change; the group ID stays the same, so existing
            // mappings and elevation records keep pointing at this group.
            existingGroupRow.set("GROUP_NAME", groupName);
            existingGroupRow.set("GROUP_TYPE", groupType);
            existingGroupRow.set("MEMBER_ATTRIBUTE", memberAttribute);
            existingGroupRow.set("MEMBER_VALUE_ATTRIBUTE", memberValueAttribute);
            groupMasterDataObject.updateRow(existingGroupRow);
            PersistenceHandler.update(groupMasterDataObject);
            return existingGroupRow.getLong("LDAP_JIT_GROUP_ID");
        }

        // Insert new group to master table
        Row newGroupRow = new Row("PAM_LDAP_JIT_GROUPS");
        // A DN differing only in case or spacing from an existing one does not match the lookup
        // above and creates a second master row.
        newGroupRow.set("GROUP_DN", groupDn);
        newGroupRow.set("GROUP_NAME", groupName);
        newGroupRow.set("GROUP_TYPE", groupType);
        newGroupRow.set("MEMBER_ATTRIBUTE", memberAttribute);
        newGroupRow.set("MEMBER_VALUE_ATTRIBUTE", memberValueAttribute);
        groupMasterDataObject.addRow(newGroupRow);
        PersistenceHandler.update(groupMasterDataObject);
        return newGroupRow.getLong("LDAP_JIT_GROUP_ID");
    }

    /**
     * Method to get mapped LDAP JIT groups with resolved details for an access control
     */
    public static JSONArray getLdapJitSelectedGroups(Long accessControlId)
    {
        // Each entry carries groupId, groupDn, groupName, groupType, memberAttribute and
        // memberValueAttribute; on error the method logs and returns what was collected so far,
        // usually an empty array.
        JSONArray ldapJitGroupsArray = new JSONArray();
        try
        {
            // Build select query for mapping table joined with groups table
            SelectQuery mappingGroupJoinQuery = new SelectQueryImpl(Table.getTable("PAM_LDAP_JIT_AC_GROUP_MAPPING"));

            // Add all columns from PAM_LDAP_JIT_AC_GROUP_MAPPING
            mappingGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_AC_GROUP_MAPPING", "MAPPING_ID"));
            mappingGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_AC_GROUP_MAPPING", "ACCESSCONTROL_ID"));
            mappingGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_AC_GROUP_MAPPING", "LDAP_JIT_GROUP_ID"));

            // Add all columns from PAM_LDAP_JIT_GROUPS master table
            mappingGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_GROUPS", "LDAP_JIT_GROUP_ID"));
            mappingGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_GROUPS", "GROUP_DN"));
            mappingGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_GROUPS", "GROUP_NAME"));
            mappingGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_GROUPS", "GROUP_TYPE"));
            mappingGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_GROUPS", "MEMBER_ATTRIBUTE"));
            mappingGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_GROUPS", "MEMBER_VALUE_ATTRIBUTE"));

            // Add join between mapping table and groups table across the join key
            mappingGroupJoinQuery.addJoin(new Join("PAM_LDAP_JIT_AC_GROUP_MAPPING", "PAM_LDAP_JIT_GROUPS", new String[]{"LDAP_JIT_GROUP_ID"}, new String[]{"LDAP_JIT_GROUP_ID"}, 2));

            // Add WHERE clause criteria for particular access control id
            mappingGroupJoinQuery.setCriteria(new Criteria(Column.getColumn("PAM_LDAP_JIT_AC_GROUP_MAPPING", "ACCESSCONTROL_ID"), accessControlId, 0));

            // Joins each mapping to its master group row on LDAP_JIT_GROUP_ID and filters by the
            // access control ID.
            DataObject joinedDataObject = PersistenceHandler.persistence.get(mappingGroupJoinQuery);

            // Without any group rows in the result there are no mappings for this access control,
            // and the empty array is returned.
            if (!joinedDataObject.containsTable("PAM_LDAP_JIT_GROUPS"))
            {
                return ldapJitGroupsArray;
            }

            // Output is built from the group rows, not the mapping rows; groupId in each entry is
            // what getLdapJitGroupDnToIdMap reads.
            Iterator<Row> joinedGroupsIterator = joinedDataObject.getRows("PAM_LDAP_JIT_GROUPS");
            while (joinedGroupsIterator.hasNext())
            {
                Row groupMasterRow = joinedGroupsIterator.next();
                JSONObject groupJsonObject = new JSONObject();
                groupJsonObject.put("groupId", groupMasterRow.get("LDAP_JIT_GROUP_ID"));
                groupJsonObject.put("groupDn", groupMasterRow.get("GROUP_DN"));
                groupJsonObject.put("groupName", groupMasterRow.get("GROUP_NAME"));
                groupJsonObject.put("groupType", groupMasterRow.get("GROUP_TYPE"));
                groupJsonObject.put("memberAttribute", groupMasterRow.get("MEMBER_ATTRIBUTE"));
                groupJsonObject.put("memberValueAttribute", groupMasterRow.get("MEMBER_VALUE_ATTRIBUTE"));
                ldapJitGroupsArray.put(groupJsonObject);
            }
        }
        catch (Exception exception)
        {
            log.log(Level.WARNING, "[LDAP JIT] : Error fetching LDAP JIT selected groups for accessControlId: :{0}", accessControlId);
            log.log(Level.FINE, "[LDAP JIT] : exception details", exception);
        }
        return ldapJitGroupsArray;
    }

    /**
     * Method to build a lookup map of group DN to LDAP JIT group ID
     */
    public static Map<String, Long> getLdapJitGroupDnToIdMap(Long accessControlId)
    {
        // Maps DN to group ID for ldapElevate, which uses the keys as targets and the values to
        // record successful elevations.
        Map<String, Long> groupDnToIdMap = new HashMap<String, Long>();

        try
        {
            JSONArray groupsArray = getLdapJitSelectedGroups(accessControlId);

            for (int groupIndex = 0; groupIndex < groupsArray.length(); groupIndex++)
            {
                JSONObject groupObject = groupsArray.getJSONObject(groupIndex);
                String groupDn = groupObject.optString("groupDn", "");
                long groupId = groupObject.optLong("groupId", -1);
                // Entries with an empty DN or a missing or non-positive ID are dropped; when two
                // entries share a DN, the later one wins.
                if (!groupDn.isEmpty() && groupId > 0)
                {
                    groupDnToIdMap.put(groupDn, groupId);
                }
            }
        }
        catch (Exception exception)
        {
            log.log(Level.WARNING, "[LDAP JIT] : Error building group DN-to-ID map for accessControlId:{0}", accessControlId);
            log.log(Level.FINE, "[LDAP JIT] : exception details", exception);
        }
        return groupDnToIdMap;
    }

    /**
     * Method to check whether LDAP JIT group elevation is enabled for an access control
     */
    public static boolean isLdapJitConfigured(Long accessControlId)
    {
        try
        {
            // Only a stored Boolean TRUE counts as configured; no row, null, false or a lookup
            // error all give false.
            DataObject ldapJitFeatureDataObject = PersistenceHandler.getObjects("PAM_LDAP_JIT_FEATURESLIST", "ACCESSCONTROL_ID", accessControlId);

            if (ldapJitFeatureDataObject.isEmpty())
            {
                return false;
            }

            Row ldapJitFeatureRow = ldapJitFeatureDataObject.getFirstRow("PAM_LDAP_JIT_FEATURESLIST");
            return Boolean.TRUE.equals(ldapJitFeatureRow.get("GROUPELEVATION"));
        }
        catch (Exception exception)
        {
            log.log(Level.WARNING, "[LDAP JIT] : Error checking LDAP JIT configuration for accessControlId: " + accessControlId, exception);
            return false;
        }
    }

    /**
     * Method to search LDAP groups from resource directory for frontend
     * Uses LDAP paged results
     */
    public static JSONObject searchLdapGroups(Long resourceId, String searchText, String loginUser, String ipAddress)
    {
        // On success totalGroupCount is added; on any failure error and errorGuidance are added
        // instead and a failed audit is written. Groups from every page end up in one array.
        JSONObject searchResultObject = new JSONObject();
        JSONArray currentPageGroupsArray = new JSONArray();
        // The groups array is placed before the try, so every return path carries it, empty on
        // early failures.
        searchResultObject.put("groups", currentPageGroupsArray);

        LdapContext ldapPagedSearchContext = null;

        try
        {
            // Get resource directory configuration details
            Column resourceSyncColumn = new Column("Ptrx_ResourceSync", "RESOURCEID");
            // Connection settings come from the resource's sync row: ACCOUNTID is the bind
            // account, PORT the port, and PROMPTS the connection mode.
            Criteria resourceSyncCriteria = new Criteria(resourceSyncColumn, resourceId, 0);
            DataObject resourceSyncDataObject = PersistenceHandler.getObjects("Ptrx_ResourceSync", resourceSyncCriteria);
            if (!resourceSyncDataObject.containsTable("Ptrx_ResourceSync"))
            {
                log.log(Level.WARNING, "[LDAP JIT Search] : No LDAP sync configuration found for resource: {0}", resourceId);
                setLdapSearchError(searchResultObject, resourceId,
                        I18NUserUtil.getI18NMsg("java.ldap.jit.search.no_sync_config", new Object[0]),
                        I18NUserUtil.getI18NMsg("java.ldap.jit.search.fix.no_sync_config", new Object[0]), loginUser, ipAddress);
                return searchResultObject;
            }

            // A null PORT still builds a URL ending in ":null", and connecting then fails through
            // the NamingException branches.
            Long syncAccountId = (Long) resourceSyncDataObject.getFirstValue("Ptrx_ResourceSync", "ACCOUNTID");
            Long portLong = (Long) resourceSyncDataObject.getFirstValue("Ptrx_ResourceSync", "PORT");
            String ldapConnMode = (String) resourceSyncDataObject.getFirstValue("Ptrx_ResourceSync", "PROMPTS");

            ResourceDetails resourceDetails = ResourceUtils.getResourceDetails(resourceId);
            String dnsName = resourceDetails.getDnsName();
            String adminDn = ResourceUtils.getLdapDistName(syncAccountId);
            String adminPassword = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(syncAccountId));

            // Determine protocol based on connection mode (SSL or plain)
            boolean isLdapSsl = "SSL".equalsIgnoreCase(ldapConnMode);
            String ldapUrlPrefix = isLdapSsl ? "ldaps://" : "ldap://";
            String ldapUrl = ldapUrlPrefix + dnsName + ":" + portLong;

            log.log(Level.FINE, "[LDAP JIT Search] : Using {0} for resource: {1}", new Object[]{ldapUrlPrefix, resourceId});

            // The credentials are checked after the URL is built and before any connection is
            // opened.
            if (adminDn == null || adminDn.isEmpty() || adminPassword == null || adminPassword.isEmpty())
            {
                log.log(Level.WARNING, "[LDAP JIT Search] : Incomplete LDAP credentials for resource: {0}", resourceId);
                setLdapSearchError(searchResultObject, resourceId,
                        I18NUserUtil.getI18NMsg("java.ldap.jit.search.credentials_incomplete", new Object[0]),
                        I18NUserUtil.getI18NMsg("java.ldap.jit.search.fix.credentials_incomplete", new Object[0]), loginUser, ipAddress);
                return searchResultObject;
            }

            // Establish LDAP connection with paged results control
            ldapPagedSearchContext = createLdapPagedConnection(ldapUrl, adminDn, adminPassword);

            // buildLdapGroupSearchFilter throws IllegalArgumentException for disallowed
            // characters, which ends up in the invalid-input branch below.
            LdapGroupSearchQuery ldapSearchQuery = buildLdapGroupSearchFilter(searchText);
            // The search base is the dc= part of the bind DN, so groups outside that naming
            // context are not found; e.g. bind DN CN=svc,OU=Admins,DC=corp,DC=local searches
            // DC=corp,DC=local.
            String baseDn = extractBaseDnFromUserDn(adminDn);

            SearchControls ldapSearchControls = new SearchControls();
            ldapSearchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // Only these attributes are fetched, and buildLdapGroupJsonEntry can see only them
            // when choosing type and membership attribute.
            ldapSearchControls.setReturningAttributes(new String[]{"cn", "distinguishedName", "objectClass", "member", "uniqueMember", "memberUid"});

            int totalGroupsProcessed = 0;
            // Paged results need request controls, which only an LdapContext offers; that is why
            // this path uses createLdapPagedConnection. false marks the control as non-critical.
            ldapPagedSearchContext.setRequestControls(new Control[]{new PagedResultsControl(LDAP_GROUP_SEARCH_BATCH_SIZE, false)});

            // Validation runs after the connection is open, so invalid input still costs a bind
            // and is then reported through the IllegalArgumentException branch.
            LDAPConnectors.validateLdapSearchParams(baseDn, ldapSearchQuery.filter);

            boolean hasMoreLdapPages = true;
            while (hasMoreLdapPages)
            {
                // Passing the values as filterArgs lets JNDI encode them into the {0}/{1} slots of
                // the filter, so filter characters in the search text are treated as literals.
                NamingEnumeration<SearchResult> ldapPageResults = ldapPagedSearchContext.search(baseDn, ldapSearchQuery.filter, ldapSearchQuery.filterArgs, ldapSearchControls);
                while (ldapPageResults.hasMoreElements())
                {
                    SearchResult ldapSearchResult = ldapPageResults.nextElement();
                    totalGroupsProcessed++;
                    currentPageGroupsArray.put(buildLdapGroupJsonEntry(ldapSearchResult));
                }
                ldapPageResults.close();

                // The response control is read after the page is fully consumed and closed; an
                // absent or empty cookie ends the loop, otherwise the next request carries the
                // cookie.
                byte[] pagedResultsCookie = getPagedResultsCookie(ldapPagedSearchContext);
                if (pagedResultsCookie != null && pagedResultsCookie.length > 0)
                {
                    ldapPagedSearchContext.setRequestControls(new Control[]{new PagedResultsControl(LDAP_GROUP_SEARCH_BATCH_SIZE, pagedResultsCookie, false)});
                }
                else
                {
                    hasMoreLdapPages = false;
                }
            }

            // totalGroupsProcessed equals the number of entries in the groups array, counted
            // across all pages.
            searchResultObject.put("totalGroupCount", totalGroupsProcessed);

        }
        catch (AuthenticationException authenticationException)
        {
            // AuthenticationException, CommunicationException, ServiceUnavailableException and
            // TimeLimitExceededException are NamingException subclasses, so they must be caught
            // before the NamingException branch to keep their specific messages.
            log.log(Level.WARNING, "[LDAP JIT Search] : Authentication failed for resource: {0}", resourceId);
            log.log(Level.FINE, "[LDAP JIT Search] : Authentication exception details", authenticationException);
            setLdapSearchError(searchResultObject, resourceId,
                    LDAPUtils.getFailedReason(authenticationException.getMessage()),
                    I18NUserUtil.getI18NMsg("java.ldap.jit.search.fix.auth_failed", new Object[0]), loginUser, ipAddress);
        }
        catch (CommunicationException communicationException)
        {
            log.log(Level.WARNING, "[LDAP JIT Search] : Connection failed for resource: {0}", resourceId);
            log.log(Level.FINE, "[LDAP JIT Search] : Communication exception details", communicationException);
            setLdapSearchError(searchResultObject, resourceId,
                    I18NUserUtil.getI18NMsg("java.ldap.jit.error.connection_failed", new Object[0]),
                    I18NUserUtil.getI18NMsg("java.ldap.jit.search.fix.connection_failed", new Object[0]), loginUser, ipAddress);
        }
        catch (ServiceUnavailableException serviceUnavailableException)
        {
            log.log(Level.WARNING, "[LDAP JIT Search] : Service unavailable for resource: {0}", resourceId);
            log.log(Level.FINE, "[LDAP JIT Search] : ServiceUnavailable exception details", serviceUnavailableException);
            setLdapSearchError(searchResultObject, resourceId,
                    I18NUserUtil.getI18NMsg("java.ldap.jit.error.service_unavailable", new Object[0]),
                    I18NUserUtil.getI18NMsg("java.ldap.jit.search.fix.service_unavailable", new Object[0]), loginUser, ipAddress);
        }
        catch (TimeLimitExceededException timeLimitExceededException)
        {
            log.log(Level.WARNING, "[LDAP JIT Search] : Timeout for resource: {0}", resourceId);
            log.log(Level.FINE, "[LDAP JIT Search] : TimeLimitExceeded exception details", timeLimitExceededException);
            setLdapSearchError(searchResultObject, resourceId,
                    I18NUserUtil.getI18NMsg("java.ldap.jit.error.timeout", new Object[0]),
                    I18NUserUtil.getI18NMsg("java.ldap.jit.search.fix.timeout", new Object[0]), loginUser, ipAddress);
        }
        catch (NamingException namingException)
        {
            log.log(Level.WARNING, "[LDAP JIT Search] : LDAP error for resource: {0}", resourceId);
            log.log(Level.FINE, "[LDAP JIT Search] : NamingException details", namingException);
            setLdapSearchError(searchResultObject, resourceId,
                    I18NUserUtil.getI18NMsg("java.ldap.jit.error.ldap_general", new Object[0]),
                    I18NUserUtil.getI18NMsg("java.ldap.jit.search.fix.ldap_general", new Object[0]), loginUser, ipAddress);
        }
        catch (IllegalArgumentException invalidInputException)
        {
            log.log(Level.WARNING, "[LDAP JIT Search] : Invalid search input for resource: {0}", resourceId);
            log.log(Level.FINE, "[LDAP JIT Search] : Invalid input details", invalidInputException);
            // Any IllegalArgumentException, including the one thrown by
            // buildLdapGroupSearchFilter, maps to the invalid-input message.
            setLdapSearchError(searchResultObject, resourceId,
                    I18NUserUtil.getI18NMsg("java.ldap.jit.search.invalid_input", new Object[0]),
                    I18NUserUtil.getI18NMsg("java.ldap.jit.search.fix.invalid_input", new Object[0]), loginUser, ipAddress);
        }
        catch (Exception exception)
        {
            log.log(Level.WARNING, "[LDAP JIT Search] : Error searching LDAP groups for resource: {0}", resourceId);
            log.log(Level.FINE, "[LDAP JIT Search] : Exception details", exception);
            setLdapSearchError(searchResultObject, resourceId,
                    I18NUserUtil.getI18NMsg("java.ldap.jit.search.error_general", new Object[0]),
                    I18NUserUtil.getI18NMsg("java.ldap.jit.search.fix.general", new Object[0]), loginUser, ipAddress);
        }
        finally
        {
            // Runs on every path; closeLdapConnection ignores null, which covers failures before
            // the connection was opened.
            closeLdapConnection(ldapPagedSearchContext);
        }

        return searchResultObject;
    }

    /**
     * Every search failure goes through here, so each one sets both JSON keys and writes exactly
     * one audit entry.
     */
    private static void setLdapSearchError(JSONObject searchResultObject, Long resourceId, String errorMessage, String errorGuidance, String loginUser, String ipAddress)
    {
        searchResultObject.put("error", errorMessage);
        searchResultObject.put("errorGuidance", errorGuidance);
        logLdapSearchFailedAudit(resourceId, errorMessage, loginUser, ipAddress);
    }

    private static void logLdapSearchFailedAudit(Long resourceId, String errorMessage, String loginUser, String ipAddress)
    {
        try
        {
            String resourceName = PersistenceHandler.getResourceName(resourceId);
            // A null or empty user or IP falls back to the NA text; failures while auditing are
            // logged and swallowed so the search error still reaches the caller.
            String auditLoginUser = loginUser != null && !loginUser.isEmpty() ? loginUser : I18NUtil.getMsg("java.AddAccountAction.NA");
            String auditIpAddress = ipAddress != null && !ipAddress.isEmpty() ? ipAddress : I18NUtil.getMsg("java.AddAccountAction.NA");
            PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), auditLoginUser, auditIpAddress, AuditConstants.accountElevationFailed, errorMessage);
        }
        catch (Exception auditException)
        {
            log.log(Level.WARNING, "[LDAP JIT Search] : Failed to log search audit for resource: {0}", resourceId);
            log.log(Level.FINE, "[LDAP JIT Search] : Search audit exception details", auditException);
        }
    }

    /**
     * Helper method to build JSON entry for a single LDAP group
     */
    private static JSONObject buildLdapGroupJsonEntry(SearchResult ldapSearchResult) throws NamingException
    {
        Attributes groupAttributes = ldapSearchResult.getAttributes();
        JSONObject groupResultEntry = new JSONObject();

        String groupDn = ldapSearchResult.getNameInNamespace();
        groupResultEntry.put("dn", groupDn);

        Attribute cnAttribute = groupAttributes.get("cn");
        // cn falls back to the full DN when the entry has no cn.
        String groupCommonName = (cnAttribute != null) ? cnAttribute.get().toString() : groupDn;
        groupResultEntry.put("name", groupCommonName);

        // The first objectClass value found in LDAP_GROUP_TYPE_OBJECT_CLASSES, compared
        // lower-cased, sets the type; the default is "group", and when several values match, the
        // value order from the server decides.
        String detectedGroupType = "group";
        Attribute objectClassAttribute = groupAttributes.get("objectClass");
        if (objectClassAttribute != null)
        {
            NamingEnumeration<?> objectClassValues = objectClassAttribute.getAll();
            while (objectClassValues.hasMore())
            {
                String canonicalGroupType = (String) LDAPClientConstants.LDAP_GROUP_TYPE_OBJECT_CLASSES.get(objectClassValues.next().toString().toLowerCase());
                if (canonicalGroupType != null)
                {
                    detectedGroupType = canonicalGroupType;
                    break;
                }
            }
        }
        groupResultEntry.put("type", detectedGroupType);
        groupResultEntry.put("typesDisplay", detectedGroupType);

        String detectedMemberAttribute = null;
        String detectedMemberValueAttribute = null;
        // The membership attribute is the first candidate present on the entry, in candidate-list
        // order; uid-based attributes store members as uid, others as dn. Only attributes
        // requested by the search are present, so a candidate outside that list is not found on
        // this path.
        for (String candidateAttribute : LDAPClientConstants.LDAP_MEMBERSHIP_ATTR_CANDIDATES)
        {
            if (groupAttributes.get(candidateAttribute) != null)
            {
                detectedMemberAttribute = candidateAttribute;
                if (LDAPClientConstants.LDAP_UID_BASED_MEMBER_ATTRIBUTES.contains(candidateAttribute))
                {
                    detectedMemberValueAttribute = "uid";
                }
                else
                {
                    detectedMemberValueAttribute = "dn";
                }
                break;
            }
        }

        // Empty groups return no member values, so attribute and value format come from the type
        // maps, defaulting to member and dn.
        if (detectedMemberAttribute == null)
        {
            detectedMemberAttribute = (String) LDAPClientConstants.GROUP_TYPE_TO_MEMBER_ATTRIBUTE.getOrDefault(detectedGroupType, "member");
            detectedMemberValueAttribute = (String) LDAPClientConstants.GROUP_TYPE_TO_MEMBER_VALUE_FORMAT.getOrDefault(detectedGroupType, "dn");
        }

        groupResultEntry.put("memberAttribute", detectedMemberAttribute);
        groupResultEntry.put("memberValueAttribute", detectedMemberValueAttribute);
        groupResultEntry.put("memberAttributesDisplay", detectedMemberAttribute);

        return groupResultEntry;
    }

    /**
     * Helper method to extract paged results cookie from LDAP response controls
     */
    private static byte[] getPagedResultsCookie(LdapContext ldapContext) throws NamingException
    {
        // Returns the cookie of the first PagedResultsResponseControl, or null when the server
        // sent none, which ends paging in searchLdapGroups.
        Control[] responseControls = ldapContext.getResponseControls();
        if (responseControls != null)
        {
            for (Control responseControl : responseControls)
            {
                if (responseControl instanceof PagedResultsResponseControl pagedResponse)
                {
                    return pagedResponse.getCookie();
                }
            }
        }
        return null;
    }

    /**
     * Helper method to create LDAP connection with paged results support
     */
    private static LdapContext createLdapPagedConnection(String ldapUrl, String adminDn, String adminPassword) throws NamingException
    {
        // The simple bind happens when the context is built, so a wrong password raises
        // AuthenticationException here, handled by the caller's catch; null means no connection
        // controls.
        Hashtable<String, String> ldapEnvironment = new Hashtable<String, String>();
        ldapEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        ldapEnvironment.put(Context.PROVIDER_URL, ldapUrl);
        ldapEnvironment.put(Context.SECURITY_AUTHENTICATION, "simple");
        ldapEnvironment.put(Context.SECURITY_PRINCIPAL, adminDn);
        ldapEnvironment.put(Context.SECURITY_CREDENTIALS, adminPassword);

        return new InitialLdapContext(ldapEnvironment, null);
    }

    /**
     * LDAP JIT elevation method
     * Elevates an account to all LDAP groups defined in the LDAP JIT configuration for the access control policy
     */
    public static void ldapElevate(long accessControlId, long resourceId, long accountId, String accountName, String loginUser, String ipAddress, int clientType) {
        // Adds the account's DN to each configured group, audits succeeded, skipped and failed
        // groups separately, and records the succeeded group IDs for ldapDelegate. Nothing is
        // returned; every outcome goes to the audit or the log.
        log.log(Level.FINE, "[LDAP Elevation] : Starting elevation for account: {0}", accountName);

        String resourceName = null;
        // The IP is normalised before the try so every catch can audit with it; resourceName stays
        // null in the catches if its own lookup failed.
        String auditIpAddress = getAuditFieldValue(ipAddress);

        try {
            resourceName = PersistenceHandler.getResourceName(resourceId);

            // Get groups from access control configuration
            Map<String, Long> groupDnToIdMap = getLdapJitGroupDnToIdMap(accessControlId);
            // Targets come from the DN-to-ID map, so groups without a DN or a valid ID are left
            // out here with no audit of their own.
            List<String> targetGroupDnList = new ArrayList<String>(groupDnToIdMap.keySet());

            if (targetGroupDnList.isEmpty()) {
                log.log(Level.INFO, "[LDAP Elevation] : No groups configured for elevation. AccountName: {0}, ResourceName: {1}", new Object[]{accountName, resourceName});

                // Audit failure
                String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.elevation.no_groups");
                PersistenceHandler.resourceAudit(resourceName, accountName, "System", auditIpAddress,
                        AuditConstants.accountElevationFailed, failedAuditMessage, null, null, clientType);
                return;
            }

            // Get resource directory configuration
            ResourceDetails resourceDetails = ResourceUtils.getResourceDetails(resourceId);
            String dnsName = resourceDetails.getDnsName();

            Column resourceSyncColumn = new Column("Ptrx_ResourceSync", "RESOURCEID");
            Criteria resourceSyncCriteria = new Criteria(resourceSyncColumn, Long.valueOf(resourceId), 0);
            DataObject resourceSyncDataObject = PersistenceHandler.getObjects("Ptrx_ResourceSync", resourceSyncCriteria);

            if (!resourceSyncDataObject.containsTable("Ptrx_ResourceSync"))
            {
                log.log(Level.WARNING, "[LDAP Elevation] : No LDAP sync configuration found for resource: {0}", resourceId);
                // A missing sync row reuses an existing credentials message key for the failure
                // audit.
                String failedAuditMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset", new Object[0]);
                PersistenceHandler.resourceAudit(resourceName, accountName, "System", auditIpAddress, AuditConstants.accountElevationFailed, failedAuditMessage, null, null, clientType);
                return;
            }

            Long syncAccountId = (Long) resourceSyncDataObject.getFirstValue("Ptrx_ResourceSync", "ACCOUNTID");
            Long portLong = (Long) resourceSyncDataObject.getFirstValue("Ptrx_ResourceSync", "PORT");
            String port = portLong.toString();
            String ldapConnMode = (String) resourceSyncDataObject.getFirstValue("Ptrx_ResourceSync", "PROMPTS");
            String adminDn = ResourceUtils.getLdapDistName(syncAccountId);
            String adminPassword = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(syncAccountId));
            // userDn is the account's DN as stored in the resource, and it is also the member
            // value for DN-based groups.
            String userDn = ResourceUtils.getLdapDistName(accountId);

            boolean isLdapSsl = "SSL".equalsIgnoreCase(ldapConnMode);
            String ldapUrlPrefix = isLdapSsl ? "ldaps://" : "ldap://";
            String ldapUrl = ldapUrlPrefix + dnsName + ":" + port;

            log.log(Level.FINE, "[LDAP Elevation] : Using {0} for resource: {1}", new Object[]{ldapUrlPrefix, resourceId});

            // The credential check comes after the group and sync checks and before connecting.
            if (adminDn == null || adminDn.isEmpty() || adminPassword == null || adminPassword.isEmpty()) {
                log.log(Level.WARNING, "[LDAP Elevation] : LDAP configuration incomplete. URL, Admin DN or Password is missing.");
                String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.elevation.config_incomplete");
                PersistenceHandler.resourceAudit(resourceName, accountName, "System", auditIpAddress, AuditConstants.accountElevationFailed, failedAuditMessage, null, null, clientType);
                return;
            }

            // Connect to LDAP and perform elevation
            DirContext ldapContext = null;
            try
            {
                // A plain DirContext is enough here, since modifications need no request controls.
                ldapContext = createLdapConnection(ldapUrl, adminDn, adminPassword);

                Map<String, Object> elevationResult = performLdapGroupModification(ldapContext, LdapOperation.ELEVATE, userDn, targetGroupDnList);

                // getOrDefault only guards the casts; performLdapGroupModification always fills
                // all four keys.
                List<String> succeededGroups = (List<String>) elevationResult.getOrDefault("succeededGroups", Collections.emptyList());
                List<String> failedGroups = (List<String>) elevationResult.getOrDefault("failedGroups", Collections.emptyList());
                List<String> skippedGroups = (List<String>) elevationResult.getOrDefault("skippedGroups", Collections.emptyList());
                Map<String, String> failedGroupReasons = (Map<String, String>) elevationResult.getOrDefault(LDAP_AUDIT_KEY_FAILED_GROUP_REASONS, Collections.emptyMap());

                log.log(Level.INFO, "[LDAP Elevation] : Elevation completed for account {0}. Succeeded: {1}, Failed: {2}, Skipped: {3}", new Object[]{accountName, succeededGroups.size(), failedGroups.size(), skippedGroups.size()});

                if (!succeededGroups.isEmpty())
                {
                    String succeededMsg = I18NUtil.getMsg("java.ldap.jit.elevation.elevated_to", new String[]{getAuditGroupNames(succeededGroups)});
                    PersistenceHandler.resourceAudit(resourceName, accountName, "System", auditIpAddress, AuditConstants.accountElevated, succeededMsg, null, null, clientType);
                }

                // Skipped groups (already a member, or uid not resolved) are audited with the
                // failure type but are not recorded, so ldapDelegate will not remove a membership
                // the account already had.
                if (!skippedGroups.isEmpty())
                {
                    String skippedMsg = I18NUtil.getMsg("java.ldap.jit.elevation.skipped_groups", new String[]{getAuditGroupNames(skippedGroups)});
                    PersistenceHandler.resourceAudit(resourceName, accountName, "System", auditIpAddress, AuditConstants.accountElevationFailed, skippedMsg, null, null, clientType);
                }

                if (!failedGroups.isEmpty())
                {
                    // Each failed group appears as its CN plus its reason in parentheses when one
                    // exists, e.g. "Admins (reason), Ops", joined with commas.
                    String failedGroupDetails = failedGroups.stream()
                            .map(dn -> extractGroupNameFromDn(dn) + (failedGroupReasons.containsKey(dn) ? " (" + failedGroupReasons.get(dn) + ")" : ""))
                            .collect(Collectors.joining(", "));
                    String failedMsg = I18NUtil.getMsg("java.ldap.jit.elevation.failed_groups", new String[]{failedGroupDetails});
                    PersistenceHandler.resourceAudit(resourceName, accountName, "System", auditIpAddress, AuditConstants.accountElevationFailed, failedMsg, null, null, clientType);
                }

                // Only succeeded DNs are tracked; recording happens after the audits and does not
                // happen if anything above throws.
                List<Long> succeededGroupIds = succeededGroups.stream()
                        .filter(groupDn -> groupDnToIdMap.containsKey(groupDn))
                        .map(groupDn -> groupDnToIdMap.get(groupDn))
                        .collect(Collectors.toList());
                recordElevatedAccountGroups(accountId, succeededGroupIds);
            }
            finally
            {
                closeLdapConnection(ldapContext);
            }
        }
        catch (AuthenticationException authenticationException)
        {
            // Exceptions from connecting or from setup land here; per-group LDAP errors do not,
            // since performLdapGroupModification catches them and reports them per group.
            log.log(Level.WARNING, "[LDAP Elevation] : Authentication failed for account: {0}", accountName);
            log.log(Level.FINE, "[LDAP Elevation] : Authentication exception details", authenticationException);
            String failedAuditMessage = LDAPUtils.getFailedReason(authenticationException.getMessage());
            logLdapFailedAudit(resourceName, accountName, auditIpAddress, AuditConstants.accountElevationFailed, failedAuditMessage, clientType);
        }
        catch (CommunicationException communicationException)
        {
            log.log(Level.WARNING, "[LDAP Elevation] : Connection failed for account: {0}", accountName);
            log.log(Level.FINE, "[LDAP Elevation] : Communication exception details", communicationException);
            String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.error.connection_failed");
            logLdapFailedAudit(resourceName, accountName, auditIpAddress, AuditConstants.accountElevationFailed, failedAuditMessage, clientType);
        }
        catch (ServiceUnavailableException serviceUnavailableException)
        {
            log.log(Level.WARNING, "[LDAP Elevation] : Service unavailable for account: {0}", accountName);
            log.log(Level.FINE, "[LDAP Elevation] : ServiceUnavailable exception details", serviceUnavailableException);
            String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.error.service_unavailable");
            logLdapFailedAudit(resourceName, accountName, auditIpAddress, AuditConstants.accountElevationFailed, failedAuditMessage, clientType);
        }
        catch (TimeLimitExceededException timeLimitExceededException)
        {
            log.log(Level.WARNING, "[LDAP Elevation] : Timeout for account: {0}", accountName);
            log.log(Level.FINE, "[LDAP Elevation] : TimeLimitExceeded exception details", timeLimitExceededException);
            String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.error.timeout");
            logLdapFailedAudit(resourceName, accountName, auditIpAddress, AuditConstants.accountElevationFailed, failedAuditMessage, clientType);
        }
        catch (NamingException namingException)
        {
            log.log(Level.WARNING, "[LDAP Elevation] : LDAP error during elevation for account: {0}", accountName);
            log.log(Level.FINE, "[LDAP Elevation] : NamingException details", namingException);
            String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.error.ldap_general");
            logLdapFailedAudit(resourceName, accountName, auditIpAddress, AuditConstants.accountElevationFailed, failedAuditMessage, clientType);
        }
        catch (Exception exception)
        {
            log.log(Level.WARNING, "[LDAP Elevation] : Exception during elevation for account: {0}", accountName);
            log.log(Level.FINE, "[LDAP Elevation] : Exception details", exception);
            String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.elevation.failed_general");
            logLdapFailedAudit(resourceName, accountName, auditIpAddress, AuditConstants.accountElevationFailed, failedAuditMessage, clientType);
        }
    }

    /**
     * LDAP JIT delegation method
     * Removes user from all LDAP groups they were previously elevated
     */
    public static void ldapDelegate(long resourceId, long accountId, String accountName, int clientType)
    {
        // Reverts from the groups tracked for the account, not from the current policy, so changes
        // to the configuration after elevation do not affect what is removed.
        log.log(Level.FINE, "[LDAP Delegation] : Starting delegation for user: {0}", accountName);

        String resourceName = null;
        // false by default, so every early return and every exception keeps the tracking rows for
        // a later attempt.
        boolean isDelegated = false;

        try
        {
            resourceName = PersistenceHandler.getResourceName(resourceId);

            // Get groups user was elevated to
            List<String> targetGroupDnList = getElevatedAccountGroupDns(accountId);

            // Group DNs come from the tracking rows joined to the master table; an empty list is
            // audited as a revoke failure.
            if (targetGroupDnList.isEmpty())
            {
                log.log(Level.INFO, "[LDAP Delegation] : No groups configured for delegation. AccountName: {0}, ResourceName: {1}", new Object[]{accountName, resourceName});
                String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.delegation.no_groups");
                PersistenceHandler.resourceAudit(resourceName, accountName, "System", I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.accountElevationRevokeFailed, failedAuditMessage, null, null, clientType);
                return;
            }

            ResourceDetails resourceDetails = ResourceUtils.getResourceDetails(resourceId);
            String dnsName = resourceDetails.getDnsName();

            Column resourceSyncColumn = new Column("Ptrx_ResourceSync", "RESOURCEID");
            Criteria resourceSyncCriteria = new Criteria(resourceSyncColumn, Long.valueOf(resourceId), 0);
            DataObject resourceSyncDataObject = PersistenceHandler.getObjects("Ptrx_ResourceSync", resourceSyncCriteria);

            if (!resourceSyncDataObject.containsTable("Ptrx_ResourceSync"))
            {
                log.log(Level.WARNING, "[LDAP Delegation] : No LDAP sync configuration found for resource: {0}", resourceId);
                String failedAuditMessage = I18NUserUtil
                        .getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset", new Object[0]);
                PersistenceHandler.resourceAudit(resourceName, accountName, "System",
                        I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.accountElevationRevokeFailed,
                        failedAuditMessage, null, null, clientType);
                return;
            }

            Long syncAccountId = (Long) resourceSyncDataObject.getFirstValue("Ptrx_ResourceSync", "ACCOUNTID");
            Long portLong = (Long) resourceSyncDataObject.getFirstValue("Ptrx_ResourceSync", "PORT");
            String port = portLong.toString();
            String ldapConnMode = (String) resourceSyncDataObject.getFirstValue("Ptrx_ResourceSync", "PROMPTS");
            String adminDn = ResourceUtils.getLdapDistName(syncAccountId);
            String adminPassword = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(syncAccountId));
            String userDn = ResourceUtils.getLdapDistName(accountId);

            boolean isLdapSsl = "SSL".equalsIgnoreCase(ldapConnMode);
            String ldapUrlPrefix = isLdapSsl ? "ldaps://" : "ldap://";
            String ldapUrl = ldapUrlPrefix + dnsName + ":" + port;

            log.log(Level.FINE, "[LDAP Delegation] : Using {0} for resource: {1}", new Object[]{ldapUrlPrefix, resourceId});

            // The checks match those in ldapElevate, plus a test on the URL, which is never empty
            // here because it always contains the scheme.
            if (ldapUrl.isEmpty() || adminDn == null || adminDn.isEmpty() || adminPassword == null || adminPassword.isEmpty())
            {
                log.log(Level.WARNING, "[LDAP Delegation] : LDAP configuration incomplete. URL, Admin DN or Password is missing.");
                String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.delegation.config_incomplete");
                PersistenceHandler.resourceAudit(resourceName, accountName, "System",
                        I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.accountElevationRevokeFailed,
                        failedAuditMessage, null, null, clientType);
                return;
            }

            // Connect to LDAP and perform delegation
            DirContext ldapContext = null;
            try
            {
                ldapContext = createLdapConnection(ldapUrl, adminDn, adminPassword);

                Map<String, Object> delegationResult = performLdapGroupModification(ldapContext, LdapOperation.DELEGATE, userDn, targetGroupDnList);

                List<String> succeededGroups = (List<String>) delegationResult.getOrDefault("succeededGroups", Collections.emptyList());
                List<String> failedGroups = (List<String>) delegationResult.getOrDefault("failedGroups", Collections.emptyList());
                List<String> skippedGroups = (List<String>) delegationResult.getOrDefault("skippedGroups", Collections.emptyList());
                // Delegation counts as done only when no group failed; skipped groups, where the
                // account is already gone, count as done.
                isDelegated = failedGroups.isEmpty();

                log.log(Level.INFO, "[LDAP Delegation] : Delegation completed for account {0}. Succeeded: {1}, Failed: {2}, Skipped: {3}", new Object[]{accountName, succeededGroups.size(), failedGroups.size(), skippedGroups.size()});

                if (!succeededGroups.isEmpty())
                {
                    String succeededMsg = I18NUtil.getMsg("java.ldap.jit.delegation.delegated_from", new String[]{getAuditGroupNames(succeededGroups)});
                    PersistenceHandler.resourceAudit(resourceName, accountName, "System",
                            I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.accountElevationRevoked,
                            succeededMsg, null, null, clientType);
                }

                if (!skippedGroups.isEmpty())
                {
                    String skippedMsg = I18NUtil.getMsg("java.ldap.jit.delegation.skipped_groups", new String[]{getAuditGroupNames(skippedGroups)});
                    // Skipped groups are audited with the revoked type, unlike elevation, where
                    // skipped groups are audited as failures.
                    PersistenceHandler.resourceAudit(resourceName, accountName, "System",
                            I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.accountElevationRevoked,
                            skippedMsg, null, null, clientType);
                }

                if (!failedGroups.isEmpty())
                {
                    String failedMsg = I18NUtil.getMsg("java.ldap.jit.delegation.failed_groups", new String[]{getAuditGroupNames(failedGroups)});
                    PersistenceHandler.resourceAudit(resourceName, accountName, "System",
                            I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.accountElevationRevokeFailed,
                            failedMsg, null, null, clientType);
                }
            }
            finally
            {
                closeLdapConnection(ldapContext);
            }
        }
        catch (AuthenticationException authenticationException)
        {
            log.log(Level.WARNING, "[LDAP Delegation] : Authentication failed for user: {0}", accountName);
            log.log(Level.FINE, "[LDAP Delegation] : Authentication exception details", authenticationException);
            String failedAuditMessage = LDAPUtils.getFailedReason(authenticationException.getMessage());
            // These catches use the overload without an IP, which audits with the NA text.
            logLdapFailedAudit(resourceName, accountName, AuditConstants.accountElevationRevokeFailed, failedAuditMessage, clientType);
        }
        catch (CommunicationException communicationException)
        {
            log.log(Level.WARNING, "[LDAP Delegation] : Connection failed for user: {0}", accountName);
            log.log(Level.FINE, "[LDAP Delegation] : Communication exception details", communicationException);
            String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.error.connection_failed");
            logLdapFailedAudit(resourceName, accountName, AuditConstants.accountElevationRevokeFailed, failedAuditMessage, clientType);
        }
        catch (ServiceUnavailableException serviceUnavailableException)
        {
            log.log(Level.WARNING, "[LDAP Delegation] : Service unavailable for user: {0}", accountName);
            log.log(Level.FINE, "[LDAP Delegation] : ServiceUnavailable exception details", serviceUnavailableException);
            String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.error.service_unavailable");
            logLdapFailedAudit(resourceName, accountName, AuditConstants.accountElevationRevokeFailed, failedAuditMessage, clientType);
        }
        catch (TimeLimitExceededException timeLimitExceededException)
        {
            log.log(Level.WARNING, "[LDAP Delegation] : Timeout for user: {0}", accountName);
            log.log(Level.FINE, "[LDAP Delegation] : TimeLimitExceeded exception details", timeLimitExceededException);
            String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.error.timeout");
            logLdapFailedAudit(resourceName, accountName, AuditConstants.accountElevationRevokeFailed, failedAuditMessage, clientType);
        }
        catch (NamingException namingException)
        {
            log.log(Level.WARNING, "[LDAP Delegation] : LDAP error during delegation for user: {0}", accountName);
            log.log(Level.FINE, "[LDAP Delegation] : NamingException details", namingException);
            String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.error.ldap_general");
            logLdapFailedAudit(resourceName, accountName, AuditConstants.accountElevationRevokeFailed, failedAuditMessage, clientType);
        }
        catch (Exception exception)
        {
            log.log(Level.WARNING, "[LDAP Delegation] : Exception during delegation for user: {0}", accountName);
            log.log(Level.FINE, "[LDAP Delegation] : Exception details", exception);
            String failedAuditMessage = I18NUtil.getMsg("java.ldap.jit.delegation.failed_general");
            logLdapFailedAudit(resourceName, accountName, AuditConstants.accountElevationRevokeFailed, failedAuditMessage, clientType);
        }
        finally
        {
            // The records are cleared only once every group was revoked, or found no longer held.
            // After a failure they stay, so a later delegation tries the groups again.
            if (isDelegated)
            {
                removeElevatedAccountRecords(accountId);
            }
        }
    }

    /**
     * Helper method to log LDAP operation failure audit
     */
    private static void logLdapFailedAudit(String resourceName, String accountName, String auditType, String auditMessage, int clientType)
    {
        // Overload that fills the IP with the NA text, used by the delegation catches, which have
        // no IP of their own.
        logLdapFailedAudit(resourceName, accountName, I18NUtil.getMsg("java.AddAccountAction.NA"), auditType, auditMessage, clientType);
    }

    private static void logLdapFailedAudit(String resourceName, String accountName, String ipAddress, String auditType, String auditMessage, int clientType)
    {
        try
        {
            // Audit failures are logged and swallowed so a catch block never throws.
            PersistenceHandler.resourceAudit(resourceName, accountName, "System", ipAddress, auditType, auditMessage, null, null, clientType);
        }
        catch (Exception auditException)
        {
            log.log(Level.WARNING, "[LDAP JIT] : Failed to log audit for account: {0}", accountName);
            log.log(Level.FINE, "[LDAP JIT] : Audit exception details", auditException);
        }
    }

    private static String buildLdapAuditReasonMessage(String succeededKey, List<String> succeededGroups, String skippedKey, List<String> skippedGroups, String failedKey, List<String> failedGroups)
    {
        // Builds one sentence per non-empty list and joins them with ". ", e.g. one succeeded and
        // one failed group give "succeeded-text. failed-text"; empty lists give "".
        List<String> auditParts = new ArrayList<String>();
        if (!succeededGroups.isEmpty())
        {
            auditParts.add(I18NUtil.getMsg(succeededKey, new String[]{getAuditGroupNames(succeededGroups)}));
        }
        if (!skippedGroups.isEmpty())
        {
            auditParts.add(I18NUtil.getMsg(skippedKey, new String[]{getAuditGroupNames(skippedGroups)}));
        }
        if (!failedGroups.isEmpty())
        {
            auditParts.add(I18NUtil.getMsg(failedKey, new String[]{getAuditGroupNames(failedGroups)}));
        }
        return String.join(". ", auditParts);
    }

    private static String getAuditGroupNames(List<String> groupDnList)
    {
        // DNs become display names joined with ", ", e.g. CN=Ops,DC=x and CN=Dev,DC=x give "Ops,
        // Dev".
        return groupDnList.stream().map(LocalGroupElevation::extractGroupNameFromDn).collect(Collectors.joining(", "));
    }

    private static String getAuditFieldValue(String value)
    {
        // A null or blank value becomes the NA text, so audits never get an empty IP field.
        return (value != null && !value.trim().isEmpty()) ? value : I18NUtil.getMsg("java.AddAccountAction.NA");
    }

    /**
     * Helper method to extract group name (CN) from LDAP DN for display
     * Uses JNDI LdapName parsing for proper DN handling of escaped characters (e.g., "\," in CN)
     */
    private static String extractGroupNameFromDn(String distinguishedName)
    {
        try
        {
            // LdapName numbers RDNs from the right, so index size-1 is the leftmost RDN. For
            // CN=Ops\,Team,OU=G,DC=x the value is "Ops,Team" with the escape removed; unparsable
            // or empty input returns the DN as given.
            LdapName ldapName = new LdapName(distinguishedName);
            if (ldapName.getRdns().isEmpty())
            {
                return distinguishedName;
            }
            String rdnValue = ldapName.getRdn(ldapName.size() - 1).getValue().toString();
            return rdnValue.isEmpty() ? distinguishedName : rdnValue;
        }
        catch (Exception exception)
        {
            log.log(Level.FINE, "[LDAP JIT] : Could not parse CN from DN: {0}", distinguishedName);
            return distinguishedName;
        }
    }

    /**
     * Local enum representing LDAP group modification operation type
     */
    private enum LdapOperation
    {
        /**
         * Selects ADD_ATTRIBUTE or REMOVE_ATTRIBUTE and which idempotency test
         * performLdapGroupModification applies.
         */
        ELEVATE, DELEGATE;
    }

    /**
     * Method to record which groups an account was elevated to based on access control
     */
    private static void recordElevatedAccountGroups(long accountId, List<Long> groupIds)
    {
        try
        {
            // One batch insert with a row per group ID; an empty list writes nothing. Failures are
            // only logged, so a successful LDAP elevation can go untracked and ldapDelegate would
            // then not revert it.
            if (!groupIds.isEmpty())
            {
                InsertQueryImpl insertQuery = new InsertQueryImpl("PAM_LDAP_JIT_ELEVATED_ACCOUNTS", groupIds.size());

                for (Long groupId : groupIds)
                {
                    Row elevatedAccountRow = new Row("PAM_LDAP_JIT_ELEVATED_ACCOUNTS");
                    elevatedAccountRow.set("ACCOUNT_ID", accountId);
                    elevatedAccountRow.set("LDAP_JIT_GROUP_ID", groupId);
                    insertQuery.addRow(elevatedAccountRow);
                }

                PersistenceHandler.persistence.add(insertQuery);
            }
        }
        catch (Exception exception)
        {
            log.log(Level.WARNING, "[LDAP JIT Tracking] : Error recording elevated account groups for accountId: " + accountId, exception);
        }
    }

    private static List<String> getElevatedAccountGroupDns(long accountId)
    {
        // Returns an empty list on error, which ldapDelegate audits as "no groups".
        List<String> elevatedGroupDnList = new ArrayList<String>();

        try
        {
            // Build select query for elevated accounts table using join to get group DNs
            SelectQuery elevatedGroupJoinQuery = new SelectQueryImpl(Table.getTable("PAM_LDAP_JIT_ELEVATED_ACCOUNTS"));

            // Add all columns from elevated accounts table and groups table
            elevatedGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_ELEVATED_ACCOUNTS", "ELEVATED_ID"));
            elevatedGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_ELEVATED_ACCOUNTS", "ACCOUNT_ID"));
            elevatedGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_ELEVATED_ACCOUNTS", "LDAP_JIT_GROUP_ID"));
            elevatedGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_GROUPS", "LDAP_JIT_GROUP_ID"));
            elevatedGroupJoinQuery.addSelectColumn(Column.getColumn("PAM_LDAP_JIT_GROUPS", "GROUP_DN"));

            // Add join between elevated accounts table and groups table
            elevatedGroupJoinQuery.addJoin(new Join("PAM_LDAP_JIT_ELEVATED_ACCOUNTS", "PAM_LDAP_JIT_GROUPS",
                                                    new String[]{"LDAP_JIT_GROUP_ID"}, new String[]{"LDAP_JIT_GROUP_ID"},
                                                    2));

            // Add WHERE clause criteria for particular account id
            elevatedGroupJoinQuery.setCriteria(new Criteria(Column.getColumn("PAM_LDAP_JIT_ELEVATED_ACCOUNTS", "ACCOUNT_ID"), Long.valueOf(accountId), 0));

            // The join with the master table turns the stored group IDs into DNs; a null or empty
            // DN is skipped.
            DataObject joinedElevationDataObject = PersistenceHandler.persistence.get(elevatedGroupJoinQuery);
            if (joinedElevationDataObject.containsTable("PAM_LDAP_JIT_GROUPS"))
            {
                Iterator<Row> joinedGroupsIterator = joinedElevationDataObject.getRows("PAM_LDAP_JIT_GROUPS");
                while (joinedGroupsIterator.hasNext())
                {
                    Row groupMasterRow = joinedGroupsIterator.next();
                    String groupDn = (String) groupMasterRow.get("GROUP_DN");
                    if (groupDn != null && !groupDn.isEmpty())
                    {
                        elevatedGroupDnList.add(groupDn);
                    }
                }
            }
        }
        catch (Exception exception)
        {
            log.log(Level.WARNING, "[LDAP JIT Tracking] : Error fetching elevated account groups for accountId: " + accountId, exception);
        }

        return elevatedGroupDnList;
    }

    private static void removeElevatedAccountRecords(long accountId)
    {
        try
        {
            // Deletes all tracking rows of the account in one query; ldapDelegate calls it only
            // after every group was revoked or was no longer held.
            DeleteQuery deleteElevationQuery = new DeleteQueryImpl("PAM_LDAP_JIT_ELEVATED_ACCOUNTS");
            deleteElevationQuery.setCriteria(
                    new Criteria(Column.getColumn("PAM_LDAP_JIT_ELEVATED_ACCOUNTS", "ACCOUNT_ID"), Long.valueOf(accountId), 0));
            PersistenceHandler.persistence.delete(deleteElevationQuery);
        }
        catch (Exception exception)
        {
            log.log(Level.WARNING, "[LDAP JIT Tracking] : Error removing elevated account records for accountId: " + accountId, exception);
        }
    }

    /**
     * Helper method to extract base DN from user DN
     * Example: CN=task_admin,OU=ADMPAutomation Testcases,DC=test,DC=local → DC=test,DC=local
     * Uses JNDI LdapName parsing for proper DN handling of escaped characters
     */
    private static String extractBaseDnFromUserDn(String userDn)
    {
        // Null or empty input gives "", which becomes the search base.
        if (userDn == null || userDn.isEmpty())
        {
            return "";
        }

        try
        {
            LdapName ldapName = new LdapName(userDn);
            StringBuilder baseDnBuilder = new StringBuilder();

            // Iterate through RDNs in reverse order (from right to left)
            // and collect only dc components
            for (Rdn rdn : ldapName.getRdns())
            {
                // Each dc RDN is inserted at the front, restoring left-to-right order: for
                // CN=a,OU=b,DC=test,DC=local the loop meets DC=local first, then DC=test, building
                // "DC=test,DC=local".
                if ("dc".equalsIgnoreCase(rdn.getType()))
                {
                    if (baseDnBuilder.length() > 0)
                    {
                        baseDnBuilder.insert(0, ",");
                    }
                    baseDnBuilder.insert(0, rdn.toString());
                }
            }

            // A DN with no dc part falls through to the string fallback below, which then returns
            // the whole DN.
            if (baseDnBuilder.length() > 0)
            {
                return baseDnBuilder.toString();
            }
        }
        catch (Exception e)
        {
            log.log(Level.FINE, "[LDAP] : Error extracting base DN from user DN: " + userDn, e);
        }

        // Fallback: simple string splitting for non-standard DNs
        String[] dnParts = userDn.split(",");
        // The fallback splits on raw commas and keeps dc= parts in order; with none, the whole DN
        // is the base, e.g. "CN=x,O=org" returns "CN=x,O=org".
        StringBuilder fallbackBaseDn = new StringBuilder();
        for (String part : dnParts)
        {
            String trimmedPart = part.trim();
            if (trimmedPart.toLowerCase().startsWith("dc="))
            {
                if (fallbackBaseDn.length() > 0)
                {
                    fallbackBaseDn.append(",");
                }
                fallbackBaseDn.append(trimmedPart);
            }
        }

        return (fallbackBaseDn.length() > 0) ? fallbackBaseDn.toString() : userDn;
    }

    /**
     * Helper method to create a new LDAP connection
     */
    private static DirContext createLdapConnection(String ldapUrl, String adminDn, String adminPassword) throws NamingException
    {
        // Same simple bind as createLdapPagedConnection, but without request-control support; a
        // wrong password raises AuthenticationException at construction.
        Hashtable<String, String> ldapEnvironment = new Hashtable<String, String>();
        ldapEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        ldapEnvironment.put(Context.PROVIDER_URL, ldapUrl);
        ldapEnvironment.put(Context.SECURITY_AUTHENTICATION, "simple");
        ldapEnvironment.put(Context.SECURITY_PRINCIPAL, adminDn);
        ldapEnvironment.put(Context.SECURITY_CREDENTIALS, adminPassword);

        return new InitialDirContext(ldapEnvironment);
    }

    /**
     * Helper method to close LDAP connection
     */
    private static void closeLdapConnection(DirContext ldapContext)
    {
        // Null-safe so finally blocks can call it when connecting failed; errors on close are only
        // logged.
        if (ldapContext != null)
        {
            try
            {
                ldapContext.close();
            }
            catch (NamingException namingException)
            {
                log.log(Level.FINE, "[LDAP] : Error closing LDAP connection", namingException);
            }
        }
    }

    /**
     * Internal method to perform LDAP group modification (add/remove user to/from groups)
     * Modifies member, memberUid, or uniqueMember directly
     */
    private static Map<String, Object> performLdapGroupModification(DirContext ldapContext, LdapOperation operation, String userDn, List<String> targetGroupDns)
    {
        // Processes groups one at a time on one connection; a failure in one group is recorded and
        // the loop moves on, so the result can mix successes, skips and failures.
        Map<String, Object> resultReport = new LinkedHashMap<String, Object>();
        resultReport.put("operation", operation.name());
        List<String> succeededGroupList = new ArrayList<String>();
        List<String> failedGroupList = new ArrayList<String>();
        List<String> skippedGroupList = new ArrayList<String>();
        Map<String, String> failedGroupReasonMap = new LinkedHashMap<String, String>();
        Map<String, Object> groupsAuditDetails = new LinkedHashMap<String, Object>();

        for (String targetGroupDn : targetGroupDns)
        {
            // Null or blank DNs are ignored and appear in none of the result lists.
            if (targetGroupDn == null || targetGroupDn.trim().isEmpty())
            {
                continue;
            }

            Map<String, Object> singleGroupAudit = new LinkedHashMap<String, Object>();
            singleGroupAudit.put("groupDn", targetGroupDn);

            try
            {
                // Auto-detect membership attribute by inspecting group attributes
                String membershipAttribute = detectMembershipAttribute(ldapContext, targetGroupDn);

                // With no membership attribute found the group fails with a reason, and no write
                // is attempted.
                if (membershipAttribute == null)
                {
                    failedGroupList.add(targetGroupDn);
                    failedGroupReasonMap.put(targetGroupDn, I18NUtil.getMsg("java.ldap.jit.group.reason.membership_attribute_not_detected"));
                    groupsAuditDetails.put(targetGroupDn, singleGroupAudit);
                    continue;
                }

                singleGroupAudit.put("membershipAttributes", membershipAttribute);

                // Check current group membership
                Set<String> existingGroupMembers = fetchExistingGroupMembers(ldapContext, targetGroupDn, membershipAttribute);

                // Determine member value format based on membership attribute
                // memberUid requires UID (login name), others use full DN
                boolean isMemberUidAttribute = "memberUid".equalsIgnoreCase(membershipAttribute);
                // memberUid groups hold login names, so the uid is read from the user's entry;
                // other attributes use the DN itself.
                String membershipKey = isMemberUidAttribute ? resolveUidFromUserDn(ldapContext, userDn) : userDn;

                // An unresolved uid is recorded with no reason: as skipped on elevation, so
                // ldapElevate does not record the group, and as failed on delegation, since the
                // account may still be a member.
                if (membershipKey == null)
                {
                    // An unresolved uid is skipped on elevation, so nothing is recorded for it,
                    // and failed without a reason on delegation, so the tracking rows stay.
                    log.log(Level.WARNING, "[LDAP] : Could not resolve uid for DN: {0}, skipping for group: {1}", new Object[]{userDn, targetGroupDn });
                    if (operation == LdapOperation.ELEVATE)
                    {
                        skippedGroupList.add(targetGroupDn);
                    }
                    else
                    {
                        failedGroupList.add(targetGroupDn);
                    }
                    continue;
                }

                // Comparison is case-insensitive because fetchExistingGroupMembers lower-cases
                // every value; CN=User,DC=x matches cn=user,dc=x, but DNs that differ in spacing
                // do not.
                String membershipKeyLower = membershipKey.toLowerCase();

                // Operation-specific idempotency: elevation needs absence, delegation needs presence
                if (operation == LdapOperation.ELEVATE)
                {
                    // Already a member on elevation means skipped with no write, e.g. userDn
                    // already in member puts the group in skippedGroups.
                    if (existingGroupMembers.contains(membershipKeyLower))
                    {
                        skippedGroupList.add(targetGroupDn);
                        continue;
                    }
                }
                else
                {
                    // Not a member on delegation means skipped, which ldapDelegate treats as done.
                    if (!existingGroupMembers.contains(membershipKeyLower))
                    {
                        skippedGroupList.add(targetGroupDn);
                        continue;
                    }
                }

                // The modification carries only this one value, so other members stay; the value
                // keeps its original case.
                Attribute membershipDeltaAttribute = new BasicAttribute(membershipAttribute);
                membershipDeltaAttribute.add(membershipKey);

                int modificationOperation = (operation == LdapOperation.ELEVATE) ? DirContext.ADD_ATTRIBUTE : DirContext.REMOVE_ATTRIBUTE;
                ModificationItem[] modificationItems = new ModificationItem[]{new ModificationItem(modificationOperation, membershipDeltaAttribute)};

                // If membership changed between the read and this call, the server may reject the
                // modify; such errors land in the catches below as failures.
                ldapContext.modifyAttributes(targetGroupDn, modificationItems);
                succeededGroupList.add(targetGroupDn);
            }
            catch (NoPermissionException noPermissionException)
            {
                // The specific NamingException subclasses come before NamingException so each
                // keeps its own reason text.
                failedGroupList.add(targetGroupDn);
                failedGroupReasonMap.put(targetGroupDn, I18NUtil.getMsg("java.ldap.jit.group.reason.permission_denied"));
                log.log(Level.WARNING, "[LDAP] : NoPermissionException while modifying group: {0}", targetGroupDn);
                log.log(Level.FINE, "[LDAP] : NoPermissionException details", noPermissionException);
            }
            catch (SchemaViolationException schemaViolationException)
            {
                failedGroupList.add(targetGroupDn);
                failedGroupReasonMap.put(targetGroupDn, I18NUtil.getMsg("java.ldap.jit.group.reason.schema_violation"));
                log.log(Level.WARNING, "[LDAP] : SchemaViolationException while modifying group: {0}", targetGroupDn);
                log.log(Level.FINE, "[LDAP] : SchemaViolationException details", schemaViolationException);
            }
            catch (AttributeInUseException attributeInUseException)
            {
                failedGroupList.add(targetGroupDn);
                failedGroupReasonMap.put(targetGroupDn, I18NUtil.getMsg("java.ldap.jit.group.reason.attribute_in_use"));
                log.log(Level.WARNING, "[LDAP] : AttributeInUseException while modifying group: {0}", targetGroupDn);
                log.log(Level.FINE, "[LDAP] : AttributeInUseException details", attributeInUseException);
            }
            catch (NamingException namingException)
            {
                failedGroupList.add(targetGroupDn);
                failedGroupReasonMap.put(targetGroupDn, I18NUtil.getMsg("java.ldap.jit.group.reason.naming_error"));
                log.log(Level.WARNING, "[LDAP] : NamingException while modifying group: {0}", targetGroupDn);
                log.log(Level.FINE, "[LDAP] : NamingException details", namingException);
            }
            catch (Exception exception)
            {
                failedGroupList.add(targetGroupDn);
                failedGroupReasonMap.put(targetGroupDn, I18NUtil.getMsg("java.ldap.jit.group.reason.internal_error"));
                log.log(Level.WARNING, "[LDAP] : Exception while modifying group: {0}", targetGroupDn);
                log.log(Level.FINE, "[LDAP] : Exception details", exception);
            }

        }

        resultReport.put("succeededGroups", succeededGroupList);
        resultReport.put("failedGroups", failedGroupList);
        resultReport.put(LDAP_AUDIT_KEY_FAILED_GROUP_REASONS, failedGroupReasonMap);
        resultReport.put("skippedGroups", skippedGroupList);

        return resultReport;
    }

    /**
     * Escape special characters in LDAP search filter values to prevent filter injection.
     * Escapes *, \, (, ) and null byte as per RFC 4515.
     */
    private static String escapeLdapFilter(String input)
    {
        // Each of backslash, asterisk, parentheses and NUL becomes a backslash plus two hex
        // digits, e.g. a*(b) becomes a\2a\28b\29; null gives "". Backslash is handled as a single
        // character, so no value is escaped twice.
        if (input == null)
        {
            return "";
        }
        StringBuilder escapedBuilder = new StringBuilder();
        for (char character : input.toCharArray())
        {
            switch (character)
            {
                case '\\':
                    escapedBuilder.append("\\5c");
                    break;
                case '*':
                    escapedBuilder.append("\\2a");
                    break;
                case '(':
                    escapedBuilder.append("\\28");
                    break;
                case ')':
                    escapedBuilder.append("\\29");
                    break;
                case '\0':
                    escapedBuilder.append("\\00");
                    break;
                default:
                    escapedBuilder.append(character);
                    break;
            }
        }
        return escapedBuilder.toString();
    }

    /**
     * Holds a filter template with {0}/{1} slots and the values for them, passed together to
     * DirContext.search so JNDI encodes the values.
     */
    private static final class LdapGroupSearchQuery
    {
        private final String filter;
        private final Object[] filterArgs;

        private LdapGroupSearchQuery(String filter, Object[] filterArgs)
        {
            this.filter = filter;
            this.filterArgs = filterArgs;
        }
    }

    private static LdapGroupSearchQuery buildLdapGroupSearchFilter(String searchText)
    {
        // Blank text, or a bare prefix such as "cn=", returns the filter for all four group object
        // classes with no arguments.
        String rawSearchText = (searchText != null) ? searchText.trim() : "";
        if (rawSearchText.isEmpty())
        {
            return new LdapGroupSearchQuery("(|(objectClass=group)(objectClass=groupOfNames)(objectClass=groupOfUniqueNames)(objectClass=posixGroup))", new Object[]{});
        }

        String lowerCaseSearchText = rawSearchText.toLowerCase(Locale.ENGLISH);
        String targetAttribute = null;
        String searchValue = rawSearchText;

        // The prefixes cn=, dn= and distinguishedname= are matched case-insensitively and pick the
        // attribute; e.g. "CN=Ops" searches cn for "Ops".
        if (lowerCaseSearchText.startsWith("cn="))
        {
            targetAttribute = "cn";
            searchValue = rawSearchText.substring(3);
        }
        else if (lowerCaseSearchText.startsWith("dn="))
        {
            targetAttribute = "distinguishedName";
            searchValue = rawSearchText.substring(3);
        }
        else if (lowerCaseSearchText.startsWith("distinguishedname="))
        {
            targetAttribute = "distinguishedName";
            searchValue = rawSearchText.substring("distinguishedname=".length());
        }

        searchValue = searchValue.trim();
        if (searchValue.isEmpty())
        {
            return new LdapGroupSearchQuery("(|(objectClass=group)(objectClass=groupOfNames)(objectClass=groupOfUniqueNames)(objectClass=posixGroup))", new Object[]{});
        }

        boolean isDnSearch = "distinguishedName".equals(targetAttribute);
        // Allowed characters are word characters, whitespace, dot, asterisk and hyphen; DN
        // searches also allow comma and equals. "Ops Team" passes, while "Ops(1)" throws
        // IllegalArgumentException.
        String allowedPattern = isDnSearch ? "[\\w\\s.,=*-]*" : "[\\w\\s.*-]*";
        if (!searchValue.matches(allowedPattern))
        {
            throw new IllegalArgumentException("Invalid LDAP group search input");
        }

        if (targetAttribute != null)
        {
            // The template supplies the wildcards around the value, e.g. "Ops" becomes cn=*Ops*;
            // an asterisk typed by the user is encoded by JNDI and matched literally.
            String filter = "(&(|(objectClass=group)(objectClass=groupOfNames)(objectClass=groupOfUniqueNames)(objectClass=posixGroup))(" + targetAttribute + "=*{0}*))";
            return new LdapGroupSearchQuery(filter, new Object[]{searchValue});
        }

        // Without a prefix the value is matched against cn or distinguishedName, so both slots get
        // the same value.
        String filter = "(&(|(objectClass=group)(objectClass=groupOfNames)(objectClass=groupOfUniqueNames)(objectClass=posixGroup))(|(cn=*{0}*)(distinguishedName=*{1}*)))";
        return new LdapGroupSearchQuery(filter, new Object[]{searchValue, searchValue});
    }

    private static String resolveUidFromUserDn(DirContext ldapContext, String userDn)
    {
        try
        {
            // Reads the first uid value of the user entry; a missing attribute or any
            // NamingException gives null, which the caller handles per operation.
            Attributes userAttributes = ldapContext.getAttributes(userDn, new String[]{"uid"});
            Attribute uidAttribute = userAttributes.get("uid");
            if (uidAttribute == null || uidAttribute.size() <= 0)
            {
                return null;
            }

            Object uidValue = uidAttribute.get(0);
            return (uidValue == null) ? null : String.valueOf(uidValue);
        }
        catch (NamingException namingException)
        {
            log.log(Level.WARNING, "[LDAP] : Failed to resolve uid attribute from DN: " + userDn, namingException);
            return null;
        }
    }

    /**
     * Auto-detect membership attribute for a group
     * Strategy 1: Check the group entry for an existing membership attribute
     * Strategy 2: If the group is empty, infer the attribute from the group objectClass
     *
     * Returns the detected membership attribute name, or null
     */
    private static String detectMembershipAttribute(DirContext ldapContext, String groupDn) throws NamingException
    {
        // First read: the candidate attributes, returning the first one present in candidate
        // order. NamingExceptions, such as for a missing group, propagate and mark the group
        // failed.
        Attributes membershipAttributes = ldapContext.getAttributes(groupDn, LDAPClientConstants.LDAP_MEMBERSHIP_ATTR_CANDIDATES);

        for (String candidateAttribute : LDAPClientConstants.LDAP_MEMBERSHIP_ATTR_CANDIDATES)
        {
            Attribute attribute = membershipAttributes.get(candidateAttribute);
            if (attribute != null)
            {
                return candidateAttribute;
            }
        }

        Attributes objectClassAttributes = ldapContext.getAttributes(groupDn, new String[]{"objectClass"});
        Attribute objectClassAttribute = objectClassAttributes.get("objectClass");
        if (objectClassAttribute != null)
        {
            NamingEnumeration<?> objectClassValues = objectClassAttribute.getAll();
            while (objectClassValues.hasMore())
            {
                // Uses the same lower-cased type lookup as buildLdapGroupJsonEntry but without a
                // default, so an unmapped type ends in null and the group fails.
                String canonicalGroupType = (String) LDAPClientConstants.LDAP_GROUP_TYPE_OBJECT_CLASSES.get(objectClassValues.next().toString().toLowerCase());
                if (canonicalGroupType != null)
                {
                    String inferredAttribute = (String) LDAPClientConstants.GROUP_TYPE_TO_MEMBER_ATTRIBUTE.get(canonicalGroupType);
                    if (inferredAttribute != null)
                    {
                        log.log(Level.FINE, "[LDAP] : Empty group detected, inferred membership attribute {0} from objectClass {1} for group: {2}", new Object[]{inferredAttribute, canonicalGroupType, groupDn});
                        return inferredAttribute;
                    }
                }
            }
        }

        log.log(Level.WARNING, "[LDAP] : Could not detect membership attribute for group: {0}", groupDn);
        return null;
    }

    /**
     * Helper method to fetch existing group members for group idempotency checks
     */
    private static Set<String> fetchExistingGroupMembers(DirContext ldapContext, String groupDn, String membershipAttribute) throws NamingException
    {
        // Returns every value of the attribute, lower-cased; an absent attribute, as in an empty
        // group, gives an empty set, so elevation goes ahead and delegation skips.
        Set<String> existingMembers = new HashSet<String>();
        Attributes groupAttributes = ldapContext.getAttributes(groupDn, new String[]{membershipAttribute});
        Attribute memberAttribute = groupAttributes.get(membershipAttribute);

        if (memberAttribute != null)
        {
            NamingEnumeration<?> memberEnumeration = memberAttribute.getAll();
            while (memberEnumeration.hasMore())
            {
                Object memberValue = memberEnumeration.next();
                if (memberValue != null)
                {
                    existingMembers.add(String.valueOf(memberValue).toLowerCase());
                }
            }
        }

        return existingMembers;
    }

}
