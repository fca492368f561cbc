// The start command's main class: starts the stand-in game with the mods on the class path (game folder
// ./run, made if missing) and reads what the player does from standard input, one line at a time, printing
// what the player then sees. The lines are listed in the README; "quit" or the end of input closes the game.
package standin.game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        Loader.Game game = Loader.start(Path.of("run").toAbsolutePath());
        System.out.print(game.run("tick"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; game.running() && (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
            System.out.println("> " + line);
            try { System.out.print(game.run(line)); }
            catch (RuntimeException e) { e.printStackTrace(); }
            System.out.flush();
        }
        game.stop();
        System.exit(0);
    }
}
