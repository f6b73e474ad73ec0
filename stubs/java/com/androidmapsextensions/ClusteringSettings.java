// Stand-in for Android Maps Extensions (not served; needs a device map).
package com.androidmapsextensions;

public class ClusteringSettings {

    private ClusterOptionsProvider clusterOptionsProvider;

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
        clusterOptionsProvider = provider;
        return this;
    }

    public ClusterOptionsProvider getClusterOptionsProvider() {
        return clusterOptionsProvider;
    }
}
