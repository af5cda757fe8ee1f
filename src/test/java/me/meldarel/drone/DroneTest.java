/*
 * Tests the Drone plug-in from outside. Each test builds a Server on a fresh temporary plugins
 * folder, loads the plug-in from the test class path, and passes console lines to Main.handle one
 * at a time, in order. Results are read back from what the server classes record: each sender's
 * messages, the world's particle, sound and explosion records, player locations and game modes,
 * and the YAML files the plug-in writes under plugins/Drone. Config edits take hold only after
 * "drone reload" or a restart. A restart is server.stop() then start(), which keeps the same
 * folder, so saved files carry over.
 */
package me.meldarel.drone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import stubs.Main;

// Each test loads the plug-in as the stand-in server does and drives it with the server's console lines.
class DroneTest {
    /**
     * JUnit gives each test its own folder, but a second call to start() within one test reuses
     * it, so config.yml and jammers.yml survive the restart.
     */
    @TempDir File plugins;
    Server server;
    World world;

    @BeforeEach
    void start() throws Exception {
        // Constructing a Server also sets Bukkit.server, so after a restart static lookups reach
        // the new server and not the stopped one.
        server = new Server(plugins);
        server.loadPlugin(Drone.class.getClassLoader());
        world = server.getWorld("world");
    }

    void run(String... lines) { for (String line : lines) Main.handle(server, line); }
    Player player(String name) { return server.getPlayer(name); }
    /**
     * Throws IndexOutOfBoundsException when the sender has had no message yet, since the index
     * becomes -1.
     */
    String last(CommandSender sender) { return sender.messages.get(sender.messages.size() - 1); }
    /**
     * Server.loadPlugin gives the plug-in a folder named after the name in its plugin.yml, so the
     * files live under Drone.
     */
    Path file(String name) { return new File(plugins, "Drone/" + name).toPath(); }
    /**
     * Replaces every occurrence in the text. If the text is absent, the file is written back
     * unchanged and the test would silently run on the defaults.
     */
    void edit(String from, String to) throws IOException { Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace(from, to)); }

    @Test
    void enableWritesConfigFromJarAndJammersFile() throws IOException {
        try (InputStream jarConfig = Drone.class.getResourceAsStream("/config.yml")) {
            assertEquals(new String(jarConfig.readAllBytes()), Files.readString(file("config.yml")));
        }
        assertTrue(Files.isRegularFile(file("jammers.yml")));
    }

    @Test
    void reloadTakesEditedConfigAndNeedsPermission() throws IOException {
        // With the default height the pilot starts at Y 74, which is 64 plus 10. After this edit
        // and the reload, the pilot should start at 64 plus 3, which is 67.
        edit("spawn-height: 10", "spawn-height: 3");
        run("join Steve", "as Steve drone reload");
        // Steve joined without op, and reload is not among the permissions plugin.yml grants by
        // default.
        assertEquals("[Steve] [Дрон] У вас нет прав.", last(player("Steve")));
        run("drone reload", "as Steve drone");
        assertEquals("[console] [Дрон] Конфигурация перезагружена.", last(server.getConsoleSender()));
        assertEquals(67, player("Steve").getLocation().getY());
    }

    @Test
    void flightRaisesPilotAndDrawsDroneWithSound() {
        run("join Steve", "as Steve drone black");
        Player steve = player("Steve");
        assertEquals(new Location(world, 0.5, 74, 0.5), steve.getLocation());
        assertEquals(GameMode.SPECTATOR, steve.getGameMode());
        assertEquals("[Steve] [Дрон] Дрон запущен! Врежьтесь в блок, чтобы взорваться.", last(steve));
        // Particles are expected on every tick, but a sound only on ticks 0 and 3, so the sound
        // repeats every third tick.
        for (int tick = 0; tick < 6; tick++) {
            run("tick");
            assertTrue(world.particles > 0);
            assertEquals(Color.fromRGB(0x1C, 0x1C, 0x1C), world.lastDust.color());
            assertEquals(tick % 3 == 0 ? 1 : 0, world.sounds);
        }
        // With no colour the configured default is used.
        run("join Alex", "as Alex drone", "tick");
        // With no colour given, the result is 128, 128, 128, the same value as Color.GRAY.
        assertEquals(Color.fromRGB(0x80, 0x80, 0x80), world.lastDust.color());
    }

    @Test
    void flightIsRefusedToConsoleBadColourAndSecondFlight() {
        // The first line comes from the console, which is not a player. "pink" is not one of the
        // three listed colours, so the pilot stays in survival.
        run("drone black", "join Steve", "as Steve drone pink");
        assertEquals("[console] Эту команду может выполнить только игрок.", last(server.getConsoleSender()));
        assertEquals("[Steve] [Дрон] Неверный цвет. Доступны: black, white, gray.", last(player("Steve")));
        assertEquals(GameMode.SURVIVAL, player("Steve").getGameMode());
        run("as Steve drone", "as Steve drone");
        assertEquals("[Steve] [Дрон] Вы уже управляете дроном.", last(player("Steve")));
    }

    @Test
    void badHexColourGivesGray() throws IOException {
        // Four hex digits do not form a colour, so the drone falls back to gray.
        edit("\"#1C1C1C\"", "\"#1C1C\"");
        run("drone reload", "join Steve", "as Steve drone black", "tick");
        assertEquals(Color.GRAY, world.lastDust.color());
    }

    @Test
    void impactExplodesAtDroneAndRestoresPilot() {
        // The launch puts the drone at 0.5 74 0.5. The teleport moves it into block Y 63, which is
        // stone because every unset block below 64 is stone, so the next tick detonates it where
        // it is.
        run("join Steve", "as Steve drone", "tick", "tp Steve 2.5 63.5 2.5", "tick");
        assertEquals(List.of("[explosion] at world 2.50 63.50 2.50 power 5.0 fire true break true by Steve"), world.explosions);
        Player steve = player("Steve");
        assertEquals("[Steve] [Дрон] Дрон взорвался!", last(steve));
        assertEquals(new Location(world, 0.5, 64, 0.5), steve.getLocation());
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        // Three more ticks with no particles show that drawing stopped once the drone exploded.
        run("tick 3");
        assertEquals(0, world.particles);
    }

    @Test
    void barrierIsPassedButWaterIsHit() {
        // The drone starts in block 0 74 0. A barrier there is solid and still does not trigger a
        // blast, while water, which is not solid, does.
        run("setblock 0 74 0 barrier", "join Steve", "as Steve drone", "tick");
        assertTrue(world.explosions.isEmpty());
        run("setblock 0 74 0 water", "tick");
        assertEquals(1, world.explosions.size());
    }

    @Test
    void jammedDroneFallsThenDudsOrDetonates() throws IOException {
        // At 100 every jammed impact is a dud; at 0, set further down, none is.
        edit("dud-chance: 75", "dud-chance: 100");
        run("drone reload", "join Admin op", "as Admin drone jammer", "place Admin 0 60 0", "join Steve", "as Steve drone", "tick");
        Player steve = player("Steve");
        // A jammed drone drops 0.4 per tick, from 74 to 73.6.
        assertEquals(73.6, steve.getLocation().getY(), 1e-9);
        assertEquals("[Steve action bar] СВЯЗЬ ПОТЕРЯНА! ДРОН ПАДАЕТ!", last(steve));
        run("tp Steve 0.5 63.5 0.5", "tick");
        // The fall step comes before the impact check: 63.5 minus 0.4 gives 63.10. A dud is
        // weaker, with power 1.5 and no fire. The jammer block's centre, 0.5 60.5 0.5, lies 2.6
        // below the blast, beyond 1.5, so the jammer survives.
        assertEquals("[explosion] at world 0.50 63.10 0.50 power 1.5 fire false break true by Steve", world.explosions.get(0));
        assertEquals("[Steve] [Дрон] Дрон заглушен и дал осечку.", last(steve));

        edit("dud-chance: 100", "dud-chance: 0");
        run("drone reload", "as Steve drone", "tick", "tp Steve 0.5 61.5 0.5", "tick");
        // 61.5 minus 0.4 gives 61.10. The jammer's centre is 0.6 away, within power 5, so this
        // blast destroys it.
        assertEquals("[explosion] at world 0.50 61.10 0.50 power 5.0 fire true break true by Steve", world.explosions.get(1));
        assertEquals("[Steve] [Дрон] Дрон заглушен, но всё же взорвался!", last(steve));
        // The blast destroyed the jammer.
        assertEquals("jammers: []\n", Files.readString(file("jammers.yml")));
    }

    @Test
    void gameModeChangeOrQuitCancelsFlight() {
        // Alex quits mid-flight. Steve's flight is then ended by a game-mode change.
        run("join Steve", "join Alex", "as Steve drone", "as Alex drone", "tick", "quit Alex");
        assertRestoredAfterCancel(player("Alex"));
        // The stub Player sets the new mode after firing its event, so a restore done inside the
        // event would be overwritten by creative. The survival asserted afterwards depends on the
        // restore coming later, and the tick here gives it that chance.
        run("gamemode creative Steve", "tick");
        assertRestoredAfterCancel(player("Steve"));
    }

    void assertRestoredAfterCancel(Player pilot) {
        assertEquals("[" + pilot.getName() + "] [Дрон] Полёт дрона прерван.", last(pilot));
        assertEquals(new Location(world, 0.5, 64, 0.5), pilot.getLocation());
        assertEquals(GameMode.SURVIVAL, pilot.getGameMode());
    }

    @ParameterizedTest
    @CsvSource({"jammer, LODESTONE, #e74c3c, Глушилка Дронов (РЭБ)", "detector, ECHO_SHARD, #3498db, Детектор Глушилок"})
    void adminGetsTaggedItemOthersAreRefused(String item, Material material, String hex, String name) {
        // Admin is op and so holds every permission; Steve relies only on plugin.yml defaults.
        // Each given item lands in slot 0.
        run("join Admin op", "join Steve", "as Admin drone " + item, "as Steve drone " + item);
        ItemStack given = player("Admin").getInventory().getItem(0);
        assertEquals(material, given.getType());
        assertEquals(ChatColor.of(hex) + "" + ChatColor.BOLD + name, given.getItemMeta().getDisplayName());
        // The key's namespace is the plug-in name in lower case, so each item carries exactly one
        // key named after the item.
        assertEquals(Set.of(new NamespacedKey("drone", item)), given.getItemMeta().getPersistentDataContainer().getKeys());
        assertNull(player("Steve").getInventory().getItem(0));
        assertEquals("[Steve] [Дрон] У вас нет прав.", last(player("Steve")));
    }

    // Another plug-in that protects blocks.
    public static class Guard implements Listener {
        /**
         * Cancels every placement and every break.
         */
        @EventHandler public void onPlace(BlockPlaceEvent event) { event.setCancelled(true); }
        @EventHandler public void onBreak(BlockBreakEvent event) { event.setCancelled(true); }
    }

    @Test
    void placedJammerIsSavedReloadedAndRemovedOnBreak() throws Exception {
        run("join Admin op", "as Admin drone jammer", "place Admin 5 64 5");
        // Registered only after the first placement, so only the second placement and the break
        // are cancelled. The file then keeps 5 64 5: the cancelled place at 6 64 5 is not added,
        // and the cancelled break does not remove the jammer.
        server.getPluginManager().registerEvents(new Guard(), null);
        run("place Admin 6 64 5", "break Admin 5 64 5");
        assertEquals("jammers:\n- world,5,64,5\n", Files.readString(file("jammers.yml")));
        server.stop();
        start();
        run("join Steve", "as Steve drone", "tick");
        // A drone launched after the restart still falls at 0.4 per tick, so the jammer was loaded
        // from the file. Guard is gone after the restart, so the break below removes the jammer.
        assertEquals(73.6, player("Steve").getLocation().getY(), 1e-9);
        run("join Admin op", "break Admin 5 64 5");
        assertFalse(Files.readString(file("jammers.yml")).contains("world,5,64,5"));
    }

    @Test
    void jammerLinesThatAreNotWorldAndNumbersAreSkipped() throws Exception {
        // Stopping first keeps the plug-in's own save from overwriting the hand-written file.
        server.stop();
        // Of these four lines only the second is kept. There is no world named nether, "a" is not
        // a number, and the last line has four numbers where three are expected.
        Files.writeString(file("jammers.yml"), "jammers:\n- nether,1,2,3\n- world,5,64,5\n- world,a,64,5\n- world,1,2,3,4\n");
        start();
        server.stop();
        assertEquals("jammers:\n- world,5,64,5\n", Files.readString(file("jammers.yml")));
    }

    @Test
    void heldDetectorShowsSphereToHolderOnly() {
        // The jammer goes to slot 0 and the detector to slot 1. Holding slot 1 selects the
        // detector.
        run("join Admin op", "join Steve", "as Admin drone jammer", "as Admin drone detector", "place Admin 0 64 0", "hold Admin 1", "tick 10");
        assertTrue(player("Admin").particles > 0);
        assertEquals(0, player("Steve").particles);
        // The sphere is sent only to the holding player, never to the world or to other players.
        assertEquals(0, world.particles);
        // Slot 2 is empty, so the detector now works from the off hand.
        run("hold Admin 2", "offhand Admin 1", "tick 10");
        assertTrue(player("Admin").particles > 0);
        // About sixty blocks from the jammer, the sphere is no longer shown.
        run("tp Admin 61 64 0", "tick 10");
        assertEquals(0, player("Admin").particles);
    }

    @Test
    void tabCompletionFollowsPermissions() {
        run("join Admin op", "join Steve");
        PluginCommand drone = server.getPluginCommand("drone");
        // The lists are compared in order. Only the op gets reload and the item commands.
        assertEquals(List.of("reload", "jammer", "detector", "black", "white", "gray"), drone.tabComplete(player("Admin"), "drone", new String[] {""}));
        assertEquals(List.of("black", "white", "gray"), drone.tabComplete(player("Steve"), "drone", new String[] {""}));
    }

    @Test
    void stopMidFlightRestoresPilotAndSavesJammers() throws IOException {
        run("join Admin op", "as Admin drone jammer", "place Admin 5 64 5", "join Steve", "as Steve drone", "tick");
        // The file is deleted first, so its presence after stop proves onDisable writes the
        // jammers out from memory.
        Files.delete(file("jammers.yml"));
        server.stop();
        // Stopping mid-flight ends the flight and returns the pilot to where it stood before
        // launch.
        assertEquals(new Location(world, 0.5, 64, 0.5), player("Steve").getLocation());
        assertEquals(GameMode.SURVIVAL, player("Steve").getGameMode());
        assertEquals("jammers:\n- world,5,64,5\n", Files.readString(file("jammers.yml")));
    }
}
