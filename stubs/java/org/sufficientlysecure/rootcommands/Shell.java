/*
 * Stand-in for org.sufficientlysecure.rootcommands.Shell (not served by any registry): one sh (or su)
 * process that runs the added commands in order. stderr is merged into stdout; after each command
 * the shell echoes a marker with $?, which ends that command's output and gives its exit code.
 */
package org.sufficientlysecure.rootcommands;

import org.sufficientlysecure.rootcommands.command.Command;
import org.sufficientlysecure.rootcommands.command.SimpleCommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Shell {

    private final String marker = ":end:" + UUID.randomUUID() + ":";
    private final ConcurrentLinkedQueue<Command> pending = new ConcurrentLinkedQueue<>();
    private final Process process;
    private final Writer in;

    private Shell(String shell) throws IOException {
        process = new ProcessBuilder(shell).redirectErrorStream(true).start();
        in = new OutputStreamWriter(process.getOutputStream());
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "Shell-" + shell);
        reader.setDaemon(true);
        reader.start();
    }

    public static Shell startShell() throws IOException {
        return new Shell("sh");
    }

    /** A root shell through su; an IOException where su is missing or does not give root. */
    public static Shell startRootShell() throws IOException {
        Shell shell = new Shell("su");
        SimpleCommand id = new SimpleCommand("id -u");
        try {
            shell.add(id).waitForFinish();
        } catch (Exception e) {
            throw new IOException("su did not answer", e);
        }
        if (!"0".equals(id.getOutput().trim())) {
            shell.process.destroy();
            throw new IOException("su gave no root shell: " + id.getOutput().trim());
        }
        return shell;
    }

    /** Queues the command and returns at once; the shell runs it after the ones added before. */
    public synchronized Command add(Command command) throws IOException {
        pending.add(command);
        in.write(command.getCommand() + "echo " + marker + "$?\n");
        in.flush();
        return command;
    }

    /** Ends the shell once the queued commands have run. */
    public synchronized void close() throws IOException {
        in.write("exit\n");
        in.close();
    }

    private void read() {
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                Command command = pending.peek();
                int at = line.indexOf(marker);
                String text = at < 0 ? line : line.substring(0, at);
                if (command != null && at != 0) command.commandOutput(text);
                if (at >= 0 && command != null) {
                    pending.poll();
                    command.commandFinished(Integer.parseInt(line.substring(at + marker.length()).trim()));
                }
            }
        } catch (IOException | NumberFormatException e) {
            // the shell went away
        }
        // The shell ended: what it never ran finishes with -1.
        for (Command command; (command = pending.poll()) != null; ) command.commandFinished(-1);
    }
}
