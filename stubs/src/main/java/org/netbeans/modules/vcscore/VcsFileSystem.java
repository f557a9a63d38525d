/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import org.netbeans.modules.vcscore.caching.FileStatusProvider;
import org.netbeans.modules.vcscore.caching.VcsFSCache;
import org.netbeans.modules.vcscore.commands.CommandsPool;
import org.netbeans.modules.vcscore.commands.VcsCommand;
import org.netbeans.spi.vcs.commands.CommandSupport;
import org.openide.filesystems.LocalFileSystem;

/**
 * A filesystem on a local working directory under version control: the profile's variables
 * (a Vector of VcsConfigVariable), its commands by name, a status cache and a commands pool.
 * Files matching the ignored-garbage pattern are left out of the filesystem.
 */
public class VcsFileSystem extends LocalFileSystem {
    private final Vector variables = new Vector();
    private final Hashtable commands = new Hashtable();
    private final CommandsPool commandsPool = new CommandsPool();
    private VcsFSCache cache;
    private Pattern ignoredGarbageFiles;
    private boolean promptForVarsForEachFile = true;
    /** Names the cache folder; the same working directory always gets the same id. */
    protected long cacheId;

    public synchronized void setRootDirectory(File root) throws PropertyVetoException, IOException {
        super.setRootDirectory(root);
        cacheId = Math.abs((long) root.getAbsolutePath().hashCode());
        cache = new VcsFSCache(getCacheIdStr());
    }

    public Vector getVariables() {
        return variables;
    }

    /** The variables by name, built afresh from the Vector; variables without a value are left out. */
    public Hashtable getVariablesAsHashtable() {
        Hashtable table = new Hashtable();
        for (int i = 0; i < variables.size(); i++) {
            VcsConfigVariable var = (VcsConfigVariable) variables.get(i);
            if (var.getValue() != null) table.put(var.getName(), var.getValue());
        }
        return table;
    }

    protected void addCommand(VcsCommand command) {
        commands.put(command.getName(), command);
    }

    public VcsCommand getCommand(String name) {
        return (VcsCommand) commands.get(name);
    }

    /** The IDE's own command supports are not modelled: the profile's code brings its own. */
    public CommandSupport getCommandSupport(String name) {
        return null;
    }

    public CommandsPool getCommandsPool() {
        return commandsPool;
    }

    public FileStatusProvider getStatusProvider() {
        return cache;
    }

    public VcsFSCache getCacheProvider() {
        return cache;
    }

    public String getCacheIdStr() {
        return Long.toString(cacheId);
    }

    public void setIgnoredGarbageFiles(String regex) {
        ignoredGarbageFiles = Pattern.compile(regex);
    }

    public void setPromptForVarsForEachFile(boolean prompt) {
        promptForVarsForEachFile = prompt;
    }

    public boolean isPromptForVarsForEachFile() {
        return promptForVarsForEachFile;
    }

    protected String[] children(String name) {
        String[] names = super.children(name);
        if (names == null || ignoredGarbageFiles == null) return names;
        Vector kept = new Vector();
        for (int i = 0; i < names.length; i++)
            if (!ignoredGarbageFiles.matcher(names[i]).find()) kept.add(names[i]);
        return (String[]) kept.toArray(new String[0]);
    }
}
