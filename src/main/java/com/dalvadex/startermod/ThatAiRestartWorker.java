package com.dalvadex.startermod;

import java.io.DataInputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Runs from restart-helper.jar, which holds only this class, LibraryApplier, ModToggles and
 * ModFileRenamer, so it uses nothing else. Arguments: game folder and the game's pid; stdin:
 * working folder, java, argument count and arguments, as RestartHelper writes them.
 */
@Environment(EnvType.CLIENT)
public final class ThatAiRestartWorker {
	public static void main(String[] args) throws Exception {
		Path game = Path.of(args[0]).toAbsolutePath().normalize();
		long pid = Long.parseLong(args[1]);
		DataInputStream input = new DataInputStream(System.in);
		String directory = input.readUTF();
		List<String> command = new ArrayList<>();
		command.add(input.readUTF());
		for (int i = input.readInt(); i > 0; i--) command.add(input.readUTF());
		System.out.println("THATAI_RESTART_READY");
		System.out.flush();
		ProcessHandle.of(pid).ifPresent(p -> p.onExit().join());
		Path config = game.resolve("config/thatai-library");
		Files.createDirectories(config);
		// An applier started by the library may hold this lock; waiting for it keeps the two from
		// moving the same files. Failures are left in last-apply.txt or the toggle plan, and the
		// game starts again either way.
		try (FileChannel channel = FileChannel.open(config.resolve("apply.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
				FileLock lock = channel.lock()) {
			LibraryApplier.apply(game);
		} catch (Exception ignored) {}
		try { ModToggles.apply(game); } catch (Exception ignored) {}
		// The old game's pipes are gone, so the new game's output goes to a log.
		new ProcessBuilder(command).directory(Path.of(directory).toFile()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(config.resolve("relaunch.log").toFile())).start();
	}
}
