/* Stand-in for the IDE's VCS API (org.netbeans.api.vcs), which no registry serves. */
package org.netbeans.api.vcs;

import org.netbeans.api.vcs.commands.Command;

/** The VCS manager; with no customizer GUI to show, every command is accepted as it is. */
public class VcsManager {
    private static final VcsManager DEFAULT = new VcsManager();

    public static VcsManager getDefault() {
        return DEFAULT;
    }

    public boolean showCustomizer(Command command) {
        return true;
    }
}
