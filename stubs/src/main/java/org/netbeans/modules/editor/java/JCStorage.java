/*
 * Stand-in for the Java editor's code-completion storage (JCStorage): kept per filesystem. A
 * filesystem in the Repository counts as being parsed (status 1) until stopFSParsing stops it
 * (status 0); one that is not in the Repository has status 0.
 */
package org.netbeans.modules.editor.java;

import java.util.HashMap;
import java.util.HashSet;

import org.openide.filesystems.FileSystem;
import org.openide.filesystems.Repository;

public class JCStorage {

    public static final int STATUS_NOT_PARSED = 0;
    public static final int STATUS_PARSING = 1;
    public static final int STATUS_PARSED = 2;

    private static final JCStorage STORAGE = new JCStorage();

    /** system name to JCStorageElement */
    private final HashMap elements = new HashMap();
    /** system names of the stopped filesystems */
    private final HashSet stopped = new HashSet();

    public static JCStorage getStorage() {
        return STORAGE;
    }

    public synchronized int getFSStatus(FileSystem fs) {
        String name = fs.getSystemName();
        element(name);
        if (stopped.contains(name) || Repository.getDefault().findFileSystem(name) != fs)
            return STATUS_NOT_PARSED;
        return STATUS_PARSING;
    }

    public synchronized void stopFSParsing(FileSystem fs) {
        stopped.add(fs.getSystemName());
        element(fs.getSystemName());
    }

    public synchronized JCStorageElement findFileSystemElement(String systemName) {
        return (JCStorageElement) elements.get(systemName);
    }

    private JCStorageElement element(String name) {
        JCStorageElement e = (JCStorageElement) elements.get(name);
        if (e == null) {
            e = new JCStorageElement(name);
            elements.put(name, e);
        }
        return e;
    }
}
