/*
 * Runs powershell.exe reading commands from standard input, for the shared Shell machinery. The
 * constructor runs after Shell has already started the process and built the streams. It sends one
 * setup command that switches input and console output encoding to UTF-8, to match the UTF-8
 * readers. If that setup fails, it closes the session and throws ShellNotAvailableException.
 * Location comes from the path of Get-Location, and the stderr marker is written with
 * WriteErrorLine.
 */
package com.github.selvelia.deft.api.shell;

import com.github.selvelia.deft.internal.shell.Shell;
import com.github.selvelia.deft.internal.shell.stream.ShellFunctions;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeoutException;

public final class PowerShell extends Shell {

    private PowerShell() throws ShellNotAvailableException {
        try {
            // This goes through executeCommand, so it also runs the location command and is
            // bounded by the base class timeout.
            executeCommand("$OutputEncoding = [Console]::OutputEncoding = [Text.UTF8Encoding]::UTF8");
        }
        catch (TimeoutException | IOException e) {
            close();
            throw new ShellNotAvailableException("Unknown error", e);
        }
    }

    public static PowerShell openSession() throws ShellNotAvailableException {
        return new PowerShell();
    }

    @Override
    protected ProcessBuilder builder() {
        // "-Command -" makes PowerShell read commands from standard input, and -NoExit keeps it
        // alive between them.
        return new ProcessBuilder("powershell.exe",
                "-ExecutionPolicy",
                "Bypass",
                "-NoExit",
                "-NoProfile",
                "-Command",
                "-");
    }

    @Override
    protected ShellFunctions streams(Process process) {
        PrintWriter commandWriter = new PrintWriter(
                new OutputStreamWriter(new BufferedOutputStream(process.getOutputStream())),
                true);

        var outputReader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        var errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8));

        return new ShellFunctions(commandWriter::println, outputReader::readLine, errorReader::readLine);
    }

    @Override
    protected String locationCommand() {
        return "Get-Location | Foreach-Object { $_.Path }";
    }

    @Override
    protected String echoToOutStream(String value) {
        return "echo " + value;
    }

    @Override
    protected String echoToErrorStream(String value) {
        // The markers the base class passes contain only letters, digits, underscores and hyphens,
        // so they sit inside the single-quoted string unchanged.
        return "$host.ui.WriteErrorLine('" + value + "')";
    }
}
