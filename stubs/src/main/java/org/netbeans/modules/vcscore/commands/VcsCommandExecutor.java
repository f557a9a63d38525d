/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.commands;

/** Runs one command and hands its output to the listeners. */
public interface VcsCommandExecutor extends Runnable {
    void addOutputListener(CommandOutputListener l);
    void addErrorOutputListener(CommandOutputListener l);
    void addDataOutputListener(CommandDataOutputListener l);
    void addDataErrorOutputListener(CommandDataOutputListener l);
    int getExitStatus();
}
