/*
 * Stand-in for the remote-filesystem module's DistributedModule: only the shared error manager
 * the CMS profile reports to.
 */
package org.netbeans.modules.distributed;

import org.openide.ErrorManager;

public class DistributedModule {

    public static final ErrorManager err =
        ErrorManager.getDefault().getInstance("org.netbeans.modules.distributed");

    private DistributedModule() {
    }
}
