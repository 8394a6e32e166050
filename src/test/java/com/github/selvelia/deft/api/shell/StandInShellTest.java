/*
 * Checks that PowerShell and CmdShell sessions split stdout from stderr, decode multi-byte output
 * and report the directory set by an earlier cd.
 */
package com.github.selvelia.deft.api.shell;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Runs against the stand-ins in stubs/, which the build puts first on PATH.
 */
class StandInShellTest {

    @Test
    void powerShellSeparatesStreamsAndReportsLocation(@TempDir Path dir) throws Exception {
        try (PowerShell shell = PowerShell.openSession()) {
            shell.executeCommand("cd '" + dir + "'");

            ShellCommandResult result = shell.executeCommand("echo hi; echo oops >&2");
            assertEquals("hi", result.getOutput());
            assertEquals("oops", result.getError());
            assertEquals(dir.toString(), result.getLocation());
            assertEquals("\u00e9", shell.executeCommand("printf '\\303\\251\\n'").getOutput());
        }
    }

    @Test
    void cmdShellDropsPromptLinesAndReportsDriveLocation(@TempDir Path dir) throws Exception {
        try (CmdShell shell = CmdShell.openSession()) {
            shell.executeCommand("cd '" + dir + "'");

            // Getting back only hi shows that lines other than the command's own output, such as
            // prompts, are left out.
            assertEquals("hi", shell.executeCommand("echo hi").getOutput());
            assertEquals("\u00e9", shell.executeCommand("printf '\\303\\251\\n'").getOutput());
            // With no space before >&2, the echoed text has no trailing space, so stderr must be
            // exactly oops.
            ShellCommandResult result = shell.executeCommand("echo oops>&2");
            assertEquals("", result.getOutput());
            assertEquals("oops", result.getError());
            // The expected location is the temp path with each slash turned into a backslash and
            // C: in front of it.
            assertEquals("C:" + dir.toString().replace('/', '\\'), result.getLocation());
        }
    }
}
