package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;

import org.json.JSONObject;

/**
 * Stand-in for the server class of this name: a plain parent whose options name the menu item.
 */
public class PMPEmberMenuHandler {

    public JSONObject getExtraOptions(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) throws Exception {
        return new JSONObject().put("menuItemId", menuItemId);
    }
}
