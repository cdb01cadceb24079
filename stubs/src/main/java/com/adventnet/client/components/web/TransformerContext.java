package com.adventnet.client.components.web;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the server's view framework class of this name: the row of a table view being
 * rendered, by index and by its properties.
 */
public class TransformerContext {

    private final int rowIndex;
    private final Map<String, Object> properties;

    public TransformerContext(int rowIndex, Map<String, Object> properties) {
        this.rowIndex = rowIndex;
        this.properties = new HashMap<>(properties);
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getAssociatedPropertyValue(String property) {
        return properties.get(property);
    }
}
