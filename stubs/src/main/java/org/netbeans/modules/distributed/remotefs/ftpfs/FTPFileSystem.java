/*
 * Stand-in for the remote-filesystem module's FTPFileSystem: a remote directory seen through FTP
 * with a local cache folder. Here the cache folder and the remote folder are the same storage,
 * so nothing is transferred; port and modes are only kept.
 */
package org.netbeans.modules.distributed.remotefs.ftpfs;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

import org.netbeans.modules.distributed.remotefs.AbstractNetworkFileSystem;
import org.netbeans.modules.distributed.remotefs.core.RemoteFile;
import org.netbeans.modules.distributed.services.RemoteRuntimeType;

public class FTPFileSystem extends AbstractNetworkFileSystem {

    private final int port;
    private final boolean portForward;
    private final boolean passive;
    private boolean autoSync;

    public FTPFileSystem(RemoteRuntimeType rrt, int port, String localRoot, String remoteRoot,
                         boolean portForward, boolean passive) throws IOException {
        super(rrt);
        this.port = port;
        this.portForward = portForward;
        this.passive = passive;
        this.remoteRoot = remoteRoot;
        try {
            setRootDirectory(new File(localRoot));
        } catch (PropertyVetoException e) {
            throw new IOException("Can't set the FTP cache root " + localRoot + ": " + e.getMessage());
        }
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    /** The cached copy of the resource (a '/'-separated path in this filesystem). */
    public RemoteFile getRemoteFile(String resourcePath) throws IOException {
        return new RemoteFile(this, resourcePath);
    }
}
