/*
 * Reads one process stream line by line on its own thread, keeping the text joined with newlines
 * and the list of lines. The three-argument constructor also wraps the process's stdin, so run
 * first writes one line of input and flushes it, then reads. The buffers are plain fields with no
 * synchronization, so callers read them only after joining the thread.
 */
package com.we.sdk.core.internal.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

class StreamReaderThread extends Thread {
    OutputStream stdin;
    InputStream stream;
    String input;
    StringBuilder output = new StringBuilder();
    List<String> lines = new ArrayList<>();
    PrintWriter writer;
    private boolean hasInput = false;

    StreamReaderThread(InputStream stream) {
        this.stream = stream;
    }

    StreamReaderThread(InputStream is, OutputStream os, String input) {
        this.stream = is;
        this.stdin = os;
        this.writer = new PrintWriter(stdin);

        this.input = input;
        this.hasInput = true;
    }

    @Override
    public void run() {
        if ( this.hasInput ) {
            writer.println( this.input );
            writer.flush();
        }

        BufferedReader reader=null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            String line = null;
            while (( line = reader.readLine()) != null) {
                // Every line gets a trailing "\n" in the text, the last one included; the list
                // holds the same lines without terminators.
                output.append(line + "\n");
                lines.add(line);
            }
        }  catch ( IOException ex ) {
            ex.printStackTrace();
        } catch ( Throwable ex) {
            ex.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch ( IOException ex) {}
        }
    }

    String getOutput() {
        return output.toString();
    }

    List<String> getLines() {
        return lines;
    }
}
