// Stand-in for the yasea RTMP library's SrsRecordHandler (the app makes no local recording).
package net.ossrs.yasea;

import java.io.IOException;

public class SrsRecordHandler {
    public interface SrsRecordListener {
        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);

        void onRecordIllegalArgumentException(IllegalArgumentException e);

        void onRecordIOException(IOException e);
    }

    public SrsRecordHandler(SrsRecordListener listener) {
    }
}
