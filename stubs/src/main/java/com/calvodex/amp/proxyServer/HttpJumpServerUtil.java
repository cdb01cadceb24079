package com.calvodex.amp.proxyServer;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.Row;

import org.json.JSONObject;

/**
 * Stand-in for the server class of this name. The HTTPS jump server's settings are the row of
 * the table AMP_HttpJumpServer (HOST, PORT, ENABLED).
 */
public class HttpJumpServerUtil {

    private static final HttpJumpServerUtil INSTANCE = new HttpJumpServerUtil();

    public static HttpJumpServerUtil getInstance() {
        return INSTANCE;
    }

    public JSONObject getJumpServerConfig() throws Exception {
        Row row = PersistenceHandler.persistence.select("AMP_HttpJumpServer", null).getFirstRow("AMP_HttpJumpServer");
        JSONObject config = new JSONObject().put("isEnabled", row != null && Boolean.TRUE.equals(row.get("ENABLED")));
        if (row != null) {
            config.put("host", row.get("HOST")).put("port", row.get("PORT"));
        }
        return config;
    }
}
