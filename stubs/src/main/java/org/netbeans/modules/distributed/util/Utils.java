/*
 * Stand-in for the remote-filesystem module's Utils: only closing the editor of a file.
 */
package org.netbeans.modules.distributed.util;

import org.openide.cookies.CloseCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;

public class Utils {

    private Utils() {
    }

    /** Closes the file's editor through its CloseCookie; false when there is none or it refused. */
    public static boolean closeEditorFileObj(FileObject fo) {
        try {
            DataObject dobj = DataObject.find(fo);
            CloseCookie cc = (CloseCookie) dobj.getCookie(CloseCookie.class);
            return cc != null && cc.close();
        } catch (DataObjectNotFoundException e) {
            return false;
        }
    }
}
