/*
 * Drives a cmd.exe session for the shared Shell machinery. It starts cmd with the UTF-8 code page,
 * sends each line through an autoflushing writer, and reads both streams as UTF-8. Lines shaped
 * like a drive-letter prompt are discarded. The location command is cd, and the marker echoes go
 * to stdout or, with >&2, to stderr.
 */
package com.github.selvelia.deft.api.shell;

import com.github.selvelia.deft.internal.shell.Shell;
import com.github.selvelia.deft.internal.shell.stream.OutReader;
import com.github.selvelia.deft.internal.shell.stream.ShellFunctions;
import com.github.selvelia.deft.internal.shell.stream.SkipLineException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public final class CmdShell extends Shell {

    /**
     * Matches a whole line made of a drive letter, a colon, a backslash path, '>' and any text
     * after it, which is the shape of an echoed prompt followed by its command.
     */
    private static final Pattern COMMAND_PATTERN = Pattern.compile("[a-zA-Z]:\\\\.*>.*");

    private CmdShell() throws ShellNotAvailableException {}

    public static CmdShell openSession() throws ShellNotAvailableException {
        return new CmdShell();
    }

    @Override
    protected ProcessBuilder builder() {
        // /K keeps cmd running after chcp 65001 switches the console code page to UTF-8, which
        // matches the UTF-8 readers built below.
        return new ProcessBuilder("cmd.exe", "/K", "chcp", "65001");
    }

    @Override
    protected ShellFunctions streams(Process process) {
        // Autoflush is on, so each println reaches the process at once. The base class writes a
        // command and its two marker echoes and then blocks reading for them.
        PrintWriter printWriter = new PrintWriter(
                new OutputStreamWriter(new BufferedOutputStream(process.getOutputStream())),
                true);
        var outputReader = new CmdOutReader(process.getInputStream());
        var errorReader = new CmdOutReader(process.getErrorStream());

        return new ShellFunctions(printWriter::println, outputReader, errorReader);
    }

    @Override
    protected String locationCommand() {
        return "cd";
    }

    @Override
    protected String echoToOutStream(String value) {
        return "echo " + value;
    }

    @Override
    protected String echoToErrorStream(String value) {
        return "echo " + value + ">&2";
    }


    private static final class CmdOutReader implements OutReader {

        private final BufferedReader bufferedReader;

        private CmdOutReader(InputStream inputStream) {
            this.bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        }

        @Override
        public String readLine() throws IOException, SkipLineException {
            String line = bufferedReader.readLine();

            if (line == null) {
                return null;
            }

            // A prompt line is signalled with SkipLineException rather than returned, so the
            // reading loop in Shell drops it and reads the next line; any output line of this same
            // shape is dropped as well.
            if (COMMAND_PATTERN.matcher(line).matches()) {
                throw new SkipLineException();
            }

            return line;
        }
    }
}
