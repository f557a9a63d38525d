/*
 * Stand-in for the remote-filesystem module's RemoteRootProperty: the local and remote root of a
 * network filesystem and whether it is hidden.
 */
package org.netbeans.modules.distributed.property;

import org.netbeans.modules.distributed.remotefs.NetworkFileSystem;

public class RemoteRootProperty {

    private final NetworkFileSystem fs;
    private final String remoteRoot;
    private final String localRoot;
    private final boolean hide;

    public RemoteRootProperty(NetworkFileSystem fs, String remoteRoot, String localRoot, boolean hide) {
        this.fs = fs;
        this.remoteRoot = remoteRoot;
        this.localRoot = localRoot;
        this.hide = hide;
    }

    public NetworkFileSystem getFileSystem() {
        return fs;
    }

    public String getLocalRoot() {
        return localRoot;
    }

    public String getRemoteRoot() {
        return remoteRoot;
    }

    public boolean isHide() {
        return hide;
    }
}
