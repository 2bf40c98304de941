/*
 * Runs, on its own thread, a byte protocol over an already connected socket: it reads a device's
 * serial number, then sends the device Wi-Fi credentials and a server address. cfgWiFi sends the
 * get-SN request and answers a type-2 SN reply with the setup packet. It stops on a type-5 packet,
 * and the SN and the completion are reported to the handler. Packets start with two 0xFE bytes and
 * a type byte, and each outgoing packet is followed by a newline.
 */
package com.landarix.flora.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class DeviceConfigUtil extends Thread {
    private Socket socket;
    /**
     * Server address and port embedded in every Wi-Fi setup packet sent to the device.
     */
    private String ip = "203.0.113.10";
    private int port = 8888;

    private OutputStream out;
    private InputStream in;

    /**
     * Holds the SN only when a reply of exactly 13 characters arrived; it stays null otherwise,
     * and the completion message reports it.
     */
    private String sn = null;
    private Handler handler;

    String ssid;
    String pwd;

    public DeviceConfigUtil(Socket s, String ssid, String pwd, Handler h){
        this.socket = s;
        this.ssid = ssid;
        this.pwd = pwd;
        this.handler = h;
    }

    public Socket getSocket(){
        return socket;
    }

    @Override
    public void run() {
        cfgWiFi();
    }

    public void cfgWiFi(){
        try {
            Logger.e("=======start========");
            out = socket.getOutputStream();
            in = socket.getInputStream();
            byte buf[] = new byte[2048];
            beginWifiSetting();
            // Each read is parsed as one whole packet, and bytes split across reads are not
            // joined. A parse error is printed while the loop keeps reading until end of stream or
            // a type-5 packet.
            while (true) {
                int recvMsgSize = in.read(buf);
                if (recvMsgSize == -1) {
                    break;
                }

                if (recvMsgSize < 3)
                    continue;

                try {
                    ByteBuffer bb = ByteBuffer.wrap(buf, 0, recvMsgSize);
                    boolean isHeader = readHeader(bb);

                    if (isHeader) {
                        int type = bb.get();
                        if (type == 2) {
                            int length = bb.get();
                            // The length byte is only checked against 8; the SN is every byte that
                            // remains after it, not a slice of that length.
                            if (length >= 8) {
                                String sn = getSNResponse(bb);
                                if (sn.length() == 13) {
                                    this.sn = sn;
                                }
                                Logger.e("sn:" + sn);
                                // Message 101 carries the received string even when it is not 13
                                // characters long, both in obj and in the "sn" bundle entry.
                                Message msg = new Message();
                                msg.what = 101;
                                msg.obj = sn;
                                Bundle b = new Bundle();
                                b.putString("sn",sn);
                                msg.setData(b);
                                handler.sendMessage(msg);
                                // Sending the setup packet through slowSendPackage blocks this
                                // thread for about three seconds before the next read.
                                byte data[] = wrapWifiSetRequest(this.ssid, this.pwd, ip, port);
                                slowSendPackage(data);
                                Logger.e("begin to bind sn");
                            }
                        }
                        if (type == 4) {
                            Logger.e("wifi setting ack");

                        }
                        if (type == 5) {
                            Message msg = new Message();
                            msg.what = 0;
                            // Here sn is the field, so the completion message carries the
                            // 13-character SN or null.
                            msg.obj = sn;
                            Bundle b = new Bundle();
                            b.putString("sn",sn);
                            msg.setData(b);
                            handler.sendMessage(msg);
                            Logger.e("wifi setting succeed");
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }catch (UnknownHostException e){
            handler.sendEmptyMessage(404);
        }catch (IOException e1){
            // The connection dropped or was reset: the caller hears it as a lost connection.
            handler.sendEmptyMessage(404);
        }catch (Exception e2){
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * 包头为FEFE
     */
    public boolean readHeader(ByteBuffer bb) {
        int count = 0;
        // Scans forward for two 0xFE bytes anywhere in the buffer, skipping other bytes, and
        // leaves the position just after the second one. For FE FE 02 ..., the next get() returns
        // type 2.
        while (count < 2 && bb.position() < bb.limit()) {
            int dData = byte2IntValue(bb.get());
            if (dData == 0xfe) {
                count++;
            }
        }
        return count == 2;
    }

    public byte[] wrapSNGetRequest(){
        byte snGetPkg[] = {(byte)0XFE,(byte)0XFE,(byte)1};

        return snGetPkg;
    }

    public String getSNResponse(ByteBuffer bb){
        StringBuffer sb = new StringBuffer();
        while(bb.hasRemaining()){
            sb.append((char) bb.get());
        }
        return sb.toString();
    }

    public byte[] wrapWifiSetRequest(String ssid, String pwd, String serverIp, int port){
        StringBuffer sb = new StringBuffer();

        String splitChar = ">";
        sb.append(ssid).append(splitChar).append(pwd).append(splitChar).append(serverIp).append(splitChar).append(port);

        // Encoded with the platform default charset, so the length byte counts encoded bytes, not
        // characters.
        byte data[] = sb.toString().getBytes();

        int length = data.length;
        // Four header bytes (FE FE, type 3, length) come before the payload. For example, ssid
        // "a", pwd "b", server "s" and port 1 give "a>b>s>1", 7 bytes, and an 11-byte packet FE FE
        // 03 07 followed by the payload. Only the low 8 bits of the length are stored.
        ByteBuffer bb = ByteBuffer.allocate(length + 4);
        bb.put((byte)0XFE);
        bb.put((byte)0XFE);
        bb.put((byte)3);
        bb.put((byte)length);
        bb.put(data);

        return bb.array();
    }
    public void sendPackage(byte[] bs) {
        if (out != null && bs != null) {
            try {
                out.write(bs);
                out.write("\n".getBytes());
                Logger.d("send get sn package succeed");
            } catch (IOException e) {
                Logger.d("app send request error");
            }
        }
    }

    public void slowSendPackage(byte[] bs){
        try {
            Thread.sleep(2000L);
            sendPackage(bs);
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void beginWifiSetting(){
        byte data[] = wrapSNGetRequest();
        sendPackage(data);
    }

    /**
     * 将一个byte转换成一个整型数字
     */
    private int byte2IntValue(byte b) {
        return b & 0xff;
    }
}
