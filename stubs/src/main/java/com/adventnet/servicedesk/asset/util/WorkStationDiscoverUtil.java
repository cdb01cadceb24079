package com.adventnet.servicedesk.asset.util;

/**
 * Stand-in for the server class of this name; the code only obtains the instance.
 */
public class WorkStationDiscoverUtil {

    private static final WorkStationDiscoverUtil INSTANCE = new WorkStationDiscoverUtil();

    public static WorkStationDiscoverUtil getInstance() {
        return INSTANCE;
    }
}
