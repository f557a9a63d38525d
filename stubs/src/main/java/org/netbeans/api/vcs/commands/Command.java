/* Stand-in for the IDE's VCS API (org.netbeans.api.vcs), which no registry serves. */
package org.netbeans.api.vcs.commands;

/** A VCS command that can be executed; execution runs in a task. */
public interface Command {
    CommandTask execute();
}
