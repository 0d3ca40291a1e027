/*
 * Drives the statistics path end to end. The app is started through UnityHostExample, page stats
 * go in through the bridge, and a local HTTP server, reached through the proxy system properties,
 * records what is uploaded. Rows in stat.db show what is still waiting: stored rows survive being
 * offline or a failed upload, and leave once an upload succeeds. jsonReaders pins down
 * JsonHelper's readers.
 */
package com.tormevex.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zendelin.aidu.UnityHostExample;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;

import standin.StatServer;

@RunWith(RobolectricTestRunner.class)
public class StatTest {

    private final UnityHostExample host = new UnityHostExample();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // received is static, so it is cleared before each test to count from zero.
        StatServer.received.clear();
        // Port 0 lets the system choose a free port.
        server = StatServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the proxy keeps later tests from routing to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The APN proxy setting through which the app's STATS_URL reaches a server here. */
    private static void proxy(HttpServer to) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(to.getAddress().getPort()));
    }

    private int rows() {
        // Opens the same stat.db file that StatApplication.init names, through a second handle, to
        // count the waiting rows.
        return new StatisticsDB(host.app.openOrCreateDatabase("stat.db", 0, null)).count();
    }

    private void pageStat(String page) throws Exception {
        host.step("doPageStat|" + page + "|tag1");
        host.step("@wait");
    }

    @Test
    public void pageStatIsStoredThenPosted() throws Exception {
        proxy(server);
        host.start();
        pageStat("home");
        assertEquals(1, rows());
        host.step("@network|on");
        pageStat("shop");
        assertEquals(0, rows());
        List<String> got = StatServer.received;
        // The server saw the app key line first, then one "log " line per record, oldest first.
        assertEquals(3, got.size());
        assertEquals("appkey aidu", got.get(0));
        JSONObject first = new JSONObject(got.get(1).substring("log ".length()));
        assertEquals("home", first.getString("page"));
        assertEquals("tag1", first.getString("tag"));
        assertTrue(got.get(2).contains("\"page\":\"shop\""));
    }

    @Test
    public void rowsStayUntilA2xxAnswer() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        proxy(failing);
        host.start();
        host.step("@network|on");
        // With the network on, "a" is sent but answered 500, so its row stays.
        pageStat("a");
        failing.stop(0);
        // The failing server is stopped, so "b" can't be sent either, which leaves two rows.
        pageStat("b");
        assertEquals(2, rows());
        proxy(server);
        pageStat("c");
        assertEquals(0, rows());
        // One key line plus a, b and c: the stored rows went out together with the new one.
        assertEquals(4, StatServer.received.size());
        assertEquals("appkey aidu", StatServer.received.get(0));
    }

    @Test
    public void jsonReaders() throws Exception {
        JSONObject o = new JSONObject("{\"list\":[3,\"a\"],\"nil\":null,\"num\":5,\"obj\":{\"k\":1}}");
        assertEquals(List.of("3", "a"), JsonHelper.parseList(o, "list"));
        assertEquals(List.of(), JsonHelper.parseList(o, "nil"));
        assertEquals(List.of(), JsonHelper.parseList(o, "missing"));
        // The default's type picks the reader: a string default gives "5", and an int default
        // gives 5.
        assertEquals("5", JsonHelper.parseValue(o, "num", "d"));
        assertEquals("d", JsonHelper.parseValue(o, "nil", "d"));
        assertEquals(7, JsonHelper.parseValue(o, "missing", 7));
        assertEquals(5, JsonHelper.parseValue(o, "num", 0));
        assertEquals(1, JsonHelper.parseJSONObject(o, "obj").getInt("k"));
        assertNull(JsonHelper.parseJSONObject(o, "nil"));
        assertEquals(2, JsonHelper.parseJSONArray(o, "list").length());
        assertNull(JsonHelper.parseJSONArray(o, "missing"));
    }
}
