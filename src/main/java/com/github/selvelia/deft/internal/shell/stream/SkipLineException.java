/*
 * Checked exception with no fields or message of its own, declared by OutReader.readLine.
 */
package com.github.selvelia.deft.internal.shell.stream;

public class SkipLineException extends Exception {

}
