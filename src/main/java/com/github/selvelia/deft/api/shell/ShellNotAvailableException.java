/*
 * Unchecked exception thrown when a shell process can't start, ends at once, fails its setup
 * command, or the OS is unsupported.
 */
package com.github.selvelia.deft.api.shell;

public class ShellNotAvailableException extends RuntimeException {

    public ShellNotAvailableException(String message) {
        super(message);
    }

    public ShellNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
