/* Stand-in for the LAME-based mp3 encoder demo (com.example.mp3encodedemo), not served by any registry: shared file writer of the stand-in threads. */
package com.example.mp3encodedemo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes 16-bit mono PCM into the named file behind a RIFF/WAVE header (the stand-in encodes no
 * mp3; players read the header, not the name). The sizes in the header are set on close.
 */
final class WavFile {
    private final RandomAccessFile out;
    private long dataBytes;

    WavFile(String path, String name, int sampleRate) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        out.write(new byte[44]);
        header(sampleRate);
    }

    void write(short[] pcm) throws IOException {
        byte[] b = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            b[2 * i] = (byte) pcm[i];
            b[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        write(b);
    }

    void write(byte[] pcm) throws IOException {
        out.write(pcm);
        dataBytes += pcm.length;
    }

    void close(int sampleRate) throws IOException {
        header(sampleRate);
        out.close();
    }

    private void header(int rate) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        le32(36 + dataBytes);
        out.writeBytes("WAVEfmt ");
        le32(16);
        le16(1);
        le16(1);
        le32(rate);
        le32(rate * 2L);
        le16(2);
        le16(16);
        out.writeBytes("data");
        le32(dataBytes);
        out.seek(44 + dataBytes);
    }

    private void le16(int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private void le32(long v) throws IOException {
        le16((int) (v & 0xffff));
        le16((int) ((v >> 16) & 0xffff));
    }
}
