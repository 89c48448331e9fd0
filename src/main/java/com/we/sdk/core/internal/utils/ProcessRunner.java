/*
 * Runs an external command and collects its standard output and error through two
 * StreamReaderThread readers. run starts the process and drains both streams on separate threads
 * while it waits for the exit code. It then interrupts and joins the readers. The getters only
 * return what those readers gathered, so they are only meaningful after run has created the
 * readers.
 */
package com.we.sdk.core.internal.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

class ProcessRunner {
    private List<String> command;
    private String input;
    private StreamReaderThread outputReader;
    private StreamReaderThread errorReader;

    ProcessRunner(List<String> command) {
        if (command == null) {
            throw new NullPointerException("The commandInformation is required.");
        }
        this.command = command;
        this.input = null;
    }

    int run() throws Exception, Error {
        Process process;
        OutputStream stdin = null;
        InputStream stdout = null;
        InputStream stderr = null;

        int exitCode = -99;
        try {
            process = new ProcessBuilder(command).start();
            stdout = process.getInputStream();
            stderr = process.getErrorStream();
            stdin = process.getOutputStream();

            // The stdout reader also gets the process's stdin and the input string, so it writes
            // that input before it starts reading.
            outputReader = new StreamReaderThread(stdout, stdin, input);
            errorReader  = new StreamReaderThread(stderr);

            // read info or error streams
            outputReader.start();
            errorReader.start();

            // wait for process to complete
            exitCode = process.waitFor();

            // stop the readers and wait for them to finish
            outputReader.interrupt();
            errorReader.interrupt();
            // Joining after waitFor ensures each reader thread has finished its run before the
            // getters read the collected output.
            outputReader.join();
            errorReader.join();
        } catch (Throwable ignored) {
            // Failures leave the last known exit code (-99 if the process never finished).
        }

        return exitCode;
    }

    String getOutput() {
        return outputReader.getOutput();
    }

    List<String> getOutputLines() {
        return outputReader.getLines();
    }

    String getErrorOutput() {
        return errorReader.getOutput();
    }
}
