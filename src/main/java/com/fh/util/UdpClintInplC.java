/*
 * A single shared UDP client that sends text commands to a device and parses the framed status
 * replies it gets back. createClient queues a UdpSocketCreator on a three-thread executor; once a
 * socket is bound, it stores host and port, starts one send thread and one receive thread, and
 * posts success to the listeners. sendCommand wraps id, command and params in a DataForm, and the
 * send thread turns each one into a "CTP:" line and sends it to the stored host and port. The
 * receive thread passes each datagram to handleReceivedBytes, which joins it with leftover bytes,
 * cuts out frames and hands them to listeners and the EventBus. The socket, listeners, host, port
 * and leftover buffer are static and shared by every thread.
 */
package com.fh.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jieli.lib.stream.beans.CmdInfo;
import com.jieli.lib.stream.beans.DataForm;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.interfaces.ICommandApi;
import com.jieli.lib.stream.udp.UdpClientCode;
import com.jieli.lib.stream.udp.UdpDeviceListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

public class UdpClintInplC implements ICommandApi, ICommon {
    private final static String TAG = UdpClintInplC.class.getSimpleName();
    /**
     * Created on first use; closeClient sets it back to null, so the next getInstance builds a new
     * object with a new main-thread handler and executor.
     */
    private static UdpClintInplC instance;
    /**
     * Created lazily by registerUdpDeviceListener; the notifiers skip delivery while it is still
     * null.
     */
    private static Set<UdpDeviceListener> listeners;
    /**
     * Written by the creator task and closeSocketTask and read by both worker threads; null means
     * no client, and the receive thread then polls once a second.
     */
    private static DatagramSocket socket;
    private static Handler mainHandler;
    private SendThread sendThread;
    private ReceiveThread receiveThread;
    /**
     * Set only after a successful bind, so sends go to the target of the last successful creation.
     */
    private static String host;
    private static int port;
    /**
     * Unparsed tail of earlier datagrams (a header cut short, or fewer than 19 bytes); it is
     * prepended to the next datagram.
     */
    private static byte[] pendingBytes;
    private ExecutorService executor;

    private UdpClintInplC() {
        mainHandler = new Handler(Looper.getMainLooper());
        // Runs socket creation off the caller's thread; submitTask builds a new pool if
        // closeClient has set this to null.
        executor = Executors.newFixedThreadPool(3);
    }

    public static UdpClintInplC getInstance() {
        if (instance == null) {
            synchronized (UdpClintInplC.class) {
                if (instance == null) {
                    instance = new UdpClintInplC();
                }
            }
        }
        return instance;
    }

    @Override
    public void createClient(String host, int port) {
        // Both threads are stopped first so nothing uses the socket that is about to be replaced.
        // The old socket is closed here, before the creator is queued, so the close never hits the
        // new one.
        stopSendThread();
        stopReceiveThread();
        if (null != socket) {
            Dbug.w(TAG, "Socket Client is already exist.");
            closeSocketTask.run();
        }
        Dbug.i(TAG, "prepare Socket Client .");
        submitTask(new UdpSocketCreator(host, port));
    }

    @Override
    public void closeClient() {
        // Closing the socket first makes a thread blocked in receive throw; after its one-second
        // pause it sees the cleared flag and leaves its loop.
        closeSocketTask.run();
        stopSendThread();
        stopReceiveThread();
        instance = null;
        // Drops listener callbacks already posted but not yet run, so none arrive after close.
        mainHandler.removeCallbacksAndMessages(null);
        if (null != executor) {
            // shutdownNow discards a queued creator that has not started yet.
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public void sendCommand(String id, String cmd, String... params) {
        // Params are joined with single spaces and trimmed; for example "a", "b" gives "a b". With
        // no params, cmdParams stays null and is sent as a zero-length field.
        String cmdParams = null;
        if (params != null && params.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String param : params) {
                sb.append(param).append(' ');
            }
            cmdParams = sb.toString().trim();
        }
        DataForm dataForm = new DataForm();
        dataForm.setId(id);
        dataForm.setCmd(cmd);
        dataForm.setParams(cmdParams);
        // Only queues the form; formatting and sending happen on the send thread.
        dispatchDataForm(dataForm);
    }

    /**
     * 请求状态信息
     */
    public void requestStatus(String id, String command) {
        // The single space trims to an empty string, so this sends the zero-length form, for
        // example "CTP:0001 0012 0000 " for id "1" and command "12".
        sendCommand(id, command, " ");
    }

    /**
     * 通知监听者 创建客户端成功
     */
    private static void notifyCreateSuccess() {
        // All three notifiers post to the main looper, so listener callbacks and the loop over the
        // listener set run on the UI thread.
        if (mainHandler != null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listeners) {
                        for (UdpDeviceListener listener : listeners) {
                            listener.onCreateSuccess();
                        }
                    }
                }
            });
    }

    /**
     * 通知错误状态
     *
     * @param errorCode 错误状态码
     */
    private static void notifyError(final int errorCode) {
        if (mainHandler != null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listeners)
                        for (UdpDeviceListener listener : listeners) {
                            // Code 1 comes from three bind failures in the creator and code 3 from
                            // five receive errors in a row.
                            listener.onError(errorCode, UdpClientCode.getDescForCode(errorCode));
                        }
                }
            });
    }

    /**
     * 通知监听者 接收到的数据
     */
    private static void notifyReceive(final StateInfo stateInfo) {
        if (mainHandler != null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listeners) {
                        for (UdpDeviceListener listener : listeners) {
                            listener.onReceive(stateInfo);
                        }
                    } else {
                        Dbug.e(TAG, "OnReceiverListener is null, you MUST implement it.");
                    }
                }
            });
    }

    /**
     * 注册监听者
     *
     * @param listener UDP设备状态变化监听器
     * @return true : 注册成功
     */
    public boolean registerUdpDeviceListener(UdpDeviceListener listener) {
        if (null == listeners) {
            listeners = new HashSet<>();
        }
        // The set is created even for a null listener; the result is false for null or for a
        // listener that is already registered.
        return null != listener && listeners.add(listener);
    }

    /**
     * 销毀监听者
     *
     * @param listener UDP设备状态变化监听器
     * @return true : 取消注册成功
     */
    public boolean unregisterUdpDeviceListener(UdpDeviceListener listener) {
        return null != listeners && null != listener && listeners.remove(listener);
    }

    /**
     * 开启发送数据线程
     */
    private synchronized void startSendThread() {
        // Does nothing if a send thread already exists; running is set before start so the run
        // loop does not exit at once.
        if (null == sendThread) {
            sendThread = new SendThread();
            sendThread.running = true;
            sendThread.start();
        }
    }

    /**
     * 停止发送数据线程
     */
    private void stopSendThread() {
        if (null != sendThread) {
            if (sendThread.running) {
                // stopSending clears the queue and wakes the thread so it leaves its loop; nulling
                // the field lets dispatchDataForm create a fresh thread.
                sendThread.stopSending();
            }
            sendThread = null;
        }
    }

    /**
     * 开启接收数据线程
     */
    private void startReceiveThread() {
        if (receiveThread == null) {
            receiveThread = new ReceiveThread();
            receiveThread.start();
        }
    }

    /**
     * 停止接收数据线程
     */
    private void stopReceiveThread() {
        if (receiveThread != null) {
            // cancel only clears the flag; a thread blocked in receive leaves after its next
            // datagram or error.
            receiveThread.cancel();
            receiveThread = null;
        }
    }

    /**
     * 排队任务
     *
     * @param runnable runnable
     */
    private void submitTask(Runnable runnable) {
        if (null == executor) {
            executor = Executors.newFixedThreadPool(3);
        }
        // A runnable submitted after the pool is shut down is dropped without notice.
        if (executor != null && !executor.isShutdown() && runnable != null) {
            executor.submit(runnable);
        }
    }

    /*----------------------------------------private function / subClass / subClass implementation----------------------------------------*/

    private class UdpSocketCreator implements Runnable {
        private String host;
        private int port;
        /**
         * Milliseconds spent waiting between failed binds, one second per failure.
         */
        private int connectingTime;

        UdpSocketCreator(String host, int port) {
            this.host = host;
            this.port = port;
            connectingTime = 0;
        }

        @Override
        public void run() {
            // Counts bind failures; on the third, error 1 is posted and the task ends, after the
            // first two failures each waited one second.
            int errorCount = 0;
            while (true) {
                try {
                    // Created unbound so that the reuse-address option can be set before bind; the
                    // local port bound is the same number as the remote port.
                    socket = new DatagramSocket(null);
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(port));
                } catch (SocketException e) {
                    e.printStackTrace();
                    errorCount++;
                    socket = null;
                    if (errorCount >= 3) {
                        notifyError(1);//通知异常情告
                        Dbug.i(TAG, "UDP ERROR_CONNECTION_EXCEPTION------------");
                        break;
                    }
                }
                if (socket != null) {
                    // The statics are written only after a successful bind, before the threads
                    // that read them are started.
                    UdpClintInplC.host = host;
                    UdpClintInplC.port = port;
                    startSendThread();
                    // The receive thread reads the static socket, which is already assigned at
                    // this point.
                    startReceiveThread();
                    notifyCreateSuccess();
                    Dbug.i(TAG, "Create udp socket success--------------");
                    break;
                } else {
                    Dbug.w(TAG, "mUdpSocketClient is null. connectingTime : " + connectingTime);
                    SystemClock.sleep(1000);
                    connectingTime += 1000;
                    if (connectingTime >= 60000) {
                        notifyError(2);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 关闭socket的任务
     */
    private Runnable closeSocketTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (null != socket) {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
    };

    /**
     * 接收数据的线程
     */
    private static class ReceiveThread extends Thread {
        /**
         * Volatile because cancel is called from another thread than the loop that reads it.
         */
        private volatile boolean running = false;
        /**
         * Counts consecutive failures; any successful receive resets it to zero.
         */
        private int errorCount = 0;

        void cancel() {
            running = false;
        }

        public void run() {
            running = true;
            byte[] buffer;
            DatagramPacket receivePacket;
            while (running) {
                if (socket == null) {
                    SystemClock.sleep(1000);
                } else {
                    try {
                        // A new buffer is sized from the socket's receive buffer size on each
                        // pass; datagram bytes beyond the buffer length would be cut off by
                        // receive.
                        buffer = new byte[socket.getReceiveBufferSize()];
                        receivePacket = new DatagramPacket(buffer, buffer.length);
                        socket.receive(receivePacket);
                        int len = receivePacket.getLength();
                        if (len > 0) {
                            byte[] data = new byte[len];
                            // Only the received length is copied, because the packet buffer is
                            // usually larger than the datagram.
                            System.arraycopy(buffer, 0, data, 0, len);
                            handleReceivedBytes(data);
                        }
                        errorCount = 0;
                    } catch (IOException e) {
                        e.printStackTrace();
                        SystemClock.sleep(1000);
                        errorCount++;
                        // Five failures in a row, each followed by a one-second pause, post error
                        // 3 and end the thread.
                        if (errorCount >= 5) {
                            notifyError(3);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Frames match the sent format: a 19-byte header with a four-digit command number at offset 9
     * and a four-digit decimal payload length at offset 14, then the payload. For example,
     * "CTP:0001 0012 0002 on" has 21 bytes, command "0012", length 2 and payload "on", and pos
     * moves from 0 to 21. Static synchronized, so it shares the class lock with sendData and
     * getInstance.
     */
    private static synchronized void handleReceivedBytes(byte[] data) {
        if (null != data && data.length > 0) {
            byte[] handleBuf;
            String tempStr;
            // Leftover bytes go in front of the new data, and the leftover buffer is cleared once
            // merged.
            if (pendingBytes != null && pendingBytes.length > 0) {
                handleBuf = new byte[pendingBytes.length + data.length];
                System.arraycopy(pendingBytes, 0, handleBuf, 0, pendingBytes.length);
                System.arraycopy(data, 0, handleBuf, pendingBytes.length, data.length);
                pendingBytes = null;
            } else {
                handleBuf = data;
            }
            final int DEF_HEADER_SIZE = 19;
            final int total = handleBuf.length;
            tempStr = new String(handleBuf);
            if (total >= DEF_HEADER_SIZE) {
                int realLenIndex = 14;
                int dataIndex = DEF_HEADER_SIZE;
                int pos = 0;
                Dbug.w(TAG, "==========receive[" + tempStr + "]");

                while (pos < total) {
                    // A header cut short at the end is saved for the next datagram, together with
                    // any complete frames already handled.
                    if (pos + DEF_HEADER_SIZE > total) { //缓存剩余数据
                        int pendingLength = total - pos;
                        pendingBytes = new byte[pendingLength];
                        System.arraycopy(handleBuf, pos, pendingBytes, 0, pendingLength);
                        return;
                    }
                    int realLength = 0; //实际数据长度
                    StateInfo stateInfo = new StateInfo(); //状态信息
                    CmdInfo cmdInfo = new CmdInfo(); //命令信息
                    byte[] tempBuf = new byte[4];
                    System.arraycopy(handleBuf, pos + 9, tempBuf, 0, tempBuf.length);
                    String cmdNumber = new String(tempBuf);
                    stateInfo.setCmdNumber(cmdNumber);
                    System.arraycopy(handleBuf, pos + realLenIndex, tempBuf, 0, tempBuf.length);
                    tempStr = new String(tempBuf);


                    try {
                        // Digits other than decimal, for example "00a2", throw and end parsing.
                        realLength = Integer.parseInt(tempStr);
                        // A negative length, or a payload running past the buffer, ends parsing;
                        // those bytes are not kept in pendingBytes.
                        if (realLength < 0 || pos + dataIndex + realLength > total) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    byte[] cmdParBuf = new byte[realLength];

                    System.arraycopy(handleBuf, pos + dataIndex, cmdParBuf, 0, cmdParBuf.length);
                    // The payload is split on single spaces; a zero-length payload gives one empty
                    // string.
                    String[] cmdParams = new String(cmdParBuf).split(" ");

                    stateInfo.setParam(cmdParams);
                    // For the first group, the whole payload becomes a single param so that its
                    // spaces are kept. The second group is also posted to the EventBus on the
                    // receive thread, before the listeners are notified.
                    switch (cmdNumber) {
                        case "0005":
                        case "0006":
                        case "0007":
                        case "0008":
                        case "0040":
                            String[] item = new String[1];
                            item[0] = new String(cmdParBuf);
                            stateInfo.setParam(item);
                            break;
                        case "0043":
                        case "0046":
                        case "0058":
                        case "0066":
                        case "0069":
                        case "0072":
                            EventBus.getDefault().post(stateInfo);
                            break;
                    }
                    cmdInfo.setCmdParams(cmdParams);
                    cmdInfo.setCommand(cmdNumber);
                    cmdInfo.setCtpId("1");

                    // Frames with these command numbers are parsed but not passed to the
                    // listeners.
                    switch (cmdNumber) {
                        case "0017":
                        case "0020":
                        case "0021":
                        case "0022":
                        case "0023": //不允许
                            break;
                        default: //允许其它的
                            notifyReceive(stateInfo); //通知接收到返回数据
                            break;
                    }

                    // Moves pos to the next frame header, past the header and payload.
                    if (realLength > 0) {
                        pos += dataIndex + realLength;
                    } else {
                        pos += dataIndex;
                    }
                }
            } else {
                // Fewer than 19 bytes in all: the whole buffer waits for the next datagram to
                // complete the header.
                pendingBytes = handleBuf;
                Dbug.e(TAG, "data error: " + tempStr.length());
            }
        }
    }

    /**
     * Owns an unbounded queue of DataForm; run holds the queue lock for its whole loop and
     * releases it only inside wait.
     */
    private static class SendThread extends Thread {
        private final LinkedBlockingQueue<DataForm> queue;
        private boolean running = false;
        private volatile boolean waiting = false;

        SendThread() {
            queue = new LinkedBlockingQueue<>();
        }

        /**
         * Because run keeps the lock while sending, the notify block below waits until the thread
         * drains the queue and waits again.
         */
        private void enqueue(DataForm dataForm) {
            try {
                queue.put(dataForm);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Notified under the lock every time, so a consumer that found the queue empty just
            // before the put still wakes up.
            synchronized (queue) {
                queue.notify();
            }
        }

        /**
         * Clearing under the lock means it happens only while the thread is waiting, so no form is
         * half-taken; the wake-up then lets run see running false and return.
         */
        private void stopSending() {
            running = false;
            synchronized (queue) {
                queue.notify();
                clear();
            }
        }

        private void clear() {
            queue.clear();
        }

        @Override
        public void run() {
            super.run();
            synchronized (queue) {
                while (running) {
                    // The empty check and wait both run under the lock held since the start of
                    // run, so a put followed by notify cannot slip between them.
                    if (queue.isEmpty()) {
                        try {
                            waiting = true;
                            queue.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        waiting = false;
                        DataForm dataForm = queue.remove();
                        if (null != dataForm) {
                            String id = dataForm.getId();
                            String cmd = dataForm.getCmd();
                            String params = dataForm.getParams();
                            // -65535 marks an empty or unparsable value; a form with either field
                            // marked is dropped without sending.
                            int sendId = -65535;
                            try {
                                if (!TextUtils.isEmpty(id)) {
                                    sendId = Integer.parseInt(id);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int sendCmd = -65535;
                            try {
                                if (!TextUtils.isEmpty(cmd)) {
                                    sendCmd = Integer.parseInt(cmd);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (sendId != -65535 && sendCmd != -65535) {
                                Dbug.w(TAG, "sendDataThread  id = " + sendId + " , cmdNum = " + sendCmd);
                                if (!TextUtils.isEmpty(params)) {
                                    // Fields are zero-padded to four digits. Example: id "1", cmd
                                    // "12", params "on" gives "CTP:0001 0012 0002 on". The length
                                    // is the byte length of params as sent, and values above 9999
                                    // widen the field.
                                    sendData(cmd, String.format(Locale.US, "CTP:%04d %04d %04d %s", sendId, sendCmd, params.getBytes().length, params));
                                }else {
                                    // With no params, for example id "1" and cmd "5", this sends
                                    // "CTP:0001 0005 0000 " with a trailing space.
                                    sendData(cmd, String.format(Locale.US, "CTP:%04d %04d %04d ", sendId, sendCmd, 0));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Locks the class, so sends and handleReceivedBytes never run at the same time.
     */
    private static synchronized boolean sendData(String cmdNum, String sendData) {
        return sendDatagram(cmdNum, sendData);
    }

    /**
     * Creates the send thread on demand, so commands can be queued before createClient; a form
     * taken while the socket is null is consumed, since sendDatagram returns false.
     */
    private synchronized void dispatchDataForm(DataForm dataForm) {
        if (dataForm != null) {
            if (sendThread == null) {
                sendThread = new SendThread();
                sendThread.running = true;
                sendThread.start();
            }
            if (!sendThread.running) {
                sendThread.running = true;
            }
            sendThread.enqueue(dataForm);
        }
    }

    /**
     * Shared count of consecutive send failures, reset by a successful send or by the third
     * failure.
     */
    private static int sendRetryCount = 0;

    private static boolean sendDatagram(String cmdNum, String sendData) {
        if (socket != null) {
            if (TextUtils.isEmpty(sendData)) {
                Dbug.e(TAG, "data is null ");
                return false;
            }
            InetAddress address;
            try {
                // The host is resolved again on every send; for a host name this may do a DNS
                // lookup on the send thread.
                address = InetAddress.getByName(host);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return false;
            }
            if (address != null && port > 0) {
                byte[] sendBuf = sendData.getBytes();
                try {
                    // The destination port is the same number the socket was bound to locally.
                    DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, address, UdpClintInplC.port);
                    socket.send(sendPacket);
                    sendRetryCount = 0;
                    Dbug.w(TAG, "=============UDP send[" + sendData + "]");
                    Dbug.w(TAG, "=============UDP -send[" + address + "]");
                    Dbug.w(TAG, "=============UDP --send[" + UdpClintInplC.port + "]");
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException triggers an immediate recursive resend: failures one and two
                    // retry, and the third resets the count to zero and stops.
                    sendRetryCount++;
                    if (sendRetryCount >= 3) {
                        sendRetryCount = 0;
                    } else {
                        sendDatagram(cmdNum, sendData);
                    }
                }
            }
        }
        return false;
    }
}
