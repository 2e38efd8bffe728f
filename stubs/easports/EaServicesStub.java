package easports;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for EA's web services (stats, H2H season stats, match results, player hub pages,
 * media pages and video pages), which are gone. It serves a JSON data file of players, read
 * again on each request, on 127.0.0.1, and start() points this JVM's HTTP proxy at it, so the
 * app's own URLs reach it unchanged.
 *
 * The data file is an array of players: {handle, platform, avatar, stats: [stat items],
 * season: [H2H season items], matches: [newest first], videos: [{title, page, file}]}, where
 * page is the video page's path (without a leading slash) and file the video file's URL; only
 * handle and platform must be given.
 */
public class EaServicesStub
{
	private static final String PLATFORM_TAG = "soccer-fifa-14-";

	private final HttpServer _server;
	private final File _data;

	private EaServicesStub(File data) throws IOException
	{
		_data = data;
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", this::handle);
		_server.start();
	}

	/** Starts a server on a free port and sets http.proxyHost and http.proxyPort to it. */
	public static EaServicesStub start(File data) throws IOException
	{
		EaServicesStub stub = new EaServicesStub(data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(stub._server.getAddress().getPort()));
		return stub;
	}

	public void stop()
	{
		_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String[] parts = path.split("/");
		String body = null;
		String type = "text/html";

		try (Reader in = Files.newBufferedReader(_data.toPath(), StandardCharsets.UTF_8))
		{
			JsonArray players = JsonParser.parseReader(in).getAsJsonArray();

			if (path.equals("/services/statscentral/getdata") || path.equals("/services/matchResults/getdata"))
			{
				type = "application/json";
				JsonObject player = findPlayer(players, platformOf(query.get("platformTag")), query.get("handle"));
				JsonArray items = new JsonArray();
				if (player != null && path.contains("matchResults"))
				{
					JsonArray matches = array(player, "matches");
					int size = Integer.parseInt(query.getOrDefault("size", "10"));
					for (int i = 0; i < matches.size() && i < size; i++)
						items.add(matches.get(i));
				}
				else if (player != null)
				{
					items = array(player, "H2HSeasonal".equals(query.get("mode")) ? "season" : "stats");
				}
				body = items.toString();
			}
			else if (path.startsWith("/player-hub/media/") && parts.length == 5)
			{
				JsonObject player = findPlayer(players, parts[3], parts[4]);
				if (player != null)
				{
					StringBuilder page = new StringBuilder("<html><body>");
					for (JsonElement video : array(player, "videos"))
					{
						JsonObject v = video.getAsJsonObject();
						page.append("<a class=\"secondary media-play\" href=\"").append(escape(v.get("page").getAsString()))
							.append("\">").append(escape(v.get("title").getAsString())).append("</a>");
					}
					body = page.append("</body></html>").toString();
				}
			}
			else if (path.startsWith("/player-hub/") && parts.length == 4)
			{
				JsonObject player = findPlayer(players, parts[2], parts[3]);
				if (player != null)
					body = player.has("avatar") ? "<html><body><img class=\"webPortrait\" src=\"" + escape(player.get("avatar").getAsString()) + "\"></body></html>" : "<html></html>";
			}
			else
			{
				for (JsonElement player : players)
					for (JsonElement video : array(player.getAsJsonObject(), "videos"))
						if (path.equals("/" + video.getAsJsonObject().get("page").getAsString()))
							body = "<html><body><a class=\"eula-accept\" href=\"" + escape(video.getAsJsonObject().get("file").getAsString()) + "\">Play</a></body></html>";
			}
		}

		byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static JsonObject findPlayer(JsonArray players, String platform, String handle)
	{
		for (JsonElement element : players)
		{
			JsonObject player = element.getAsJsonObject();
			if (player.get("platform").getAsString().equalsIgnoreCase(platform)
					&& player.get("handle").getAsString().equalsIgnoreCase(handle))
				return player;
		}
		return null;
	}

	private static JsonArray array(JsonObject player, String key)
	{
		return player.has(key) ? player.getAsJsonArray(key) : new JsonArray();
	}

	private static String platformOf(String platformTag)
	{
		return platformTag != null && platformTag.startsWith(PLATFORM_TAG) ? platformTag.substring(PLATFORM_TAG.length()) : null;
	}

	private static Map<String, String> parseQuery(String rawQuery)
	{
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null)
		{
			for (String pair : rawQuery.split("&"))
			{
				int equals = pair.indexOf('=');
				if (equals > 0)
					query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
