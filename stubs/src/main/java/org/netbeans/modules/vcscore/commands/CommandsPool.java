/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.commands;

import java.util.Hashtable;

import org.netbeans.modules.vcscore.VcsFileSystem;

/** Prepares commands before they run: a described command shows its customizer. */
public class CommandsPool {
    public static final int PREPROCESS_CANCELLED = 0;
    public static final int PREPROCESS_DONE = 2;

    public int preprocessCommand(VcsCommandExecutor executor, Hashtable vars, VcsFileSystem fileSystem) {
        return PREPROCESS_DONE;
    }
}
