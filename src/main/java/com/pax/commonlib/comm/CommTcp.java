/*
 * Implements the IComm byte-stream transport over one TCP socket. connect opens a non-blocking
 * SocketChannel and waits on a Selector, up to connectTimeout milliseconds, for the connection to
 * complete. It then discards any bytes already waiting, switches the channel to blocking mode and
 * takes the socket streams that send and recv use, so connect must succeed before either is
 * called. recv reads until the requested count or end of stream, using transTimeout as the socket
 * read timeout. Another thread can stop recv between reads through cancelRecv and a volatile flag.
 * disconnect clears all connection state, so connect can be called again afterwards.
 */
package com.pax.commonlib.comm;

import com.pax.commonlib.log.AppDebug;
import com.pax.commonlib.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class CommTcp implements IComm {
    private String ipAddress;
    private int port;
    /**
     * Both are in milliseconds. connectTimeout bounds the selector wait; transTimeout becomes the
     * socket read timeout at the start of each recv.
     */
    private int connectTimeout, transTimeout;
    /**
     * Volatile so that a cancelRecv call from another thread is seen by the loop in recv.
     */
    private volatile boolean recvCancelled;
    private SocketChannel socketChannel;

    private boolean connected;
    private OutputStream outputStream;
    private InputStream inputStream;

    /**
     * Scratch space used only to drain and discard pending input in connect and reset; its
     * contents are never kept.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(1024);

    public CommTcp(String ipAddr, int port, int conTimeout, int transTimeout) {
        this.ipAddress = CommonUtils.formatIpAddress(ipAddr);
        this.port = port;
        connectTimeout = conTimeout;
        this.transTimeout = transTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    @Override
    public int getTransTimeout() {
        return transTimeout;
    }

    @Override
    public void setTransTimeout(int timeout) {
        this.transTimeout = timeout;
    }

    @Override
    public void connect() throws CommException {
        Selector selector = null;
        try {
            InetSocketAddress isa = new InetSocketAddress(ipAddress, port);

            socketChannel = SocketChannel.open();
            // Non-blocking mode makes connect return at once, so the selector can enforce the
            // timeout. A connectTimeout of 0 makes select wait indefinitely.
            socketChannel.configureBlocking(false);
            selector = Selector.open();
            SelectionKey register = socketChannel.register(selector, SelectionKey.OP_CONNECT);
            socketChannel.connect(isa);
            int n = selector.select(connectTimeout);
            if (n == 0) {
                AppDebug.w("CommTcp", "no channel ready!");
                throw new IOException("No channel ready!");
            }
            if (!register.isConnectable()) {
                AppDebug.e("CommTcp", "not connectable!");
                throw new IOException("Not connectable!");
            }

            // finishConnect throws if the peer refused the connection; that lands in the catch
            // below as code -131073.
            if (!socketChannel.finishConnect()) {
                AppDebug.w("CommTcp", "not connected!");
                throw new IOException("Not connected!");
            } else {
                // The key must be cancelled before switching back to blocking mode, which is
                // refused while the channel holds a valid selection key.
                register.cancel();
                // Still in non-blocking mode, so read returns 0 as soon as nothing is pending, and
                // this loop only throws away bytes that arrived early.
                while (socketChannel.read(buffer) > 0) {
                    ((Buffer) buffer).clear();
                }
                // Blocking mode is required for the socket's stream reads and writes used by send
                // and recv.
                socketChannel.configureBlocking(true);
                outputStream = socketChannel.socket().getOutputStream();
                inputStream = socketChannel.socket().getInputStream();
                connected = true;
                AppDebug.i("CommTcp", "tcp connected!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Closing the half-opened channel releases it, and connected stays false.
            if (socketChannel != null) {
                try {
                    socketChannel.close();
                } catch (IOException ignored) {
                }
            }
            throw new CommException(-131073);
        } finally {
            if (selector != null) {
                try {
                    selector.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public ConnectStatus getConnectStatus() {
        return connected?ConnectStatus.CONNECTED:ConnectStatus.DISCONNECTED;
    }

    @Override
    public void disconnect() throws CommException {
        try {
            AppDebug.i("CommTcp", "closing...");
            // When not connected nothing is closed, but the finally block still clears the fields.
            if (connected) {
                socketChannel.socket().shutdownInput();
                socketChannel.socket().shutdownOutput();
                socketChannel.close();
                AppDebug.i("CommTcp", "ip client closed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (socketChannel != null) {
                try {
                    socketChannel.close();
                } catch (IOException ignored) {
                }
            }
            throw new CommException(-131076);
        } finally {
            // Runs on both success and failure, so the object always ends up disconnected and
            // ready for a new connect.
            socketChannel = null;
            inputStream = null;
            outputStream = null;
            connected = false;
            AppDebug.i("CommTcp", "close finally");
        }
    }

    @Override
    public void send(byte[] sendData) throws CommException {
        try {
            // Blocks until the whole array is written. Before connect, outputStream is null and
            // the resulting exception is reported as -131074.
            outputStream.write(sendData);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommException(-131074);
        }
    }

    @Override
    public byte[] recv(int maxBytesToRecv) throws CommException {
        byte[] ret, buf;
        // A zero count returns an empty array without touching the socket. A negative count throws
        // NegativeArraySizeException at the allocation, outside the try.
        if (maxBytesToRecv != 0) {
            buf = new byte[maxBytesToRecv];
            try {
                int recvLen = 0;
                if (socketChannel != null) {
                    // Set on every call, so a change made through setTransTimeout takes effect on
                    // the next recv; 0 means wait without limit.
                    socketChannel.socket().setSoTimeout(transTimeout);
                }
                // Clearing the flag here means a cancelRecv issued before recv starts is lost. The
                // flag is only checked between reads, so a read already blocked waits for data or
                // the timeout.
                recvCancelled = false;
                while (recvLen < maxBytesToRecv) {
                    if (recvCancelled) {
                        AppDebug.w("CommTcp", "recv cancelled! currently recved " + recvLen);
                        throw new CommException(-131079);
                    }
                    // Blocks until at least one byte arrives, the stream ends or the read timeout
                    // expires. A timeout throws SocketTimeoutException, which is reported as
                    // -131075, and bytes already read are dropped. Example: with a maximum of 10,
                    // reads of 4 and then 6 return 10 bytes.
                    int cLen = inputStream.read(buf, recvLen, maxBytesToRecv - recvLen);
                    if (cLen < 0) {
                        // if the connection has been reset, exception throws otherwise finish
                        if (recvLen > 0) break;
                        throw new IOException("Conntection reset");
                    } else if (cLen == 0) {
                        AppDebug.w("CommTcp", "tcp recv timed out!");
                        break;
                    }
                    recvLen += cLen;
                    AppDebug.d("CommTcp", "recved " + cLen + ", total " + recvLen);

                }
                // Trims the buffer to the number of bytes actually read.
                ret = new byte[recvLen];
                System.arraycopy(buf, 0, ret, 0, recvLen);
            } catch (CommException e) {
                e.printStackTrace();
                // Only the cancel check throws CommException inside the loop, so its code is
                // passed on unchanged; every other failure becomes -131075.
                if (e.getExceptionCode() == -131079) {
                    throw e;
                } else {
                    throw new CommException(-131075);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new CommException(-131075);
            }
        } else {
            ret = new byte[0];
        }
        return ret;
    }

    @Override
    public void reset() {
        try {
            socketChannel.configureBlocking(false);
            while (socketChannel.read(buffer) > 0) {
                ((Buffer) buffer).clear();
            }
            socketChannel.configureBlocking(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelRecv() {
        recvCancelled = true;
    }
}
