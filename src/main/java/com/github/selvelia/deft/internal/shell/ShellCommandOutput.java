package com.github.selvelia.deft.internal.shell;

/**
 * Holds one command's stdout and stderr as read up to the finish marker.
 */
public class ShellCommandOutput {

    private final String output;

    private final String error;

    /**
     * Both strings are stored as given, with no null check or trimming.
     */
    public ShellCommandOutput(String output, String error) {
        this.output = output;
        this.error = error;
    }

    public String getOutput() {
        return output;
    }

    public String getError() {
        return error;
    }
}
