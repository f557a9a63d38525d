/*
 * Stand-in for the remote-filesystem module's RemoteFileService: file services of one runtime.
 * Paths are Unix-style OpenVMS paths such as /DKA0/work/sub; the first component is the device,
 * which must be the runtime folder's name (any case), the rest is looked up in that folder. Names
 * are matched ignoring case when no exact match exists, as OpenVMS does, and the trailing '.' of a
 * file without type (NAME.) is dropped.
 */
package org.netbeans.modules.distributed.rmi.protocol;

import openvms.host.DCLHost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.FileUtility;

public class RemoteFileService {

    private final File folder;

    public RemoteFileService(File folder) {
        this.folder = folder;
    }

    /** Creates the file empty, or empties it when it exists. */
    public void createFile(String path) throws RemoteException {
        File f = toLocal(path);
        if (!f.getParentFile().isDirectory())
            throw new RemoteException("Directory not found for " + path);
        try {
            new FileOutputStream(f).close();
        } catch (IOException e) {
            throw new RemoteException("Can't create " + path + ": " + e.getMessage());
        }
    }

    /**
     * With a directory: the entries of dir whose names match the regular expression pattern
     * (ignoring case; a pattern that equals the name also matches). Without one: pattern is the
     * path of a list file of "NAME REV DIRSPEC" lines, and the result holds each listed file that
     * exists.
     */
    public ArrayList findFilesDates(String dir, String pattern) throws RemoteException {
        ArrayList result = new ArrayList();
        if (dir != null && dir.length() > 0) {
            File d = toLocal(dir);
            if (!d.isDirectory())
                throw new RemoteException("Directory not found: " + dir);
            Pattern p = null;
            try {
                p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                // compared literally below
            }
            File[] files = d.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String name = files[i].getName();
                if (name.equalsIgnoreCase(pattern) || (p != null && p.matcher(name).matches()))
                    result.add(info(files[i]));
            }
            return result;
        }
        File list = toLocal(pattern);
        if (!list.isFile())
            throw new RemoteException("File list not found: " + pattern);
        try {
            BufferedReader in = new BufferedReader(new FileReader(list));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    StringTokenizer st = new StringTokenizer(line);
                    if (st.countTokens() < 3)
                        continue;
                    String name = FileUtility.removeVersion(st.nextToken());
                    st.nextToken();
                    String spec = st.nextToken("").trim();
                    File f;
                    try {
                        f = toLocal(FileUtility.openVMSPathToUnixPath(spec, true) + "/" + name);
                    } catch (RemoteException e) {
                        continue;
                    }
                    if (f.exists())
                        result.add(info(f));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RemoteException("Can't read file list " + pattern + ": " + e.getMessage());
        }
        return result;
    }

    private static RemoteFileInfo info(File f) {
        return new RemoteFileInfo(f.getName(), f.lastModified(), f.isDirectory());
    }

    /** Maps /DEVICE/a/b to the file a/b in the runtime folder, as the host itself does. */
    private File toLocal(String path) throws RemoteException {
        File f = path == null || !path.startsWith("/") ? null : new DCLHost(folder).local(DCLHost.noDot(path));
        if (f == null)
            throw new RemoteException("Path " + path + " is not on device " + folder.getName());
        return f;
    }
}
