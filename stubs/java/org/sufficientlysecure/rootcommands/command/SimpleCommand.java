/*
 * Stand-in for org.sufficientlysecure.rootcommands.command.SimpleCommand (not served by any
 * registry): a Command that keeps its output lines and exit code.
 */
package org.sufficientlysecure.rootcommands.command;

public class SimpleCommand extends Command {

    private final StringBuffer output = new StringBuffer();
    private volatile int exitCode;

    public SimpleCommand(String... command) {
        super(command);
    }

    @Override
    public void output(int id, String line) {
        output.append(line).append('\n');
    }

    @Override
    public void afterExecution(int id, int exitCode) {
        this.exitCode = exitCode;
    }

    public String getOutput() {
        return output.toString();
    }

    public int getExitCode() {
        return exitCode;
    }
}
