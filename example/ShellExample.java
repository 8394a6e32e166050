import com.github.selvelia.deft.api.shell.CmdShell;
import com.github.selvelia.deft.api.shell.LinuxShell;
import com.github.selvelia.deft.api.shell.PowerShell;
import com.github.selvelia.deft.internal.shell.Shell;

/**
 * Opens the session named by the first argument (os, sh, powershell or cmd), runs each further
 * argument as one command, prints each result, then closes the session.
 */
public class ShellExample {

    public static void main(String[] args) throws Exception {
        // With no arguments, args[0] throws ArrayIndexOutOfBoundsException; try-with-resources
        // closes the session even when a command throws.
        try (Shell shell = open(args[0])) {
            for (int i = 1; i < args.length; i++) {
                System.out.println(shell.executeCommand(args[i]));
            }
        }
    }

    private static Shell open(String name) {
        switch (name) {
            case "os":
                return Shell.openSession();
            case "sh":
                return LinuxShell.openSession();
            case "powershell":
                return PowerShell.openSession();
            case "cmd":
                return CmdShell.openSession();
            default:
                // An unknown name fails before any session is opened, so there is nothing to
                // close.
                throw new IllegalArgumentException("Unknown session: " + name);
        }
    }
}
