/* Stand-in for the IDE's VCS API (org.netbeans.api.vcs), which no registry serves. */
package org.netbeans.api.vcs.commands;

/** The running of a command in a thread of its own. */
public class CommandTask {
    private final Thread thread;

    public CommandTask(Runnable runnable) {
        thread = new Thread(runnable, "VCS command");
        thread.start();
    }

    /** Waits at most timeout milliseconds (0: until the end); true when finished. */
    public boolean waitFinished(long timeout) throws InterruptedException {
        thread.join(timeout);
        return !thread.isAlive();
    }

    public void stop() {
        thread.interrupt();
    }
}
