package com.adventnet.client.view.web;

/**
 * Stand-in for the server's view framework class of this name: a plain parent for view
 * controllers.
 */
public class DefaultViewController {

    public void updateViewModel(ViewContext viewContext) throws Exception {
    }
}
