// Stand-in for the mail partner app com.lanretix.android.auemail: the mails it holds and its backup archive format.
package com.lanretix.android.auemail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** The mail app's mailbox; its archive is a zip with one RFC 822 .eml entry per mail. */
public final class MailStore {
    public static final class Mail {
        public final String from;
        public final String subject;
        public final String body;

        public Mail(String from, String subject, String body) {
            this.from = from;
            this.subject = subject;
            this.body = body;
        }

        String toEml() {
            return "From: " + from + "\r\nSubject: " + subject + "\r\n\r\n" + body;
        }

        static Mail fromEml(String eml) {
            int split = eml.indexOf("\r\n\r\n");
            String from = null, subject = null;
            for (String line : eml.substring(0, split).split("\r\n")) {
                if (line.startsWith("From: ")) from = line.substring(6);
                else if (line.startsWith("Subject: ")) subject = line.substring(9);
            }
            return new Mail(from, subject, eml.substring(split + 4));
        }
    }

    private static final List<Mail> MAILS = new ArrayList<>();
    public static String account = "user@example.com";

    private MailStore() {
    }

    public static synchronized void add(Mail mail) {
        MAILS.add(mail);
    }

    public static synchronized List<Mail> all() {
        return new ArrayList<>(MAILS);
    }

    public static synchronized void clear() {
        MAILS.clear();
    }

    public static long estimatedSize() {
        long size = 0;
        for (Mail m : all()) {
            size += m.toEml().getBytes(StandardCharsets.UTF_8).length;
        }
        return size;
    }

    public static void export(OutputStream out) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            int i = 0;
            for (Mail m : all()) {
                zip.putNextEntry(new ZipEntry("mail" + (++i) + ".eml"));
                zip.write(m.toEml().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }

    /** Reads an archive back into the mailbox; returns how many mails it held. */
    public static int importArchive(InputStream in) throws IOException {
        int count = 0;
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = zip.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                add(Mail.fromEml(buf.toString("UTF-8")));
                count++;
            }
        }
        return count;
    }
}
