/*
 * Stand-in for org.sufficientlysecure.rootcommands.command.Command (not served by any registry): a
 * command line run by Shell, whose output lines (stderr merged) go to output() and whose exit code
 * goes to afterExecution().
 */
package org.sufficientlysecure.rootcommands.command;

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Command {

    private static final AtomicInteger ids = new AtomicInteger();

    private final int id = ids.incrementAndGet();
    private final String command;
    private final int timeout;
    private boolean finished;

    /** Waited for at most 10 s. */
    public Command(String... command) {
        this(10 * 1000, command);
    }

    /** One line per command string; waited for at most timeout ms. */
    public Command(int timeout, String... command) {
        this.timeout = timeout;
        StringBuilder sb = new StringBuilder();
        for (String line : command) sb.append(line).append('\n');
        this.command = sb.toString();
    }

    public abstract void output(int id, String line);

    public abstract void afterExecution(int id, int exitCode);

    /** Waits until the shell has run the command, at most the command's timeout. */
    public void waitForFinish() throws InterruptedException, TimeoutException {
        long end = System.currentTimeMillis() + timeout;
        synchronized (this) {
            for (long left; !finished; ) {
                if ((left = end - System.currentTimeMillis()) <= 0) throw new TimeoutException("Timeout: " + command.trim());
                wait(left);
            }
        }
    }

    // Called by Shell.
    public String getCommand() {
        return command;
    }

    public void commandOutput(String line) {
        output(id, line);
    }

    public void commandFinished(int exitCode) {
        afterExecution(id, exitCode);
        synchronized (this) {
            finished = true;
            notifyAll();
        }
    }
}
