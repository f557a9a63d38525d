/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore;

import java.io.File;
import java.util.Hashtable;

import org.netbeans.modules.vcscore.cmdline.VcsAdditionalCommand;
import org.netbeans.modules.vcscore.commands.CommandDataOutputListener;
import org.netbeans.modules.vcscore.commands.CommandOutputListener;
import org.netbeans.modules.vcscore.commands.VcsCommand;
import org.openide.awt.StatusDisplayer;
import org.openide.util.RequestProcessor;

/** Runs the profile's commands as the IDE's actions do. */
public class VcsAction {
    private static final RequestProcessor REFRESHER = new RequestProcessor("VCS refresh");

    /**
     * Refreshes a directory (relative to the root, or an absolute path under it) in the
     * background: runs the LIST command, stores the rows in the status cache and reports
     * "Command Refresh finished." or "Command Refresh failed." in the status line.
     */
    public static void doList(final VcsFileSystem fileSystem, String dir) {
        String root = fileSystem.getRootDirectory().getAbsolutePath();
        final String relDir = dir.startsWith(root) ? dir.substring(Math.min(dir.length(), root.length() + 1)) : dir;
        REFRESHER.post(new Runnable() {
            public void run() {
                Hashtable vars = fileSystem.getVariablesAsHashtable();
                vars.put("DIR", relDir);
                CommandOutputListener ignore = line -> { };
                boolean ok = doCommand(fileSystem, fileSystem.getCommand("LIST"), vars, ignore, ignore,
                    row -> cacheRow(fileSystem, relDir, row), row -> { });
                StatusDisplayer.getDefault().setStatusText(ok ? "Command Refresh finished." : "Command Refresh failed.");
            }
        });
    }

    /** Stores a row a command returned (name, status, revision) for a file of dir in the status cache. */
    public static void cacheRow(VcsFileSystem fileSystem, String dir, String[] row) {
        String prefix = dir.length() == 0 ? "" : dir.replace(File.separatorChar, '/') + "/";
        String name = row[0].endsWith("/") ? row[0].substring(0, row[0].length() - 1) : row[0];
        fileSystem.getCacheProvider().setFile(prefix + name, row[1], row.length > 2 ? row[2] : "");
    }

    /**
     * Runs a command whose exec, once its variables are expanded, reads "CLASS.class ARGS...":
     * the class is created, given the filesystem and executed with the arguments.
     */
    public static boolean doCommand(VcsFileSystem fileSystem, VcsCommand command, Hashtable vars,
                                    CommandOutputListener stdout, CommandOutputListener stderr,
                                    CommandDataOutputListener data, CommandDataOutputListener dataErr) {
        String[] words = Variables.expand(vars, (String) command.getProperty("exec"), true).trim().split("\\s+");
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        try {
            if (!words[0].endsWith(".class")) throw new ClassNotFoundException(words[0] + " is not a class command");
            VcsAdditionalCommand cmd = (VcsAdditionalCommand) Class.forName(
                words[0].substring(0, words[0].length() - ".class".length())).getDeclaredConstructor().newInstance();
            cmd.setFileSystem(fileSystem);
            return cmd.exec(vars, args, stdout, stderr, data, (String) command.getProperty("data.regex"),
                            dataErr, (String) command.getProperty("error.regex"));
        } catch (ReflectiveOperationException e) {
            if (stderr != null) stderr.outputLine(command.getName() + ": " + e);
            return false;
        }
    }
}
