/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.commands;

import java.util.Hashtable;

import org.netbeans.api.vcs.commands.Command;

/** A command described by a profile command, run through the executor linked to it. */
public interface VcsDescribedCommand extends Command {
    void setAdditionalVariables(Hashtable vars);
    Hashtable getAdditionalVariables();
    void setExecutor(VcsCommandExecutor executor);
    VcsCommandExecutor getExecutor();
    void setPreferredExec(String exec);
    String getPreferredExec();
}
