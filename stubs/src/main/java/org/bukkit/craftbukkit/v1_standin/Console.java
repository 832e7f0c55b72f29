// Stand-in console: starts the stand-in server in the current folder and takes, one line each, what a
// player would do; see the README for the commands.
package org.bukkit.craftbukkit.v1_standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;

public class Console {
    private final CraftServer server;
    private ItemStack hand;
    private GameMode gameMode = GameMode.SURVIVAL;
    private final Player player = () -> gameMode;

    public Console(CraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        CraftServer server = new CraftServer(Path.of(""));
        StreamHandler out = new StreamHandler(System.out, new Formatter() {
            @Override
            public String format(LogRecord record) {
                return "[" + record.getLevel() + "] " + record.getMessage() + System.lineSeparator();
            }
        }) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        };
        out.setEncoding("UTF-8");
        server.getLogger().addHandler(out);
        server.loadPlugins();
        server.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Console console = new Console(server);
        String line;
        do {
            line = in.readLine();
            if (line == null) line = "stop";
            console.run(line);
        } while (!line.trim().equals("stop"));
    }

    /** Carries out one console line; what is wrong with it is logged in one line. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "give" -> hand = new ItemStack(Material.valueOf(words[1]));
                case "craft" -> craft(Material.valueOf(words[1]), Material.valueOf(words[2]));
                case "place" -> place(block(words, 1), words.length > 4 ? Byte.parseByte(words[4]) : -1);
                case "break" -> breakBlock(block(words, 1));
                case "gamemode" -> gameMode = GameMode.valueOf(words[1].toUpperCase());
                case "set" -> block(words, 1).setTypeIdAndData(Material.valueOf(words[4]).getId(),
                        words.length > 5 ? Byte.parseByte(words[5]) : 0, true);
                case "flow" -> flow(block(words, 1), block(words, 4));
                case "weather" -> weather(words[1]);
                case "biome" -> server.getWorld().setBiome(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Biome.valueOf(words[3]));
                case "tick" -> server.tick(Integer.parseInt(words[1]));
                case "look" -> {
                    CraftBlock block = block(words, 1);
                    log(block.getType() + " data " + block.getData() + " drops " + block.getDrops());
                }
                case "stop" -> server.stop();
                default -> log("unknown command: " + words[0]);
            }
        } catch (RuntimeException e) {
            log("cannot do '" + line.trim() + "': " + e);
        }
    }

    private CraftBlock block(String[] words, int first) {
        return server.getWorld().getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    private void log(String message) {
        server.getLogger().info(message);
    }

    private void craft(Material top, Material bottom) {
        ItemStack result = server.craft(top, bottom);
        if (result == null) {
            log("no recipe matches " + top + " above " + bottom);
        } else {
            hand = result;
            log("crafted " + result);
        }
    }

    /** Data -1 means the default: a torch stands on the floor (5), anything else gets 0. */
    private void place(CraftBlock block, byte data) {
        if (hand == null || hand.getType().getId() >= 256) throw new IllegalArgumentException("the hand holds no block");
        if (data < 0) data = (byte) (hand.getType() == Material.TORCH ? 5 : 0);
        int oldId = block.getTypeId();
        byte oldData = block.getData();
        // The hand is never used up, so one give or craft can be placed any number of times,
        // unlike survival play in the game, where placing takes one item from the stack.
        block.setTypeIdAndData(hand.getType().getId(), data, true);
        BlockPlaceEvent event = new BlockPlaceEvent(block, hand);
        server.callEvent(event);
        if (event.isCancelled()) block.setTypeIdAndData(oldId, oldData, true);
    }

    /** Survival players get the block's drops; a block that a handler changed stays as it was left. */
    private void breakBlock(CraftBlock block) {
        int broken = block.getTypeId();
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        server.callEvent(event);
        if (event.isCancelled() || block.getTypeId() != broken) return;
        if (gameMode == GameMode.SURVIVAL) {
            block.breakNaturally();
        } else {
            block.setTypeId(0);
        }
    }

    /** What stood in the way is broken with its drops; the liquid arrives one level weaker. */
    private void flow(CraftBlock from, CraftBlock to) {
        BlockFromToEvent event = new BlockFromToEvent(from, to);
        server.callEvent(event);
        if (event.isCancelled()) return;
        to.breakNaturally();
        to.setTypeIdAndData(from.getTypeId(), (byte) (from.getData() + 1), true);
    }

    private void weather(String state) {
        boolean thunder = state.equals("thunder");
        boolean storm = thunder || state.equals("rain");
        if (!storm && !state.equals("clear")) throw new IllegalArgumentException("weather is rain, thunder or clear");
        // Only WeatherChangeEvent is called, also for thunder; Bukkit signals thunder with a
        // separate ThunderChangeEvent.
        WeatherChangeEvent event = new WeatherChangeEvent(server.getWorld(), storm);
        server.callEvent(event);
        if (!event.isCancelled()) server.getWorld().setWeather(storm, thunder);
    }
}
