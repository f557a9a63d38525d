/*
 * Stand-in for the remote-filesystem module's RemoteRuntimeType: one remote runtime, here a
 * folder on this machine that stands for an OpenVMS disk (the folder name is the device name).
 */
package org.netbeans.modules.distributed.services;

import java.io.File;

import org.netbeans.modules.distributed.rmi.protocol.RemoteRuntime;

public class RemoteRuntimeType {

    private final String name;
    private final File folder;

    public RemoteRuntimeType(String name, File folder) {
        this.name = name;
        this.folder = folder;
    }

    public String getAsText() {
        return name;
    }

    public String displayName() {
        return name;
    }

    /** The folder that stands for the runtime's disk. */
    public File getFolder() {
        return folder;
    }

    public boolean isConnected() {
        return folder.isDirectory();
    }

    public RemoteRuntime getRemoteRuntime() {
        return new RemoteRuntime(folder);
    }

    public boolean equals(Object o) {
        if (!(o instanceof RemoteRuntimeType))
            return false;
        RemoteRuntimeType r = (RemoteRuntimeType) o;
        return name.equals(r.name) && folder.equals(r.folder);
    }

    public int hashCode() {
        return name.hashCode() * 31 + folder.hashCode();
    }

    public String toString() {
        return name;
    }
}
