/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.cmdline;

import java.util.Hashtable;

import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.commands.CommandDataOutputListener;
import org.netbeans.modules.vcscore.commands.CommandOutputListener;

/** A command of a profile implemented by a Java class, named in its exec as CLASS.class ARGS... */
public interface VcsAdditionalCommand {
    void setFileSystem(VcsFileSystem fileSystem);

    boolean exec(Hashtable vars, String[] args,
                 CommandOutputListener stdoutNRListener, CommandOutputListener stderrNRListener,
                 CommandDataOutputListener stdoutListener, String dataRegex,
                 CommandDataOutputListener stderrListener, String errorRegex);
}
