/*
 * Runs the plugin end to end: each test starts a fresh CraftServer in a temporary folder with the
 * compiled plugin, feeds it console lines through Console.run, then checks blocks of the one world
 * and the messages caught from the server logger. start must come before run, type, data or the
 * dropped checks, since they all use the server and console it creates. Calling start again
 * replaces both and clears the caught log, so one test can compare several configurations. Drops
 * and crafts are checked only through log lines such as "dropped 1 STICK at 0.0 65.0 0.0".
 */
package AlsaVik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_standin.Console;
import org.bukkit.craftbukkit.v1_standin.CraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test runs the plugin on the stand-in server and drives it with console lines, as a player would. */
class MainTest {
    /**
     * The text for one strong torch, as in the crafted line of strongTorchRecipe but with a count
     * of 1.
     */
    private static final String STRONG_TORCH = "1 TORCH \"§6Светофакел\" {DURABILITY=1}";

    /**
     * JUnit gives each test a new empty folder, so one test's config never reaches another, and
     * the first start(null) leaves the plugin to write its defaults there.
     */
    @TempDir
    Path dir;
    private CraftServer server;
    private Console console;
    /**
     * Messages of each record published on the server's logger since the last start.
     */
    private final List<String> log = new ArrayList<>();

    /** Starts a server in dir with the plugin from target/classes; config, when not null, is written first. */
    private void start(String config) throws Exception {
        // loadPlugin names the data folder after the plugin.yml name, so this path only matches
        // when that name is AlsaVik.
        Path file = dir.resolve("plugins/AlsaVik/config.yml");
        // A partial config such as "poor-torch:\n  drop-id: 0\n" is written before the plugin
        // loads, and the tests expect the keys it leaves out to behave as the defaults.
        if (config != null) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        // Cleared before the new server exists, so lines from an earlier start in the same test
        // can't satisfy a later assertion.
        log.clear();
        server = new CraftServer(dir);
        // CraftServer turns off parent handlers, so this handler is the only way to see its
        // output; getMessage is the bare text, without level or format.
        server.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // The build's class folder must hold plugin.yml, or loadPlugin throws and the test fails
        // here.
        server.loadPlugin(Path.of("target/classes"));
        server.enablePlugins();
        console = new Console(server);
    }

    /**
     * Console.run logs a bad command instead of throwing, so a mistyped line shows up only as a
     * later failed assertion.
     */
    private void run(String... lines) {
        for (String line : lines) console.run(line);
    }

    /**
     * Null for a type id that no Material constant has.
     */
    private Material type(int x, int y, int z) {
        return server.getWorld().getBlockAt(x, y, z).getType();
    }

    private byte data(int x, int y, int z) {
        return server.getWorld().getBlockAt(x, y, z).getData();
    }

    /**
     * Matches the whole line exactly, with coordinates printed as doubles: dropped("1 STICK", 0,
     * 65, 0) looks for "dropped 1 STICK at 0.0 65.0 0.0".
     */
    private boolean dropped(String item, int x, int y, int z) {
        return log.contains("dropped " + item + " at " + x + ".0 " + y + ".0 " + z + ".0");
    }

    /** A plain or a strong torch. */
    private boolean droppedTorch(int x, int y, int z) {
        // Prefix and suffix only, so the plain torch's short line and the strong torch's longer
        // one both count.
        return log.stream().anyMatch(line -> line.startsWith("dropped 1 TORCH") && line.endsWith(" at " + x + ".0 " + y + ".0 " + z + ".0"));
    }

    @Test
    void configIsWrittenReadAndCanDisable() throws Exception {
        start(null);
        Path file = dir.resolve("plugins/AlsaVik/config.yml");
        String written = Files.readString(file);
        // Each default is looked for as a substring, so key order and extra keys don't matter; the
        // last entry checks that worlds is a block list holding world.
        for (String line : List.of("enable: true", "poor-torch:", "drop-id: 280", "rain-drop: true", "drop-delay: 15",
                "strong-torch:", "craft-id: 348", "craft-amount: 4", "torch-fall: true", "water-drop: false", "water-fix: true",
                "name: §6Светофакел", "gyper-pumpkin:", "craft-id: 266", "name: §bСверхтыква", "fade-delay: 35", "worlds:\n- world")) {
            assertTrue(written.contains(line), line);
        }

        // Editing the written file and restarting shows the plugin reads an existing config: the
        // test expects drop-delay 2 to mean 40 ticks, with the torch still there after tick 39 and
        // gone after tick 40.
        Files.writeString(file, written.replace("drop-delay: 15", "drop-delay: 2"));
        start(null);
        run("give TORCH", "place 0 65 0", "tick 39");
        assertEquals(Material.TORCH, type(0, 65, 0));
        run("tick 1");
        assertEquals(Material.AIR, type(0, 65, 0));

        // With the plugin off, no recipe is added and a broken torch drops a torch rather than a
        // stick.
        start("enable: false\n");
        run("craft GLOWSTONE_DUST STICK", "give TORCH", "place 0 65 0", "break 0 65 0");
        assertTrue(log.contains("no recipe matches GLOWSTONE_DUST above STICK"));
        assertTrue(dropped("1 TORCH", 0, 65, 0));
    }

    @Test
    void strongTorchRecipe() throws Exception {
        start(null);
        run("craft GLOWSTONE_DUST STICK");
        assertTrue(log.contains("crafted 4 TORCH \"§6Светофакел\" {DURABILITY=1}"));

        // Only craft-amount is given, yet glowstone dust above a stick still crafts, now 7 at a
        // time.
        start("strong-torch:\n  craft-amount: 7\n");
        run("craft GLOWSTONE_DUST STICK");
        assertTrue(log.contains("crafted 7 TORCH \"§6Светофакел\" {DURABILITY=1}"));
    }

    @Test
    void superPumpkinRecipe() throws Exception {
        start(null);
        run("craft GOLD_INGOT JACK_O_LANTERN");
        assertTrue(log.contains("crafted 1 JACK_O_LANTERN \"§bСверхтыква\" {DURABILITY=1}"));

        start("gyper-pumpkin:\n  enable: false\n");
        run("craft GOLD_INGOT JACK_O_LANTERN");
        assertTrue(log.contains("no recipe matches GOLD_INGOT above JACK_O_LANTERN"));
    }

    @Test
    void ordinaryTorchBurnsOut() throws Exception {
        start(null);
        // Under the defaults the torch burns out within 300 ticks and drops a stick, the item of
        // id 280 named by drop-id.
        run("give TORCH", "place 0 65 0", "tick 300");
        assertEquals(Material.AIR, type(0, 65, 0));
        assertTrue(dropped("1 STICK", 0, 65, 0));

        // drop-id 0 is air: the torch still burns out but no dropped line of any kind appears.
        start("poor-torch:\n  drop-id: 0\n");
        run("give TORCH", "place 0 65 0", "tick 300");
        assertEquals(Material.AIR, type(0, 65, 0));
        assertFalse(log.stream().anyMatch(line -> line.startsWith("dropped")));
    }

    @Test
    void ordinaryJackOLanternFades() throws Exception {
        start(null);
        // Both lanterns are placed at tick 0; 699 and 700 bracket when the plain one turns into a
        // pumpkin (the default fade-delay 35 times 20 is 700), while the crafted one at 1 65 0
        // stays lit.
        run("give JACK_O_LANTERN", "place 0 65 0", "craft GOLD_INGOT JACK_O_LANTERN", "place 1 65 0", "tick 699");
        assertEquals(Material.JACK_O_LANTERN, type(0, 65, 0));
        run("tick 1");
        assertEquals(Material.PUMPKIN, type(0, 65, 0));
        assertEquals(Material.JACK_O_LANTERN, type(1, 65, 0));
    }

    @Test
    void breakingInSurvivalAndCreative() throws Exception {
        start(null);
        // Survival: a strong torch, a plain torch, a plain lantern and a super pumpkin, each
        // placed from the hand and then broken.
        run("craft GLOWSTONE_DUST STICK", "place 0 65 0", "break 0 65 0",
                "give TORCH", "place 1 65 0", "break 1 65 0",
                "give JACK_O_LANTERN", "place 2 65 0", "break 2 65 0",
                "craft GOLD_INGOT JACK_O_LANTERN", "place 3 65 0", "break 3 65 0");
        assertTrue(dropped(STRONG_TORCH, 0, 65, 0));
        assertTrue(dropped("1 STICK", 1, 65, 0));
        // The plain lantern isn't broken at all but left as a pumpkin, which Console.breakBlock
        // allows because it skips the break once a handler has changed the block's type.
        assertEquals(Material.PUMPKIN, type(2, 65, 0));
        assertTrue(dropped("1 JACK_O_LANTERN \"§bСверхтыква\" {DURABILITY=1}", 3, 65, 0));

        // Console sets creative-broken blocks to air with no drops, so no line may end with this
        // position.
        run("gamemode creative", "craft GLOWSTONE_DUST STICK", "place 4 65 0", "break 4 65 0");
        assertEquals(Material.AIR, type(4, 65, 0));
        assertFalse(log.stream().anyMatch(line -> line.endsWith(" at 4.0 65.0 0.0")));
    }

    @Test
    void rainWashesOutTorchesUnderOpenSky() throws Exception {
        start(null);
        // Rain comes first, so the torch is washed out as soon as it is placed under open sky.
        run("give TORCH", "weather rain", "place 0 65 0");
        assertEquals(Material.AIR, type(0, 65, 0));
        assertTrue(dropped("1 STICK", 0, 65, 0));

        // Three torches placed in clear weather then meet rain: one under stone at y 70, one in a
        // desert column at x 4, z 0, and one in the open; only the open one goes.
        run("set 2 70 0 STONE", "place 2 65 0", "biome 4 0 DESERT", "place 4 65 0", "weather clear", "place 6 65 0");
        assertEquals(Material.TORCH, type(2, 65, 0));
        assertEquals(Material.TORCH, type(4, 65, 0));
        run("weather rain");
        assertEquals(Material.AIR, type(6, 65, 0));
        assertTrue(dropped("1 STICK", 6, 65, 0));
        assertEquals(Material.TORCH, type(2, 65, 0));
        assertEquals(Material.TORCH, type(4, 65, 0));
    }

    @Test
    void waterAndTorches() throws Exception {
        start(null);
        // Water of data 3 flowing onto the strong torch is stopped, so the torch stays, and the
        // four other open neighbours of the source get water of data 4, one level weaker.
        run("set 0 64 0 STONE", "craft GLOWSTONE_DUST STICK", "place 0 65 0", "set 1 65 0 WATER 3", "flow 1 65 0 0 65 0");
        assertEquals(Material.TORCH, type(0, 65, 0));
        for (int[] p : new int[][] {{2, 65, 0}, {1, 65, 1}, {1, 65, -1}, {1, 64, 0}}) {
            assertEquals(Material.WATER, type(p[0], p[1], p[2]));
            assertEquals(4, data(p[0], p[1], p[2]));
        }

        // A plain torch gives way to the water, as Console.flow does when the event isn't
        // cancelled.
        run("set 5 64 0 STONE", "give TORCH", "place 5 65 0", "set 6 65 0 WATER", "flow 6 65 0 5 65 0");
        assertEquals(Material.WATER, type(5, 65, 0));
        // A washed-out torch's block is no longer tracked, so a strong torch put there stays.
        run("set 5 65 0 AIR", "craft GLOWSTONE_DUST STICK", "place 5 65 0", "tick 300");
        assertEquals(Material.TORCH, type(5, 65, 0));

        // With water-drop true, water replaces even a strong torch, which drops as a torch.
        start("strong-torch:\n  water-drop: true\n");
        run("set 0 64 0 STONE", "craft GLOWSTONE_DUST STICK", "place 0 65 0", "set 1 65 0 WATER", "flow 1 65 0 0 65 0");
        assertEquals(Material.WATER, type(0, 65, 0));
        assertTrue(droppedTorch(0, 65, 0));
        // The same check under water-drop true: a strong torch put where a washed-out plain torch
        // stood keeps burning past 300 ticks.
        run("give TORCH", "place 5 65 0", "flow 1 65 0 5 65 0", "set 5 65 0 AIR", "craft GLOWSTONE_DUST STICK", "place 5 65 0", "tick 300");
        assertEquals(Material.TORCH, type(5, 65, 0));
    }

    @Test
    void torchThatLosesItsSupport() throws Exception {
        start(null);
        run("set 0 64 0 STONE", "craft GLOWSTONE_DUST STICK", "place 0 65 0");
        // Each new solid neighbour comes earlier in the order west, east, north, south, below.
        String[] sides = {"0 65 1", "0 65 -1", "1 65 0", "-1 65 0"};
        for (int i = 0; i < sides.length; i++) {
            run("set " + sides[i] + " STONE");
            // A stone to the south gives data 4, north 3, east 2, west 1, so data 4 - i shows that
            // each newer, earlier side takes over.
            assertEquals(4 - i, data(0, 65, 0));
        }
        for (String side : sides) run("set " + side + " AIR");
        // With only the floor left, data 5 means the torch stands on the block below.
        assertEquals(5, data(0, 65, 0));
        run("set 0 64 0 AIR");
        assertEquals(Material.AIR, type(0, 65, 0));
        // A strong torch with no support left falls, spawned at the block's centre, x and z plus
        // 0.5.
        assertTrue(log.contains("spawned falling TORCH at 0.5 65.0 0.5"));

        run("set 5 64 0 STONE", "give TORCH", "place 5 65 0", "set 5 64 0 AIR");
        assertEquals(Material.AIR, type(5, 65, 0));
        // A plain torch that loses its support drops a stick, not a torch.
        assertTrue(dropped("1 STICK", 5, 65, 0));
        run("craft GLOWSTONE_DUST STICK", "place 5 65 0", "tick 300");
        assertEquals(Material.TORCH, type(5, 65, 0));

        start("strong-torch:\n  torch-fall: false\n");
        run("set 0 64 0 STONE", "craft GLOWSTONE_DUST STICK", "place 0 65 0", "set 0 64 0 AIR");
        assertEquals(Material.AIR, type(0, 65, 0));
        // With torch-fall false, the unsupported strong torch drops as an item instead of falling.
        assertTrue(droppedTorch(0, 65, 0));
    }

    @Test
    void stopResolvesTrackedBlocks() throws Exception {
        start(null);
        // stop settles the tracked blocks at once, without any ticks passing: the torch burns out
        // to a stick and the lantern becomes a pumpkin.
        run("set 0 64 0 STONE", "give TORCH", "place 0 65 0", "give JACK_O_LANTERN", "place 1 65 0", "stop");
        assertEquals(Material.AIR, type(0, 65, 0));
        assertTrue(dropped("1 STICK", 0, 65, 0));
        assertEquals(Material.PUMPKIN, type(1, 65, 0));
        assertTrue(log.contains("[AlsaVik]: disabled."));
    }

    @Test
    void worldsOutsideTheListAreLeftAlone() throws Exception {
        // Only nether is listed, so in world the torch never burns out and breaks into a plain
        // torch.
        start("worlds:\n- nether\n");
        run("give TORCH", "place 0 65 0", "tick 300");
        assertEquals(Material.TORCH, type(0, 65, 0));
        run("break 0 65 0");
        assertTrue(dropped("1 TORCH", 0, 65, 0));
    }
}
