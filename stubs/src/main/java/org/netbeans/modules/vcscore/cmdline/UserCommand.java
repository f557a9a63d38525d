/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.cmdline;

import java.util.Hashtable;

import org.netbeans.modules.vcscore.commands.VcsCommand;

/** A profile command: name, display name and properties such as exec. */
public class UserCommand implements VcsCommand {
    private String name;
    private String displayName;
    private final Hashtable properties = new Hashtable();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        if (value == null) properties.remove(name);
        else properties.put(name, value);
    }

    /** Takes the name and the properties of another command. */
    public void copyFrom(VcsCommand command) {
        name = command.getName();
        if (command instanceof UserCommand) properties.putAll(((UserCommand) command).properties);
    }
}
