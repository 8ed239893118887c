/*
 * Tests PlayChecker against a JDK HttpServer on a free loopback port, which answers the play check
 * path with the status and body the test sets and records the request body. The checker finds that
 * server through a temporary properties file named by the loginsdk.settings system property. check
 * builds a player info for program p1, asserts playCheck's result and returns the checker for
 * further asserts. The tests cover which media are taken, a repeated check, refusal info, and
 * malformed or failed answers.
 */
package tv.pelbevex.icntvplayersdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.pelbevex.been.PelbevexPlayerInfo;

/** PlayChecker on the answers of a play check server it treats differently. */
@RunWith(RobolectricTestRunner.class)
public class PlayCheckerTest {
    private HttpServer server;
    private int status;
    private String answer;
    private String asked;
    private Path settings;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // status and answer are read when a request arrives, so check sets them before calling
        // playCheck.
        server.createContext("/goldenpheasant/api/orders/check", ex -> {
            asked = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            byte[] body = answer.getBytes(UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        settings = Files.createTempFile("login", ".properties");
        // The file holds only the server's base URL; the check path answered by the handler is
        // added to it by the checker.
        Files.write(settings, ("server.PLAY_CHECK=http://127.0.0.1:" + server.getAddress().getPort()).getBytes(UTF_8));
        System.setProperty("loginsdk.settings", settings.toString());
    }

    @After
    public void tearDown() throws IOException {
        server.stop(0);
        System.clearProperty("loginsdk.settings");
        Files.delete(settings);
    }

    @Test
    public void mediaOfTheFirstCdnAreTaken() throws Exception {
        // Only the first CDN entry's media are taken: its two items, not the third from the second
        // entry.
        PlayChecker checker = check(200, "{\"errorCode\":\"0\",\"data\":{\"cdnurl\":[{\"media\":[{\"mediaType\":\"HD\",\"playUrl\":\"u1\"},"
                + "{\"mediaType\":\"SD\",\"playUrl\":\"u2\"}]},{\"media\":[{\"playUrl\":\"u3\"}]}]}}", true);
        assertEquals(2, checker.getPlayMedias().size());
        assertEquals("u2", checker.getPlayMedias().get(1).getPlayUrl());
        // The request body carries the program id p1 and the terminal version "3.1".
        JSONObject body = new JSONObject(asked);
        assertEquals("p1", body.getString("id"));
        assertEquals("3.1", body.getJSONObject("terminalDTO").getString("versionNo"));

        // An errorCode given as the number 0 is accepted as well as the string "0".
        check(200, "{\"errorCode\":0,\"data\":{\"cdnurl\":[{\"media\":[{\"playUrl\":\"u1\"}]}]}}", true);
    }

    @Test
    public void aSecondCheckOnTheSameCheckerGivesOnlyItsOwnMedia() {
        PlayChecker checker = check(200, "{\"errorCode\":\"0\",\"data\":{\"cdnurl\":[{\"media\":[{\"playUrl\":\"u1\"}]}]}}", true);
        answer = "{\"errorCode\":\"0\",\"data\":{\"cdnurl\":[{\"media\":[{\"playUrl\":\"u2\"}]}]}}";
        assertTrue(checker.playCheck(new PelbevexPlayerInfo()));
        // The second check's media replace the first's instead of being added to them.
        assertEquals(1, checker.getPlayMedias().size());
        assertEquals("u2", checker.getPlayMedias().get(0).getPlayUrl());
    }

    @Test
    public void aRefusalKeepsItsCodeAndMessage() {
        // The error info joins the answer's code and message with a space.
        assertEquals("404 no such program", check(200, "{\"errorCode\":\"404\",\"errorMessage\":\"no such program\"}", false).getErrorInfo());
    }

    @Test
    public void anAnswerWithoutMediaOrNotReadIsRefusedWithoutInfo() {
        String good = "{\"errorCode\":\"0\",\"data\":{\"cdnurl\":[{\"media\":[{\"playUrl\":\"u1\"}]}]}}";
        // Answers without data, with no CDN entries, with an empty media list, or not JSON at all
        // are refused with no error info.
        for (String answer : new String[] {"{\"errorCode\":\"0\"}", "{\"errorCode\":\"0\",\"data\":{\"cdnurl\":[]}}",
                "{\"errorCode\":\"0\",\"data\":{\"cdnurl\":[{\"media\":[]}]}}", "not json"}) {
            assertNull(answer, check(200, answer, false).getErrorInfo());
        }
        // A 500 status is refused even with a good body.
        check(500, good, false);
        // A settings file that does not exist also makes the check fail.
        System.setProperty("loginsdk.settings", settings + ".missing");
        check(200, good, false);
    }

    private PlayChecker check(int status, String answer, boolean allowed) {
        this.status = status;
        this.answer = answer;
        PelbevexPlayerInfo info = new PelbevexPlayerInfo();
        info.setProgramID("p1");
        info.setProgramListID("l1");
        info.setAppKey("k1");
        PlayChecker checker = new PlayChecker();
        // The answer serves as the assertion message, so a failure shows which answer was wrong.
        assertEquals(answer, allowed, checker.playCheck(info));
        return checker;
    }
}
