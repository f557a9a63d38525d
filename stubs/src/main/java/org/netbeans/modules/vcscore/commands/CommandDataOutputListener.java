/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.commands;

/** Receives the parsed output of a command, one row of elements at a time. */
public interface CommandDataOutputListener {
    void outputData(String[] elements);
}
