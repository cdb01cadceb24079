package com.adventnet.passtrix.utils;

/**
 * Stand-in for the server class of this name: a resource's names and sync type.
 */
public class ResourceDetails {

    private final String resourceName;
    private final String domainName;
    private final String dnsName;
    private final String resourceSyncType;

    public ResourceDetails(String resourceName, String domainName, String dnsName, String resourceSyncType) {
        this.resourceName = resourceName;
        this.domainName = domainName;
        this.dnsName = dnsName;
        this.resourceSyncType = resourceSyncType;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getDnsName() {
        return dnsName;
    }

    public String getResourceSyncType() {
        return resourceSyncType;
    }
}
