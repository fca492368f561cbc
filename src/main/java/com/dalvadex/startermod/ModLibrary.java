package com.dalvadex.startermod;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The mods folder as the mod manages it, plus the Modrinth calls behind it. Installed projects are
 * staged as thatai-lib-*.jar.disabled with an "on" line in pending.tsv, which LibraryApplier (or the
 * restart worker) applies once the game has exited.
 */
@Environment(EnvType.CLIENT)
public final class ModLibrary {
	private static final String API = System.getProperty("thatai.modrinth", "https://api.modrinth.com/v2");
	private static final String FACETS = "[[\"project_type:mod\"],[\"categories:fabric\"],[\"versions:1.21.11\"]]";
	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10))
			.followRedirects(HttpClient.Redirect.NORMAL).build();
	private static final Gson GSON = new Gson();
	/** Project id to slug from searches: a slug usually equals the Fabric mod id, so a result can be matched to a local jar. */
	private static final Map<String, String> SLUGS = new ConcurrentHashMap<>();

	public record Project(String id, String title, String description, String slug) {}
	public record Local(String id, String title, String version, String description, boolean running) {}
	public record Page(List<Project> projects, int total) {}
	/** One jar this library installed; file is the enabled form of its name, enabled the wanted state. */
	public static final class Managed {
		public String project, title, modId, file;
		public boolean enabled = true;
		String sha512;
		Managed(String project, String title, String modId, String file, String sha512) {
			this.project = project; this.title = title; this.modId = modId; this.file = file; this.sha512 = sha512;
		}
	}

	private final Path game, mods, config;
	private final Map<String, String> loaded;
	private final List<Managed> managed = new CopyOnWriteArrayList<>();
	private volatile List<Local> locals = List.of();
	private final String notice;
	private Process applier;

	public ModLibrary(Path gameDir, Map<String, String> loaded) throws Exception {
		game = gameDir.toAbsolutePath().normalize();
		mods = game.resolve("mods");
		config = game.resolve("config/thatai-library");
		this.loaded = Map.copyOf(loaded);
		Path state = config.resolve("library.json");
		if (Files.exists(state)) managed.addAll(List.of(GSON.fromJson(Files.readString(state), Managed[].class)));
		// Entries whose jar is gone in both forms were deleted by hand; keeping them would make
		// every later plan fail.
		managed.removeIf(m -> !Files.exists(mods.resolve(m.file)) && !Files.exists(mods.resolve(m.file + ".disabled")));
		// The result of the apply that ran after the previous game is shown once.
		Path result = config.resolve("last-apply.txt");
		notice = Files.exists(result) ? Files.readString(result).trim() : "";
		Files.deleteIfExists(result);
		scanLocal();
	}

	public String notice() { return notice; }

	public Managed get(String project) {
		for (Managed m : managed) if (m.project.equals(project)) return m;
		return null;
	}

	/** Accepts a Modrinth project id (managed or from a search) or "local:<modId>". */
	public Local local(String project) {
		Managed m = get(project);
		String modId = project.startsWith("local:") ? project.substring(6) : m != null ? m.modId : SLUGS.getOrDefault(project, project);
		for (Local l : locals) if (l.id().equals(modId)) return l;
		return null;
	}

	public String status(String project) {
		Managed m = get(project);
		if (m == null) return local(project) != null ? "Installed in mods folder" : "Not installed";
		return (m.enabled ? "Enabled" : "Disabled") + (m.enabled != loaded.containsKey(m.modId) ? " · restart required" : "");
	}

	public void scanLocal() throws Exception {
		List<Local> found = new ArrayList<>();
		if (Files.isDirectory(mods)) try (var files = Files.list(mods)) {
			for (Path file : files.filter(f -> Files.isRegularFile(f, LinkOption.NOFOLLOW_LINKS)).sorted().toList()) {
				String name = file.getFileName().toString();
				if (!name.endsWith(".jar") && !name.endsWith(".jar.disabled")) continue;
				try {
					JsonObject meta = readMeta(file);
					String id = meta.get("id").getAsString();
					found.add(new Local(id, meta.has("name") ? meta.get("name").getAsString() : id, meta.get("version").getAsString(),
							meta.has("description") ? meta.get("description").getAsString() : "", loaded.containsKey(id)));
				} catch (Exception ignored) {}
			}
		}
		locals = List.copyOf(found);
	}

	public List<Managed> managed() { return List.copyOf(managed); }
	public Iterable<Local> localMods() { return locals; }

	/**
	 * Downloads the newest stable Fabric 1.21.11 release of the project and of each required
	 * dependency not already present, verifying every file before anything is staged.
	 */
	public synchronized String install(Project project) throws Exception {
		Files.createDirectories(config);
		List<Object[]> downloads = new ArrayList<>();
		try {
			resolve(project.id(), project.title(), true, downloads, new HashSet<>());
			for (Object[] d : downloads) {
				if (!(d[1] instanceof Managed m)) continue;
				Files.move((Path) d[0], mods.resolve(m.file + ".disabled"), StandardCopyOption.REPLACE_EXISTING);
				managed.add(m);
			}
		} finally {
			for (Object[] d : downloads) Files.deleteIfExists((Path) d[0]);
		}
		save();
		return "Staged " + String.join(" and ", downloads.stream().filter(d -> d[1] != null).map(d -> ((Managed) d[1]).title).toList()) + ". Select Relaunch to apply.";
	}

	private void resolve(String project, String title, boolean requested, List<Object[]> downloads, Set<String> seen) throws Exception {
		if (!seen.add(project) || get(project) != null) return;
		JsonObject version = null;
		for (JsonElement v : fetch(API + "/project/" + encode(project) + "/version?loaders=" + encode("[\"fabric\"]")
				+ "&game_versions=" + encode("[\"1.21.11\"]")).getAsJsonArray())
			if (version == null && v.getAsJsonObject().get("version_type").getAsString().equals("release")) version = v.getAsJsonObject();
		if (version == null) throw new Exception((title == null ? project : title) + " has no stable release for Fabric 1.21.11.");
		JsonObject file = null;
		for (JsonElement f : version.getAsJsonArray("files")) if (file == null || f.getAsJsonObject().get("primary").getAsBoolean()) file = f.getAsJsonObject();
		if (file == null) throw new Exception("No file in " + version.get("version_number").getAsString());
		// Each download is listed at once so install removes it whatever fails later.
		Object[] download = {Files.createTempFile(config, "download-", ".tmp"), null};
		downloads.add(download);
		Path temp = (Path) download[0];
		HttpResponse<Path> response = HTTP.send(request(file.get("url").getAsString()).timeout(Duration.ofMinutes(2)).build(),
				HttpResponse.BodyHandlers.ofFile(temp));
		String expected = file.getAsJsonObject("hashes").get("sha512").getAsString();
		if (response.statusCode() != 200 || !LibraryApplier.digest(temp).equals(expected))
			throw new Exception("Verification failed for " + file.get("filename").getAsString() + ". Nothing was installed.");
		JsonObject meta = readMeta(temp);
		String modId = meta.get("id").getAsString();
		if (title == null) title = meta.has("name") ? meta.get("name").getAsString() : modId;
		// A dependency that is already loaded or in the mods folder is not added twice.
		if (loaded.containsKey(modId) || locals.stream().anyMatch(l -> l.id().equals(modId))) {
			if (requested) throw new Exception(title + " is already in your mods folder.");
			return;
		}
		if (meta.has("depends")) for (var need : meta.getAsJsonObject("depends").entrySet())
			if (loaded.containsKey(need.getKey()) && !satisfies(loaded.get(need.getKey()), need.getValue()))
				throw new Exception(title + " needs " + need.getKey() + " " + need.getValue().toString().replace("\"", "") + ".");
		download[1] = new Managed(project, title, modId, "thatai-lib-" + project.replaceAll("[^A-Za-z0-9_-]", "_") + ".jar", expected);
		for (JsonElement dependency : version.getAsJsonArray("dependencies")) {
			JsonObject d = dependency.getAsJsonObject();
			if (d.get("dependency_type").getAsString().equals("required")) resolve(d.get("project_id").getAsString(), null, false, downloads, seen);
		}
	}

	public synchronized void setEnabled(String project, boolean enabled) throws Exception {
		Managed m = get(project);
		if (m == null) throw new Exception("This mod is not managed here.");
		m.enabled = enabled;
		save();
	}

	/**
	 * Writes the library state and a plan line for each jar whose file differs from its wanted
	 * state. An applier process then waits for this game to exit, as ModToggles' helper does.
	 */
	private void save() throws Exception {
		Files.createDirectories(config);
		Files.writeString(config.resolve("library.json"), GSON.toJson(managed));
		List<String> lines = new ArrayList<>();
		for (Managed m : managed) if (!Files.exists(mods.resolve(m.enabled ? m.file : m.file + ".disabled")))
			lines.add(m.file + "\t" + (m.enabled ? "on" : "off") + "\t" + m.sha512);
		Path plan = config.resolve("pending.tsv");
		if (lines.isEmpty()) { Files.deleteIfExists(plan); return; }
		Files.write(plan, lines);
		if (applier != null && applier.isAlive()) return;
		boolean windows = System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("win");
		Path java = Path.of(System.getProperty("java.home"), "bin", windows ? "javaw.exe" : "java");
		String classPath = Path.of(LibraryApplier.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		applier = new ProcessBuilder(java.toString(), "-cp", classPath, LibraryApplier.class.getName(), game.toString(),
				Long.toString(ProcessHandle.current().pid())).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(config.resolve("applier.log").toFile())).start();
	}

	public static Page search(String query, int offset) throws Exception {
		JsonObject result = fetch(API + "/search?query=" + encode(query) + "&facets=" + encode(FACETS) + "&offset=" + offset + "&limit=4").getAsJsonObject();
		List<Project> projects = new ArrayList<>();
		for (JsonElement hit : result.getAsJsonArray("hits")) {
			JsonObject h = hit.getAsJsonObject();
			Project p = new Project(h.get("project_id").getAsString(), h.get("title").getAsString(), h.get("description").getAsString(), h.get("slug").getAsString());
			SLUGS.put(p.id(), p.slug());
			projects.add(p);
		}
		return new Page(projects, result.get("total_hits").getAsInt());
	}

	/** Opens the file as a zip whatever its extension, so disabled jars read the same. */
	public static JsonObject readMeta(Path jar) throws Exception {
		try (ZipFile zip = new ZipFile(jar.toFile())) {
			var entry = zip.getEntry("fabric.mod.json");
			if (entry == null) throw new Exception("No fabric.mod.json in " + jar.getFileName());
			try (var reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) { return JsonParser.parseReader(reader).getAsJsonObject(); }
		}
	}

	private static HttpRequest.Builder request(String url) {
		// Modrinth asks clients to identify themselves.
		return HttpRequest.newBuilder(URI.create(url)).header("User-Agent", "ThatAI/startermod (Fabric 1.21.11)");
	}

	private static JsonElement fetch(String url) throws Exception {
		HttpResponse<String> response = HTTP.send(request(url).timeout(Duration.ofSeconds(20)).build(), HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() != 200) throw new Exception("Modrinth answered " + response.statusCode() + ".");
		return JsonParser.parseString(response.body());
	}

	private static String encode(String value) { return URLEncoder.encode(value, StandardCharsets.UTF_8); }

	/**
	 * A Fabric version predicate: an array means any of its entries, a string means every
	 * space-separated comparison (>=, <=, >, <, =, ~ same minor, ^ same major, bare = equal).
	 */
	static boolean satisfies(String have, JsonElement range) {
		if (range.isJsonArray()) {
			for (JsonElement any : range.getAsJsonArray()) if (satisfies(have, any)) return true;
			return range.getAsJsonArray().isEmpty();
		}
		for (String part : range.getAsString().trim().split("\\s+")) {
			String op = part.replaceAll("^(>=|<=|>|<|=|~|\\^)?.*", "$1"), want = part.substring(op.length());
			if (want.isEmpty() || want.equals("*")) continue;
			int c = compare(have, want);
			boolean ok = switch (op) {
				case ">=" -> c >= 0; case "<=" -> c <= 0; case ">" -> c > 0; case "<" -> c < 0;
				case "~" -> c >= 0 && compare(have, prefix(want, 2) + ".x") == 0;
				case "^" -> c >= 0 && compare(have, prefix(want, 1) + ".x") == 0;
				default -> c == 0;
			};
			if (!ok) return false;
		}
		return true;
	}

	private static String prefix(String version, int parts) {
		String[] p = version.split("[-+]")[0].split("\\.");
		return String.join(".", List.of(p).subList(0, Math.min(parts, p.length)));
	}

	/** Dotted parts compare as numbers where both are numeric; an x or * part in want matches the rest; missing parts are 0. */
	private static int compare(String have, String want) {
		String[] a = have.split("[-+]")[0].split("\\."), b = want.split("[-+]")[0].split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
			if (y.equalsIgnoreCase("x") || y.equals("*")) return 0;
			int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
			if (c != 0) return c;
		}
		return 0;
	}
}
