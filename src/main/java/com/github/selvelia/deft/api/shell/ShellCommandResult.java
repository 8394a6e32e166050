/*
 * Immutable holder for one executed command: its stdout text, its stderr text, and the working
 * directory reported by the location command run right after it.
 */
package com.github.selvelia.deft.api.shell;

public class ShellCommandResult {

    private final String output;

    private final String error;

    private final String location;

    public ShellCommandResult(String output, String error, String location) {
        this.output = output;
        this.error = error;
        this.location = location;
    }

    public String getOutput() {
        return output;
    }

    public String getError() {
        return error;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "ShellCommandResult{" + "output='" + output + '\'' + ", error='" + error + '\'' + ", location='" +
               location + '\'' + '}';
    }
}
