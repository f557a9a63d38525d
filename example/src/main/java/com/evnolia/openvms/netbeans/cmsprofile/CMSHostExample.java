/*
 * The host example: does the part of the IDE that loads this module and runs its commands, since
 * the IDE itself can't be had here. It starts the module as the IDE does (CMSInstaller.restored),
 * mounts a CMS filesystem on a working directory and a library folder in the Repository, lists its
 * root as the IDE does when it shows a mounted filesystem, runs the commands read from standard
 * input, one a line, as the IDE's VCS core runs them, prints what comes back to the listeners,
 * keeps the file rows (name, status, revision) in the status cache as the IDE does, and removes
 * the filesystem at the end. See README for the commands.
 */
package com.evnolia.openvms.netbeans.cmsprofile;

import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.CMSRemoteUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.netbeans.modules.vcs.advanced.CommandLineVcsFileSystem;
import org.netbeans.modules.vcscore.VcsAction;
import org.netbeans.modules.vcscore.commands.CommandDataOutputListener;
import org.netbeans.modules.vcscore.commands.CommandOutputListener;
import org.netbeans.modules.vcscore.util.VcsUtilities;
import org.netbeans.modules.vcscore.versioning.RevisionItem;
import org.openide.filesystems.Repository;

public class CMSHostExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: CMSHostExample <working directory> <library folder>");
            System.exit(2);
        }
        File work = new File(args[0]).getAbsoluteFile();
        File library = new File(args[1]).getAbsoluteFile();
        if (System.getProperty("distributed.runtimes") == null)
            System.setProperty("distributed.runtimes", "VMS=" + work.getParent());
        if (System.getProperty("netbeans.user") == null)
            System.setProperty("netbeans.user", new File(work.getParentFile(), ".netbeans").getPath());
        String runtime = System.getProperty("distributed.runtimes").split("=")[0];

        new CMSInstaller().restored();
        CommandLineVcsFileSystem fs = mount(work, library, runtime);
        run(fs, "list");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.trim().length() > 0) run(fs, line.trim());
        }
        Repository.getDefault().removeFileSystem(fs);
        System.exit(0);
    }

    /** Creates the CMS filesystem on a working directory and a library and adds it to the Repository. */
    static CommandLineVcsFileSystem mount(File work, File library, String runtime) throws Exception {
        CommandLineVcsFileSystem fs = new CommandLineVcsFileSystem();
        fs.readProfile("com/evnolia/openvms/netbeans/cmsprofile/cms.properties");
        fs.setRootDirectory(work);
        CMSRemoteUtil.updateFVSVar(fs.getVariables(), "ROOTDIR", work.getPath());
        CMSRemoteUtil.updateFVSVar(fs.getVariables(), "LIBRARY", library.getPath());
        CMSRemoteUtil.updateFVSVar(fs.getVariables(), "REMOTERUNTIME", runtime);
        Repository.getDefault().addFileSystem(fs);
        return fs;
    }

    /** Runs one line: a command name in lower case, files or a folder, and -r REVISION, -g GROUP, -m REMARK. */
    static void run(CommandLineVcsFileSystem fs, String line) {
        System.out.println("> " + line);
        List words = Arrays.asList(line.split("\\s+"));
        String name = (String) words.get(0);
        if (name.equals("finish")) {
            System.out.println(FinishDialog.showDialog() ? (FinishDialog.isRestart() ? "restart now" : "restart later") : "cancelled");
            return;
        }
        Hashtable vars = fs.getVariablesAsHashtable();
        StringBuffer paths = new StringBuffer();
        StringBuffer qpaths = new StringBuffer();
        int files = 0;
        for (int i = 1; i < words.size(); i++) {
            String word = (String) words.get(i);
            if (word.equals("-m")) {
                vars.put("REMARK", String.join(" ", words.subList(i + 1, words.size())));
                break;
            } else if (word.equals("-r") || word.equals("-g")) {
                vars.put(word.equals("-r") ? "REVISION" : "GROUP_NAME", words.get(++i));
            } else {
                String path = word.equals(".") ? "" : word.replace('/', File.separatorChar);
                if (files++ == 0) {
                    File file = new File(path);
                    boolean dir = name.equals("list") || new File(fs.getRootDirectory(), path).isDirectory();
                    vars.put("DIR", dir ? path : file.getParent() == null ? "" : file.getParent());
                    vars.put("FILE", dir ? "" : file.getName());
                }
                paths.append(path).append(' ');
                qpaths.append("${QUOTE}").append(path.length() == 0 ? "." : path).append("${QUOTE} ");
            }
        }
        if (files == 0) {
            vars.put("DIR", "");
            qpaths.append("${QUOTE}.${QUOTE}");
        }
        vars.put("PATHS", paths.toString().trim());
        vars.put("QPATHS", qpaths.toString().trim());
        vars.put("QMPATHS", qpaths.toString().trim());
        vars.put("NUM_FILES", Integer.toString(files));
        final boolean revisions = name.equals("revisions");
        final String dir = (String) vars.get("DIR");
        String command = revisions ? "REVISION_LIST" : name.toUpperCase();
        if (fs.getCommand(command) == null) {
            System.out.println("unknown command " + name);
            return;
        }
        boolean ok = VcsAction.doCommand(fs, fs.getCommand(command), vars,
            new CommandOutputListener() {
                public void outputLine(String l) { System.out.println(l); }
            },
            new CommandOutputListener() {
                public void outputLine(String l) { System.out.println("error: " + l); }
            },
            new CommandDataOutputListener() {
                public void outputData(String[] row) {
                    if (revisions) printRevisions(row[0]);
                    else {
                        System.out.println(String.join("  ", row));
                        if (row.length > 1) VcsAction.cacheRow(fs, dir, row);
                    }
                }
            },
            new CommandDataOutputListener() {
                public void outputData(String[] row) { System.out.println(String.join("  ", row)); }
            });
        System.out.println(ok ? "done" : "failed");
    }

    private static void printRevisions(String encoded) {
        try {
            for (Iterator it = ((List) VcsUtilities.decodeValue(encoded)).iterator(); it.hasNext(); ) {
                RevisionItem item = (RevisionItem) it.next();
                System.out.println(item.getRevisionVCS() + "  " + item.getDate() + "  " + item.getAuthor() + "  " + item.getMessage());
            }
        } catch (Exception e) {
            System.out.println("error: " + e);
        }
    }
}
