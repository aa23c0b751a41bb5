/*
 * Keeps one process-wide TCP connection in static fields and moves raw message bytes over it. send
 * opens the connection on first use, with a 60-second connect timeout and a 30-second read
 * timeout, then writes and flushes the message. The receive methods read from the same stream, so
 * a successful send must come first. close shuts the streams and the socket and clears all three
 * fields, so the next send connects anew.
 */
package com.allaria.mpos.socket;

import com.allaria.mpos.data.constant.APIConstant;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 
 *         发送和接收报文
 */
public class SocketUtils {

    /**
     * Shared by every caller; null means no connection is open.
     */
    private static Socket socket;

    private static InputStream inputStream = null;
    private static OutputStream outputStream = null;

    /**
     *         报文发送
     */
    public static boolean send(byte[] msg) {
        // Becomes false only when an IOException occurs while connecting or writing.
        boolean result=true;
        LogUtil.i("apk ", "s对象：" + socket);
        LogUtil.i("建立socket上送报文--》apk", Utils.byte2HexStr(msg, true));
        try {
            if (socket == null) {
                socket = new Socket();
                socket.connect(APIConstant.gateway(
                        "payment-gateway.example", 6666),60000);
                socket.setSoTimeout(30000);//设置超时 若一直长时间未收到数据则抛出socketTimeoutException
                socket.setKeepAlive(false);//关闭 TCP keep-alive
                if (socket.isConnected()) {
                    LogUtil.i("apk--SocketCtrl", "socket 建立成功！ ");
                }
                inputStream =socket.getInputStream();
                outputStream = socket.getOutputStream();

            }

            outputStream.write(msg);
            outputStream.flush();
        } catch (IOException  e) {
            e.printStackTrace();
            // If setup failed before the output stream was obtained, the half-opened socket is
            // closed and cleared so the next send starts over. A failure during the write leaves
            // the connection in place for close.
            if (outputStream == null && socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                socket = null;
            }
            result = false;
        }
        return result;

    }

    /**
     *         报文接收
     */
    public static int receive(byte[] buffer) throws IOException {
        // A single read: returns up to buffer.length bytes, possibly fewer than a whole reply, or
        // -1 at end of stream.
        return inputStream.read(buffer);
    }

    //8583报文接收
    public static int receive(byte[] buffer,int byteOffset, int byteCount) throws IOException {
        // A reply may arrive in parts: read until byteCount bytes are in, or the stream ends.
        int read = 0;
        // Loops until byteCount bytes have arrived; e.g. byteCount 100 with reads of 60 and then
        // 40 returns 100.
        while (read < byteCount) {
            int n = inputStream.read(buffer, byteOffset + read, byteCount - read);
            if (n < 0) {
                // At end of stream this returns -1 if nothing was read, otherwise the partial
                // count, so callers must compare the result with byteCount.
                return read == 0 ? -1 : read;
            }
            read += n;
        }
        return read;
    }

    /*
    * 再次读取数据
    * **/
    public static int receiveSecond(byte[] buffer) throws IOException {
        return inputStream.read(buffer);
    }


    public static void close() throws IOException {
        if(inputStream!=null)
            inputStream.close();
        if (outputStream!=null)
            outputStream.close();
        if(socket!=null)
            socket.close();
        // Clearing the fields makes the next send open a new socket rather than use the closed
        // one.
        inputStream = null;
        outputStream = null;
        socket = null;

    }
}
