/*
 * Stand-in for the remote-filesystem module's RemoteRuntime: runs DCL command lines on the
 * OpenVMS host stand-in (openvms.host.DCLHost) over the runtime's folder and gives access to
 * its files.
 */
package org.netbeans.modules.distributed.rmi.protocol;

import java.io.File;
import java.util.function.Consumer;

import openvms.host.DCLHost;

public class RemoteRuntime {

    private final File folder;

    public RemoteRuntime(File folder) {
        this.folder = folder;
    }

    public RemoteFileService getRemoteFileService() {
        return new RemoteFileService(folder);
    }

    /**
     * Runs the command line and turns the OpenVMS condition value into a Unix-style status:
     * 0 when it is odd (success), 1 when it is even.
     */
    public int execute(String commandLine, Consumer<String> out, Consumer<String> err) {
        int status = new DCLHost(folder).execute(commandLine, out, err);
        return (status & 1) == 1 ? 0 : 1;
    }
}
