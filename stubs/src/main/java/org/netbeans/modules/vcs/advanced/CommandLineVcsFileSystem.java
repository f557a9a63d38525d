/* Stand-in for the IDE's command-line VCS filesystem (org.netbeans.modules.vcs.advanced), which no registry serves. */
package org.netbeans.modules.vcs.advanced;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.netbeans.modules.vcscore.VcsConfigVariable;
import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.cmdline.UserCommand;

/**
 * A VCS filesystem configured by a profile: a properties resource with lines
 * "variable.NAME=value", "command.NAME.exec=..." and "command.NAME.PROPERTY=...".
 */
public class CommandLineVcsFileSystem extends VcsFileSystem {

    public long getCacheId() {
        return cacheId;
    }

    /** Loads the variables and commands of the profile named by a class-path resource. */
    public void readProfile(String resource) throws IOException {
        Properties profile = new Properties();
        try (InputStream in = CommandLineVcsFileSystem.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IOException("No profile " + resource);
            profile.load(in);
        }
        for (Enumeration keys = profile.propertyNames(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            String value = profile.getProperty(key);
            if (key.startsWith("variable.")) {
                getVariables().add(new VcsConfigVariable(key.substring(9), null, value, false, false, false, null));
            } else if (key.startsWith("command.")) {
                String name = key.substring(8, key.lastIndexOf('.'));
                UserCommand cmd = (UserCommand) getCommand(name);
                if (cmd == null) {
                    cmd = new UserCommand();
                    cmd.setName(name);
                    addCommand(cmd);
                }
                cmd.setProperty(key.substring(key.lastIndexOf('.') + 1), value);
            }
        }
    }
}
