/*
 * Runs a POSIX sh process for the shared Shell machinery. Lines are fed to it through an
 * autoflushing writer, and the readLine methods of its stdout and stderr readers serve directly as
 * the output readers, with no lines skipped. pwd reports the working directory, and markers are
 * echoed to stdout or, via >&2, to stderr.
 */
package com.github.selvelia.deft.api.shell;

import com.github.selvelia.deft.internal.shell.Shell;
import com.github.selvelia.deft.internal.shell.stream.ShellFunctions;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public final class LinuxShell extends Shell {

    private LinuxShell() throws ShellNotAvailableException {}

    public static LinuxShell openSession() throws ShellNotAvailableException {
        return new LinuxShell();
    }

    @Override
    protected ProcessBuilder builder() {
        return new ProcessBuilder("sh");
    }


    @Override
    protected ShellFunctions streams(Process process) {
        PrintWriter printWriter = new PrintWriter(
                new OutputStreamWriter(new BufferedOutputStream(process.getOutputStream())),
                true);
        // No charset is given here, so both readers decode with the JVM default charset.
        var outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        var errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

        return new ShellFunctions(printWriter::println, outputReader::readLine, errorReader::readLine);
    }

    @Override
    protected String locationCommand() {
        return "pwd";
    }

    @Override
    protected String echoToOutStream(String value) {
        return "echo " + value;
    }

    @Override
    protected String echoToErrorStream(String value) {
        return "echo " + value + ">&2";
    }
}
