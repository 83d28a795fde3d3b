/*
 * Stand-in for the app's two servers, which can't be had here: the web server at Globals.WEB_URL
 * (the phone.xp and bz.xp actions the app posts, and the files of its data folder by GET) and the
 * monitoring server at Globals.IP:MONI_PORT (LongConClient's socket). JDK only. It does the work
 * from the small files of its data folder (users, each group's permission list, the current
 * version and its package, places for the address look-up) and records all it receives.
 *
 * Run alone: java stubs/server/com/jalvilio/stub/StubServer.java HTTPPORT MONIPORT [DATADIR]
 * The tests and AppStart run it in-process.
 */
package com.jalvilio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
	/** Actions that only deliver data: recorded and answered "success". */
	private static final List<String> UPLOADS = Arrays.asList("uploadErrorLog", "uploadLocation", "uploadAppActOpen",
			"uploadMTDeviceStatus", "uploadMTPermNormalStatusLog", "uploadMTPermExcStatusLog");

	private final File dataDir;
	private final HttpServer http;
	private final ServerSocket moni;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final List<Map<String, String>> records = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();
	private boolean echo = false;

	public StubServer(File dataDir, int httpPort, int moniPort) throws IOException {
		this.dataDir = dataDir;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		moni = new ServerSocket();
		moni.bind(new InetSocketAddress("127.0.0.1", moniPort));
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(new File(args.length > 2 ? args[2] : "stubs/server/data"),
				Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		server.echo = true;
		server.start();
		System.out.println("web " + server.webUrl() + "  monitoring 127.0.0.1:" + server.moniPort());
	}

	public void start() {
		http.start();
		Thread acceptor = new Thread(() -> {
			while (!moni.isClosed()) {
				try {
					Socket socket = moni.accept();
					executor.execute(() -> readLines(socket));
				} catch (IOException e) {
					// closed
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		http.stop(0);
		moni.close();
		executor.shutdownNow();
	}

	/** The URL the app takes as Globals.WEB_URL. */
	public String webUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/TCL";
	}

	public int moniPort() {
		return moni.getLocalPort();
	}

	/** Everything received, in order: each request's parameters with its doAction, each socket line as doAction "moni". */
	public List<Map<String, String>> records() {
		synchronized (records) {
			return new ArrayList<Map<String, String>>(records);
		}
	}

	public List<Map<String, String>> received(String action) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : records()) {
			if (action.equals(record.get("doAction"))) {
				found.add(record);
			}
		}
		return found;
	}

	/** The picture uploaded under pzid. */
	public byte[] picture(String pzid) {
		return pictures.get(pzid);
	}

	private void record(Map<String, String> params) {
		records.add(params);
		if (echo) {
			System.out.println(params);
		}
	}

	private void readLines(Socket socket) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("doAction", "moni");
				params.put("line", line);
				record(params);
			}
		} catch (IOException e) {
			// connection dropped
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] answer;
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.endsWith(".xp")) {
				byte[] body = readAll(exchange.getRequestBody());
				Map<String, String> params = new LinkedHashMap<String, String>();
				parse(exchange.getRequestURI().getRawQuery(), params);
				String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
				if (contentType.startsWith("application/x-www-form-urlencoded")) {
					parse(new String(body, StandardCharsets.UTF_8), params);
				}
				record(params);
				String text = answer(params, body, contentType);
				if (text == null) {
					status = 404;
					text = "unknown action";
				}
				answer = text.getBytes(StandardCharsets.UTF_8);
			} else {
				File file = new File(dataDir, new File(path).getName());
				if (file.isFile()) {
					answer = Files.readAllBytes(file.toPath());
				} else {
					status = 404;
					answer = "not found".getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private String answer(Map<String, String> params, byte[] body, String contentType) throws IOException {
		String action = String.valueOf(params.get("doAction"));
		if (UPLOADS.contains(action)) {
			return "success";
		} else if ("login".equals(action)) {
			return login(params.get("loginno"), params.get("loginpwd"));
		} else if ("getVersion".equals(action)) {
			Properties version = properties("version.properties");
			return json("versionCode", version.getProperty("versionCode"), "versionName", version.getProperty("versionName"),
					"fileName", version.getProperty("fileName"));
		} else if ("getAddressByGps".equals(action)) {
			return place(Double.parseDouble(params.get("jd")), Double.parseDouble(params.get("wd")));
		} else if ("getMTPerm".equals(action)) {
			File perms = new File(dataDir, "perm_" + new File(String.valueOf(params.get("GroupId"))).getName() + ".json");
			return perms.isFile() ? new String(Files.readAllBytes(perms.toPath()), StandardCharsets.UTF_8) : "";
		} else if ("uploadPicture".equals(action)) {
			byte[] file = multipartFile(body, contentType.substring(contentType.indexOf("boundary=") + 9));
			if (file == null || file.length == 0) {
				return "fail";
			}
			pictures.put(params.get("pzid"), file);
			return "success";
		}
		return null;
	}

	/** users.txt: loginno|loginpwd|userid|username|groupid|unitid|simno|imeino|identtype */
	private String login(String loginno, String loginpwd) throws IOException {
		for (String line : lines("users.txt")) {
			String[] user = line.split("\\|", -1);
			if (user[0].equals(loginno) && user[1].equals(loginpwd)) {
				return json("loginno", user[0], "loginpwd", user[1], "userid", user[2], "username", user[3], "groupid", user[4],
						"unitid", user[5], "simno", user[6], "imeino", user[7], "identtype", user[8]);
			}
		}
		return json("error", "账号或密码错误");
	}

	/** places.txt: jd,wd,sheng,shi,xiqu,wzall in BD-09; the nearest within 0.5 degrees, or "" when none is. */
	private String place(double jd, double wd) throws IOException {
		String[] nearest = null;
		double best = 0.5;
		for (String line : lines("places.txt")) {
			String[] place = line.split(",", -1);
			double distance = Math.hypot(Double.parseDouble(place[0]) - jd, Double.parseDouble(place[1]) - wd);
			if (distance < best) {
				best = distance;
				nearest = place;
			}
		}
		return nearest == null ? "" : json("sheng", nearest[2], "shi", nearest[3], "xiqu", nearest[4], "wzall", nearest[5]);
	}

	private byte[] multipartFile(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n");
		int end = text.lastIndexOf("\r\n--" + boundary);
		return start < 0 || end < start ? null : Arrays.copyOfRange(body, start + 4, end);
	}

	private List<String> lines(String name) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				lines.add(line.trim());
			}
		}
		return lines;
	}

	private Properties properties(String name) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(dataDir, name))) {
			properties.load(in);
		}
		return properties;
	}

	private static void parse(String query, Map<String, String> params) throws IOException {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static String json(String... keyValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < keyValues.length; i += 2) {
			json.append(i == 0 ? "" : ",").append('"').append(keyValues[i]).append("\":\"")
					.append(String.valueOf(keyValues[i + 1]).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return json.append("}").toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
