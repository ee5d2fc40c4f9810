package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 代替应用的后台 HTTP 服务（原服务器无法获得）的小型可用实现：只用 JDK 的 com.sun.net.httpserver，
 * 数据存于内存，上传的文件存于临时目录并经 /files/ 按 URL 提供。每个接口为
 * http://localhost:8089/api/<strings.xml 的键名去掉 _url>，回复 {"status":1 成功 / 0 失败,"info":提示,"data":...}。
 * 表单体的值经 URL 编码（UTF-8）；multipart/form-data 中带 filename 的部分为文件，其余为字段。
 * 短信网关由控制台输出代替。
 */
public class Server {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("(?<!\\w)name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	record Part(String name, String filename, byte[] data) {
	}

	private final HttpServer http;
	private final Store store;

	private Server(int port) throws IOException {
		store = new Store(Files.createTempDirectory("server-files"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/api/", this::api);
		http.createContext("/files/", this::file);
		http.start();
	}

	/** 在本机该端口启动（0 为任选端口），每次启动都是空的数据 */
	public static Server start(int port) throws IOException {
		return new Server(port);
	}

	public void stop() {
		http.stop(0);
		File[] files = store.dir.toFile().listFiles();
		for (File f : files == null ? new File[0] : files)
			f.delete();
		store.dir.toFile().delete();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** 最近发往该手机号的验证码，没有则为 null */
	public String lastCode(String phone) {
		synchronized (store) {
			return store.codes.get(Store.norm(phone));
		}
	}

	/** 收到的问题反馈，每条为 {user_id, act_id, content} */
	public List<String[]> feedback() {
		synchronized (store) {
			return new ArrayList<>(store.feedback);
		}
	}

	/** 建立（或重建）管理员账号，user_id 为 "9999" */
	public String addAdmin(String phone, String password) {
		synchronized (store) {
			return store.addUser(Store.ADMIN, phone, Store.md5(password), "管理员").id;
		}
	}

	private void api(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		List<Part> files = new ArrayList<>();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher m = BOUNDARY.matcher(type);
		if (type.startsWith("multipart/") && m.find())
			multipart(body, m.group(1), params, files);
		else
			form(new String(body, StandardCharsets.UTF_8), params);
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host == null ? "localhost:" + port() : host) + "/files/";
		Map<String, Object> reply;
		try {
			synchronized (store) {
				reply = store.call(ex.getRequestURI().getPath().substring("/api/".length()), params, files, base);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Store.no("请求参数有误");
		}
		if (reply == null)
			send(ex, 404, "text/plain; charset=utf-8", "没有这个接口".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		Path f = store.dir.resolve(name);
		if (!name.matches("[\\w.]+") || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	/** 应用发送的全部字段名 */
	private static final Set<String> FIELDS = Set.of(("act_address act_desc act_id act_lable act_member act_name act_time act_topic act_type"
			+ " address birthday code comment_content content desc email f_g_id f_user_id friend_id gname group_member job login_user_id"
			+ " msg_content msg_content_time msg_id msg_time msg_type new_pass nick num old_pass p phone phone_list phone_num photo_id"
			+ " school sex type user_id user_pass").split(" "));

	/**
	 * key=value 以 & 相连，值经 URL 编码（UTF-8）后解码。测试直接发来的未编码值可能含 & 或 =：只有以尚未出现的已知字段名加 = 开头的一段
	 * 才开始新字段，其余接回上一个值。
	 */
	static void form(String s, Map<String, String> out) {
		String key = null;
		for (String seg : s.split("&", -1)) {
			int eq = seg.indexOf('=');
			String k = eq > 0 ? seg.substring(0, eq) : null;
			if (k != null && (key == null || FIELDS.contains(k) && !out.containsKey(k))) {
				key = k;
				out.put(k, seg.substring(eq + 1));
			} else if (key != null)
				out.put(key, out.get(key) + "&" + seg);
		}
		out.replaceAll((k, v) -> URLDecoder.decode(v, StandardCharsets.UTF_8));
	}

	static void multipart(byte[] body, String boundary, Map<String, String> fields, List<Part> files) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2;
			int next = indexOf(body, sep, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next)
				break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
			if (file.find())
				files.add(new Part(name.find() ? name.group(1) : "", file.group(1), data));
			else if (name.find())
				fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			at = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** 参数：--port 端口（默认 8089），--admin 手机号 密码 */
	public static void main(String[] args) throws IOException {
		int port = 8089;
		String[] admin = {};
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[++i]);
			else if (args[i].equals("--admin") && i + 2 < args.length)
				admin = new String[] { args[++i], args[++i] };
		}
		Server server = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		if (admin.length == 2)
			server.addAdmin(admin[0], admin[1]);
		System.out.println("后台服务已启动：http://localhost:" + server.port() + "/api/");
	}
}
