package cz.prineno.lib.bluetooth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;

/**
 * Started service with at most one listening thread. The thread connects to a paired Bluetooth
 * device and broadcasts each read line as a token, plus each state change. Commands arrive as
 * start intents carrying EXTRA_ACTION.
 */
public class SerialListenerService extends Service {

    /** Akce pro připojení / odpojení služby. Jde zároveň o defaultní akci při spuštění načtecky. */
    public static final String
            ACTION_CONNECT = "cz.prineno.lib.bluetooth.CONNECT",
            ACTION_DISCONNECT = "cz.prineno.lib.bluetooth.DISCONNECT",
            /** Akce, která se chová dle předchozího stavu */
            ACTION_RECONNECT = "cz.prineno.lib.bluetooth.RECONNECT",
            /** Akce pro dotaz na aktuální stav služby */
            ACTION_QUERY_STATE = "cz.prineno.lib.bluetooth.QUERY_STATE",
            /** Akce při zaslání broadcastu */
            ACTION_BROADCAST = "cz.prineno.lib.bluetooth.BROADCAST";

    /** Extra značící načtený kód */
    public static final String EXTRA_TOKEN = "token";

    /** Extra značící aktuální stav spojení */
    public static final String EXTRA_STATE = "state";

    /** Extra představující prováděnou akci služby */
    public static final String EXTRA_ACTION = "action";

    /** Hodnota extra STATE při připojení */
    public static final int STATE_CONNECTED = 0;

    /** Hodnota extra STATE při připojování nebo navazování nového spojení */
    public static final int STATE_CONNECTING = 1;

    /** Hodnota extra STATE při odpojení */
    public static final int STATE_DISCONNECTED = 2;

    /** Adaptér */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /** Identifikátor notifikace */
    public static final int NOTIFICATION = 1;

    /** UUID sériového portu (SPP) */
    public static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Čtení bylo ukončeno */
    public static final int RESULT_TERMINATED = 1;

    /** Nelze se připojit k BT zařízení */
    public static final int RESULT_CANNOT_CONNECT = 2;

    /** Chyba při čtení */
    public static final int RESULT_READ_ERROR = 3;

    /** Žádné BT zařízení k dispozici */
    public static final int RESULT_NO_DEVICE = 4;

    /** Notifikační obsluha */
    private NotificationManager notificationManager;

    /** Vlákno naslouchající na Bluetoothu */
    private Thread listenThread;

    /** Příznak naznačující, že čtení se má ukončit */
    private volatile boolean terminated = false;

    /** Spojení BT */
    private volatile BluetoothSocket socket;

    /** Ukončuje aktuálně běžící naslouchací vlákno */
    public void terminate() {
        // The flag is set before the socket is closed. The reading thread, failing on the closed
        // socket, then sees it and stops retrying.
        terminated = true;
        disconnect();
    }

    /**
     * Ukončí základové spojení BT.
     */
    private synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) {}
            socket = null;
        }
    }

    /**
     * Pokud je ve stavu připojení, pak odpojí. Jinak se připojí.
     */
    public void reconnect() {
        // This toggles by socket only. Between attempts the socket is null, so doStart is called,
        // and it does nothing while a thread exists. Closing a live socket makes the read fail,
        // and the thread connects again after its two-second pause.
        if (socket == null) doStart();
        else disconnect();
    }

    /**
     * TODO: možná by mohla být zóna prvků komplet synchronizovaná?
     * metoda, která se připojuje k Bluetooth zařízení a naslouchá
     * @return příznak exit kódu (někdy nevyužit)
     */
    private int connectAndListen() {

        Set<BluetoothDevice> pairedDevices;
        Intent intent;
        String preferedDeviceAddress;
        // The reading thread keeps its own reference, since the main thread may clear the field.
        BluetoothSocket connection;

        pairedDevices = adapter.getBondedDevices();

        if (pairedDevices.size() > 0) {

            /* Ověřuje, zda se adresa shoduje s konfigurací v nastavení */
            preferedDeviceAddress = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("reader_device", null);

            for (BluetoothDevice device : pairedDevices) {
                // With no preferred address, the first paired device returned is used. Otherwise
                // only the device with that address is used. Only one device is tried per call.
                if (preferedDeviceAddress == null || preferedDeviceAddress.equals(device.getAddress())) {

                    try {
                        socket = connection = device.createRfcommSocketToServiceRecord(SERIAL_UUID);
                    } catch (IOException e) {
                        return RESULT_CANNOT_CONNECT;
                    }

                    try {
                        connection.connect();
                    } catch (IOException e) {
                        // Clearing the socket makes getState report connecting again.
                        disconnect();
                        return RESULT_CANNOT_CONNECT;
                    }

                    notifyState(STATE_CONNECTED);

                    try {
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        boolean eol;
                        int size;
                        byte[] buf = new byte[1];
                        byte[] bytesOut;

                        while (!terminated) {

                            byteStream.reset();
                            eol = false;

                            do {

                                // Returning from inside the try still runs the finally block, so
                                // the socket is closed.
                                if (terminated) return 0;
                                // A token is abandoned once more than 100 bytes have collected
                                // without a carriage return.
                                if (byteStream.size() > 100) return RESULT_READ_ERROR;

                                size = connection.getInputStream().read(buf);
                                if (size >= 0) {
                                    // Byte 13 (carriage return) ends a token and is dropped. Any
                                    // other byte, a line feed included, becomes part of the token.
                                    if (buf[0] == 13) eol = true;
                                    else byteStream.write(buf[0]);
                                }

                            } while (!eol);

                            bytesOut = byteStream.toByteArray();
                            // Decoded with the platform default charset.
                            String token = new String(bytesOut);
                            // 12místný kód se doplní úvodní nulou
                            if (token.length() == 12) token = "0" + token;

                            intent = new Intent(ACTION_BROADCAST);
                            intent.setPackage(getPackageName());
                            intent.putExtra(EXTRA_TOKEN, token);
                            sendBroadcast(intent);
                        }
                    } catch (IOException e) {
                        return RESULT_READ_ERROR;
                    } finally {
                        disconnect();
                    }

                    return 0;

                }
            }
            // A preferred address matching no paired device ends here. The caller retries after
            // two seconds.
            return RESULT_NO_DEVICE;

        } else {
            return RESULT_NO_DEVICE;
        }
    }

    /**
     * Zobrazuje notifikaci informující o aktuálním stavu
     * @param state aktuální stav
     */
    private void notifyState(int state) {

        Notification.Builder builder;
        Intent notifyIntent;
        PendingIntent pendingIntent;

        builder = new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth);
        if (state == STATE_CONNECTED) {
            builder.setContentTitle("Čtečka připojena");
            builder.setContentText("Čtečka čárových kódů byla připojena přes Bluetooth");
        } else {
            builder.setContentTitle("Připojování");
            builder.setContentText("Probíhá připojování ke čtečce čárových kódů...");
        }
        builder.setOngoing(true);

        notifyIntent = new Intent(this, SerialListenerActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        notificationManager.cancel(NOTIFICATION);
        // The ongoing notification keeps the service in the foreground while the thread works.
        // Listeners get the same state by broadcast afterwards.
        startForeground(NOTIFICATION, builder.getNotification());

        broadcastState(state);
    }

    /** Opakuje pokusy o připojení (po dvou sekundách), dokud není služba ukončena */
    protected void repeatConnectAttempts() {

        int exitCode;

        exitCode = 0;

        while (!terminated) {
            // Repeated connect failures do not re-post the connecting notification. It is posted
            // on the first pass and after any other result, such as a dropped connection or no
            // device.
            if (exitCode != RESULT_CANNOT_CONNECT) {
                notifyState(STATE_CONNECTING);
            }
            exitCode = connectAndListen();
            // Zero is returned only after termination, so the pause is skipped and the loop
            // condition ends the loop.
            if (exitCode == 0) continue;
            try {
                // Two seconds between attempts. An interrupt ends the retries.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                break;
            }
        }
        stopSelf();

    }

    /**
     * Spustí nové naslouchací vlákno
     */
    private void doStart() {
        // A second connect while a thread runs does nothing.
        if (listenThread == null) {
            // A disconnect handled earlier by this instance must not stop the new thread.
            terminated = false;
            listenThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    repeatConnectAttempts();
                    // Cleared before broadcasting, so the last state sent is STATE_DISCONNECTED.
                    listenThread = null;
                    broadcastState();
                }
            });
            // Fetched before the thread starts, because notifyState uses it on the first attempt.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            listenThread.start();
        }
    }

    /**
     * @return hodnota jednoho ze stavů
     */
    private int getState() {
        // No thread means disconnected. A thread without a socket means connecting, which includes
        // the pause between attempts.
        if (listenThread == null) return STATE_DISCONNECTED;
        if (socket == null) return STATE_CONNECTING;
        else return STATE_CONNECTED;
    }

    /** Zavolá notifyState s aktuální hodnotou */
    private void notifyState() {
        notifyState(getState());
    }

    /**
     * Pošle broadcast listenerům o změně stavu
     * @param state předávací hodnota extra STATE
     */
    private void broadcastState(int state) {
        Intent intent = new Intent(ACTION_BROADCAST);
        // Delivery is limited to this app's package.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_STATE, state);
        sendBroadcast(intent);
    }

    /** Pošle broadcast s aktuální hodnotou o změně stavu */
    private void broadcastState() {
        broadcastState(getState());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop ends and the socket is closed. The thread finishes its current read or pause on
        // its own.
        terminate();
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action;

        // A null intent comes from the system restarting this sticky service, and it is treated as
        // connect.
        if (intent == null) action = ACTION_CONNECT;
        else action = intent.getStringExtra(EXTRA_ACTION);

        if (ACTION_CONNECT.equals(action)) {
            doStart();
        } else if (ACTION_RECONNECT.equals(action)) {
            reconnect();
        } else if (ACTION_DISCONNECT.equals(action)) {
            terminate();
        } else if (ACTION_QUERY_STATE.equals(action)) {
            broadcastState();
        } else {
            // An intent without a known EXTRA_ACTION throws here.
            throw new IllegalArgumentException("Invalid action specified in the intent");
        }
        // Without a listening thread nothing keeps the service, so the system neither keeps nor
        // restarts it.
        if (listenThread == null) stopSelf(startId);

        return START_STICKY;
    }

}
