/*
 * Stand-in for the outside servers the app talks to (the merchant server's HTTP API and the
 * payment gateway), run on this machine. Not part of the app: the tests and the start command
 * start it, and the setting in APIConstant points the app at it.
 */
package com.cybelor.standin;

import java.io.IOException;

public class StandIn {
    public final Store store = new Store();
    public final MerchantServer merchantServer;
    public final Gateway gateway;
    /** The PAX card reader; a test attaches it to the Bluetooth socket the app opens. */
    public final PaxTerminal paxTerminal = new PaxTerminal(store);
    private static StandIn running;

    private StandIn() throws IOException {
        merchantServer = new MerchantServer(store);
        gateway = new Gateway(store);
    }

    /** Starts the stand-ins on free ports of 127.0.0.1 and points the app's setting at them. */
    public static StandIn start() throws IOException {
        StandIn standIn = new StandIn();
        System.setProperty("mpos.mca.url", standIn.merchantServer.baseUrl());
        System.setProperty("mpos.gateway", standIn.gateway.address());
        running = standIn;
        return standIn;
    }

    /** The memory of the stand-in started last: the NewLand reader stand-in (com.newland) holds its card and master key. */
    public static Store runningStore() {
        return running.store;
    }

    public void stop() {
        merchantServer.stop();
        gateway.stop();
    }
}
