/*
 * Executes one profile command on the remote OpenVMS runtime. The exec string is the described
 * command's preferred exec when one is set, else the command's own, with its variables expanded.
 * An exec naming a Java class (CLASS.class ARGS...) runs that class here; any other exec is a DCL
 * command line run by the remote runtime. Each output line goes to the output listeners and, split
 * by the command's data regex where it has one, to the data listeners; error lines likewise. The
 * exit status is 0 on success.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.netbeans.api.vcs.commands.CommandTask;
import org.netbeans.modules.distributed.services.RemoteRuntimeType;
import org.netbeans.modules.vcscore.Variables;
import org.netbeans.modules.vcscore.VcsAction;
import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.cmdline.UserCommand;
import org.netbeans.modules.vcscore.commands.CommandDataOutputListener;
import org.netbeans.modules.vcscore.commands.CommandOutputListener;
import org.netbeans.modules.vcscore.commands.VcsCommandExecutor;
import org.netbeans.modules.vcscore.commands.VcsDescribedCommand;

/**
 * Holds one run of one profile command. exitStatus starts at -1, and each branch of run sets it
 * only when that branch ends, so -1 means the run has not yet finished.
 */
public class RemoteExecuteCommand implements VcsCommandExecutor {

    private final VcsFileSystem fileSystem;
    private final UserCommand cmd;
    /**
     * The variables the exec string is expanded with; the same table goes on to a class exec, and
     * run reads LOCALROOTDIR from it for the no-runtime message.
     */
    private final Hashtable vars;
    /**
     * May be null; only a DCL exec needs it, because a class exec runs here without it.
     */
    private final RemoteRuntimeType runtime;
    private final ArrayList outputListeners = new ArrayList();
    private final ArrayList errorListeners = new ArrayList();
    private final ArrayList dataListeners = new ArrayList();
    private final ArrayList dataErrorListeners = new ArrayList();
    /**
     * Set by RemoteUserCommandSupport when it builds this executor; run reads its preferred exec
     * only when run starts, so a preferred exec set after start still counts.
     */
    private VcsDescribedCommand describedCommand;
    private CommandTask task;
    private int exitStatus = -1;

    public RemoteExecuteCommand(VcsFileSystem fileSystem, UserCommand cmd, Hashtable vars,
                                RemoteRuntimeType runtime) {
        this.fileSystem = fileSystem;
        this.cmd = cmd;
        this.vars = vars;
        this.runtime = runtime;
    }

    /**
     * Null listeners are dropped, so deliver and send never have to test for null.
     */
    public void addOutputListener(CommandOutputListener l) { if (l != null) outputListeners.add(l); }
    public void addErrorOutputListener(CommandOutputListener l) { if (l != null) errorListeners.add(l); }
    public void addDataOutputListener(CommandDataOutputListener l) { if (l != null) dataListeners.add(l); }
    public void addDataErrorOutputListener(CommandDataOutputListener l) { if (l != null) dataErrorListeners.add(l); }

    public VcsDescribedCommand getDescribedCommand() {
        return describedCommand;
    }

    public void setDescribedCommand(VcsDescribedCommand describedCommand) {
        this.describedCommand = describedCommand;
    }

    /** Starts the run in a task of its own. */
    CommandTask start() {
        // getTask returns null until start has been called.
        task = new CommandTask(this);
        return task;
    }

    public CommandTask getTask() {
        return task;
    }

    public int getExitStatus() {
        return exitStatus;
    }

    public void run() {
        String exec = (String) cmd.getProperty("exec");
        // The preferred exec replaces the profile's exec completely, not just a part of it.
        if (describedCommand != null && describedCommand.getPreferredExec() != null)
            exec = describedCommand.getPreferredExec();
        // Expansion happens after the choice, so a preferred exec gets the same variable
        // substitution as the profile's exec.
        exec = Variables.expand(vars, exec, true);
        // Each raw line reaches the line listeners first, and then the row listeners as rows cut
        // by the regex property.
        CommandOutputListener out = new CommandOutputListener() {
            public void outputLine(String line) { deliver(line, outputListeners, dataListeners, "data.regex"); }
        };
        CommandOutputListener err = new CommandOutputListener() {
            public void outputLine(String line) { deliver(line, errorListeners, dataErrorListeners, "error.regex"); }
        };
        // Only the first word of the exec string is tested, for example "pkg.Cmd.class ${FILE}"
        // runs a class here, while "CMS FETCH a.c" goes to the remote runtime.
        if (exec.trim().split("\\s+")[0].endsWith(".class")) {
            // The expanded exec is set on a new UserCommand rather than on cmd, so the profile's
            // exec keeps its variables for the next run.
            UserCommand classCmd = new UserCommand();
            classCmd.copyFrom(cmd);
            classCmd.setProperty("exec", exec);
            // The class's text lines pass through out and err, and so through this command's
            // regexes, while rows the class emits itself go straight to the data listeners;
            // doCommand's true becomes 0 and false becomes 1.
            exitStatus = VcsAction.doCommand(fileSystem, classCmd, vars, out, err,
                new CommandDataOutputListener() {
                    public void outputData(String[] data) { send(dataListeners, data); }
                },
                new CommandDataOutputListener() {
                    public void outputData(String[] data) { send(dataErrorListeners, data); }
                }) ? 0 : 1;
        } else if (runtime == null) {
            err.outputLine("RemoteRuntime is null: no remote filesystem is mounted for " + vars.get("LOCALROOTDIR"));
            exitStatus = 1;
        } else {
            // The runtime's return value is kept as the exit status as it stands, and its lines
            // stream through out and err while it runs.
            exitStatus = runtime.getRemoteRuntime().execute(exec, out::outputLine, err::outputLine);
        }
    }

    private void deliver(String line, ArrayList lineListeners, ArrayList rowListeners, String regexProperty) {
        for (Iterator it = lineListeners.iterator(); it.hasNext(); )
            ((CommandOutputListener) it.next()).outputLine(line);
        String regex = (String) cmd.getProperty(regexProperty);
        // With no regex, or an empty one, each line becomes a one-cell row holding the whole line.
        if (regex == null || regex.length() == 0) {
            send(rowListeners, new String[] { line });
            return;
        }
        // find lets the regex match only part of the line. A line that does not match gives no
        // row, though it has already reached the line listeners.
        Matcher m = Pattern.compile(regex).matcher(line);
        if (m.find()) {
            // Groups become the cells, for example "(\S+) +(\d+)" on "a.c 2" gives {"a.c", "2"},
            // while a regex with no groups gives one cell holding the whole match.
            String[] row = new String[Math.max(1, m.groupCount())];
            for (int i = 0; i < row.length; i++) row[i] = m.groupCount() == 0 ? m.group() : m.group(i + 1);
            send(rowListeners, row);
        }
    }

    private static void send(ArrayList rowListeners, String[] row) {
        for (Iterator it = rowListeners.iterator(); it.hasNext(); )
            ((CommandDataOutputListener) it.next()).outputData(row);
    }
}
