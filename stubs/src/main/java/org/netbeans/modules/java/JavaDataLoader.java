/*
 * Stand-in for the Java module's data loader: recognizes .java and .JAVA files as
 * JavaDataObjects. Registered for the default DataLoaderPool in
 * META-INF/services/org.openide.loaders.DataLoader.
 */
package org.netbeans.modules.java;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.ExtensionList;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.UniFileLoader;

/**
 * Sets its extension list in initialize, after the superclass's own setup, and builds each
 * JavaDataObject in createMultiObject.
 */
public class JavaDataLoader extends UniFileLoader {

    private static final long serialVersionUID = 1L;

    public JavaDataLoader() {
        super("org.netbeans.modules.java.JavaDataObject");
    }

    protected void initialize() {
        super.initialize();
        ExtensionList ext = new ExtensionList();
        ext.addExtension("java");
        ext.addExtension("JAVA");
        setExtensions(ext);
    }

    protected String defaultDisplayName() {
        return "Java Sources";
    }

    protected MultiDataObject createMultiObject(FileObject primaryFile)
            throws DataObjectExistsException, IOException {
        return new JavaDataObject(primaryFile, this);
    }
}
