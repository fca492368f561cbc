// Stands in for the Modrinth API (api.modrinth.com/v2) and its file host, as far as ModLibrary uses them:
// GET /v2/search, GET /v2/project/{id|slug}/version and the jar files those versions link to. The
// catalogue is a few made-up Fabric mods whose jars are built here, each holding a fabric.mod.json.
// Point the mod at it with -Dthatai.modrinth=http://127.0.0.1:<port>/v2
package standin.modrinth;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ModrinthStandIn {
	record Mod(String id, String slug, String title, String description, List<String> categories, int downloads, String requires) {}
	record Version(String id, Mod mod, String number, String type, String published, String game, String path, String sha512, String sha1) {}

	static final List<Mod> MODS = List.of(
			new Mod("SwFtCk01", "swiftchunks", "Swift Chunks", "Performance mod: faster chunk building for smoother frame rates. Optimization for Fabric.",
					List.of("optimization"), 52000, "CoReLb01"),
			new Mod("CoReLb01", "corelib", "Core Lib", "Shared config and networking API used by other mods.", List.of("library"), 61000, null),
			new Mod("BlPrGh01", "blueprintghost", "Blueprint Ghost", "Shows a schematic as a ghost overlay to build it block by block.",
					List.of("utility", "decoration"), 23000, null),
			new Mod("TiDyPk01", "tidypockets", "Tidy Pockets", "Sorts your inventory and chests with one key.", List.of("storage", "utility"), 31000, null),
			new Mod("BrNiTe01", "brightnights", "Bright Nights", "Adjustable night vision and gamma for dark caves.", List.of("utility"), 12000, null));

	private final List<Version> versions = new ArrayList<>();
	/** Bytes served per URL path. Hashes in the version list are taken when the jars are built, so a changed entry no longer matches. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final HttpServer server;

	public ModrinthStandIn(int port) throws Exception {
		// Newest first per project, as Modrinth lists them; Swift Chunks has a newer beta so that
		// "stable releases only" is exercised, Tidy Pockets an older build for 1.21.10.
		for (Mod mod : MODS) {
			if (mod.slug().equals("swiftchunks")) add(mod, "1.1.0-beta.1", "beta", "2025-12-20T10:00:00Z", "1.21.11");
			add(mod, "1.0.0", "release", "2025-12-10T10:00:00Z", "1.21.11");
			if (mod.slug().equals("tidypockets")) add(mod, "0.9.0", "release", "2025-10-01T10:00:00Z", "1.21.10");
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try { handle(exchange); } catch (Exception e) { send(exchange, 500, error(e.toString())); }
		});
		server.start();
	}

	public int port() { return server.getAddress().getPort(); }
	public void stop() { server.stop(0); }

	public static void main(String[] args) throws Exception {
		ModrinthStandIn standIn = new ModrinthStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Modrinth stand-in on http://127.0.0.1:" + standIn.port() + "/v2");
	}

	private void add(Mod mod, String number, String type, String published, String game) throws Exception {
		JsonObject meta = new JsonObject();
		meta.addProperty("schemaVersion", 1);
		meta.addProperty("id", mod.slug());
		meta.addProperty("version", number);
		meta.addProperty("name", mod.title());
		meta.addProperty("description", mod.description());
		meta.addProperty("environment", "*");
		JsonObject depends = new JsonObject();
		depends.addProperty("fabricloader", ">=0.16.0");
		depends.addProperty("minecraft", "~" + game);
		depends.addProperty("java", ">=21");
		if (mod.requires() != null) depends.addProperty(project(mod.requires()).slug(), "*");
		meta.add("depends", depends);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("fabric.mod.json"));
			zip.write(meta.toString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		byte[] jar = bytes.toByteArray();
		String id = mod.id().substring(0, 4) + number.replaceAll("[^0-9a-z]", "");
		String path = "/data/" + mod.id() + "/versions/" + id + "/" + mod.slug() + "-" + number + ".jar";
		files.put(path, jar);
		versions.add(new Version(id, mod, number, type, published, game, path, hash("SHA-512", jar), hash("SHA-1", jar)));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		if (!exchange.getRequestMethod().equals("GET")) { send(exchange, 405, error("method not allowed")); return; }
		if (files.containsKey(path)) {
			byte[] jar = files.get(path);
			exchange.getResponseHeaders().set("Content-Type", "application/java-archive");
			exchange.sendResponseHeaders(200, jar.length);
			try (var out = exchange.getResponseBody()) { out.write(jar); }
		} else if (path.equals("/v2/search")) {
			send(exchange, 200, search(query));
		} else if (path.matches("/v2/project/[^/]+/version")) {
			Mod mod = project(path.split("/")[3]);
			if (mod == null) { send(exchange, 404, error("project not found")); return; }
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
			// Modrinth also accepts a featured parameter on this endpoint; it is ignored here.
			JsonArray loaders = query.containsKey("loaders") ? JsonParser.parseString(query.get("loaders")).getAsJsonArray() : null;
			JsonArray games = query.containsKey("game_versions") ? JsonParser.parseString(query.get("game_versions")).getAsJsonArray() : null;
			JsonArray out = new JsonArray();
			for (Version v : versions) {
				// Every version here is a Fabric build.
				if (v.mod() != mod || (loaders != null && !loaders.contains(new JsonPrimitive("fabric")))
						|| (games != null && !games.contains(new JsonPrimitive(v.game())))) continue;
				out.add(version(v, base));
			}
			send(exchange, 200, out);
		} else send(exchange, 404, error("not found"));
	}

	/** Every word of the query must occur in the title, slug, description or categories; facets are AND of OR groups. */
	private JsonObject search(Map<String, String> query) {
		String[] words = query.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
		JsonArray facets = query.containsKey("facets") ? JsonParser.parseString(query.get("facets")).getAsJsonArray() : new JsonArray();
		List<Mod> matches = new ArrayList<>();
		for (Mod mod : MODS) {
			String text = (mod.title() + " " + mod.slug() + " " + mod.description() + " " + String.join(" ", mod.categories())).toLowerCase(Locale.ROOT);
			boolean ok = true;
			for (String word : words) ok &= text.contains(word);
			// Every mod is tagged categories:fabric and project_type:mod. Facets match only as
			// exact strings, so the operator forms Modrinth accepts, such as downloads>1000, never
			// match here.
			Set<String> tags = new HashSet<>(Set.of("project_type:mod", "categories:fabric"));
			for (String category : mod.categories()) tags.add("categories:" + category);
			for (Version v : versions) if (v.mod() == mod) tags.add("versions:" + v.game());
			for (JsonElement group : facets) {
				boolean any = false;
				for (JsonElement facet : group.getAsJsonArray()) any |= tags.contains(facet.getAsString());
				ok &= any;
			}
			if (ok) matches.add(mod);
		}
		// Modrinth ranks results by relevance unless an index parameter picks another order. Here
		// the index is ignored and matches always go by downloads, most first.
		matches.sort((a, b) -> Integer.compare(b.downloads(), a.downloads()));
		int offset = Integer.parseInt(query.getOrDefault("offset", "0")), limit = Math.min(100, Integer.parseInt(query.getOrDefault("limit", "10")));
		JsonArray hits = new JsonArray();
		for (Mod mod : matches.subList(Math.min(offset, matches.size()), Math.min(offset + limit, matches.size()))) {
			// A hit carries only these six fields. Modrinth's hits also include author, icon,
			// categories, game versions and more.
			JsonObject hit = new JsonObject();
			hit.addProperty("project_id", mod.id());
			hit.addProperty("project_type", "mod");
			hit.addProperty("slug", mod.slug());
			hit.addProperty("title", mod.title());
			hit.addProperty("description", mod.description());
			hit.addProperty("downloads", mod.downloads());
			hits.add(hit);
		}
		JsonObject result = new JsonObject();
		result.add("hits", hits);
		result.addProperty("offset", offset);
		result.addProperty("limit", limit);
		result.addProperty("total_hits", matches.size());
		return result;
	}

	private JsonObject version(Version v, String base) {
		// A version carries only the fields set here. Modrinth's versions also include author,
		// changelog, downloads, featured and status.
		JsonObject out = new JsonObject();
		out.addProperty("id", v.id());
		out.addProperty("project_id", v.mod().id());
		out.addProperty("name", v.mod().title() + " " + v.number());
		out.addProperty("version_number", v.number());
		out.addProperty("version_type", v.type());
		out.addProperty("date_published", v.published());
		JsonArray games = new JsonArray(); games.add(v.game()); out.add("game_versions", games);
		JsonArray loaders = new JsonArray(); loaders.add("fabric"); out.add("loaders", loaders);
		JsonArray dependencies = new JsonArray();
		if (v.mod().requires() != null) {
			JsonObject dependency = new JsonObject();
			dependency.addProperty("project_id", v.mod().requires());
			dependency.add("version_id", null);
			dependency.addProperty("dependency_type", "required");
			dependencies.add(dependency);
		}
		out.add("dependencies", dependencies);
		JsonObject file = new JsonObject();
		// The file URL points back at this same server through the request's Host header, whereas
		// Modrinth serves files from a separate host.
		file.addProperty("url", base + v.path());
		file.addProperty("filename", v.path().substring(v.path().lastIndexOf('/') + 1));
		file.addProperty("primary", true);
		file.addProperty("size", files.get(v.path()).length);
		JsonObject hashes = new JsonObject();
		hashes.addProperty("sha512", v.sha512());
		hashes.addProperty("sha1", v.sha1());
		file.add("hashes", hashes);
		JsonArray list = new JsonArray(); list.add(file); out.add("files", list);
		return out;
	}

	private static Mod project(String idOrSlug) {
		for (Mod mod : MODS) if (mod.id().equals(idOrSlug) || mod.slug().equals(idOrSlug)) return mod;
		return null;
	}

	private static String hash(String algorithm, byte[] data) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(data));
	}

	private static JsonObject error(String description) {
		JsonObject out = new JsonObject();
		out.addProperty("error", "stand-in");
		out.addProperty("description", description);
		return out;
	}

	private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (var out = exchange.getResponseBody()) { out.write(bytes); }
	}
}
