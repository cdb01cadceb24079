package com.calvodex.pam360.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.amp.proxyServer.HttpJumpServerUtil;
import com.calvodex.pam360.elevation.DomainJITUtils;
import com.calvodex.pam360.elevation.LocalGroupElevation;
import com.calvodex.pam360.remoteconnect.RemoteConnectProxyUtil;
import com.calvodex.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the JSON model for each supported view name. Every named view sets layoutName and
 * templateName, and the CSRF cookie value is added under pmpcp on every path, including unknown
 * views.
 */
public class Pam360ClientViewController extends DefaultViewController {

    @Override
    public void updateViewModel(ViewContext viewCtx) throws Exception
    {
        super.updateViewModel(viewCtx);
    }

    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception
    {
        HttpServletRequest request = viewContext.getRequest();
        String viewName = viewContext.getModel().getViewName();
        JSONObject modelJSON = new JSONObject();
        String xtoken = SecurityUtil.getCSRFCookie(request);
        Long userId = PasstrixliteUtil.getUserId();
        // A switch on a String throws NullPointerException when viewName is null. An unmatched
        // name gets only the "Wrong Request" message.
        switch (viewName) {
            case "HttpsProxyServer":
                // HTTPS Jump Server
                modelJSON = HttpJumpServerUtil.getInstance().getJumpServerConfig();
                modelJSON.put("layoutName","https-proxy-server");
                modelJSON.put("templateName","components/subForm");
                break;
            case "RemoteConnectProxyServer":
                // Remote Connect Proxy Server
                modelJSON = RemoteConnectProxyUtil.getResourcesListForUser(userId);
                modelJSON.put("layoutName","remote-connect-proxy-server");
                modelJSON.put("templateName","components/subForm");
                break;
            case "ADGroupsView":
                modelJSON.put("layoutName","ad-groups");
                modelJSON.put("templateName","components/adGroups");
                modelJSON.put("isViewRequest", true);
                modelJSON.put("lastPage","disabled");
                modelJSON.put("firstPage","disabled");
                break;
            case "ADGroupsResult":
                modelJSON = DomainJITUtils.getJITGroupsViewData(request);
                modelJSON.put("layoutName","ad-groups");
                modelJSON.put("templateName","components/adGroups");
                break;
            case "LdapGroupsView":
                // Show LDAP groups selection form
                modelJSON.put("layoutName", "ldap-groups");
                modelJSON.put("templateName", "components/ldapGroups");
                modelJSON.put("isViewRequest", true);
                modelJSON.put("totalGroupCount", 0);
                break;
            case "LdapGroupsResult":
               // LDAP groups fetch API
               String ldapSearchResourceId = request.getParameter("RESOURCEID");
               String ldapSearchText = request.getParameter("SEARCH");
               String ldapAccessControlId = request.getParameter("ACCESSCONTROLID");
               
               // Without RESOURCEID, only the layout keys are returned, with no ldapGroups or
               // totalGroupCount. Long.valueOf throws NumberFormatException for a non-numeric
               // RESOURCEID.
               if (ldapSearchResourceId != null) {
                   String ldapSearchLoginUser = PasstrixliteUtil.getUserName(request);
                   String ldapSearchIpAddress = request.getRemoteAddr();
                   JSONObject ldapSearchResult = LocalGroupElevation
                           .searchLdapGroups(
                                   Long.valueOf(ldapSearchResourceId),
                                   ldapSearchText != null ? ldapSearchText : "",
                                   ldapSearchLoginUser,
                                   ldapSearchIpAddress);
                   
                   // Handle error if present
                    String ldapSearchErrorMessage = ldapSearchResult.optString("error", "");
                    // The error keys are added only for a non-empty error. Any groups in the same
                    // result are still processed and returned.
                    if (!ldapSearchErrorMessage.isEmpty()) {
                        // Pass error message and error code to the UI for display
                        modelJSON.put("errorMessage", ldapSearchErrorMessage);
                        modelJSON.put("errorCode", ldapSearchResult.optString("errorCode", ""));
                        modelJSON.put("errorGuidance", ldapSearchResult.optString("errorGuidance", ""));
                    }
                   
                   JSONArray ldapGroupsArray = ldapSearchResult.optJSONArray("groups");
                   
                   // Mark already elevated groups if accessControlId is provided
                    if (ldapAccessControlId != null) {
                        JSONArray alreadySelectedGroups = LocalGroupElevation
                                .getLdapJitSelectedGroups(Long.valueOf(ldapAccessControlId));
                        
                        // Create a set of group DNs for quick lookup
                        Set<String> selectedDnSet = new HashSet<>();
                        // An entry without groupDn adds "" to the set, so a group whose dn is
                        // missing would then be marked isExist.
                        for (int selectedIndex = 0; selectedIndex < alreadySelectedGroups.length(); selectedIndex++) {
                            selectedDnSet.add(
                                    alreadySelectedGroups.getJSONObject(selectedIndex).optString("groupDn", ""));
                        }
                        
                        // Mark groups that are already selected
                        if (ldapGroupsArray != null) {
                            for (int groupIndex = 0; groupIndex < ldapGroupsArray.length(); groupIndex++) {
                                JSONObject ldapGroupEntry = ldapGroupsArray.getJSONObject(groupIndex);
                                // This writes into the group entries themselves before they go
                                // into the model. Without ACCESSCONTROLID the entries carry no
                                // isExist key at all.
                                ldapGroupEntry.put("isExist",
                                        selectedDnSet.contains(ldapGroupEntry.optString("dn", "")));
                            }
                        }
                    }
                   
                    // A missing groups array becomes an empty array, so the template always
                    // receives an array.
                    modelJSON.put("ldapGroups", ldapGroupsArray != null ? ldapGroupsArray : new JSONArray());
                    modelJSON.put("totalGroupCount", ldapSearchResult.optInt("totalGroupCount", 0));
               }
               
               modelJSON.put("layoutName", "ldap-groups");
               modelJSON.put("templateName", "components/ldapGroups");
               break;
            default :
                modelJSON.put("message", "Wrong Request");
                break;
        }
        // This is set after the switch, so it overwrites any pmpcp key in a helper's result.
        modelJSON.put("pmpcp", xtoken);
        return modelJSON;
    }
}
