/*
 * Keeps a single shell process and runs commands on it one at a time. Each command is written,
 * then a fresh marker is echoed to each stream, and both streams are collected until each shows
 * its marker. The same round trip is then repeated with the subclass's location command to report
 * the working directory. Subclasses supply the process, its writer and readers, and the
 * shell-specific commands; builder and streams run from this constructor before any subclass field
 * is set. Reading runs on a two-thread daemon pool under a timeout, and a timeout or interrupt
 * closes the session, after which every command fails with IllegalStateException.
 */
package com.github.selvelia.deft.internal.shell;

import com.github.selvelia.deft.api.OS;
import com.github.selvelia.deft.api.shell.LinuxShell;
import com.github.selvelia.deft.api.shell.PowerShell;
import com.github.selvelia.deft.api.shell.ShellCommandResult;
import com.github.selvelia.deft.api.shell.ShellNotAvailableException;
import com.github.selvelia.deft.internal.shell.stream.CommandWriter;
import com.github.selvelia.deft.internal.shell.stream.OutReader;
import com.github.selvelia.deft.internal.shell.stream.ShellFunctions;
import com.github.selvelia.deft.internal.shell.stream.SkipLineException;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One long-lived shell process reused across commands; each command's output ends when a unique
 * marker is seen at the end of a line on each stream.
 */
public abstract class Shell implements AutoCloseable {

    private static final String LF = "\n";

    /**
     * Limit for one marker read covering both streams; when it runs out the session is closed.
     */
    private static final long maxWaitSeconds = 60L;

    private final ExecutorService executorService;

    private final Process process;

    private volatile boolean closed;

    /**
     * Writer and the two readers for the process, built once by the subclass and shared by every
     * command.
     */
    private final ShellFunctions streams;

    protected Shell() throws ShellNotAvailableException {
        // Daemon reader threads, one a stream, keep a stuck read from holding the JVM open.
        this.executorService = Executors.newFixedThreadPool(2, Shell::daemon);
        ProcessBuilder processBuilder = builder();
        this.closed = false;

        try {
            this.process = processBuilder.start();
            this.streams = streams(process);

            try {
                // A live shell keeps waiting for input, so true here means the process already
                // ended. A working shell therefore makes the constructor block the full 5 seconds.
                boolean isExited = process.waitFor(5, TimeUnit.SECONDS);
                if (isExited) {
                    throw new ShellNotAvailableException("Shell is not alive after start. Error code:" +
                                                         process.exitValue());
                }
            }
            catch (InterruptedException e) {
                // The half-built object is never returned, so the process is ended here and the
                // interrupt is rethrown unchecked.
                process.destroy();
                throw new RuntimeException(e);
            }
        }
        catch (IOException ex) {
            throw new ShellNotAvailableException("See cause", ex);
        }
    }

    /**
     * Picks PowerShell on Windows and sh on Linux and macOS; any other OS value is refused.
     */
    public static Shell openSession() throws ShellNotAvailableException {
        OS currentOs = OS.CURRENT;
        switch (currentOs) {
            case WINDOWS:
                return PowerShell.openSession();
            case LINUX:
            case MAC:
                return LinuxShell.openSession();
            default:
                throw new ShellNotAvailableException("Unsupported OS: " + currentOs);
        }
    }

    /**
     * Both round trips run under one lock, so no other caller's command can slip between a command
     * and its location query. The location is the stdout of the second trip, and that trip's
     * stderr is dropped.
     */
    public final synchronized ShellCommandResult executeCommand(String command) throws TimeoutException, IOException {
        ShellCommandOutput shellCommandOutput = executeCommandInternal(command);
        ShellCommandOutput locationCommandOutput = executeCommandInternal(locationCommand());

        return new ShellCommandResult(shellCommandOutput.getOutput(),
                shellCommandOutput.getError(),
                locationCommandOutput.getOutput());
    }

    @Override
    public final synchronized void close() {
        if (!closed) {
            // The flag is set first, so a repeated close, or a nested one from a failing command
            // on the same thread, does nothing more.
            closed = true;
            process.destroy();
            // shutdownNow interrupts the reader threads and makes the pool reject later tasks.
            executorService.shutdownNow();
        }
    }

    protected abstract ProcessBuilder builder();

    protected abstract ShellFunctions streams(Process process) throws IOException;

    protected abstract String locationCommand();

    protected abstract String echoToOutStream(String value);

    protected abstract String echoToErrorStream(String value);

    private synchronized ShellCommandOutput executeCommandInternal(String command)
            throws TimeoutException, IOException {
        checkState();

        // A random UUID makes the marker differ for each command, so earlier or unrelated output
        // is unlikely to end with it. It is COMM_OUT_FINISH_ followed by 36 UUID characters.
        String finishFlag = "COMM_OUT_FINISH_" + UUID.randomUUID().toString();
        CommandWriter commandWriter = streams.getCommandWriter();
        // All three lines are written before reading starts. The shell runs them in order, so each
        // marker is printed only after the command's own output.
        commandWriter.println(command);
        commandWriter.println(echoToOutStream(finishFlag));
        commandWriter.println(echoToErrorStream(finishFlag));

        // Reading runs on the pool so that get can bound it by maxWaitSeconds. IOException is
        // wrapped because the supplier can't throw checked exceptions, and it is unwrapped again
        // below.
        Future<ShellCommandOutput> future = CompletableFuture.supplyAsync(() -> {
            try {
                return readCommandResult(finishFlag);
            }
            catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }
        }, executorService);
        try {
            return future.get(maxWaitSeconds, TimeUnit.SECONDS);
        }
        catch (TimeoutException timeoutEx) {
            // A reader may stay blocked and the shell's state is unknown after an unfinished
            // command, so the session is closed rather than reused.
            future.cancel(true);
            close();
            throw timeoutEx;
        }
        catch (ExecutionException e) {
            // Only RuntimeExceptions leave the supplier. One wrapping an IOException from the
            // lambda above is rethrown as that IOException itself.
            RuntimeException cause = (RuntimeException) e.getCause();
            if (cause.getCause() instanceof IOException) {
                throw (IOException) cause.getCause();
            }
            else {
                throw cause;
            }
        }
        catch (InterruptedException e) {
            close();
            throw new RuntimeException(e);
        }
    }

    private void checkState() {
        if (closed) {
            throw new IllegalStateException("PowerShell is already closed. Please open a new session.");
        }
    }

    /**
     * Returns once both streams have reached the marker. A failure on the stderr side surfaces as
     * an IOException wrapping the ExecutionException.
     */
    public ShellCommandOutput readCommandResult(String flag) throws IOException {
        // Stderr is read on the second thread while stdout is read here, so a command filling the
        // stderr pipe first can't stall the shell.
        Future<String> error = executorService.submit(() -> readDataUntilFlag(streams.getErrorReader(), flag));
        String output = readDataUntilFlag(streams.getOutputReader(), flag);

        try {
            return new ShellCommandOutput(output, error.get());
        }
        catch (InterruptedException | ExecutionException e) {
            throw new IOException(e);
        }
    }

    /**
     * Collects lines until one ends with the flag, joining them with line feeds and dropping lines
     * the reader marks as skipped; end of stream before the marker is an IOException. Example:
     * lines 'a', 'b' and then the bare marker build "a\nb\n", which is trimmed to "a\nb". A marker
     * alone gives "".
     */
    private static String readDataUntilFlag(OutReader reader, String flag) throws IOException {
        StringBuilder outputBuilder = new StringBuilder();

        String line;
        while (true) {
            try {
                line = reader.readLine();
            }
            catch (SkipLineException e) {
                continue;
            }

            if (line == null) {
                throw new IOException("Stream reached end");
            }
            else if (line.endsWith(flag)) {
                // Output that ends without a line feed puts the marker at the end of its last line.
                outputBuilder.append(line, 0, line.length() - flag.length());
                break;
            }
            outputBuilder.append(line).append(LF);
        }

        // Only one trailing line feed is removed. Lines 'a', '' and then the marker build "a\n\n",
        // which becomes "a\n".
        int lineFeedIndex = outputBuilder.lastIndexOf(LF);
        if (lineFeedIndex != -1 && lineFeedIndex == outputBuilder.length() - 1) { // if last symbol of string is
            // Line feed
            outputBuilder.deleteCharAt(outputBuilder.length() - 1);
        }
        return outputBuilder.toString();
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    }
}
