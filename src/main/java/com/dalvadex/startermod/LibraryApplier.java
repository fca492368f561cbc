/*
 * Runs as a separate process, given the game directory and the game's process id. It applies the
 * planned mod switches only after that process has exited, holding a file lock so that a second
 * applier quits at once. apply checks every line of pending.tsv before renaming anything, and each
 * line decides whether name.jar or name.jar.disabled should exist. If a rename fails, the
 * completed renames are undone in reverse order. The outcome is written to last-apply.txt.
 */
package com.dalvadex.startermod;

import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Applies staged library changes once the game process has exited. */
@Environment(EnvType.CLIENT)
public final class LibraryApplier {
	public static void main(String[] args) throws Exception {
		// Any other argument count makes the process exit without doing anything.
		if (args.length != 2) return;
		Path game = Path.of(args[0]).toAbsolutePath().normalize();
		long pid = Long.parseLong(args[1]);
		Path config = game.resolve("config/thatai-library");
		Files.createDirectories(config);
		try (FileChannel lockChannel = FileChannel.open(config.resolve("apply.lock"),
				StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
			try (FileLock lock = lockChannel.tryLock()) {
				// A null lock means another applier holds the file, so this one leaves the work to
				// it.
				if (lock == null) return;
				// If the process id is already gone, the plan is applied at once.
				ProcessHandle.of(pid).ifPresent(p -> p.onExit().join());
				apply(game);
			}
		}
	}

	public static void apply(Path game) throws Exception {
		game = game.toAbsolutePath().normalize();
		Path mods = game.resolve("mods");
		Path config = game.resolve("config/thatai-library");
		Path plan = config.resolve("pending.tsv");
		// When there is no plan, nothing changes and last-apply.txt is left as it was.
		if (!Files.isRegularFile(plan, LinkOption.NOFOLLOW_LINKS)) return;
		List<String> source = Files.readAllLines(plan);
		List<String> result = new ArrayList<>();
		Set<String> unique = new HashSet<>();
		List<Path[]> moves = new ArrayList<>();
		try {
			for (String line : source) {
				// The limit of -1 keeps trailing empty fields. A line ending in a tab therefore
				// still has three parts and fails the hash check, instead of passing with fewer
				// parts.
				String[] parts = line.split("\t", -1);
				if (parts.length != 3 || !parts[0].matches("thatai-lib-[A-Za-z0-9_-]+\\.jar")
						|| !parts[1].matches("on|off") || !parts[2].matches("[a-f0-9]{128}")
						|| !unique.add(parts[0])) throw new Exception("Invalid library plan");
				Path enabled = mods.resolve(parts[0]);
				Path disabled = mods.resolve(parts[0] + ".disabled");
				Path desired = parts[1].equals("on") ? enabled : disabled;
				Path opposite = parts[1].equals("on") ? disabled : enabled;
				if (Files.isSymbolicLink(mods) || Files.isSymbolicLink(opposite) || Files.isSymbolicLink(desired)) {
					throw new Exception("Linked paths are unsupported");
				}
				// A file already in the desired state must be the only copy and must match the
				// hash. Otherwise the opposite copy must match and is queued for renaming.
				if (Files.exists(desired)) {
					if (Files.exists(opposite) || !digest(desired).equals(parts[2])) {
						throw new Exception("Existing file differs: " + parts[0]);
					}
				} else if (Files.isRegularFile(opposite, LinkOption.NOFOLLOW_LINKS) && digest(opposite).equals(parts[2])) {
					moves.add(new Path[] {opposite, desired});
				} else {
					throw new Exception("Managed file missing or changed: " + parts[0]);
				}
			}
		} catch (Exception e) {
			// Rejecting one line rejects the whole plan before any file moves. The plan file stays
			// in place.
			Files.writeString(config.resolve("last-apply.txt"), "Not applied: " + e.getMessage());
			return;
		}
		List<Path[]> completed = new ArrayList<>();
		try {
			for (Path[] move : moves) {
				Files.move(move[0], move[1]);
				completed.add(move);
			}
			// The plan is deleted only after every rename has succeeded.
			Files.deleteIfExists(plan);
			result.add("Library changes applied successfully.");
		} catch (Exception e) {
			result.add("Not applied: a managed file is in use or inaccessible.");
			Collections.reverse(completed);
			for (Path[] move : completed) {
				try {
					Files.move(move[1], move[0]);
				} catch (Exception ignored) {
					result.add("Restore needed: " + move[0].getFileName());
				}
			}
		}
		Files.write(config.resolve("last-apply.txt"), result);
	}

	/**
	 * Reads the file in 64 KiB chunks and returns lowercase hex, which is 128 characters and
	 * matches the format required for plan hashes.
	 */
	public static String digest(Path file) throws Exception {
		MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
		try (InputStream input = Files.newInputStream(file)) {
			byte[] buffer = new byte[65536]; int read;
			while ((read = input.read(buffer)) != -1) sha512.update(buffer, 0, read);
		}
		return HexFormat.of().formatHex(sha512.digest());
	}
}
