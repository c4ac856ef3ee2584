// Stand-in for the RxFFmpeg library (not served): builds an ffmpeg argument list.
package io.microshow.rxffmpeg;

import java.util.ArrayList;

public class RxFFmpegCommandList extends ArrayList<String> {
    public RxFFmpegCommandList() {
    }

    public RxFFmpegCommandList append(String s) {
        add(s);
        return this;
    }

    /** "ffmpeg", "-y", then the appended arguments. */
    public String[] build() {
        String[] command = new String[size() + 2];
        command[0] = "ffmpeg";
        command[1] = "-y";
        for (int i = 0; i < size(); i++) command[i + 2] = get(i);
        return command;
    }
}
