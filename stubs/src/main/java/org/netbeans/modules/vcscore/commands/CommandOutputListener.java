/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.commands;

/** Receives the raw output lines of a command. */
public interface CommandOutputListener {
    void outputLine(String line);
}
