/*
 * Stand-in for the Java editor's code-completion storage element of one filesystem
 * (JCStorageElement): only its auto-update flag.
 */
package org.netbeans.modules.editor.java;

public class JCStorageElement {

    private final String name;
    private boolean autoUpdate = true;

    public JCStorageElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public synchronized boolean isAutoUpdate() {
        return autoUpdate;
    }
}
