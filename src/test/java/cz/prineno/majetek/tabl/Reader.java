package cz.prineno.majetek.tabl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import cz.prineno.lib.bluetooth.SerialListenerService;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * A paired barcode reader played by Robolectric's Bluetooth shadows. The app's start requests for
 * SerialListenerService are handed to one service, as the system would.
 */
public final class Reader {

    public static final String ADDRESS = "00:11:22:33:44:55";

    private final Application application = RuntimeEnvironment.getApplication();
    private ServiceController<SerialListenerService> service;
    private OutputStream feeder;

    public Reader() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
    }

    /** Delivers the start requests made so far to the service. */
    public SerialListenerService deliverStarts() {
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(SerialListenerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        return service.get();
    }

    /** Waits for the service's first connection and sends the code ended by a carriage return. */
    public void scan(String code) throws Exception {
        deliverStarts();
        if (feeder == null) {
            TestData.waitFor(() -> ReflectionHelpers.getField(service.get(), "socket") != null);
            BluetoothSocket socket = ReflectionHelpers.getField(service.get(), "socket");
            feeder = shadowOf(socket).getInputStreamFeeder();
        }
        feeder.write((code + "\r").getBytes(StandardCharsets.US_ASCII));
        feeder.flush();
    }

    /** Stops the service; the reader then ends its stream, so the listening thread finishes. */
    public void stop() throws IOException {
        if (service != null) {
            service.destroy();
        }
        if (feeder != null) {
            feeder.close();
        }
    }
}
