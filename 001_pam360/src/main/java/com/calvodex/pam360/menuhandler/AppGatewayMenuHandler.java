package com.calvodex.pam360.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.menuhandler.PMPEmberMenuHandler;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.calvodex.appgateway.cli.components.probe.AgServerAPI;
import com.calvodex.appgateway.cli.components.probe.AgServerPersistence;
import com.calvodex.appgateway.cli.components.probe.AgServerUtils;
import com.calvodex.appgateway.cli.components.task.AgTaskPersistence;
import com.calvodex.appgateway.shared.constants.AgServerState;
import com.calvodex.appgateway.shared.utils.AppGatewayVersioningCheck;
import com.calvodex.pam360.AGPAMAccessUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Adds per-row attributes for the application gateway menu items, keyed by menu item id, on top of
 * the parent's options.
 */
public class AppGatewayMenuHandler extends PMPEmberMenuHandler {
    public void initMenuHandler(ViewContext viewContext) {

    }

    public JSONObject getRenderingAttrForMenu(ViewContext viewContext, TransformerContext transformerContext)
            throws Exception {
        return null;
    }

    private static final Logger LOGGER = Logger.getLogger(AppGatewayMenuHandler.class.getName());

    @Override
    public JSONObject getExtraOptions(String menuItemId, ViewContext viewContext,
            TransformerContext transformerContext) throws Exception {
        JSONObject extraOptionsJson = super.getExtraOptions(menuItemId, viewContext, transformerContext);
        HttpServletRequest request = viewContext.getRequest();
        // menuItemId must be non-null, since a String switch throws on null. Unknown ids get only
        // the "Wrong Request" message.
        switch (menuItemId) {
            case "AppGatewayDetailsSliderMenuItem":
                int rowIdx = transformerContext.getRowIndex();
                // The row index keeps element ids unique per row. AppGatewayVersionMenuItem builds
                // the same id, so both items in one row share it.
                String appGatewayStatusId = "appGatewayStatusId_" + rowIdx;
                // Casting the Object to long unboxes a Long. A null value throws
                // NullPointerException, and a non-Long throws ClassCastException.
                long appGatewayId = (long) transformerContext.getAssociatedPropertyValue("appGatewayId");
                boolean appGatewayStatus = AppGatewayServerUtils.getAppGatewayConnectedStatus(Long.valueOf(appGatewayId));
                String status = appGatewayStatus
                        ? I18NUserUtil.getMsg("java.application_gateway.connected")
                        : I18NUserUtil.getMsg("java.application_gateway.disconnected");
                AgServerState appGatewayState = AgServerAPI.getServerState(appGatewayId);
                String state = AgServerState.getString(appGatewayState.get());
                extraOptionsJson.put("id", appGatewayStatusId);
                extraOptionsJson.put("onMouseOutMethod_setTimeout",
                        "showAppGatewayStatus('" + appGatewayStatusId + "'," + appGatewayId + ")");
                extraOptionsJson.put("onMouseOutMethod", "hideAppgatewayInfo()");
                extraOptionsJson.put("onClickMethod", "stopProp(event)");
                String iconClass;
                // Pending verification is checked first, so it wins over a connected status. The
                // state is compared against localized text, ignoring case.
                if (state.equalsIgnoreCase(I18NUserUtil.getMsg("java.application_gateway.pending_verification"))) {
                    iconClass = "gateway-status gateway-pending";
                } else if (I18NUserUtil.getMsg("java.application_gateway.connected").equals(status)) {
                    iconClass = "gateway-status connected";
                } else {
                    iconClass = "gateway-status not-connected";
                }
                extraOptionsJson.put("iconClass", iconClass);
                extraOptionsJson.put("isActionTag", true);

                break;

            case "AppGatewayVersionMenuItem":
                int rowIndx = transformerContext.getRowIndex();
                String appGatewayStatusIdRef = "appGatewayStatusId_" + rowIndx;
                extraOptionsJson.put("id", appGatewayStatusIdRef);

                long versionGatewayId = (long) transformerContext.getAssociatedPropertyValue("appGatewayId");
                Map<Long, Double> versionDetails = AgTaskPersistence.fetchAgVersionDetails();
                // The map must hold this gateway id. A missing entry unboxes null and throws
                // NullPointerException.
                if (versionDetails.get(versionGatewayId) < AppGatewayVersioningCheck.VERSIONING_IMPL.getVersion()) {
                    String message = I18NUserUtil.getMsg("java.application_gateway.versionUpgradeText");
                    extraOptionsJson.put("onMouseOverMethod", "Tip('" + message + "',this);");
                    extraOptionsJson.put("onMouseOutMethod", "UnTip(this);");
                    extraOptionsJson.put("iconClass", "appgateway-upgrade");
                }
                String formattedVersion;
                Double gatewayVersion = versionDetails.get(versionGatewayId);
                if (gatewayVersion >= 1000) {
                    String versionStr = String.valueOf(gatewayVersion.longValue());
                    while (versionStr.length() < 4) {
                        versionStr = "0" + versionStr;
                    }
                    formattedVersion = versionStr.charAt(0) + "." + versionStr.charAt(1) + "." + versionStr.charAt(2)
                            + "." + versionStr.charAt(3);
                } else {
                    // For example, 5.0 gives "5.0". String.format uses the default locale, so the
                    // decimal separator may differ.
                    formattedVersion = String.format("%.1f", gatewayVersion);
                }
                extraOptionsJson.put("version", formattedVersion);

                break;
            case "AppGatewayActionsMenuItem":
                extraOptionsJson.put("cssClass", "icon-pam360-gateways");
                extraOptionsJson.put("action", "userActionDefaultMenuAction");
                break;
            case "AppGatewayStatusToggleMenuItem":
                long appGateWayId = (long) transformerContext.getAssociatedPropertyValue("appGatewayId");
                boolean appGateWayStatus = AppGatewayServerUtils.isGatewayEnabled(appGateWayId);
                boolean isToggleEnable = AppGatewayServerUtils.isToggleEnabled(appGateWayId);
                if (!isToggleEnable) {
                    String message = I18NUserUtil.getMsg("java.application_gateway.integrate_to_activate");
                    extraOptionsJson.put("onMouseOverMethod", "Tip('" + message + "',this);");
                    extraOptionsJson.put("onMouseOutMethod", "UnTip(this);");
                }
                // This check runs after the integration check, so its read-only tip overwrites the
                // integrate tip. It also forces the toggle off.
                if (!request.isUserInRole(Roles.FeatureRole.get("ApplicationGateway").roleName)) {
                    isToggleEnable = false;
                    String title = I18NUserUtil.getMsg("java.ResourceAction.ReadOnlyPermission");
                    extraOptionsJson.put("onMouseOverMethod", "Tip('" + title + "',this);");
                    extraOptionsJson.put("onMouseOutMethod", "UnTip(this);");
                }
                ArrayList<Long> connectedGatewayIds = AgServerUtils.getConnectedGatewayIds();
                // The long id is autoboxed to Long for contains, so the comparison is by value.
                String connectionStatus = connectedGatewayIds.contains(appGateWayId) ?
                        "Connected" : "disconnected";
                String statusClass = connectionStatus.equals("Connected") ? "dot-green" : "dot-red";
                Long statusFromDB = (Long) AgServerPersistence.getGatewayStatus(appGateWayId).resultData();
                // A stored status of 1 overrides the live connection result with the pending text
                // and a yellow dot. A null status would throw on unboxing.
                if (statusFromDB == 1) {
                    connectionStatus = I18NUtil.getMsg("java.application_gateway.pending_verification");
                    statusClass = "dot-yellow";
                }
                extraOptionsJson.put("isToggleEnable", isToggleEnable);
                extraOptionsJson.put("appGatewayId", appGateWayId);
                extraOptionsJson.put("isActive", appGateWayStatus);
                extraOptionsJson.put("displayValue", appGateWayStatus ? "Active" : "Inactive");
                extraOptionsJson.put("status", connectionStatus);
                extraOptionsJson.put("statusClass", statusClass);
                break;
            case "AppGatewayEditActionMenuItem":
                extraOptionsJson.put("action", "invokeUrlShowInDialog");
                String cssClass = "icon-edit";
                if (!request.isUserInRole(Roles.FeatureRole.get("ApplicationGateway").roleName)) {
                    cssClass = cssClass + " disable";
                    String title = I18NUserUtil.getMsg("java.ResourceAction.ReadOnlyPermission");
                    extraOptionsJson.put("onMouseOverMethod", "Tip('" + title + "',this);");
                    extraOptionsJson.put("onMouseOutMethod", "UnTip(this);");
                }
                extraOptionsJson.put("class", cssClass);
                break;
            case "AppGatewayResourcesStatusMenuItem":
                // Unlike the other cases, this cast is to Long. A null here marks a row with no
                // associated gateway, and it picks the associate branch.
                Long associatedGatewayId = (Long) transformerContext.getAssociatedPropertyValue("appGatewayId");
                HttpServletRequest httpRequest = viewContext.getRequest();
                // The state comes from the gatewayId request parameter, not from the row. A
                // missing or non-numeric value throws NumberFormatException.
                long requestedGatewayId = Long.parseLong(httpRequest.getParameter("gatewayId"));
                AgServerState requestedGatewayState = AgServerAPI.getServerState(requestedGatewayId);
                String requestedState = AgServerState.getString(requestedGatewayState.get());
                // A disabled gateway greys out only unassociated rows. Pending verification greys
                // out every row, including associated ones.
                if ((requestedState.equals(I18NUserUtil.getMsg("java.PMPUtils.disabled")) && associatedGatewayId == null)
                        || requestedState.equals(I18NUserUtil.getMsg("java.application_gateway.pending_verification"))) {
                    extraOptionsJson.put("class", "prlabel appgateway-disable");
                    String message = requestedState.equals(I18NUserUtil.getMsg("java.PMPUtils.disabled"))
                            ? I18NUserUtil.getMsg("java.application_gateway.associate.disable")
                            : I18NUserUtil.getMsg("java.application_gateway.associate.pending_verification");
                    extraOptionsJson.put("onMouseOverMethod1", "Tip('" + message + "',this);");
                    extraOptionsJson.put("onMouseOutMethod1", "UnTip(this);");
                    extraOptionsJson.put("displayName", "Associate");
                } else if (associatedGatewayId != null) {
                    extraOptionsJson.put("disable", false);
                    extraOptionsJson.put("class", "prlabel appgateway-dissociate");
                    extraOptionsJson.put("displayName",
                            I18NUserUtil.getMsg("pmp.application_gateway.manage_resources.disassociate"));
                } else {
                    extraOptionsJson.put("disable", false);
                    extraOptionsJson.put("class", "prlabel appgateway-associate");
                    extraOptionsJson.put("displayName",
                            I18NUserUtil.getMsg("pmp.application_gateway.manage_resources.associate"));
                }
                break;
            case "AppGatewayStateMenuItem":
                long stateGatewayId = (long) transformerContext.getAssociatedPropertyValue("appGatewayId");
                AgServerState gatewayState = AgServerAPI.getServerState(stateGatewayId);
                extraOptionsJson.put("state", AgServerState.getString(gatewayState.get()));
                break;
            case "AddGatewayMenuItem":
                // Adding a gateway is disabled unless isValidAGServer holds, and the tip shows the
                // secondary_server message.
                if (!AGPAMAccessUtil.getInstance().isValidAGServer()) {
                    extraOptionsJson.put("disabled", true);
                    extraOptionsJson.put("onMouseOverMethod",
                            "Tip('" + I18NUserUtil.getMsg("java.application_gateway.secondary_server") + "',this);");
                    extraOptionsJson.put("onMouseOutMethod", "UnTip(this);");
                }
                break;
            case "DeleteGatewayMenuItem":
                // Same rule as for adding a gateway.
                if (!AGPAMAccessUtil.getInstance().isValidAGServer()) {
                    extraOptionsJson.put("disabled", true);
                    extraOptionsJson.put("onMouseOverMethod",
                            "Tip('" + I18NUserUtil.getMsg("java.application_gateway.secondary_server") + "',this);");
                    extraOptionsJson.put("onMouseOutMethod", "UnTip(this);");
                }
                break;
            default:
                extraOptionsJson.put("message", "Wrong Request");
        }
        return extraOptionsJson;
    }
}
