/*
 * Stand-in for the flowerpot's setup side, a device that is not rebuilt. It listens on 127.0.0.1
 * (the JVM property flora.device points the app at it):
 * - TCP 8888, the hotspot setup protocol that DeviceConfigUtil speaks: frames start 0xFE 0xFE and
 *   a type byte. Type 1 asks for the serial (answered by type 2, length, 13 characters); type 3
 *   carries "ssid>password>server>port" after a length byte, which it keeps and answers with the
 *   ack (type 4) and, 1.5 s later, success (type 5).
 * - UDP 7001, the ESP-Touch stand-in's message "ssid\nbssid\npassword", which it keeps and answers
 *   with "its BSSID\nits address".
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class DeviceStandIn {
    public static final String SERIAL = "AB17120000099";
    public static final String BSSID = "18:fe:34:00:00:99";
    public static final int SETUP_PORT = 8888;
    public static final int ESPTOUCH_PORT = 7001;

    private final ServerSocket setupSocket;
    private final DatagramSocket esptouchSocket;

    /** What the last hotspot setup handed over: SSID, password, server address and port. */
    public volatile String[] wifiSetting;
    /** What the last ESP-Touch message handed over: SSID, BSSID and password. */
    public volatile String[] esptouchSetting;

    private DeviceStandIn() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        setupSocket = new ServerSocket();
        setupSocket.setReuseAddress(true);
        setupSocket.bind(new InetSocketAddress(loopback, SETUP_PORT));
        esptouchSocket = new DatagramSocket(new InetSocketAddress(loopback, ESPTOUCH_PORT));
        daemon(this::acceptSetups);
        daemon(this::answerEsptouch);
    }

    public static DeviceStandIn start() throws IOException {
        return new DeviceStandIn();
    }

    public void reset() {
        wifiSetting = null;
        esptouchSetting = null;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "device-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void acceptSetups() {
        while (!setupSocket.isClosed()) {
            try {
                final Socket s = setupSocket.accept();
                daemon(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                pending.write(buf, 0, n);
                byte[] bytes = pending.toByteArray();
                int used = handleFrames(bytes, out);
                pending.reset();
                pending.write(bytes, used, bytes.length - used);
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the connection
        }
    }

    /** Answers every whole frame in bytes; returns how many bytes were used. */
    private int handleFrames(byte[] b, OutputStream out) throws IOException, InterruptedException {
        int i = 0;
        while (i + 2 < b.length) {
            if ((b[i] & 0xff) != 0xfe || (b[i + 1] & 0xff) != 0xfe) {
                i++;
                continue;
            }
            int type = b[i + 2];
            if (type == 1) {
                byte[] sn = SERIAL.getBytes(StandardCharsets.US_ASCII);
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(new byte[]{(byte) 0xfe, (byte) 0xfe, 2, (byte) sn.length});
                frame.write(sn);
                out.write(frame.toByteArray());
                out.flush();
                i += 3;
            } else if (type == 3) {
                if (i + 3 >= b.length || i + 4 + (b[i + 3] & 0xff) > b.length) {
                    return i;
                }
                int length = b[i + 3] & 0xff;
                wifiSetting = new String(b, i + 4, length, StandardCharsets.UTF_8).split(">");
                out.write(new byte[]{(byte) 0xfe, (byte) 0xfe, 4});
                out.flush();
                // a device reports success once it has joined the home Wi-Fi, well after the ack
                Thread.sleep(1500);
                out.write(new byte[]{(byte) 0xfe, (byte) 0xfe, 5});
                out.flush();
                i += 4 + length;
            } else {
                i += 3;
            }
        }
        return i;
    }

    private void answerEsptouch() {
        byte[] buf = new byte[512];
        while (!esptouchSocket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                esptouchSocket.receive(p);
                esptouchSetting = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).split("\n");
                byte[] answer = (BSSID + "\n127.0.0.1").getBytes(StandardCharsets.UTF_8);
                esptouchSocket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }
}
