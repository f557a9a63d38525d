/* Stand-in for the IDE's VCS SPI (org.netbeans.spi.vcs), which no registry serves. */
package org.netbeans.spi.vcs.commands;

import org.netbeans.api.vcs.commands.Command;

/** Creates the commands of one kind. */
public abstract class CommandSupport {
    public abstract Command createCommand();
}
