/*
 * Stand-in for the remote-filesystem module's AbstractNetworkFileSystem: a mounted remote
 * directory. The remote runtime's disk is a folder on this machine, so the filesystem is a
 * LocalFileSystem on the local root, with the remote root (an OpenVMS directory spec such as
 * DKA0:[work]), a reference count and a hidden flag.
 */
package org.netbeans.modules.distributed.remotefs;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

import org.netbeans.modules.distributed.services.RemoteRuntimeType;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.LocalFileSystem;

public abstract class AbstractNetworkFileSystem extends LocalFileSystem {

    private final RemoteRuntimeType runtimeType;
    protected String remoteRoot = "";
    private boolean hidden;
    private int refCount = 1;

    protected AbstractNetworkFileSystem(RemoteRuntimeType runtimeType) {
        this.runtimeType = runtimeType;
    }

    /**
     * The system name gets a "network:" prefix, so that the Repository accepts this filesystem
     * next to a local one on the same folder.
     */
    public synchronized void setRootDirectory(File r) throws PropertyVetoException, IOException {
        super.setRootDirectory(r);
        setSystemName("network:" + getRootDirectory().getAbsolutePath());
    }

    public String getLocalRoot() {
        File root = getRootDirectory();
        return root == null ? "" : root.getAbsolutePath();
    }

    public String getRemoteRoot() {
        return remoteRoot;
    }

    public RemoteRuntimeType getRemoteRuntimeType() {
        return runtimeType;
    }

    public FileObject getFSRoot() {
        return getRoot();
    }

    public synchronized int getRefCount() {
        return refCount;
    }

    public synchronized void incRefCount() {
        refCount++;
    }

    public synchronized void decRefCount() {
        refCount--;
    }

    public void setHidden(boolean hide) throws PropertyVetoException {
        boolean old = hidden;
        fireVetoableChange(PROP_HIDDEN, Boolean.valueOf(old), Boolean.valueOf(hide));
        hidden = hide;
        firePropertyChange(PROP_HIDDEN, Boolean.valueOf(old), Boolean.valueOf(hide));
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getDisplayName() {
        return (runtimeType == null ? "" : runtimeType.displayName() + ":") + remoteRoot
            + " (" + getLocalRoot() + ")";
    }
}
