/*
 * Stand-in for the Java module's JavaDataObject: the data object of a .java file, giving its
 * source element (see org.openide.src.SourceElement). Loaded by JavaDataLoader.
 */
package org.netbeans.modules.java;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.src.SourceElement;

public class JavaDataObject extends MultiDataObject {

    private SourceElement source;

    public JavaDataObject(FileObject fo, MultiFileLoader loader) throws DataObjectExistsException {
        super(fo, loader);
    }

    protected int associateLookup() {
        return 1;
    }

    public synchronized SourceElement getSource() {
        if (source == null)
            source = new SourceElement(getPrimaryFile());
        return source;
    }
}
