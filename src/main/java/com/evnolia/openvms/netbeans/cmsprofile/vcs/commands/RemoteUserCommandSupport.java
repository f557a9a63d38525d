/*
 * Creates the described commands of one profile command for the remote runtime. Executing such a
 * command runs it through the RemoteExecuteCommand linked to it, in the task that the executor
 * keeps.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import java.util.Hashtable;

import org.netbeans.api.vcs.commands.Command;
import org.netbeans.api.vcs.commands.CommandTask;
import org.netbeans.modules.distributed.services.RemoteRuntimeType;
import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.cmdline.UserCommand;
import org.netbeans.modules.vcscore.commands.VcsCommandExecutor;
import org.netbeans.modules.vcscore.commands.VcsDescribedCommand;
import org.netbeans.spi.vcs.commands.CommandSupport;

/**
 * Each createCommand call returns a new described command, with its own variables, executor and
 * preferred exec, so commands made from one profile command share nothing but cmd, fileSystem and
 * runtime.
 */
public class RemoteUserCommandSupport extends CommandSupport {

    private final UserCommand cmd;
    private final VcsFileSystem fileSystem;
    private final RemoteRuntimeType runtime;

    /**
     * runtime may be null; it is handed unchanged to each RemoteExecuteCommand.
     */
    public RemoteUserCommandSupport(UserCommand cmd, VcsFileSystem fileSystem, RemoteRuntimeType runtime) {
        this.cmd = cmd;
        this.fileSystem = fileSystem;
        this.runtime = runtime;
    }

    public Command createCommand() {
        return new VcsDescribedCommand() {
            private Hashtable additionalVariables;
            private VcsCommandExecutor executor;
            private String preferredExec;

            public void setAdditionalVariables(Hashtable vars) { additionalVariables = vars; }
            public Hashtable getAdditionalVariables() { return additionalVariables; }
            public void setExecutor(VcsCommandExecutor executor) { this.executor = executor; }
            public VcsCommandExecutor getExecutor() { return executor; }
            public void setPreferredExec(String exec) { preferredExec = exec; }
            public String getPreferredExec() { return preferredExec; }

            public CommandTask execute() {
                // The executor is built at the first execute call and then reused. It keeps the
                // variables table set at that moment, so a table passed to setAdditionalVariables
                // afterwards never reaches it.
                if (executor == null) {
                    executor = new RemoteExecuteCommand(fileSystem, cmd, additionalVariables, runtime);
                    ((RemoteExecuteCommand) executor).setDescribedCommand(this);
                }
                // An executor given through setExecutor must be a RemoteExecuteCommand, or this
                // cast throws ClassCastException.
                return ((RemoteExecuteCommand) executor).start();
            }
        };
    }
}
