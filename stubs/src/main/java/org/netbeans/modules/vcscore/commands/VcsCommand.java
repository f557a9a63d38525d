/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.commands;

/** A command of a VCS profile: a name and its properties (exec, data.regex, ...). */
public interface VcsCommand {
    String getName();
    Object getProperty(String name);
}
