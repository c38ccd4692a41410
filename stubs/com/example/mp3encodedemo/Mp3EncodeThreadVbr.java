/* Stand-in for com.example.mp3encodedemo.Mp3EncodeThreadVbr (LAME VBR mp3 encoder demo, not served): writes the PCM bytes it is fed into the named file. */
package com.example.mp3encodedemo;

import java.util.concurrent.BlockingQueue;

/** Mp3EncodeThread for little-endian 16-bit PCM byte blocks. */
public class Mp3EncodeThreadVbr extends Mp3EncodeThread {
    public Mp3EncodeThreadVbr(BlockingQueue<byte[]> queue, String path, String name) {
        super(queue, path, name);
    }
}
