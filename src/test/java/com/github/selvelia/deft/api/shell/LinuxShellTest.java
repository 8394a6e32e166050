/*
 * Drives one LinuxShell session through several commands. It checks that the working directory set
 * by one call carries over to later calls. It checks that stdout and stderr come back as separate
 * strings with the trailing newline dropped. It also checks that the session keeps working after a
 * failed command and after a large burst on stderr.
 */
package com.github.selvelia.deft.api.shell;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LinuxShellTest {

    @Test
    void sessionKeepsStateAndSeparatesStreams(@TempDir Path dir) throws Exception {
        try (LinuxShell shell = LinuxShell.openSession()) {
            // The quotes keep spaces in the temp path from splitting the cd argument, and the
            // location check below depends on this cd having taken effect.
            shell.executeCommand("cd '" + dir + "'");

            ShellCommandResult result = shell.executeCommand("echo a; echo oops >&2; echo b");
            assertEquals("a\nb", result.getOutput());
            assertEquals("oops", result.getError());
            assertEquals(dir.toString(), result.getLocation());

            // An unknown command writes only to stderr, and the next command still runs, so a
            // failure does not end the session.
            ShellCommandResult unknown = shell.executeCommand("no_such_command_here");
            assertTrue(unknown.getError().contains("no_such_command_here"), unknown.getError());
            assertEquals("", unknown.getOutput());
            assertEquals("still here", shell.executeCommand("echo still here").getOutput());

            // 100000 bytes go to stderr before a short stdout line, and the length check shows
            // that every byte of the large stream is read and kept apart from stdout.
            ShellCommandResult flood = shell.executeCommand("head -c 100000 /dev/zero | tr '\\0' x >&2; echo done");
            assertEquals("done", flood.getOutput());
            assertEquals(100000, flood.getError().length());
            // printf abc writes no line ending, yet the result must still be exactly abc.
            assertEquals("abc", shell.executeCommand("printf abc").getOutput());
        }
    }
}
