/*
 * Runs a monitor engine that talks to a data logger, either over a classic input/output stream or,
 * in offline mode, over Bluetooth LE through RxAndroidBle or the platform GATT API. The run() loop
 * reads incoming bytes and splits them into LF-terminated lines. Lines starting with '!' are
 * controller replies that drive the command queue, the firmware-reprogram state and the
 * offline-log file transfer. Other lines are hex-encoded encrypted records, which are decrypted
 * and parsed into DataLoggerResult readings for the listener. Outgoing commands go out as
 * newline-terminated text, split into 20-byte packets when sent over BLE.
 */
package app.monitor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import callbacks.Listener;

import app.spray.BluetoothConnection;
import app.spray.DataLoggerResult;
import app.spray.SprayJob;
import app.spray.SprayReading;

import app.sync.SprayJobTask;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.SingleSource;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.GeoUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONStringer;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

/**
 * A ValnoToEngine is a {@link MonitorEngine} for the ValnoTo E3B data logger.
 */
public class ValnoToEngine extends Thread implements MonitorEngine {


    private Listener listener;
    /**
     * Set by stopMonitoring() or by a fatal read error. run() checks it on each pass, and it is
     * volatile so that change is seen by the reading thread.
     */
    private volatile boolean stopped = false;
    private BluetoothConnection connection;
    /**
     * Sequence number given to each parsed record. It only advances after a record parses and is
     * delivered.
     */
    long recordIndex;
    private Context context;
    org.joda.time.format.DateTimeFormatter timeFormat;

    /**
     * Per-channel divisor used to turn a pulse count into a per-minute flow. setFlowMeters()
     * replaces these from SprayReading.durationSeconds.
     */
    public int channelInterval1 = 750;
    public int channelInterval2 = 750;
    public int channelInterval3 = 750;
    public int channelInterval4 = 750;
    public int channelInterval5 = 750;
    public int channelInterval6 = 750;

    /**
     * Per-channel cut-off: a computed flow below this is reported as 0.0. setFlowMeters() replaces
     * these from SprayReading.flowRate.
     */
    public double threshold1 = 0.5;
    public double threshold2 = 0.5;
    public double threshold3 = 0.5;
    public double threshold4 = 0.5;
    public double threshold5 = 0.5;
    public double threshold6 = 0.5;

    public int getVersion() {
        return firmwareVersion;
    }

    private int firmwareVersion;
    /**
     * Tail of a 1024-byte reprogram-mode block, starting at its last '!'. run() prepends it to the
     * next complete line so a reply split across the block boundary is read whole.
     */
    private String pendingCommand;

    /**
     * Chooses the transport for the whole engine: true uses the BLE send/receive queues, false
     * uses connection.inputStream and outputStream.
     */
    private boolean offlineMode = false;

    private String logTag = "ValnoToBle";
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic txCharacteristic;
    private BluetoothGattCharacteristic rxCharacteristic;

    private final static UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private final static UUID TX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private final static UUID RX_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    final UUID userDescriptionUuid = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    /**
     * True while a BLE packet write is in flight. Each write-completion path clears it and calls
     * sendNext(), so queued packets go out one at a time.
     */
    private volatile boolean sending;
    /**
     * BLE notification payloads, filled by the Rx subscription or GattCallback and drained by
     * run(). Each array is one received packet, and a line may span several packets.
     */
    ConcurrentLinkedQueue<byte[]> receivedQueue = new ConcurrentLinkedQueue<>();
    /**
     * Outgoing packets of at most 20 bytes, appended by sendText()/sendBytes() and removed by
     * sendNext().
     */
    private Queue<byte[]> sendQueue = new ConcurrentLinkedQueue<>();

    /**
     * Selects the RxAndroidBle path (scheduleInitialQueries/sharedConnection) over the
     * GattCallback path in offline mode. It is never changed in this class.
     */
    private boolean useRx = true;
    private String cipherKey = "REPLACE_WITH_KEY";
    int mtu;
    Disposable receiveSubscription;
    CompositeDisposable disposables = new CompositeDisposable();
    Observable<RxBleConnection> sharedConnection;
    RxBleDevice bleDevice;
    /**
     * Non-null only during an offline-log binary transfer. While it is set, run() copies incoming
     * bytes into otaBytes instead of parsing text.
     */
    String expectedChecksum;
    /**
     * Destination for the announced binary file, sized from the !OLD: reply. otaReceived is the
     * next write index into it.
     */
    byte[] otaBytes;
    int otaReceived;

    public enum EngineState
    {
        CLASSIC,
        OFFLINE_LOGGING,
        REPROGRAM_START,
        REPROGRAM_WAITING_FOR_FILE,
        REPROGRAM_UPGRADE_STARTED,
        REPROGRAM_UPGRADE_COMPLETE,
        REPROGRAM_FAILURE_1,
        REPROGRAM_FAILURE_2,
        REPROGRAM_FAILURE_3,

    }


    /**
     * Firmware-reprogram progress, set from controller replies in handleResponse() or by
     * setState(). run() drops record lines while it is REPROGRAM_WAITING_FOR_FILE.
     */
    private EngineState state = EngineState.CLASSIC;
    /**
     * FIFO of pending tasks. The head stays in the list while it runs as currentCommand and is
     * removed only in onCommandFinished().
     */
    private List<SprayJobTask> commandQueue = new ArrayList<>();
    private SprayJobTask currentCommand;

    /**
     * Dispatches one reply line, the LF already removed, by its prefix. Replies to normal commands
     * go to the running task, firmware replies move the engine state, and !OLP/!OLD handle
     * offline-log files. Unknown replies are ignored. The prefix checks run in order, so the first
     * match wins.
     */
    private void handleResponse(String response) {

        if(com.dorlero.MapItFast.Settings2.useMetricUnits)
            FileLogger.logInfo("Response: " + response);

        if (response.startsWith("!OLP:")) {
            if (listener != null) {
                // trim() also strips any trailing CR before the prefix is removed, so the listener
                // gets only the path text.
                String trkFileName = response.trim().replace("!OLP:", "");
                listener.onOfflineLogPath(trkFileName);
            }
        }else if (response.startsWith("!OLD:")) {

            // Expected form is !OLD:<size>:<md5 hex>, for example "!OLD:2048:9e10..." gives size
            // 2048. split() always returns at least one element, so index 0 is safe here even when
            // there is no colon.
            String[] copiedFileInfo = response.replace("!OLD:", "").split(":");

            int fileSize = GeoUtils.parseIntOrZero(copiedFileInfo[0]);

            // Rejects any reply with a field count other than two, or a size that parses to zero
            // or less.
            if(copiedFileInfo.length != 2 || fileSize <= 0){
                sendCommand("!OLDFail1"); // !OLD: response from controller did not work
            }else{
                byte[] received;
                try {
                    // Allocates the full announced size in one array. An OutOfMemoryError is
                    // caught so an oversized announcement is answered with a failure instead of
                    // killing the reader thread.
                    received = new byte[fileSize];
                } catch (OutOfMemoryError e) {
                    sendCommand("!OLDFail1"); // not enough memory to hold the announced file
                    return;
                }
                // Setting expectedChecksum switches run() into binary mode right away. Because
                // this is called from inside run()'s byte loop, any bytes after this line's LF in
                // the same packet already count as file data.
                expectedChecksum = copiedFileInfo[1];
                otaBytes = received;
                otaReceived = 0;
                sendCommand("!OLDReady"); // we are prepped for the binary bytes now
            }
        } else if (response.startsWith("!OffProcTargs") || response.startsWith("!MimicFlow") || response.startsWith("!OffProcStarted") || response.startsWith("!OffProcStop") ||
                response.startsWith("!OffProcPause") || response.startsWith("!OffProcResume") ||
                response.startsWith("!MODE:") || response.startsWith("!VER:")) {

            // Replies to queued tasks, such as version and mode queries or process control, are
            // routed to the running task. With no task running they are dropped.
            if (currentCommand != null)
                currentCommand.handleReply(response);

        } else if (response.startsWith("!FirmwareSuccess")) {
            state = EngineState.REPROGRAM_UPGRADE_COMPLETE;
            // For "!FirmwareSuccess:12" this leaves "12" and sets the version to 12. A missing or
            // non-numeric suffix leaves firmwareVersion unchanged while the state still becomes
            // complete.
            String ver = response.replace("!FirmwareSuccess:", "");
            try{
                firmwareVersion = Integer.parseInt(ver);
            }catch(Exception e){}
        } else if (response.startsWith("!FirmwareReady")) {
            state = EngineState.REPROGRAM_WAITING_FOR_FILE;
        } else if (response.startsWith("!FirmwareScriptRun")) {
            state = EngineState.REPROGRAM_UPGRADE_STARTED;
        } else if (response.startsWith("!FirmwareFail1")) {
            state = EngineState.REPROGRAM_FAILURE_1;
        } else if (response.startsWith("!FirmwareFail2")) {
            state = EngineState.REPROGRAM_FAILURE_2;
        } else if (response.startsWith("!FirmwareFail3")) {
            state = EngineState.REPROGRAM_FAILURE_3;
        } else {
            // Do nothing for now
        }
    }

    // Convert a hex string to a byte array
    static byte[] hexToBytes(String s)
    {
        // Expects an even-length string. With an odd length, charAt(i+1) throws
        // StringIndexOutOfBoundsException on the last pair, and run() catches it and logs it.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair becomes high nibble times 16 plus low nibble, for example "1f" gives (1 <<
            // 4) + 15 = 31 and "ff" gives 255, stored as byte -1.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Offline mode opens the BLE link during construction. In stream mode nothing is opened here
     * and run() reads the existing connection streams.
     */
    public ValnoToEngine(BluetoothConnection connection, Context context, boolean offlineMode) {
        this.context = context;
        this.connection = connection;
        this.recordIndex = 0;
        this.timeFormat = org.joda.time.format.DateTimeFormat.forPattern("HH:mm:ss.SSS MM/dd/yyyy");

        // Creates an empty list when none is set, so setFlowMeters() can iterate it and the
        // defaults of 750 and 0.5 stay in place.
        if (connection.messages == null)
            connection.messages = new ArrayList<SprayReading>();

        firmwareVersion = 0;
        setFlowMeters(connection.messages);
        pendingCommand = null;

        // Setup new mode if requested
        this.offlineMode = offlineMode;
        if (offlineMode) {
            // Setup BLE connection
            if (!useRx) {
                GattCallback callback = new GattCallback();

                gatt = connection.device.connectGatt(context, false, callback);
            } else {
                // Rx path: opens the shared BLE connection and schedules the first version/mode
                // queries.
                scheduleInitialQueries();
            }
        }
    }


    private static void logError(Throwable t) {
        com.dorlero.MapItFast.Tools.FileLogger.logThrowable(t);
    }
    private static ObservableSource<Observable<byte[]>> getReceiveStream(RxBleConnection t) {
        return t.setupNotification(RX_UUID);
    }
    private static SingleSource<byte[]> buildTxWrite(byte[] bytes, RxBleConnection t) {
        return t.writeCharacteristic(TX_UUID, bytes);
    }

    private void scheduleInitialQueries() {
        // Stores bleDevice, the shared connection and the notification subscription in one chain.
        // establishConnection(true) requests auto-connect. ConnectionSharingAdapter lets later
        // writes in sendNext() reuse this one connection instead of opening another. Every RX
        // notification packet is appended to receivedQueue for run().
        receiveSubscription = (sharedConnection = (bleDevice = ((MapItFastMobile)context)
                .valnoToDashboard
                .getBleClient()
                .getBleDevice(this.connection.deviceAddress))
                .establishConnection(true)
                .compose(new com.polidea.rxandroidble2.utils.ConnectionSharingAdapter()))
                .flatMap(ValnoToEngine::getReceiveStream)
                .flatMap(ValnoToEngine::toObservable)
                .subscribe(this::enqueueReceived, FileLogger::logThrowable);

        // Waits 12 s off the main thread so the connection and notification setup can complete
        // before any command is written.
        new Thread(){
            public void run(){
                try {
                    Thread.sleep(12000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The queries are enqueued on the main thread, so command-queue changes from this
                // path happen there.
                androidx.core.content.ContextCompat.getMainExecutor(context).execute(this::queryInitialState);
            }

            private void queryInitialState(){
                // A version of 0 means none has been learned yet, so GET_VERSION is only queued
                // when it is still unknown. GET_MODE is always queued.
                if (getVersion() == 0) {
                    enqueueCommand(new SprayJobTask(context, SprayJobTask.JobType.GET_VERSION));
                }
                enqueueCommand(new SprayJobTask(context, SprayJobTask.JobType.GET_MODE));
            }

        }.start();
    }
    private static ObservableSource<byte[]> toObservable(Observable<byte[]> r) {
        return r;
    }
    private void enqueueReceived(byte[] bytes) {
        receivedQueue.add(bytes);
    }
    /**
     * Write-completion callback for the Rx path. Clearing sending and calling sendNext() chains
     * the next queued packet.
     */
    private void onWriteComplete(byte[] sentBytes) {
        sending = false;
        sendNext();
    }

    /**
     * Sends exactly one queued packet and relies on the write callback to send the next. It
     * returns false and leaves sending unchanged when the queue is empty.
     */
    private boolean sendNext() {
        if (sendQueue.isEmpty()) {
            Log.d("MapItFast", "_send(): EMPTY QUEUE");
            return false;
        }

        sending = true;
        byte[] bytes = sendQueue.poll();
        if (useRx) {
            // Completed write subscriptions are kept in the composite. Clearing it past 50 entries
            // bounds its growth, and it also disposes any write still pending in it.
            if (disposables.size() > 50)
                disposables.clear();
            // Each packet starts a fresh write through the shared connection. onWriteComplete()
            // fires once the write single succeeds.
            Disposable w = sharedConnection.flatMapSingle(t -> buildTxWrite(bytes, t))
                    .subscribe(this::onWriteComplete, ValnoToEngine::logError);
            disposables.add(w);
        } else {
            // GATT path: a write without response. onCharacteristicWrite() in GattCallback then
            // continues the chain.
            txCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            txCharacteristic.setValue(bytes);

            gatt.writeCharacteristic(txCharacteristic);
        }
        return true;
    }

    /**
     * Splits into consecutive slices of at most size bytes. For 45 bytes at size 20 this gives 20,
     * 20 and 5, and an empty input gives an empty list.
     */
    private static List<byte[]> chunk(byte[] input, int size) {
        List<byte[]> chunks = new ArrayList<>();
        for (int i = 0; i < input.length; i += size) {
            chunks.add(Arrays.copyOfRange(input, i, Math.min(input.length, i + size)));
        }
        return chunks;
    }

    /**
     * Send a string(text) to the device in chunks of 20 bytes.
     * @param data The text to be sent
     */

    public void sendText(String data) {
        String s = data;
        // Splits by character count, so 45 characters queue as 20, 20 and 5. Text of 20 characters
        // or fewer, including an empty string, queues as a single packet from the remainder below.
        while (s.length() > 20) {
            sendQueue.add(s.substring(0, 20).getBytes(StandardCharsets.UTF_8));
            s = s.substring(20);
        }
        // don't forget to add the remaining bytes
        sendQueue.add(s.getBytes(StandardCharsets.UTF_8));
        if (!sending) {
            sendNext();
        }
    }


    /**
     * Queues the data as 20-byte packets and starts sending only if no write is already in flight.
     * Otherwise the running chain picks them up.
     */
    public void sendBytes(byte[] data) {
        sendQueue.addAll(chunk(data, 20));
        if (!sending) {
            sendNext();
        }
    }

    /**
     * Send raw data to the device
     *
     * @param bytes The bytes to be sent to the device
     */
    public void writeRaw(byte[] bytes) {
        // Exceptions from either transport are logged and swallowed, so callers get no failure
        // signal.
        try {
            if (offlineMode)
                sendBytes(bytes);
            else
                connection.outputStream.write(bytes);
        } catch (Exception e) {
            FileLogger.logException(e);
        }
    }

    /**
     * Send a command to the device
     *
     * @param cmd The command string to be sent to the device
     */
    public void sendCommand(String cmd) {
        try {
            FileLogger.logInfo("Sending Command: " + cmd);

            // The trailing newline is the line terminator the device splits on, matching the LF
            // framing run() uses for replies.
            String s = cmd + "\n";
            if (offlineMode)
                sendText(s);
            else
                connection.outputStream.write(s.getBytes());
        } catch (Exception e) {
            FileLogger.logException(e);
        }
    }

    public void sendOta(String info){
        try {
            FileLogger.logInfo("Sending OTA: " + info);

            // Same framing as sendCommand(), with "OTA" put in front of the given text.
            String s = "OTA" + info + "\n";
            if (offlineMode)
                sendText(s);
            else
                connection.outputStream.write(s.getBytes());
        } catch (Exception e) {
            FileLogger.logException(e);
        }
    }

    /**
     * Send the device settings in a job object to the device
     *
     * @param job The job to send
     */
    public void sendDeviceSettings(SprayJob job, Integer loadNumber1, Integer loadNumber2, Integer loadNumber3, Integer loadNumber4,Integer loadNumber5, Integer loadNumber6, boolean forName) {

        // Build the settings JSON
        JSONStringer jsonData = SprayJobTask.buildJobJson(job, loadNumber1, loadNumber2, loadNumber3, loadNumber4, loadNumber5, loadNumber6, this);
        // Appends the job's own fields after the settings built by buildJobJson(). The result is
        // queued as a task, so it goes out only after earlier tasks finish.
        job.writeTo(jsonData);
        // Transmit the JSONStringer data to the device
        enqueueCommand(new SprayJobTask(context, jsonData, forName));
    }

    public void applyPreferredPhy(int txPhy, int rxPhy, int phyOptions) {
        // Only the GATT path sets gatt, so on the Rx path this does nothing.
        if (gatt != null) {
            Log.d(logTag, "setPreferredPhy");
            gatt.setPreferredPhy(txPhy, rxPhy, phyOptions);
        }
    }

    public void setState(EngineState state) {
        this.state = state;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Platform GATT callbacks for offline mode when useRx is false. Received packets go to
     * receivedQueue, writes are chained through sendNext(), and connection setup runs as connect,
     * PHY, MTU, service discovery, then delayed notification setup.
     */
    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            // this will get called when the device notifies a changed characteristic value
            byte[] bytes = characteristic.getValue();
            // Same hand-off as the Rx path: one notification equals one queued packet for run().
            receivedQueue.add(bytes);

        }
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // this will get called when a device connects or disconnects
            Log.i(logTag, "onConnectionStateChange");
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Log.i(logTag, "onConnectionStateChange CONNECTED");
                        // setPreferredPhy exists only from API 26, so older devices keep the
                        // default PHY.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Log.d(logTag, "Set Phy to 2M");
                            applyPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                        }

                        // Request the MTU
                        ValnoToEngine.this.gatt.requestMtu(23);
                        // Service discovery continues in onServicesDiscovered().
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.i(logTag, "onConnectionStateChange DISCONNECTED");
                    }
                    break;
                case BluetoothGatt.GATT_FAILURE:
                    Log.i(logTag, "onConnectionStateChange GATT FAILURE");
                    break;
                // Any status other than success or plain failure ends the session: the GATT handle
                // is closed, monitoring stops, and the dashboard is told on the main thread.
                default:
                    Log.i(logTag, "onConnectionStateChange != GATT_SUCCESS (" + status + ")");
                    gatt.close();
                    stopMonitoring();
                    androidx.core.content.ContextCompat.getMainExecutor(context).execute(this::reportDisconnect);
            }
        }
        private void reportDisconnect(){
            ((MapItFastMobile)context).valnoToDashboard.onBluetoothDisconnect(connection.device);

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // this will get called after the client initiates a BluetoothGatt.readCharacteristic() call
            Log.i(logTag, "onCharacteristicRead");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            // this will get called after a BluetoothGatt.writeCharacteristic() call
            sending = false;
            // Each finished GATT write sends the next queued packet, which keeps exactly one write
            // outstanding.
            sendNext();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Log.i(logTag, "onDescriptorRead");
            // this will get called after the client initiates a BluetoothGatt.readDescriptor() call
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // this will get called after a BluetoothGatt.writeDescriptor() call

        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // this will get called after a BluetoothGatt.requestMtu(int) call, or in response to a connection event
            Log.i(logTag, "onMtuChanged:" + mtu);
            // Stores the MTU the stack negotiated.
            ValnoToEngine.this.mtu = mtu;
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            // this will get called after a BluetoothGatt.executeReliableWrite() call

            Log.i(logTag, "onReliableWriteCompleted");
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // this will get called after a BluetoothGatt.discoverServices() call

            Log.i(logTag, "onServicesDiscovered");
            // A failed discovery leaves the characteristics unset, and no queries are scheduled.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // The three threads below wait 7 s, 10 s and 16 s so the GATT operations are spaced
            // out. The Android GATT client handles one request at a time and rejects a new one
            // while another is pending.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(7000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // we can start looking into services, characteristics and descriptors here
                    txCharacteristic = gatt.getService(SERVICE_UUID).getCharacteristic(TX_UUID);

                    // Exceptions from the descriptor lookup and write are printed and skipped, so
                    // setup carries on with the RX characteristic.
                    gatt.setCharacteristicNotification(txCharacteristic, true);
                    try {
                        BluetoothGattDescriptor descriptor = txCharacteristic.getDescriptor(userDescriptionUuid);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.start();

            // Enables RX notifications through the client-configuration descriptor 0x2902, after
            // which onCharacteristicChanged() starts receiving data.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // can also add another characteristic of interest

                    rxCharacteristic = gatt.getService(SERVICE_UUID).getCharacteristic(RX_UUID);
                    gatt.setCharacteristicNotification(rxCharacteristic, true);
                    try {
                        BluetoothGattDescriptor descriptor = rxCharacteristic.getDescriptor(clientConfigUuid);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.start();

            // Runs the same initial version/mode queries as the Rx path, after both notification
            // writes have had time to finish.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(16000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    androidx.core.content.ContextCompat.getMainExecutor(context).execute(this::queryInitialState);
                }

                private void queryInitialState(){
                    if (getVersion() == 0) {
                        enqueueCommand(new SprayJobTask(context, SprayJobTask.JobType.GET_VERSION));
                    }
                    enqueueCommand(new SprayJobTask(context, SprayJobTask.JobType.GET_MODE));
                }

            }.start();


        }
    }

    /**
     * Parses one decrypted record of '|'-terminated fields: timestamp, location, ';'-separated
     * flow pulse counts, a string of '0'/'1' status flags, and pressure. Only text followed by a
     * '|' is read, so a trailing field without one is ignored. Any exception drops the whole
     * record without notifying the listener.
     */
    private void parseRecord(String record) {
        try {
            DataLoggerResult result = new DataLoggerResult();
            result.recordNumber = recordIndex;
            int startIdx = 0;
            int endIdx = 0;
            int parseIdx = 0;
            String flowCounts = null;
            String statusBits = null;
            String voltage = null;

            // Each pass takes the text between startIdx and the next '|'. Fields after the fifth
            // are skipped but still counted.
            while ((endIdx = record.indexOf('|', startIdx)) >= 0) {
                // Switch on the parsed values from the incoming telemetry record
                if (parseIdx == 0) { // First item is the timestamp
                    try{
                        // Pattern "HH:mm:ss.SSS MM/dd/yyyy". A timestamp that does not parse
                        // becomes null instead of failing the record.
                        result.timestamp = timeFormat.parseDateTime(record.substring(startIdx, endIdx));
                    }catch(Exception parseException){
                        result.timestamp = null;
                    }
                } else if (parseIdx == 1) { // Second item is a Location object
                    if(com.dorlero.MapItFast.Settings2.showLegend)
                        result.location = parseLocation(record.substring(startIdx, endIdx));
                    else
                        result.location = null;
                } else if (parseIdx == 2) { // Third item is a set of flow counts
                    flowCounts = record.substring(startIdx, endIdx);
                } else if (parseIdx == 3) { // Fourth item is a bitwise set of statuses and alarms
                    statusBits = record.substring(startIdx, endIdx);
                } else if (parseIdx == 4) { // The Fifth item is the pressure value, ignored when it is 5.01
                    String tmpVoltage = record.substring(startIdx, endIdx);
                    // Only the part before ';' is kept, so "32.5;1" gives "32.5". The value stays
                    // null, and pressure unset, when the field is "5.01".
                    if (!tmpVoltage.equals("5.01")){
                        if (tmpVoltage.contains(";"))
                            voltage = tmpVoltage.split(";")[0];
                        else
                            voltage = tmpVoltage;
                    }

                } else {
                    // Do nothing
                }
                result.battery = 5.01;
                // Update starting point to one past current one and track what segment index we are on
                startIdx = endIdx + 1;
                // Next search starts just past the '|' that was found.
                parseIdx++;
            }

            // Handle after grabbing all the flow counts
            if (flowCounts != null) {
                // Up to six counts fill channels 1 to 6 in order. Extra segments are ignored, and
                // missing ones leave those channels unset.
                String[] flowCountsSegments = flowCounts.split(";");
                for (int i = 0; i < flowCountsSegments.length; i++) {
                    if (i == 0) {
                        result.flow1Pulses = GeoUtils.parseIntOrZero(flowCountsSegments[i]);
                    } else if (i == 1) {
                        result.flow2Pulses = GeoUtils.parseIntOrZero(flowCountsSegments[i]);
                    } else if (i == 2) {
                        result.flow3Pulses = GeoUtils.parseIntOrZero(flowCountsSegments[i]);
                    } else if (i == 3) {
                        result.flow4Pulses = GeoUtils.parseIntOrZero(flowCountsSegments[i]);
                    } else if (i == 4) {
                        result.flow5Pulses = GeoUtils.parseIntOrZero(flowCountsSegments[i]);
                    } else if (i == 5) {
                        result.flow6Pulses = GeoUtils.parseIntOrZero(flowCountsSegments[i]);
                    }

                }
            }
            // Handle after grabbing the status bits
            if (statusBits != null) {
                // Characters map by position: indexes 0–8 are the status flags R to Z and 9–14 are
                // flow alarms 1–6. Only '1' means true, and characters past index 14 are ignored.
                char[] bits = statusBits.toCharArray();
                for (int i = 0; i < bits.length; i++) {
                    if (i == 0) {
                        result.statusR = (bits[i] == '1');
                    } else if (i == 1) {
                        result.statusS = (bits[i] == '1');
                    } else if (i == 2) {
                        result.statusT = (bits[i] == '1');
                    } else if (i == 3) {
                        result.statusU = (bits[i] == '1');
                    } else if (i == 4) {
                        result.statusV = (bits[i] == '1');
                    } else if (i == 5) {
                        result.statusW = (bits[i] == '1');
                    } else if (i == 6) {
                        result.statusX = (bits[i] == '1');
                    } else if (i == 7) {
                        result.statusY = (bits[i] == '1');
                    } else if (i == 8) {
                        result.statusZ = (bits[i] == '1');
                    } else if (i == 9) {
                        result.alarmFlow1 = (bits[i] == '1');
                    } else if (i == 10) {
                        result.alarmFlow2 = (bits[i] == '1');
                    } else if (i == 11) {
                        result.alarmFlow3 = (bits[i] == '1');
                    } else if (i == 12) {
                        result.alarmFlow4 = (bits[i] == '1');
                    } else if (i == 13) {
                        result.alarmFlow5 = (bits[i] == '1');
                    } else if (i == 14) {
                        result.alarmFlow6 = (bits[i] == '1');
                    }
                }
            }

            // Calculate on-the-fly gpm/lpm for each flow channel
            result.flow1Gpm = (result.flow1Pulses * 60.0 / channelInterval1);
            // Flow is pulses * 60 / interval, for example 15 pulses at interval 750 gives 1.2,
            // kept because it is at least 0.5, while 5 pulses gives 0.4 and becomes 0.0. An
            // interval of 0 gives Infinity, or NaN with 0 pulses, and NaN passes the threshold
            // test unchanged.
            if (result.flow1Gpm < threshold1)
                result.flow1Gpm = 0.0;
            result.flow2Gpm = (result.flow2Pulses * 60.0 / channelInterval2);
            if (result.flow2Gpm < threshold2)
                result.flow2Gpm = 0.0;
            result.flow3Gpm = (result.flow3Pulses * 60.0 / channelInterval3);
            if (result.flow3Gpm < threshold3)
                result.flow3Gpm = 0.0;
            result.flow4Gpm = (result.flow4Pulses * 60.0 / channelInterval4);
            if (result.flow4Gpm < threshold4)
                result.flow4Gpm = 0.0;
            result.flow5Gpm = (result.flow5Pulses * 60.0 / channelInterval5);
            if (result.flow5Gpm < threshold5)
                result.flow5Gpm = 0.0;
            result.flow6Gpm = (result.flow6Pulses * 60.0 / channelInterval6);
            if (result.flow6Gpm < threshold6)
                result.flow6Gpm = 0.0;

            // Parse voltage and notify listener with the result
            if (voltage != null) {
                // Pressure is set only when the fifth field was present and not "5.01".
                result.pressure = GeoUtils.parseDoubleOrZero(voltage);
            }

            if (listener != null)
                listener.onReadings(result);

            // Counted after delivery, so records that fail to parse do not use up a number.
            recordIndex++;
        } catch (Exception e) {
            // Parse failures are logged only when the exception has a non-empty message, and are
            // otherwise dropped silently.
            if(e.getMessage() != null && e.getMessage().length() > 0) {
                Log.e("MapItFast", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the head task only when none is running. An empty queue or a busy engine leaves
     * things unchanged until onCommandFinished() or enqueueCommand() calls again.
     */
    private void startNextCommand() {
        if (currentCommand != null)
            return;
        if (commandQueue.isEmpty())
            return;
        try{
            // The head stays in the list while it runs. If execute() throws, the exception is
            // logged and currentCommand stays set.
            currentCommand = commandQueue.get(0);
            if (currentCommand != null)
                currentCommand.execute();
        }catch(Exception e){
            FileLogger.logException(e);
        }
    }

    public void onCommandFinished() {
        // Removes the finished task from the queue and starts the next one, so tasks run strictly
        // one after another.
        commandQueue.remove(currentCommand);
        currentCommand = null;
        startNextCommand();
    }

    public void enqueueCommand(SprayJobTask command) {
        // setLink gives the task this engine before it is queued.
        command.setLink(this);
        commandQueue.add(command);
        startNextCommand();
    }

    public EngineState getEngineState() {
        return state;
    }

    /**
     * Loads per-channel interval and threshold from readings whose sprayCount is 1 to 6. Other
     * counts are ignored, and a later reading for the same channel overwrites an earlier one.
     */
    @Override
    public void setFlowMeters(List<SprayReading> messages) {

        for (SprayReading message : messages ) {

            switch(message.sprayCount) {
                case 1:
                    this.channelInterval1 = message.durationSeconds;
                    this.threshold1 = message.flowRate;
                    break;
                case 2:
                    this.channelInterval2 = message.durationSeconds;
                    this.threshold2 = message.flowRate;
                    break;
                case 3:
                    this.channelInterval3 = message.durationSeconds;
                    this.threshold3 = message.flowRate;
                    break;
                case 4:
                    this.channelInterval4 = message.durationSeconds;
                    this.threshold4 = message.flowRate;
                    break;
                case 5:
                    this.channelInterval5 = message.durationSeconds;
                    this.threshold5 = message.flowRate;
                    break;
                case 6:
                    this.channelInterval6 = message.durationSeconds;
                    this.threshold6 = message.flowRate;
                    break;
                default:
            }
        }
    }

    @Override
    public List<Integer> getValues() {

        // Intervals for channels 1 to 6 in order.
        List<Integer> values = new ArrayList<Integer>();
        values.add(channelInterval1);
        values.add(channelInterval2);
        values.add(channelInterval3);
        values.add(channelInterval4);
        values.add(channelInterval5);
        values.add(channelInterval6);
        return values;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void stopMonitoring() {
        // The run() loop sees this flag on its next pass. In stream mode nothing else is released
        // here.
        stopped = true;

        // Only offline mode owns BLE resources. GATT and Rx cleanup are separate because only one
        // of them was set up.
        if (offlineMode) {
            if (gatt != null) {
                // Clean up system resources
                gatt.disconnect();
                gatt = null;
            }
            if (receiveSubscription != null) {
                receiveSubscription.dispose();
                receiveSubscription = null;
                disposables.dispose();
                disposables = null;

                // the shared connection ends with the subscriptions disposed above
                sharedConnection = null;

                bleDevice = null;
            }
        }
    }

    /**
     * Reader loop of the engine thread. It pulls bytes from the chosen transport and, byte by
     * byte, either fills the binary-transfer buffer or assembles LF-terminated lines for reply or
     * record handling. It ends when stopped is set, the thread is interrupted, or an IOException
     * or NullPointerException occurs.
     */
    public void run() {
        FileLogger.logInfo("ValnoTo E3B Monitor Engine Started. Info:" + connection.lastMessage + " " + connection.deviceName);

        // Line buffer of 1024 bytes. bufSize is carried across reads, so a line can span several
        // packets or stream reads.
        byte[] buffer = new byte[1024];
        int bytes;
        int pos;
        String data;
        int bufSize = 0;

        String calculatedChecksum;
        while (!stopped && !Thread.currentThread().isInterrupted()) {
            try {
                byte[] ar = null;

                // In offline mode each queued array is one received packet
                if (offlineMode) {
                    // Polls every 100 ms while no BLE packet is waiting, so the loop does not
                    // spin.
                    ar = receivedQueue.poll();
                    if (ar == null) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {}
                        // No values to process yet
                        continue;
                    }
                    bytes = ar.length;
                } else {
                    // Stream mode checks available() before reading, so the read below does not
                    // block on an idle stream.
                    bytes = connection.inputStream.available();
                }
                if (bytes > 0) {
                    if (!offlineMode) {
                        ar = new byte[bytes];
                        // read() may return fewer than available() bytes, and the count it returns
                        // is what the loop uses.
                        bytes = connection.inputStream.read(ar);
                    }

                    // Parse out records from the incoming data stream when the LF is reported,
                    // storing in an internal buffer until that time.
                    for (pos = 0; pos < bytes; pos++)
                    {
                        // If we have an expectedChecksum set, we should pull otaReceived bytes off
                        // from the stream instead of doing the normal parsing of ASCII.  We might
                        // have some string data at the end, so be mindful
                        if (expectedChecksum != null){

                            // Get byte into the buffer
                            otaBytes[otaReceived++] = ar[pos];

                            // Every 5000 bytes the progress is logged.
                            if(otaReceived % 5000 == 0){
                                Log.d("MapItFast", "Processed " + otaReceived + " bytes.....");
                            }

                            // If we have all our data, process it
                            if (otaReceived >= otaBytes.length){
                                // The whole file is in: its MD5 is compared with the announced
                                // checksum and the controller is told whether the listener
                                // accepted it.
                                Log.d("MapItFast", "Finished getting bytes.....");
                                try {
                                    // Calculate the checksum
                                    byte[] md5bytes = MessageDigest.getInstance("MD5").digest(otaBytes);
                                    // Builds lowercase hex of two digits per byte. 0xFF & b turns,
                                    // for example, byte -13 into 243, or "f3", and a value such as
                                    // 10 becomes "a" and is padded to "0a".
                                    StringBuffer hexString = new StringBuffer(2 * md5bytes.length);

                                    for (int i = 0; i < md5bytes.length; i++) {
                                        String h = Integer.toHexString(0xFF & md5bytes[i]);
                                        if (h.length() < 2)
                                            hexString.append("0");
                                        hexString.append(h);
                                    }
                                    calculatedChecksum = hexString.toString();

                                    // Check if they match
                                    if (calculatedChecksum.trim().equalsIgnoreCase(expectedChecksum.trim())){
                                        // Success is reported only when the checksums match and a
                                        // listener exists and returns true from onBinaryReceived.
                                        // Otherwise !OLDFail1 is sent.
                                        if(listener == null || !listener.onBinaryReceived(otaBytes)) {
                                            sendCommand("!OLDFail1");        // The data could not be processed
                                        }else{
                                            sendCommand("!OLDSuccess");
                                        }
                                    }else{
                                        // md5 checksum does not match
                                        sendCommand("!OLDFail1");
                                    }

                                } catch (Exception ex){
                                    FileLogger.logException(ex);
                                    // Could not compute an md5 immediate fail
                                    sendCommand("!OLDFail1");
                                }

                                // Reset the state of the parser to await another message
                                otaReceived = 0;
                                // Clearing expectedChecksum returns the parser to line mode,
                                // starting with the next byte of the same packet.
                                expectedChecksum = null;
                                otaBytes = null;
                            }

                            // Binary bytes never reach the line buffer.
                            continue;
                        }

                        final byte LF = 10;
                        byte ch = ar[pos];

                        // The LF is not stored, so the line is just the buffered bytes.
                        if (ch == LF) {
                            if (expectedChecksum != null){
                                Log.d("MapItFast", "Hit Delimiter when processing checksum");
                            }
                            // Copies only the filled part of the buffer, then resets bufSize for
                            // the next line.
                            byte[] encodedBytes = new byte[bufSize];
                            System.arraycopy(buffer, 0, encodedBytes, 0, encodedBytes.length);
                            try {
                                data = new String(encodedBytes, "US-ASCII");
                                bufSize = 0;
                                // Joins a reply fragment saved from an overflowed reprogram block.
                                // For example "!FirmwareSucc" plus "ess:12" becomes
                                // "!FirmwareSuccess:12".
                                if (pendingCommand != null) {
                                    data = pendingCommand + data;
                                    pendingCommand = null;
                                }
                                // '!' lines are replies and '?' lines are ignored. Anything else
                                // is treated as a hex-encoded encrypted record.
                                if (data.startsWith("!"))
                                    handleResponse(data);
                                else if (data.startsWith("?"))
                                    ;
                                else {
                                    // While waiting for the firmware file, non-reply lines are
                                    // dropped instead of decrypted.
                                    if (state == EngineState.REPROGRAM_WAITING_FOR_FILE){
                                        ;
                                    }else{

                                        // Parse out the string into its parts
                                        byte[] cipherText = hexToBytes(data.trim());

                                        // The hex text is decoded to bytes and decrypted with
                                        // cipherKey. Malformed hex or a failed decrypt throws, and
                                        // the catch below prints it and skips the line.
                                        String plainText = XxteaCipher.decryptToString(cipherText, cipherKey);

                                        if(com.dorlero.MapItFast.Settings2.useMetricUnits)
                                            Log.d("MapItFast", "DData:" + plainText);

                                        parseRecord(plainText);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (state == EngineState.REPROGRAM_WAITING_FOR_FILE) {
                                    // The full-buffer check runs before the byte is stored, so the
                                    // write index never exceeds 1023. In reprogram mode, a full
                                    // block is scanned for its last '!' so replies mixed into the
                                    // firmware stream are not lost.
                                    if (bufSize == 1024) {

                                        byte[] encodedBytes = new byte[bufSize];
                                        System.arraycopy(buffer, 0, encodedBytes, 0, encodedBytes.length);
                                        data = new String(encodedBytes, "US-ASCII");

                                        // Only the text after the last '!' in a block is kept.
                                        // !FirmwareFail2 and !FirmwareScriptRun are handled at
                                        // once, and any other fragment waits in pendingCommand for
                                        // the rest of its line.
                                        if (data.contains("!")) {
                                            int index = data.lastIndexOf('!');
                                            String s = data.substring(index).trim();
                                            if (s.equals("!FirmwareFail2") || s.equals("!FirmwareScriptRun")) {
                                                handleResponse(s);
                                            } else
                                                pendingCommand = s;
                                        }
                                        bufSize = 0;
                                    }
                                } else {
                                    // Outside reprogram mode, a 1024-byte run with no LF is logged
                                    // as text and discarded.
                                    if (bufSize == 1024) {
                                        byte[] encodedBytes = new byte[bufSize];
                                        System.arraycopy(buffer, 0, encodedBytes, 0, encodedBytes.length);

                                        try {
                                            FileLogger.logInfo(new String(encodedBytes, "US-ASCII"));
                                            bufSize = 0;
                                        }catch(Exception e){ e.printStackTrace(); }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Adds the byte to the current line.
                            buffer[bufSize++] = ch;
                        }
                    }
                }

            } catch (IOException | NullPointerException e) {
                // Read failures and nulls, such as a connection with no stream, end the loop.
                // Other exception types are not caught here.
                e.printStackTrace();
                stopped = true;
            }
        }
        FileLogger.logInfo("ValnoTo Monitoring ended - thread is complete.");
    }

    /**
     * Parse a comma-separated location record.
     *
     * @param str The record to be parsed.
     * @return Location instance, or null if the string is missing or too short.
     */
    public static Location parseLocation(String str) {
        // Make sure we even have a string
        if (str == null || str.length() < 10) {
            return null;
        }

        // Fields are comma-separated in the order latitude, longitude, altitude, speed in knots,
        // bearing. Input that is null or shorter than 10 characters gives null.
        Location location = new Location("");

        int startIdx = 0;
        int endIdx = 0;
        int parseIdx = 0;

        // Only text followed by a comma is handled in the loop. For example "1.5,2.5,100,10,90"
        // sets latitude 1.5, longitude 2.5, altitude 100 and speed 10 * 0.5144444 ≈ 5.14 m/s,
        // leaving "90" for after the loop.
        while ((endIdx = str.indexOf(',', startIdx)) >= 0) {
            if (parseIdx == 0) {
                // First item is the latitude
                location.setLatitude(GeoUtils.parseDoubleOrZero(str.substring(startIdx, endIdx)));
            } else if (parseIdx == 1) {
                // Second item is the longitude
                location.setLongitude(GeoUtils.parseDoubleOrZero(str.substring(startIdx, endIdx)));
            } else if (parseIdx == 2) {
                location.setAltitude(GeoUtils.parseDoubleOrZero(str.substring(startIdx, endIdx)));
            } else if (parseIdx == 3) {
                // Speed is posted in KTS, convert to m/s
                location.setSpeed(GeoUtils.parseFloatOrZero(str.substring(startIdx, endIdx)) * (float) 0.5144444); // convert kts to m/s
            } else if (parseIdx == 4) {
                location.setBearing(GeoUtils.parseFloatOrZero(str.substring(startIdx, endIdx)));
            }

            startIdx = endIdx + 1;
            parseIdx++;
        }

        // The text after the last comma always becomes the bearing. This overwrites any bearing
        // set in the loop, so with six fields the sixth wins.
        location.setBearing(GeoUtils.parseFloatOrZero(str.substring(startIdx)));
        // Every parsed location gets a fixed accuracy of 5 metres.
        location.setAccuracy(5);

        return location;
    }

}
