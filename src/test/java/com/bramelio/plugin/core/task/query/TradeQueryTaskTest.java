/*
 * Runs TradeQueryTask against a local stub server and checks the TaskMessage it returns for paid,
 * unpaid, refused, retried and unanswered queries. Each test gets a fresh server from startServer,
 * which stopServer shuts down afterwards. The status texts the task reports go into statuses
 * through the callback given to its constructor.
 */
package com.bramelio.plugin.core.task.query;

import static org.junit.Assert.assertEquals;

import com.bramelio.plugin.conf.flags.BASIC_STATUS_CODE;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.qmsw.stub.StubServer;
import com.qmsw.stub.TradeEndpoint;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TradeQueryTaskTest {
    private StubServer server;
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private TaskMessage query(String request) {
        return new TradeQueryTask(statuses::add).query(request);
    }

    @Test
    public void paidTradeIsReportedWithTheServersFields() {
        // setStates gives the states the stub answers for a trade on successive queries; here it
        // is a single state, PAID.
        server.trades().setStates("T1", TradeEndpoint.PAID);

        TaskMessage message = query("tradeNo=T1");

        assertEquals("查询交易结果...", statuses.get(0));
        assertEquals(BASIC_STATUS_CODE.HANDLE_SUCCESS, message.status);
        assertEquals("A000", message.respCode);
        assertEquals(TradeEndpoint.PAID, message.mask.get("transStatus"));
    }

    @Test
    public void tradeIsUnpaidUntilItsStateIsSet() {
        TaskMessage message = query("tradeNo=T2");

        assertEquals(BASIC_STATUS_CODE.HANDLE_SUCCESS, message.status);
        assertEquals(TradeEndpoint.UNPAID, message.mask.get("transStatus"));
        // A trade with no state set answers UNPAID, and that single query is all the task makes.
        assertEquals(1, server.trades().queryCount());
    }

    @Test
    public void refusedQuerySplitsCodeAndText() {
        // An empty tradeNo makes the stub refuse the query, and the response code, error code and
        // text are expected in separate fields.
        TaskMessage message = query("tradeNo=");

        assertEquals(BASIC_STATUS_CODE.HANDLE_ERROR, message.status);
        assertEquals("A002", message.respCode);
        assertEquals("E001", message.errorCode);
        assertEquals("缺少订单号", message.respMsg);
    }

    @Test
    public void processingTradeIsQueriedAgainWithinTheBudget() {
        // T3 answers PROCESSING, then WAITING, then PAID, so the task keeps querying through the
        // two pending states and reports PAID on the third query.
        server.trades().setStates("T3", TradeEndpoint.PROCESSING, TradeEndpoint.WAITING, TradeEndpoint.PAID);
        assertEquals(TradeEndpoint.PAID, query("tradeNo=T3").mask.get("transStatus"));
        assertEquals(3, server.trades().queryCount());

        server.trades().setStates("T4", TradeEndpoint.PROCESSING);
        assertEquals(TradeEndpoint.PROCESSING, query("tradeNo=T4").mask.get("transStatus"));
        // T4 stays PROCESSING. The count rising from 3 to 6 shows the task stops after three
        // queries and reports the last state it saw.
        assertEquals(3 + 3, server.trades().queryCount());
    }

    @Test
    public void noAnswerGivesTimeoutAfterRetries() throws Exception {
        int closedPort;
        // Binding to port 0 picks a free port, and closing the socket leaves that port with
        // nothing listening, so every connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("bramelio.server", "http://127.0.0.1:" + closedPort);

        TaskMessage message = query("tradeNo=T5");

        // A refused connection is expected to end, after the retries, as HANDLE_NET_TIME_OUT with
        // PE002 in both code fields.
        assertEquals(BASIC_STATUS_CODE.HANDLE_NET_TIME_OUT, message.status);
        assertEquals("PE002", message.errorCode);
        assertEquals("PE002", message.respCode);
        assertEquals("网络通讯超时", message.respMsg);

        // The network client's failure text is no reply either.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 again picks a free port; the handler answers every path with status 200 and a
        // fixed text body.
        failing.createContext("/", exchange -> {
            byte[] text = "中小开发者HTTPS服务通讯失败".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, text.length);
            exchange.getResponseBody().write(text);
            exchange.close();
        });
        failing.start();
        System.setProperty("bramelio.server", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            assertEquals("PE002", query("tradeNo=T6").errorCode);
        } finally {
            // stop(0) in the finally block frees the port even when the assertion fails.
            failing.stop(0);
        }
    }
}
