package com.belvonor.cg.android.core.channel.combination;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.belvonor.cg.android.core.message.BaseMsg;
import com.belvonor.cg.android.core.message.VideoHandshakeResponse;
import com.belvonor.cg.android.core.message.pojo.VideoHandshakeMsg;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * The video and audio channels of one remote phone: one TCP connection each to its data port,
 * opened by the channel's negotiation frame and answered by a 0x0002 frame (video: the stream
 * size; audio: the PCM format). Then each side sends media units as a big-endian int length and
 * the bytes: H.264 Annex-B access units decoded into the Surface, 16-bit PCM played with
 * AudioTrack, and, while recording, microphone PCM sent back on the audio connection.
 * Listener calls are posted to the main thread.
 */
public class CombinationChannelLifecycleObserver implements LifecycleEventObserver {
    private static final String TAG = "CombinationChannel";
    private static final String MIME_AVC = "video/avc";
    public static final int ERROR_CONNECT = 1;
    public static final int ERROR_LOST = 2;
    public static final int ERROR_DECODER = 3;
    private static final Gson GSON = new Gson();

    /** The audio channel's reply. */
    private static class AudioSpec {
        int SampleRate = 44100;
        int Channels = 2;
    }

    private interface Call {
        void run(ChannelStatusListener l);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ChannelStatusListener listener;
    private volatile String ip;
    private volatile int port;
    private Surface surface;
    private int width;
    private int height;
    private VideoNegotiationMessage videoNegotiation;
    private AudioNegotiationMessage audioNegotiation;
    private volatile Channel video;
    private volatile Channel audio;
    private volatile boolean recording;

    /** The gateway address is not used: the phone's own address is reached directly. */
    public CombinationChannelLifecycleObserver(Application application, String ip, int port, String gwAddr, int gwPort) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            forceCloseChannel();
        }
    }

    public void setChannelStatusListener(ChannelStatusListener listener) {
        this.listener = listener;
    }

    public void setCombinationChannel(String ip, int port, String gwAddr, int gwPort) {
        this.ip = ip;
        this.port = port;
    }

    /** Sets what the next openVideoChannel uses; width and height apply until the reply gives the size. */
    public void createVideoConnection(Surface surface, int width, int height, VideoNegotiationMessage message) {
        this.surface = surface;
        this.width = width;
        this.height = height;
        this.videoNegotiation = message;
    }

    public void createAudioConnection(AudioNegotiationMessage message) {
        this.audioNegotiation = message;
    }

    public void openVideoChannel() {
        if (videoNegotiation == null) {
            Log.e(TAG, "openVideoChannel: no video connection created");
            return;
        }
        if (video != null) {
            video.close();
        }
        video = new Channel(true, videoNegotiation.toBuff());
        video.start();
    }

    public void openAudioChannel() {
        if (audioNegotiation == null) {
            Log.e(TAG, "openAudioChannel: no audio connection created");
            return;
        }
        if (audio != null) {
            audio.close();
        }
        audio = new Channel(false, audioNegotiation.toBuff());
        audio.start();
    }

    public void closeVideoChannel() {
        if (video != null) {
            video.close();
            video = null;
            post(ChannelStatusListener::onVideoClose);
        }
    }

    public void closeAudioChannel() {
        stopRecord();
        if (audio != null) {
            audio.close();
            audio = null;
            post(ChannelStatusListener::onAudioClose);
        }
    }

    public void forceCloseChannel() {
        closeVideoChannel();
        closeAudioChannel();
    }

    /** Sends the microphone to the remote phone over the open audio channel. */
    public void startRecord() {
        Channel channel = audio;
        if (recording || channel == null || channel.out == null || channel.sampleRate == 0) {
            Log.e(TAG, "startRecord: audio channel not open or already recording");
            return;
        }
        recording = true;
        new Thread(() -> record(channel), TAG + "-record").start();
    }

    public void stopRecord() {
        recording = false;
    }

    private void record(Channel channel) {
        int rate = channel.sampleRate;
        int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
            byte[] pcm = new byte[size];
            while (recording && !channel.closed) {
                int n = recorder.read(pcm, 0, pcm.length);
                if (n > 0) {
                    synchronized (channel) {
                        channel.out.writeInt(n);
                        channel.out.write(pcm, 0, n);
                        channel.out.flush();
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "record stopped: " + e);
        } finally {
            recording = false;
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    private void post(Call call) {
        mainHandler.post(() -> {
            ChannelStatusListener l = listener;
            if (l != null) {
                call.run(l);
            }
        });
    }

    private final class Channel extends Thread {
        final boolean isVideo;
        final byte[] negotiation;
        volatile boolean closed;
        volatile Socket socket;
        volatile DataOutputStream out;
        volatile int sampleRate;

        Channel(boolean isVideo, byte[] negotiation) {
            super(TAG + (isVideo ? "-video" : "-audio"));
            this.isVideo = isVideo;
            this.negotiation = negotiation;
        }

        void close() {
            closed = true;
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            int error = ERROR_CONNECT;
            try {
                Socket s = new Socket();
                socket = s;
                s.setTcpNoDelay(true);
                s.connect(new InetSocketAddress(ip, port), 5000);
                error = ERROR_LOST;
                DataOutputStream o = new DataOutputStream(s.getOutputStream());
                o.write(negotiation);
                o.flush();
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                BaseMsg reply = BaseMsg.read(in);
                if (isVideo) {
                    error = playVideo(in, reply);
                } else {
                    out = o;
                    playAudio(in, reply);
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, getName() + " ended: " + e);
            } finally {
                close();
            }
            if (!closedByUs()) {
                int code = error;
                post(l -> {
                    if (isVideo) {
                        l.videoError(code);
                    } else {
                        l.audioError(code);
                    }
                });
            }
        }

        private boolean closedByUs() {
            return this != (isVideo ? video : audio);
        }

        private int playVideo(DataInputStream in, BaseMsg reply) throws IOException {
            VideoHandshakeMsg size = GSON.fromJson(VideoHandshakeResponse.parse(reply.getMsgType(), reply.getLoad())
                    .getLoadString(), VideoHandshakeMsg.class);
            post(l -> l.onVideoHandshake(size));
            post(ChannelStatusListener::onVideoOpen);
            MediaCodec codec = null;
            try {
                codec = MediaCodec.createDecoderByType(MIME_AVC);
                MediaFormat format = MediaFormat.createVideoFormat(MIME_AVC,
                        parse(size.Width, width), parse(size.Height, height));
                codec.configure(format, surface, null, 0);
                codec.start();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "H.264 decoder: " + e);
                if (codec != null) {
                    codec.release();
                }
                return ERROR_DECODER;
            }
            try {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean shown = false;
                while (!closed) {
                    byte[] unit = new byte[in.readInt()];
                    in.readFully(unit);
                    int index = codec.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        buffer.clear();
                        buffer.put(unit);
                        codec.queueInputBuffer(index, 0, unit.length, System.nanoTime() / 1000, 0);
                    }
                    for (int o = codec.dequeueOutputBuffer(info, 0); o != MediaCodec.INFO_TRY_AGAIN_LATER;
                         o = codec.dequeueOutputBuffer(info, 0)) {
                        if (o >= 0) {
                            codec.releaseOutputBuffer(o, true);
                            if (!shown) {
                                shown = true;
                                post(ChannelStatusListener::onShowCloudUi);
                            }
                        }
                    }
                }
            } finally {
                codec.stop();
                codec.release();
            }
            return ERROR_LOST;
        }

        private void playAudio(DataInputStream in, BaseMsg reply) throws IOException {
            AudioSpec spec = GSON.fromJson(reply.getLoadString(), AudioSpec.class);
            if (spec == null) {
                spec = new AudioSpec();
            }
            int mask = spec.Channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            int size = Math.max(AudioTrack.getMinBufferSize(spec.SampleRate, mask, AudioFormat.ENCODING_PCM_16BIT), 8192);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, spec.SampleRate, mask,
                    AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            sampleRate = spec.SampleRate;
            try {
                track.play();
                post(ChannelStatusListener::onAudioOpen);
                while (!closed) {
                    byte[] pcm = new byte[in.readInt()];
                    in.readFully(pcm);
                    track.write(pcm, 0, pcm.length);
                }
            } finally {
                track.release();
            }
        }
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
