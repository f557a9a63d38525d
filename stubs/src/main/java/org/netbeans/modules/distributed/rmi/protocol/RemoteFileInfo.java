/*
 * Stand-in for the remote-filesystem module's RemoteFileInfo: name, date and folder flag of one
 * remote file.
 */
package org.netbeans.modules.distributed.rmi.protocol;

import java.io.Serializable;
import java.util.Date;

public class RemoteFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fileName;
    private final long lastModified;
    private final boolean directory;

    public RemoteFileInfo(String fileName, long lastModified, boolean directory) {
        this.fileName = fileName;
        this.lastModified = lastModified;
        this.directory = directory;
    }

    public String getFileName() {
        return fileName;
    }

    public long lastModified() {
        return lastModified;
    }

    public boolean isDirectory() {
        return directory;
    }

    public String toString() {
        return fileName + (directory ? "/ " : " ") + new Date(lastModified);
    }
}
