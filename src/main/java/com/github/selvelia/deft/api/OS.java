package com.github.selvelia.deft.api;

/**
 * The operating system this JVM runs on, worked out once from the "os.name" system property.
 */
public enum OS {

    WINDOWS,

    LINUX,

    MAC,

    UNKNOWN;

    /**
     * Fixed when the enum loads; later changes to os.name have no effect.
     */
    public static final OS CURRENT = detect(System.getProperty("os.name"));

    /**
     * Case-sensitive prefix match.
     */
    private static OS detect(String osName) {
        if (osName.startsWith("Windows")) {
            return WINDOWS;
        }
        if (osName.startsWith("Linux")) {
            return LINUX;
        }
        if (osName.startsWith("Mac")) {
            return MAC;
        }
        return UNKNOWN;
    }
}
