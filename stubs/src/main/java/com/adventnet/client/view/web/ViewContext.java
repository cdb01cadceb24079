package com.adventnet.client.view.web;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the server's view framework class of this name: the request a view is rendered
 * for and the view's name. Like the server, it is bound to the thread that serves the request.
 */
public class ViewContext {

    private static final ThreadLocal<ViewContext> CURRENT = new ThreadLocal<>();

    private final HttpServletRequest request;
    private final ViewModel model;

    /** The view model: here, only the view's name. */
    public static class ViewModel {
        private final String viewName;

        ViewModel(String viewName) {
            this.viewName = viewName;
        }

        public String getViewName() {
            return viewName;
        }
    }

    public ViewContext(HttpServletRequest request, String viewName) {
        this.request = request;
        this.model = new ViewModel(viewName);
        CURRENT.set(this);
    }

    /**
     * The view context last created on this thread, or null.
     */
    public static ViewContext getCurrentContext() {
        return CURRENT.get();
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public ViewModel getModel() {
        return model;
    }
}
