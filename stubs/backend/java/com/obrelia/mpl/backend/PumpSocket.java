package com.obrelia.mpl.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Part of the backend stand-in: the pump socket (the configuration's webSocketUrl, which the app
 * reads as RequestParams.socketUrl), a server of the served Java-WebSocket library on its own free
 * loopback port. It takes the app's fuelling messages: canceltxn
 * ({"requestStatus":"canceltxn","requestData":{"globalTransactionId":...}}) cancels that
 * transaction (Fuellings.cancel); the pump timeout and now-fuelling's save
 * ({"globalTransactionId":...}) are taken as they come. Each message is printed with what was done.
 */
final class PumpSocket extends WebSocketServer {

    private final BackendStandIn standIn;
    private final Fuellings fuellings;
    private final CountDownLatch listening = new CountDownLatch(1);

    PumpSocket(BackendStandIn standIn, Fuellings fuellings) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.standIn = standIn;
        this.fuellings = fuellings;
        start();
    }

    /** ws://127.0.0.1:PORT/, once it listens. */
    String origin() {
        try {
            listening.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return "ws://" + getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    @Override
    public void onStart() {
        listening.countDown();
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        JsonObject request = JsonParser.parseString(message).getAsJsonObject();
        String done = "taken";
        if ("canceltxn".equals(Customers.text(request, "requestStatus"))) {
            synchronized (standIn) {
                done = fuellings.cancel(Customers.text(request.getAsJsonObject("requestData"), "globalTransactionId"));
            }
        }
        standIn.print("SOCKET " + socket.getResourceDescriptor() + " " + message + " -> " + done);
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        standIn.print("SOCKET error " + e);
    }
}
