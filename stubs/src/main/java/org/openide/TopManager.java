/*
 * Stand-in for the old openide TopManager: only the error manager, which is the real
 * org.openide.ErrorManager.getDefault().
 */
package org.openide;

public class TopManager {

    private static final TopManager DEFAULT = new TopManager();

    public static TopManager getDefault() {
        return DEFAULT;
    }

    public ErrorManager getErrorManager() {
        return ErrorManager.getDefault();
    }
}
