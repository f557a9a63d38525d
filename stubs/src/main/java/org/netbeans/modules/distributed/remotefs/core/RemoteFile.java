/*
 * Stand-in for the remote-filesystem module's RemoteFile: the cached copy of one remote file.
 * The cache is the remote storage itself, so refreshing re-reads the file's FileObject.
 */
package org.netbeans.modules.distributed.remotefs.core;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;

public class RemoteFile {

    private final FileSystem fs;
    private final String resourcePath;

    public RemoteFile(FileSystem fs, String resourcePath) {
        this.fs = fs;
        this.resourcePath = resourcePath;
    }

    /** Refreshes the file, or its parent folder when the file is not known yet. */
    public void refresh() throws IOException {
        FileObject fo = fs.findResource(resourcePath);
        if (fo == null) {
            int slash = resourcePath.lastIndexOf('/');
            fo = slash < 0 ? fs.getRoot() : fs.findResource(resourcePath.substring(0, slash));
        }
        if (fo != null)
            fo.refresh();
    }
}
