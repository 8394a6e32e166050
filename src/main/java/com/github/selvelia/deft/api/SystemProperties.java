/*
 * Exposes directory paths read once from JVM system properties when the class loads, and looks up
 * a key among environment variables first and system properties second.
 */
package com.github.selvelia.deft.api;

import java.nio.file.Path;

public class SystemProperties {

    /**
     * Current user home directory.
     */
    public static final Path USER_DIRECTORY = Path.of(System.getProperty("user.home"));

    /**
     * Default temporary files directory.
     */
    public static final Path TEMP_DIRECTORY = Path.of(System.getProperty("java.io.tmpdir"));

    public static final Path CURRENT_JAVA_HOME = Path.of(System.getProperty("java.home"));

    public static String getFromEnvOrElseJava(String key) {
        return getFromEnvOrElseJava(key, null);
    }

    /**
     * An environment variable wins even when a system property with the same key is set. The
     * default applies only when both are absent, so the one-argument form returns null then.
     */
    public static String getFromEnvOrElseJava(String key, String defaultValue) {
        String value = System.getenv(key);
        if (value == null) {
            value = System.getProperty(key, defaultValue);
        }
        return value;
    }
}
