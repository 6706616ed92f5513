/*
 * Test screen that shows the Bluetooth listener service's state and the codes it reads. onCreate
 * wires both buttons to an anonymous SerialListener whose callbacks write into the labels.
 * onResume registers that receiver and onPause removes it, so updates arrive only while the screen
 * is visible.
 */
package cz.prineno.lib.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.prineno.majetek.tabl.R;

/**
 * Testovací aktivita naslouchací službě po BT.
 *
 */
public class SerialListenerActivity extends Activity {

    /** Ovladač pro službu, kterou využíváme */
    private SerialListener serialListener;

    /** Reference na prvky v uživatelském rozhraní */
    private TextView lblState, lblCodes;
    private Button btnDisconnect, btnReconnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serial_listener);
        lblState = (TextView) findViewById(R.id.lblState);
        lblCodes = (TextView) findViewById(R.id.lblCodes);
        btnReconnect = (Button) findViewById(R.id.btnReconnect);
        btnDisconnect = (Button) findViewById(R.id.btnDisconnect);

        // The listener field is assigned later in this same method, before any click can reach
        // these handlers.
        btnReconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serialListener.reconnect();
            }
        });
        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serialListener.disconnect();
            }
        });

        serialListener = new SerialListener(this) {
            @Override
            protected void readToken(String token) {
                // Each token goes on its own line after the existing text, so the label keeps
                // every code read while the screen exists.
                lblCodes.setText(lblCodes.getText() + "\n" + token);
            }

            @Override
            public void readState(int state) {
                // While connected, reconnect makes the service drop the link. While connecting,
                // both buttons are off. Any other value, such as STATE_DISCONNECTED, leaves only
                // reconnect on, to start listening again.
                if (state == SerialListenerService.STATE_CONNECTED) {
                    btnDisconnect.setEnabled(true);
                    btnReconnect.setEnabled(true);
                    lblState.setText("Připojeno");
                } else if (state == SerialListenerService.STATE_CONNECTING) {
                    btnDisconnect.setEnabled(false);
                    btnReconnect.setEnabled(false);
                    lblState.setText("Připojuje se...");
                } else {
                    btnDisconnect.setEnabled(false);
                    btnReconnect.setEnabled(true);
                    lblState.setText("Odpojeno");
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // False registers without starting a connection. register still sends a state query, so
        // the labels show the service's current state.
        serialListener.register(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        serialListener.unregister();
    }
}
