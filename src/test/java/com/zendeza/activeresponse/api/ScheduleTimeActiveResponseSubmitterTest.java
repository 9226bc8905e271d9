/*
 * Tests the submitter against a local HTTP server that is started before each test and stopped
 * after it. The server records the body posted to the form action and answers with a JSON reply
 * the test can change. Each test calls main or sendHttpPost and compares the posted body, or the
 * returned result, with what it expects.
 */
package com.zendeza.activeresponse.api;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.ResourceBundle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ScheduleTimeActiveResponseSubmitterTest {

	private HttpServer server;
	/**
	 * Volatile because the server's handler thread writes these fields while the test thread reads
	 * them.
	 */
	private volatile String postedBody;
	private volatile String reply = "{\"success\":true}";

	@Before
	public void startServer() throws Exception {
		// The port comes from the bundle's target URL, so the submitter posts to this server
		// rather than a remote one.
		int port = new URL(ResourceBundle.getBundle("ActiveResponse").getString("activeresponse.server.targeturl")).getPort();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/js/action/eventToTalkAction.do", exchange -> {
			postedBody = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			byte[] answer = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void mainPostsScheduleTimeForm() throws Exception {
		// Arguments are the id, an attribute copied onto the form element, then label/value pairs;
		// "Bob & Co" must arrive entity-escaped and then URL-encoded.
		ScheduleTimeActiveResponseSubmitter.main(new String[] {"7", "scheduletime=\"2026-12-24 10:00\"", "Name", "Bob & Co", "Phone", "+1 555"});
		assertEquals("method=sendJSONRequest&open=submitClickToTalkForm&formName=NoForm&sendResponse=true&eventToTalkId=7&generatedXML="
				+ URLEncoder.encode("<?xml version=\"1.0\" encoding=\"UTF-8\"?><form scheduletime=\"2026-12-24 10:00\">"
				+ "<field label=\"Name\" value=\"Bob &amp; Co\"/><field label=\"Phone\" value=\"+1 555\"/></form>", "UTF-8"), postedBody);
	}

	@Test
	public void testFormIsPostedAndAccepted() throws Exception {
		LinkedList<ScheduletimeLabelValuePair> pairs = new LinkedList<ScheduletimeLabelValuePair>();
		pairs.add(new ScheduletimeLabelValuePair("Name", "Bob"));
		// Built with only an id, the submitter posts formName TestForm and no sendResponse field,
		// unlike main.
		assertTrue(new ScheduleTimeActiveResponseSubmitter("8").sendHttpPost(pairs));
		assertEquals("method=sendJSONRequest&open=submitClickToTalkForm&formName=TestForm&eventToTalkId=8&generatedXML="
				+ URLEncoder.encode("<?xml version=\"1.0\" encoding=\"UTF-8\"?><form><field label=\"Name\" value=\"Bob\"/></form>", "UTF-8"), postedBody);
	}

	@Test
	public void refusedAnswerOrBlankClientIdGivesFalse() {
		reply = "{\"success\":false}";
		assertFalse(new ScheduleTimeActiveResponseSubmitter("8").sendHttpPost(new LinkedList<ScheduletimeLabelValuePair>()));
		// Clearing the recorded body lets assertNull prove that a blank id sends no request at
		// all.
		postedBody = null;
		assertFalse(new ScheduleTimeActiveResponseSubmitter(" ").sendHttpPost(new LinkedList<ScheduletimeLabelValuePair>()));
		assertNull(postedBody);
	}
}
