/*
 * Stand-in for the rented remote phone (the cloud phone device that the session screen streams and
 * controls), which can't be had here. It speaks the app's own frame protocol (package
 * com.belvonor.cg.android.core: big-endian short type, big-endian short length, UTF-8 JSON) on
 * 127.0.0.1. Control port: answers the handshake from the JWT it is given (well formed and not
 * expired gives Code "200"), announces the screen after each good handshake, echoes heartbeats,
 * answers start-app requests, logs every input event and reply, and sends the requests the app
 * handles. Data port: answers the video negotiation with the stream size and the audio one with its
 * PCM format, then sends a short stream (H.264-like access units; silence), each unit as an int
 * length and the bytes, and reads the microphone bytes sent back.
 * Start alone: java ... com.belvonor.standin.RemotePhoneStandIn [control port] [data port]
 * then type "<type> [json]" lines (e.g. "0x0025 {\"type\":1}") to send requests to the app.
 */
package com.belvonor.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemotePhoneStandIn {
    /** One frame received: channel "control", "video" or "audio", its type and its load. */
    public static final class Frame {
        public final String channel;
        public final int type;
        public final String load;

        Frame(String channel, int type, String load) {
            this.channel = channel;
            this.type = type;
            this.load = load;
        }

        @Override
        public String toString() {
            return String.format("%s 0x%04X %s", channel, type, load);
        }
    }

    private static final Gson GSON = new Gson();
    public final List<Frame> received = new CopyOnWriteArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final List<DataOutputStream> controls = new CopyOnWriteArrayList<>();
    private ServerSocket control;
    private ServerSocket data;
    private final int width = 720;
    private final int height = 1280;

    /** Listens on 127.0.0.1; 0 takes a free port. */
    public void start(int controlPort, int dataPort) throws IOException {
        InetAddress host = InetAddress.getLoopbackAddress();
        control = new ServerSocket(controlPort, 50, host);
        data = new ServerSocket(dataPort, 50, host);
        accept(control, true);
        accept(data, false);
    }

    public int controlPort() {
        return control.getLocalPort();
    }

    public int dataPort() {
        return data.getLocalPort();
    }

    public void stop() {
        close(control);
        close(data);
        dropConnections();
    }

    /** Cuts every open connection, as a lost network would; it keeps listening. */
    public void dropConnections() {
        for (Socket s : sockets) {
            close(s);
        }
        sockets.clear();
        controls.clear();
    }

    /** The first frame of this channel and type received within the timeout, or null. */
    public Frame waitFor(String channel, int type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (Frame f : received) {
                if (f.channel.equals(channel) && f.type == type) {
                    return f;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Sends a frame to every connected app on the control port. */
    public void send(int type, String json) {
        for (DataOutputStream out : controls) {
            try {
                frame(out, type, json);
            } catch (IOException e) {
                controls.remove(out);
            }
        }
    }

    // The requests the app handles that the tests send (others: send(type, json)).
    public void vibrate(long durationMs) {
        send(0x0015, json("VibrationEffect", 1, "Duration", durationMs));
    }

    public void cancelVibrate() {
        send(0x0016, "");
    }

    public void showKeyBoard(int type) {
        send(0x0025, json("type", type));
    }

    public void getLocation() {
        send(0x002E, "");
    }

    private void accept(ServerSocket server, boolean isControl) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    sockets.add(s);
                    Thread c = new Thread(() -> serve(s, isControl), "remote-phone-client");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "remote-phone-accept");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s, boolean isControl) {
        try {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            if (isControl) {
                controls.add(out);
                serveControl(in, out);
            } else {
                serveData(in, out);
            }
        } catch (IOException e) {
            // The app closed the connection.
        } finally {
            close(s);
            sockets.remove(s);
        }
    }

    private void serveControl(DataInputStream in, DataOutputStream out) throws IOException {
        while (true) {
            int type = in.readUnsignedShort();
            byte[] load = new byte[in.readUnsignedShort()];
            in.readFully(load);
            String text = type == 0x0024 ? load.length + " bytes of JPEG" : new String(load, StandardCharsets.UTF_8);
            log(new Frame("control", type, text));
            if (type == 0x0001) {
                JsonObject auth = JsonParser.parseString(text).getAsJsonObject();
                boolean ok = validToken(auth.has("Token") ? auth.get("Token").getAsString() : null);
                frame(out, 0x0002, json("Code", ok ? "200" : "401", "Dscr", ok ? "" : "invalid token",
                        "UserId", auth.has("UserId") ? auth.get("UserId").getAsString() : "",
                        "SessionId", UUID.randomUUID().toString(), "Width", "" + width, "Height", "" + height));
                if (ok) {
                    frame(out, 0x0012, json("screenStatus", 0));
                }
            } else if (type == 0x0010) {
                frame(out, 0x0011, text);
            } else if (type == 0x0003) {
                frame(out, 0x0004, json("Code", "200"));
            }
        }
    }

    private void serveData(DataInputStream in, DataOutputStream out) throws IOException {
        int type = in.readUnsignedShort();
        byte[] load = new byte[in.readUnsignedShort()];
        in.readFully(load);
        JsonObject neg = JsonParser.parseString(new String(load, StandardCharsets.UTF_8)).getAsJsonObject();
        boolean video = neg.has("ChannelType") && neg.get("ChannelType").getAsInt() == 1;
        log(new Frame(video ? "video" : "audio", type, neg.toString()));
        if (!validToken(neg.has("Token") ? neg.get("Token").getAsString() : null)) {
            return;
        }
        if (video) {
            frame(out, 0x0002, json("Width", "" + width, "Height", "" + height));
            byte[][] units = {{0, 0, 0, 1, 0x67, 0x42, 0, 0x1f}, {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80},
                    {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0}, {0, 0, 0, 1, 0x41, (byte) 0x9a, 0, 0}};
            for (byte[] unit : units) {
                out.writeInt(unit.length);
                out.write(unit);
            }
            out.flush();
            while (in.read() >= 0) {
                // Keeps the channel open until the app closes it.
            }
        } else {
            frame(out, 0x0002, json("SampleRate", 44100, "Channels", 2));
            for (int i = 0; i < 3; i++) {
                out.writeInt(17640);
                out.write(new byte[17640]);
            }
            out.flush();
            while (true) {
                in.readFully(new byte[in.readInt()]);
            }
        }
    }

    /** A JWT (three parts) whose payload's exp lies ahead; a "JWT " or "Bearer " prefix is allowed. */
    static boolean validToken(String token) {
        if (token == null) {
            return false;
        }
        String[] parts = token.replaceFirst("^(JWT|Bearer) ", "").split("\\.");
        try {
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            return parts.length == 3 && payload.get("exp").getAsLong() * 1000 > System.currentTimeMillis();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void log(Frame f) {
        received.add(f);
        if (f.type != 0x0010) {
            System.out.println("remote phone got " + f);
        }
    }

    private static void frame(DataOutputStream out, int type, String json) throws IOException {
        byte[] load = json.getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            out.writeShort(type);
            out.writeShort(load.length);
            out.write(load);
            out.flush();
        }
    }

    private static String json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return GSON.toJson(map);
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws IOException {
        RemotePhoneStandIn phone = new RemotePhoneStandIn();
        phone.start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("remote phone stand-in: control port " + phone.controlPort() + ", data port " + phone.dataPort());
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = stdin.readLine()) != null; ) {
            String[] p = line.trim().split("\\s+", 2);
            if (!p[0].isEmpty()) {
                phone.send(Integer.decode(p[0]), p.length > 1 ? p[1] : "");
            }
        }
        phone.stop();
    }
}
