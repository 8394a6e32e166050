/*
 * Covers the life of a Shell session: the class chosen for this platform, a command that ends the
 * shell process, use after close, a second close, and a command that runs past the time limit.
 */
package com.github.selvelia.deft.internal.shell;

import com.github.selvelia.deft.api.shell.LinuxShell;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ShellTest {

    @Test
    void openSessionOnLinuxGivesWorkingLinuxShell() throws Exception {
        // Shell.openSession picks the class for the current OS, so on Linux it must return a
        // LinuxShell.
        try (Shell shell = Shell.openSession()) {
            assertInstanceOf(LinuxShell.class, shell);
            assertEquals("hi", shell.executeCommand("echo hi").getOutput());
        }
    }

    @Test
    void commandThatEndsTheShellThrowsIOException() {
        try (Shell shell = LinuxShell.openSession()) {
            // exit ends the shell process itself, so the call gets no result and throws
            // IOException instead.
            assertThrows(IOException.class, () -> shell.executeCommand("exit"));
        }
    }

    @Test
    void closedSessionRefusesCommandsAndClosesTwice() {
        Shell shell = LinuxShell.openSession();
        shell.close();
        // Once closed, the session refuses commands, while a second close must do nothing.
        assertThrows(IllegalStateException.class, () -> shell.executeCommand("echo hi"));
        assertDoesNotThrow(shell::close);
    }

    @Test
    void commandPastTheLimitTimesOutAndClosesSession() {
        Shell shell = LinuxShell.openSession();
        // sleep 65 outlasts the limit, so the call throws TimeoutException, and the next assertion
        // shows that the timeout also closed the session.
        assertThrows(TimeoutException.class, () -> shell.executeCommand("sleep 65"));
        assertThrows(IllegalStateException.class, () -> shell.executeCommand("echo hi"));
    }
}
