/*
 * Declares a line source whose readLine may throw SkipLineException or IOException.
 */
package com.github.selvelia.deft.internal.shell.stream;

import java.io.IOException;

public interface OutReader {

	String readLine() throws SkipLineException, IOException;
}
