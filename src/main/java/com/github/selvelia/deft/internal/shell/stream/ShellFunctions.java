/*
 * Bundles one CommandWriter and two OutReaders, fixed at construction, and returns them unchanged
 * through getters.
 */
package com.github.selvelia.deft.internal.shell.stream;

public class ShellFunctions {

	private final CommandWriter commandWriter;

	private final OutReader outputReader;

	private final OutReader errorReader;

	/**
	 * Arguments are stored as given, with no null checks, and the two readers may be one object.
	 */
	public ShellFunctions(CommandWriter commandWriter, OutReader outputReader, OutReader errorReader) {
		this.commandWriter = commandWriter;
		this.outputReader = outputReader;
		this.errorReader = errorReader;
	}

	public CommandWriter getCommandWriter() {
		return commandWriter;
	}

	public OutReader getOutputReader() {
		return outputReader;
	}

	public OutReader getErrorReader() {
		return errorReader;
	}
}
