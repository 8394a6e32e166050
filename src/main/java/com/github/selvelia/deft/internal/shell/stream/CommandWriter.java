/*
 * Declares a sink that accepts text one line per println call.
 */
package com.github.selvelia.deft.internal.shell.stream;

public interface CommandWriter {

	void println(String line);
}
