// Stand-in for the server that ScheduleTimeActiveResponseSubmitter posts to, on loopback only:
// it checks the posted click-to-talk form and answers JSON. Start: java stubs/EventToTalkServer.java [port]
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;

public class EventToTalkServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/js/action/eventToTalkAction.do", exchange -> {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (String field : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				String[] nameValue = field.split("=", 2);
				fields.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
			String id = fields.getOrDefault("eventToTalkId", "");
			boolean success = exchange.getRequestMethod().equals("POST") && "sendJSONRequest".equals(fields.get("method"))
					&& !id.isEmpty() && parses(fields.get("generatedXML"));
			String answer = "{\"success\":" + success + (success ? ",\"eventToTalkId\":\"" + escape(id)
					+ "\",\"formName\":\"" + escape(fields.getOrDefault("formName", "")) + "\"" : "") + "}";
			System.out.println(fields + "\n  -> " + answer);
			byte[] bytes = answer.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.out.println("Listening on http://localhost:" + port + "/js/action/eventToTalkAction.do");
	}

	private static boolean parses(String xml) {
		if (xml == null) {
			return true;
		}
		try {
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String escape(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
