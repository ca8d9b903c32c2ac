/*
 * Tests FirstFuelApplication's shared state under Robolectric, with TestApplication as the
 * application: foreground tracking through an activity's lifecycle, payment cards handed in as
 * JSON, and status polling. The polling test points RequestParams.baseUrl at a local HttpServer
 * whose handler counts requests and holds each answer until a latch opens. That lets it check that
 * restarting polling while a request is out sends no second request. The finally block stops
 * polling, opens the latch, stops the server and restores the URL, so later tests are left
 * untouched.
 */
package com.obrelia.mpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obrelia.mpl.model.customerdetails.Cards;
import com.obrelia.mpl.utils.RequestParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The app-wide state that the screens share through FirstFuelApplication. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FirstFuelApplicationTest {

    @Test
    public void theRunningApplicationIsTheInstanceAndTracksTheForeground() {
        FirstFuelApplication application = FirstFuelApplication.getInstance();
        // getInstance is the Robolectric application itself, so state set through either one is
        // shared.
        assertSame(RuntimeEnvironment.getApplication(), application);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(application.isAppInForeground());
        // The foreground flag drops at stop, while currentActivity is checked only after destroy,
        // when it must be null.
        assertSame(controller.get(), application.currentActivity);
        controller.pause().stop();
        assertFalse(application.isAppInForeground());
        controller.destroy();
        assertNull(application.currentActivity);
    }

    @Test
    public void cardsHandedBackAsJsonAreKeptAsCards() {
        FirstFuelApplication application = FirstFuelApplication.getInstance();
        // The card is parsed from its JSON fields, and passing null clears the selection.
        application.setPaymentCard("{\"cardType\":\"VISA\",\"cardId\":\"c1\"}");
        assertEquals("VISA", application.getSelectedCard().getCardType());
        application.setPaymentCard(null);
        assertNull(application.getSelectedCard());

        // There is no default card until one is set, and the default is kept apart from the
        // selected card.
        assertNull(application.getDefaultPaymentCard());
        application.setDefaultCardJson("{\"cardId\":\"c2\",\"accountType\":\"PAYPAL\"}");
        assertEquals("PAYPAL", application.getDefaultPaymentCard().getAccountType());
        assertEquals("c2", application.getDefaultPaymentCard().getCardId());
    }

    @Test
    public void pollingStartedAgainWhileAStatusRequestIsOutSendsNoSecondRequest() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool, so a handler waiting on the latch does not stop a further request from
        // being served and counted.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                // Each request waits here until the latch opens, so the first status request stays
                // outstanding while polling is restarted.
                answer.await();
            } catch (InterruptedException ignored) {
            }
            byte[] body = "{}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String baseUrl = RequestParams.baseUrl;
        RequestParams.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        FirstFuelApplication application = FirstFuelApplication.getInstance();
        try {
            application.startPolling();
            // Runs the work that startPolling posted to the main looper, which sends the first
            // request.
            shadowOf(Looper.getMainLooper()).idle();
            // The screen is left and comes back while the first request waits for its answer.
            application.stopPolling();
            application.startPolling();
            shadowOf(Looper.getMainLooper()).idle();
            // Half a second gives any second request time to reach the server before the count is
            // checked.
            Thread.sleep(500);
            assertEquals(1, requests.get());
            // Its answer goes on polling: the next request follows after the interval.
            answer.countDown();
            // Up to 100 rounds, each moving the main looper clock on 3 seconds and sleeping 50 ms,
            // so the poll interval can pass and the next request arrive; the loop stops as soon as
            // two requests are counted.
            for (int i = 0; i < 100 && requests.get() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                Thread.sleep(50);
            }
            assertEquals(2, requests.get());
        } finally {
            application.stopPolling();
            // Opened again in case an assertion failed before the countDown above, so no server
            // thread stays blocked.
            answer.countDown();
            server.stop(0);
            RequestParams.baseUrl = baseUrl;
        }
    }
}
