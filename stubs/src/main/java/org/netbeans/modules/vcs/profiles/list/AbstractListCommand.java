/* Stand-in for the IDE's VCS profile support (org.netbeans.modules.vcs.profiles.list), which no registry serves. */
package org.netbeans.modules.vcs.profiles.list;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.cmdline.VcsAdditionalCommand;
import org.netbeans.modules.vcscore.commands.CommandDataOutputListener;
import org.netbeans.modules.vcscore.commands.CommandOutputListener;

/**
 * The base of a directory listing command: exec calls list, which fills filesByName with
 * name, status, revision rows, and hands the rows, by name, to the data listener.
 */
public abstract class AbstractListCommand implements VcsAdditionalCommand, CommandDataOutputListener {
    protected CommandOutputListener stdoutNRListener;
    protected CommandOutputListener stderrNRListener;
    protected CommandDataOutputListener stdoutListener;
    protected CommandDataOutputListener stderrListener;
    protected String dataRegex;
    protected String errorRegex;
    protected Hashtable filesByName;
    /** Set when the listing has to be reported as failed. */
    protected boolean shouldFail;
    private VcsFileSystem fileSystem;

    public void setFileSystem(VcsFileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    /** Prepares a run: nothing has failed yet. */
    protected void initVars(Hashtable vars) {
        shouldFail = false;
    }

    public abstract boolean list(Hashtable vars, String[] args, Hashtable filesByName,
                                 CommandOutputListener stdoutNRListener, CommandOutputListener stderrNRListener,
                                 CommandDataOutputListener stdoutListener, String dataRegex,
                                 CommandDataOutputListener stderrListener, String errorRegex);

    public boolean exec(Hashtable vars, String[] args,
                        CommandOutputListener stdoutNRListener, CommandOutputListener stderrNRListener,
                        CommandDataOutputListener stdoutListener, String dataRegex,
                        CommandDataOutputListener stderrListener, String errorRegex) {
        Hashtable files = new Hashtable();
        boolean success = list(vars, args, files, stdoutNRListener, stderrNRListener, stdoutListener,
                               dataRegex, stderrListener, errorRegex);
        for (Iterator it = new TreeMap(files).values().iterator(); it.hasNext(); )
            stdoutListener.outputData((String[]) it.next());
        return success;
    }
}
