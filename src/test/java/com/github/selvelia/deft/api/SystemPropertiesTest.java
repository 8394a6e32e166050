/*
 * Checks the order getFromEnvOrElseJava uses: an environment variable beats a Java system property
 * of the same name, a property is used when no variable exists, and the default, or null with no
 * default, comes back when neither exists.
 */
package com.github.selvelia.deft.api;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class SystemPropertiesTest {

    @Test
    void environmentWinsThenPropertyThenDefault() {
        // A PATH property is set as well, so the first assertion shows that the environment value
        // wins over it.
        System.setProperty("PATH", "from property");
        System.setProperty("deft.test.only.property", "from property");
        try {
            assertEquals(System.getenv("PATH"), SystemProperties.getFromEnvOrElseJava("PATH", "default"));
            assertEquals("from property", SystemProperties.getFromEnvOrElseJava("deft.test.only.property", "default"));
            assertEquals("default", SystemProperties.getFromEnvOrElseJava("deft.test.absent", "default"));
            assertNull(SystemProperties.getFromEnvOrElseJava("deft.test.absent"));
        }
        finally {
            // Clearing in finally keeps these properties out of later tests in the same JVM, even
            // when an assertion fails.
            System.clearProperty("PATH");
            System.clearProperty("deft.test.only.property");
        }
    }
}
