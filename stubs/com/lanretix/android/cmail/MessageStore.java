// Stand-in for the messaging partner app com.lanretix.android.cmail: the messages it holds and its export/import file format.
package com.lanretix.android.cmail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** The partner app's message store: one message per row, in chat threads; export writes a zip of vMessage text. */
public final class MessageStore {
    public static final class Message {
        public final String threadId;
        public final String address;
        public final long date;
        public final String body;

        public Message(String threadId, String address, long date, String body) {
            this.threadId = threadId;
            this.address = address;
            this.date = date;
            this.body = body;
        }
    }

    private static final List<Message> MESSAGES = new ArrayList<>();

    private MessageStore() {
    }

    public static synchronized void add(Message message) {
        MESSAGES.add(message);
    }

    public static synchronized List<Message> all() {
        return new ArrayList<>(MESSAGES);
    }

    public static synchronized void clear() {
        MESSAGES.clear();
    }

    /** Writes the given threads' messages (all when threadIds is null) as a zip with one .vmg entry. */
    public static void export(File zip, List<String> threadIds) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("messages.vmg"));
            Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
            for (Message m : all()) {
                if (threadIds != null && !threadIds.contains(m.threadId)) {
                    continue;
                }
                w.write("BEGIN:VMSG\nX-THREAD:" + m.threadId + "\nTEL:" + m.address + "\nDATE:" + m.date
                        + "\nBODY:" + m.body.replace("\n", "\\n") + "\nEND:VMSG\n");
            }
            w.flush();
            out.closeEntry();
        }
    }

    /** Reads messages back from an export zip, or from a bare .vmg file, into the store; returns how many. */
    public static int importFile(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        try (FileInputStream in = new FileInputStream(file)) {
            BufferedReader reader;
            if (file.getName().endsWith(".vmg")) {
                reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            } else {
                ZipInputStream zin = new ZipInputStream(in);
                if (zin.getNextEntry() == null) {
                    throw new IOException("empty archive " + file);
                }
                reader = new BufferedReader(new InputStreamReader(zin, StandardCharsets.UTF_8));
            }
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        }
        int count = 0;
        String thread = null, tel = null, body = null;
        long date = 0;
        for (String line : lines) {
            if (line.startsWith("X-THREAD:")) thread = line.substring(9);
            else if (line.startsWith("TEL:")) tel = line.substring(4);
            else if (line.startsWith("DATE:")) date = Long.parseLong(line.substring(5));
            else if (line.startsWith("BODY:")) body = line.substring(5).replace("\\n", "\n");
            else if (line.equals("END:VMSG")) {
                add(new Message(thread, tel, date, body));
                count++;
            }
        }
        return count;
    }
}
