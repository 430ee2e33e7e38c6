/*
 * Runs one command through a shell process and collects its exit code and standard output.
 * Failures do not throw; they show up as a result of -1 and a null output.
 */
package com.melsabex.app.hearfun.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellUtils {

    public static class CommandResult {
        /**
         * -1 remains when the process cannot start, an I/O error occurs or the wait is
         * interrupted; in those cases output stays null.
         */
        public int result = -1;
        /** Standard output of the command. */
        public String output;
    }

    /** Runs one command in sh (su when asRoot) and waits for it. */
    public static CommandResult execCommand(String command, boolean asRoot) {
        CommandResult cr = new CommandResult();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(asRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // The command is written to the shell's standard input, and the "exit" that follows
            // makes the shell end once the command finishes.
            os.write(command.getBytes("UTF-8"));
            os.writeBytes("\nexit\n");
            os.flush();
            // Closing standard input sends end-of-input, so the shell cannot wait for more
            // commands.
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with single newlines and no trailing newline, so "a\nb\n"
                // becomes "a\nb".
                if (sb.length() > 0) sb.append('\n');
                sb.append(line);
            }
            reader.close();
            // waitFor is called only after standard output has reached its end, and it gives the
            // shell's exit code, usually that of the last command.
            cr.result = process.waitFor();
            cr.output = sb.toString();
        } catch (IOException e) {
            AppLog.error(e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that the caller's thread still sees the
            // interruption.
            Thread.currentThread().interrupt();
        } finally {
            // The process is destroyed on every path, including after a normal exit.
            if (process != null) process.destroy();
        }
        return cr;
    }
}
