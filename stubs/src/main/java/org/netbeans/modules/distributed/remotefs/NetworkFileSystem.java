/*
 * Stand-in for the remote-filesystem module's NetworkFileSystem: a remote directory mounted
 * through the runtime (see AbstractNetworkFileSystem).
 */
package org.netbeans.modules.distributed.remotefs;

import java.beans.PropertyVetoException;

import org.netbeans.modules.distributed.DistributedModule;
import org.netbeans.modules.distributed.property.RemoteRootProperty;
import org.netbeans.modules.distributed.services.RemoteRuntimeType;
import org.openide.ErrorManager;

public class NetworkFileSystem extends AbstractNetworkFileSystem {

    public NetworkFileSystem(RemoteRuntimeType runtimeType) {
        super(runtimeType);
    }

    /** Takes the remote root and the hidden flag of the property. */
    public void setRemoteRoot(RemoteRootProperty prop) {
        remoteRoot = prop.getRemoteRoot();
        try {
            setHidden(prop.isHide());
        } catch (PropertyVetoException e) {
            DistributedModule.err.notify(ErrorManager.INFORMATIONAL, e);
        }
    }
}
