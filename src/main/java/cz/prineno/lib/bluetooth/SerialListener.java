package cz.prineno.lib.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Obslouhovatel pro službu SerialListenerService.
 * Instanci je vhodné si vytvořit v metodě Activity.onCreate a poté vždy překryté
 * metody readState a readToken sloužící pro zobrazení dat naplnit. V metodách
 * onResume a onPause se vždy volá register a unregister.
 *
 */
public abstract class SerialListener extends BroadcastReceiver {

    /** Filtr používaný BroadcastReceiverem */
    private static final IntentFilter INTENT_FILTER = new IntentFilter(SerialListenerService.ACTION_BROADCAST);

    /** Kontext do kterého je tato třída připojena */
    private final Context context;

    /**
     * Vyvolání akce pro připojení služby
     */
    public void connect() {
        Intent intent = new Intent(context, SerialListenerService.class);
        intent.putExtra(SerialListenerService.EXTRA_ACTION, SerialListenerService.ACTION_CONNECT);
        context.startService(intent);
        // The query is sent after the action, and the service handles start commands in order. The
        // reported state therefore follows the action.
        queryState();
    }

    protected SerialListener(Context context) {
        this.context = context;
    }

    /**
     * Vyvolání akce odpojení služby
     */
    public void disconnect() {
        Intent intent = new Intent(context, SerialListenerService.class);
        intent.putExtra(SerialListenerService.EXTRA_ACTION, SerialListenerService.ACTION_DISCONNECT);
        context.startService(intent);
        queryState();
    }

    /**
     * Vyvolání akce pro připojení (pokud není) nebo odpojení (pokud je) služby
     */
    public void reconnect() {
        Intent intent = new Intent(context, SerialListenerService.class);
        intent.putExtra(SerialListenerService.EXTRA_ACTION, SerialListenerService.ACTION_RECONNECT);
        context.startService(intent);
        queryState();
    }

    /**
     * Dotaz na stav služby
     */
    public void queryState() {
        Intent intent = new Intent(context, SerialListenerService.class);
        intent.putExtra(SerialListenerService.EXTRA_ACTION, SerialListenerService.ACTION_QUERY_STATE);
        context.startService(intent);
    }

    /**
     * Reakce na příchozí data
     * @param token načtený kód z BT
     */
    protected abstract void readToken(String token);

    /**
     * Reakce na odpoveď na dotaz ohledně stavu připojení
     * @param state aktuální stav připojení
     */
    public abstract void readState(int state);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the service's own broadcast is handled. A broadcast carrying a token goes to
        // readToken, and any other goes to readState.
        if (SerialListenerService.ACTION_BROADCAST.equals(intent.getAction())) {
            String token = intent.getStringExtra(SerialListenerService.EXTRA_TOKEN);
            if (token != null) readToken(token);
            else {
                // A state broadcast without the extra is read as STATE_CONNECTING.
                int state = intent.getIntExtra(SerialListenerService.EXTRA_STATE, SerialListenerService.STATE_CONNECTING);
                readState(state);
            }
        }
    }

    /**
     * Registrace a připojení
     * @param connect hned připojit?
     */
    public void register(boolean connect) {
        if (connect) connect();
        // The connect request goes out before the receiver is registered, so its state reply may
        // be missed. The query after registering asks again.
        context.registerReceiver(this, INTENT_FILTER);
        queryState();
    }

    /**
     * Registrace a připojení
     */
    public void register() {
        register(true);
    }

    /**
     * Odregistrace
     */
    public void unregister() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            // Ignoring it lets unregister be called more than once.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignore) {}
    }
}
