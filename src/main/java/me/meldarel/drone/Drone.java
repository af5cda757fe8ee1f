/*
 * Lets a permitted player fly as a drone drawn in particles while in spectator mode, and blows the
 * drone up when it enters a solid block or a liquid. Admins can hand out tagged jammer blocks,
 * which make drones sink and often fizzle, and tagged detectors, which show each jammer's range. A
 * command starts a flight by registering a DroneSession in activeDrones together with a per-tick
 * task. Each way a flight ends removes that entry first and then puts the pilot back.
 * jammerLocations is shared by the block events, the flight task and the detector task, and is
 * rewritten to jammers.yml after every change. Config values are read at each use, so a reload
 * takes effect at once.
 */
package me.meldarel.drone;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public final class Drone extends JavaPlugin implements CommandExecutor, TabCompleter, Listener {

    /**
     * One entry per pilot, keyed by player UUID; whether a key is present is what marks that
     * player as flying. Every ending path calls remove on this map before it restores the player,
     * so whichever path runs second finds nothing and does nothing.
     */
    private final Map<UUID, DroneSession> activeDrones = new HashMap<>();
    /**
     * Block locations of placed jammers, with integer coordinates at the block's corner, so
     * Location.equals matches the locations that break and explode events report.
     */
    private final List<Location> jammerLocations = new ArrayList<>();
    private File jammersFile;
    private FileConfiguration jammersConfig;
    /**
     * Matches "&#RRGGBB" codes; the six hex digits are group 1.
     */
    private final Pattern hexPattern = Pattern.compile("&#([A-Fa-f0-9]{6})");

    private NamespacedKey jammerKey;
    private NamespacedKey detectorKey;

    @Override
    public void onEnable() {
        // saveDefaultConfig runs before loadJammers, so the data folder that jammers.yml lives in
        // normally exists. The keys are set before listeners and the detector task are registered,
        // because both read them.
        saveDefaultConfig();
        jammerKey = new NamespacedKey(this, "jammer");
        detectorKey = new NamespacedKey(this, "detector");

        getCommand("drone").setExecutor(this);
        getCommand("drone").setTabCompleter(this);
        getServer().getPluginManager().registerEvents(this, this);

        loadJammers();
        startDetectorTask();
        getLogger().info("Плагин Drone успешно запущен!");
    }

    @Override
    public void onDisable() {
        // restore also cancels each flight task, so no pilot is left in spectator mode and no task
        // keeps running after disable.
        for (DroneSession session : activeDrones.values()) {
            session.restore();
        }
        activeDrones.clear();
        saveJammers();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // reload is checked before the player-only test, so the console can use it too.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("drone.reload")) { sender.sendMessage(getMessage("messages.no-permission")); return true; }
            reloadConfig();
            sender.sendMessage(getMessage("messages.reload"));
            return true;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage(translateHexColorCodes(getConfig().getString("messages.only-players")));
            return true;
        }

        Player player = (Player) sender;
        // The jammer and detector subcommands need only drone.admin, not drone.use.
        if (args.length > 0 && args[0].equalsIgnoreCase("jammer")) {
            if (!player.hasPermission("drone.admin")) { player.sendMessage(getMessage("messages.no-permission")); return true; }
            giveJammerItem(player);
            return true;
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("detector")) {
            if (!player.hasPermission("drone.admin")) { player.sendMessage(getMessage("messages.no-permission")); return true; }
            giveDetectorItem(player);
            return true;
        }

        // Past this point, any remaining argument is taken as a colour name.
        if (!player.hasPermission("drone.use")) { player.sendMessage(getMessage("messages.no-permission")); return true; }
        if (activeDrones.containsKey(player.getUniqueId())) { player.sendMessage(getMessage("messages.already-flying")); return true; }

        // colors.default names a key rather than a colour. For example, "gray" leads to
        // colors.gray, which parseColor then reads as a hex string.
        String colorName = getConfig().getString("colors.default", "gray");
        if (args.length > 0) {
            String argColor = args[0].toLowerCase();
            if (argColor.equals("black") || argColor.equals("white") || argColor.equals("gray")) colorName = argColor;
            else { player.sendMessage(getMessage("messages.invalid-color")); return true; }
        }

        Color droneColor = parseColor(getConfig().getString("colors." + colorName));
        startDroneFlight(player, droneColor);
        return true;
    }

    private void startDroneFlight(Player player, Color color) {
        // The start location and game mode are captured before the teleport and the switch to
        // spectator, because DroneSession puts both back when the flight ends.
        Location startLoc = player.getLocation();
        GameMode originalMode = player.getGameMode();
        int heightOffset = getConfig().getInt("drone.spawn-height", 10);

        Location spawnLoc = startLoc.clone().add(0, heightOffset, 0);
        player.teleport(spawnLoc);
        player.setGameMode(GameMode.SPECTATOR);
        player.sendMessage(getMessage("messages.summoned"));

        // Runs every tick. The task does not run inside this call, so the session below is already
        // in activeDrones when it first runs.
        BukkitTask task = new BukkitRunnable() {
            int ticks = 0;
            boolean jammed = false;
            @Override
            public void run() {
                // Spectator mode is what lets the pilot fly through blocks. Leaving it, or going
                // offline, ends the flight without an explosion.
                if (!player.isOnline() || player.getGameMode() != GameMode.SPECTATOR) {
                    cancelSession(player.getUniqueId());
                    cancel(); return;
                }

                Location loc = player.getLocation();

                // Being jammed is sticky: once the drone comes within range, it keeps sinking even
                // after it leaves that range.
                if (!jammed && isNearJammer(loc)) jammed = true;

                if (jammed) {
                    // The drone drops 0.4 blocks per tick, which is 8 blocks per second at 20
                    // ticks per second, until it hits something.
                    loc.add(0, -0.4, 0);
                    player.teleport(loc);
                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(translateHexColorCodes(getConfig().getString("messages.jammed-actionbar"))));
                }

                drawShahedParticles(loc, color);
                // The sound plays on ticks 0, 3, 6 and so on, which is about 7 times a second.
                if (ticks % 3 == 0) playDroneSound(player, loc);
                // detonate ends the session and restores the player, while cancel stops this task;
                // ticks++ still runs once after that.
                if (checkCollision(loc)) { detonate(player, jammed); cancel(); }
                ticks++;
            }
        }.runTaskTimer(this, 0L, 1L);

        // The session stores the task so that onDisable can cancel it through restore.
        activeDrones.put(player.getUniqueId(), new DroneSession(player, startLoc, originalMode, task));
    }

    // ================= ЛОГИКА ГЛУШИЛКИ =================
    private boolean isNearJammer(Location loc) {
        double radius = getConfig().getDouble("jammer.radius", 20.0);
        for (Location jammer : jammerLocations) {
            // The world is compared first because Location.distance throws when the two locations
            // are in different worlds. Distance is measured to the jammer block's corner; with the
            // default radius of 20, a drone 20 blocks from that corner counts as in range.
            if (jammer.getWorld().equals(loc.getWorld()) && jammer.distance(loc) <= radius) {
                return true;
            }
        }
        return false;
    }

    private void drawShahedParticles(Location loc, Color color) {
        // Строим 3D-координаты дрона вокруг игрока, используя частицы
        Vector dir = loc.getDirection().normalize();
        Vector right;
        // When the view is within about 25 degrees of straight up or down, the cross product with
        // world up shrinks toward zero, so a fixed X axis is used instead.
        if (Math.abs(dir.getY()) > 0.9) right = new Vector(1, 0, 0);
        else right = dir.clone().crossProduct(new Vector(0, 1, 0)).normalize();
        // up is perpendicular to both right and dir, giving a frame that rolls with the view.
        Vector up = right.clone().crossProduct(dir).normalize();

        float size = (float) getConfig().getDouble("drone.particle-size", 1.3);
        Particle.DustOptions dust = new Particle.DustOptions(color, size);

        // Ключевые точки
        Location nose = loc.clone().add(dir.clone().multiply(1.6)); // Нос дрона
        // Nose and tail lie on the view axis, 1.6 ahead and 1.2 behind. Each wing tip sits 0.8
        // back and 1.6 to the side, which gives a delta outline 3.2 blocks wide.
        Location fuselageEnd = loc.clone().add(dir.clone().multiply(-1.2)); // Хвост
        Location leftWingTip = loc.clone().add(dir.clone().multiply(-0.8)).add(right.clone().multiply(-1.6)); // Левое крыло
        Location rightWingTip = loc.clone().add(dir.clone().multiply(-0.8)).add(right.clone().multiply(1.6)); // Правое крыло

        // Вайлеты (гребни)
        Location leftWingletTop = leftWingTip.clone().add(up.clone().multiply(0.4));
        // Each winglet runs from 0.1 below to 0.4 above its wing tip, along the drone's own up
        // axis.
        Location leftWingletBottom = leftWingTip.clone().add(up.clone().multiply(-0.1));
        Location rightWingletTop = rightWingTip.clone().add(up.clone().multiply(0.4));
        Location rightWingletBottom = rightWingTip.clone().add(up.clone().multiply(-0.1));

        // Рисуем ребра
        drawParticleLine(nose, fuselageEnd, dust);          // Фюзеляж
        // The five lines from here on trace the outline: fuselage, two leading edges and two
        // trailing edges. The last two draw the winglets.
        drawParticleLine(nose, leftWingTip, dust);          // Нос -> Лев. крыло
        drawParticleLine(nose, rightWingTip, dust);         // Нос -> Прав. крыло
        drawParticleLine(leftWingTip, fuselageEnd, dust);   // Лев. крыло -> Хвост
        drawParticleLine(rightWingTip, fuselageEnd, dust);  // Прав. крыло -> Хвост
        drawParticleLine(leftWingletBottom, leftWingletTop, dust);
        drawParticleLine(rightWingletBottom, rightWingletTop, dust);
    }

    // Вспомогательный метод для рисования линии частицами
    private void drawParticleLine(Location start, Location end, Particle.DustOptions dust) {
        // Particles are spread 0.15 apart and both ends are included. For nose to tail, a distance
        // of 2.8 gives points = 18, so 19 particles.
        double distance = start.distance(end);
        double spacing = 0.15; // Плотность частиц (меньше = плотнее)
        int points = (int) (distance / spacing);
        for (int i = 0; i <= points; i++) {
            // t goes from 0 to 1, placing each particle by linear interpolation between start and
            // end.
            double t = (double) i / points;
            double x = start.getX() + (end.getX() - start.getX()) * t;
            double y = start.getY() + (end.getY() - start.getY()) * t;
            double z = start.getZ() + (end.getZ() - start.getZ()) * t;
            start.getWorld().spawnParticle(Particle.DUST, x, y, z, 1, dust);
        }
    }

    private void playDroneSound(Player pilot, Location loc) {
        String soundName = getConfig().getString("sound.type", "ENTITY_BEE_LOOP");
        float volume = (float) getConfig().getDouble("sound.volume", 1.5);
        float pitch = (float) getConfig().getDouble("sound.pitch", 0.5);
        try {
            // The sound name comes from config. If no Sound has that name, valueOf throws and the
            // catch leaves the drone silent. The sound is played in the world, so nearby players
            // hear it too.
            Sound sound = Sound.valueOf(soundName.toUpperCase());
            loc.getWorld().playSound(loc, sound, volume, pitch);
        } catch (IllegalArgumentException e) {}
    }

    private boolean checkCollision(Location loc) {
        Block block = loc.getBlock();
        // Collision is checked by hand because spectators pass through blocks. Barriers count as
        // solid, so they are excluded and the drone flies through them.
        return (block.getType().isSolid() || block.isLiquid()) && block.getType() != Material.BARRIER;
    }

    private void detonate(Player player, boolean jammed) {
        // Removing the session first means the game mode change caused by restoreWithoutCancel
        // finds no entry and does not queue a cancelSession.
        DroneSession session = activeDrones.remove(player.getUniqueId());
        if (session == null) return;

        Location detonationLoc = player.getLocation();
        float power;
        boolean setFire;
        boolean breakBlocks;
        String messageKey;

        if (jammed) {
            int dudChance = getConfig().getInt("jammer.dud-chance", 75);
            // roll is in the range 0 to 99. With the default dud chance of 75, rolls 0 to 74 give
            // a weak blast, so a jammed drone fizzles three times in four.
            int roll = (int) (Math.random() * 100);
            if (roll < dudChance) {
                // НЕУДАЧА: дрон даёт осечку, взрыв слабый и без огня
                power = (float) getConfig().getDouble("jammer.dud-explosion-power", 1.5);
                setFire = false;
                breakBlocks = true;
                messageKey = "messages.jammed-dud";
            } else {
                // УНИЧТОЖЕНИЕ: Он все же взрывается в полную силу
                power = (float) getConfig().getDouble("explosion.power", 5.0);
                setFire = getConfig().getBoolean("explosion.set-fire", true);
                breakBlocks = getConfig().getBoolean("explosion.break-blocks", true);
                messageKey = "messages.jammed-detonated";
            }
        } else {
            power = (float) getConfig().getDouble("explosion.power", 5.0);
            setFire = getConfig().getBoolean("explosion.set-fire", true);
            breakBlocks = getConfig().getBoolean("explosion.break-blocks", true);
            messageKey = "messages.exploded";
        }

        // The pilot is passed as the explosion's source.
        detonationLoc.getWorld().createExplosion(detonationLoc, power, setFire, breakBlocks, player);
        player.sendMessage(getMessage(messageKey));
        // The flight task cancels itself right after this call returns, so the task is not
        // cancelled here.
        session.restoreWithoutCancel();
    }

    private void cancelSession(UUID uuid) {
        // This is called from onQuit, from the deferred game mode check and from the flight task
        // itself; only the first call finds a session.
        DroneSession session = activeDrones.remove(uuid);
        if (session != null) {
            session.player.sendMessage(getMessage("messages.cancelled"));
            session.restoreWithoutCancel();
        }
    }

    // ================= ПРЕДМЕТЫ ГЛУШИЛОК =================
    private void giveJammerItem(Player player) {
        String matName = getConfig().getString("jammer.material", "LODESTONE");
        // If the configured name matches no material, LODESTONE is used instead.
        Material mat = Material.matchMaterial(matName);
        if (mat == null) mat = Material.LODESTONE;

        ItemStack jammer = new ItemStack(mat);
        ItemMeta meta = jammer.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(translateHexColorCodes("&#e74c3c&lГлушилка Дронов (РЭБ)"));
            List<String> lore = new ArrayList<>();
            lore.add(translateHexColorCodes("&#95a5a6Установите на землю."));
            lore.add(translateHexColorCodes("&#95a5a6Глушит связь любых дронов в округе."));
            meta.setLore(lore);
            // The jammer is recognised only by this byte tag in the item's data container, not by
            // its name or material.
            meta.getPersistentDataContainer().set(jammerKey, PersistentDataType.BYTE, (byte) 1);
            jammer.setItemMeta(meta);
        }
        // The item is added to the player's inventory.
        player.getInventory().addItem(jammer);
        player.sendMessage(getMessage("messages.jammer-give"));
    }

    private void giveDetectorItem(Player player) {
        String matName = getConfig().getString("jammer.detector-material", "ECHO_SHARD");
        Material mat = Material.matchMaterial(matName);
        if (mat == null) mat = Material.ECHO_SHARD;

        ItemStack detector = new ItemStack(mat);
        ItemMeta meta = detector.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(translateHexColorCodes("&#3498db&lДетектор Глушилок"));
            List<String> lore = new ArrayList<>();
            lore.add(translateHexColorCodes("&#95a5a6Держите в руке, чтобы видеть"));
            lore.add(translateHexColorCodes("&#95a5a6радиус действия систем РЭБ."));
            meta.setLore(lore);
            meta.getPersistentDataContainer().set(detectorKey, PersistentDataType.BYTE, (byte) 1);
            detector.setItemMeta(meta);
        }
        player.getInventory().addItem(detector);
        player.sendMessage(getMessage("messages.detector-give"));
    }

    // MONITOR with ignoreCancelled: only a place or break that another plugin let stand counts.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        if (item.getItemMeta() == null) return;

        // Only a tagged jammer item adds a location; other blocks placed are ignored.
        if (item.getItemMeta().getPersistentDataContainer().has(jammerKey, PersistentDataType.BYTE)) {
            jammerLocations.add(event.getBlockPlaced().getLocation());
            saveJammers();
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Location loc = event.getBlock().getLocation();
        // A remove that succeeds means the broken block was a jammer, and only then is the file
        // rewritten.
        if (jammerLocations.remove(loc)) {
            saveJammers();
        }
    }

    // A blast fires no break event for the blocks it destroys.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        boolean removed = false;
        // The non-short-circuit |= makes every block in the blast list be removed, not just the
        // first match.
        for (Block block : event.blockList()) removed |= jammerLocations.remove(block.getLocation());
        if (removed) saveJammers();
    }

    // ================= ЭФФЕКТ ДЕТЕКТОРА (ДАЛЬНОСТЬ 60 БЛОКОВ) =================
    private void startDetectorTask() {
        // Запускаем задачу каждые 10 тиков (0.5 секунды)
        new BukkitRunnable() {
            @Override
            public void run() {
                // jammer.radius sets the sphere that is drawn, while the 60-block limit below only
                // decides which jammers are shown at all.
                double radius = getConfig().getDouble("jammer.radius", 20.0);
                // The particles are sent only to the player holding the detector, so other players
                // do not see the sphere.
                Particle.DustOptions redDust = new Particle.DustOptions(Color.RED, 0.8f);

                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Проверяем, держит ли игрок детектор в любой руке
                    ItemStack mainHand = player.getInventory().getItemInMainHand();
                    ItemStack offHand = player.getInventory().getItemInOffHand();
                    // A tagged detector in either hand counts.
                    boolean holdingDetector = isDetector(mainHand) || isDetector(offHand);

                    if (holdingDetector) {
                        // Ищем глушилки в радиусе 60 блоков
                        for (Location jammer : jammerLocations) {
                            // This is checked before distance, which throws across worlds.
                            if (!jammer.getWorld().equals(player.getWorld())) continue;

                            if (jammer.distance(player.getLocation()) <= 60.0) {
                                // The centre is moved to the middle of the jammer block.
                                Location center = jammer.clone().add(0.5, 0.5, 0.5);

                                // Рисуем неоновую 3D красную сферу
                                // Делаем горизонтальные кольца на разной высоте
                                double[] heights = { 0.0, 0.25, 0.5, 0.75, 0.9 };

                                for (double hRatio : heights) {
                                    // Высчитываем радиус окружности на текущей вертикальной высоте
                                    double y = radius * hRatio;
                                    // Each ring's radius follows the sphere's outline. With a
                                    // radius of 20, the ring at hRatio 0.5 sits at y = 10 and has
                                    // a radius of sqrt(400 - 100), about 17.3.
                                    double currentRadius = Math.sqrt(radius * radius - y * y);

                                    // Шаг для равномерной разметки окружности ~ 0.25 блока
                                    double step = 0.25 / currentRadius;

                                    // The angle step of 0.25 / currentRadius keeps particles about
                                    // 0.25 blocks apart along each ring. A ring of radius 20
                                    // therefore gets about 503 particles.
                                    for (double angle = 0; angle < 2 * Math.PI; angle += step) {
                                        double x = Math.cos(angle) * currentRadius;
                                        double z = Math.sin(angle) * currentRadius;

                                        player.spawnParticle(Particle.DUST,
                                                center.getX() + x,
                                                center.getY() + y,
                                                center.getZ() + z,
                                                1, redDust);
                                    }
                                }

                                // Рисуем 4 дуги (меридианы)
                                double step = 0.25 / radius;
                                // As phi goes from 0 to pi, r runs from +radius to -radius while y
                                // rises and falls again, so each line traces a half-circle over
                                // the top of the sphere.
                                for (double phi = 0; phi <= Math.PI; phi += step) {
                                    double y = radius * Math.sin(phi); // Высота
                                    if (y < 0) continue; // Рисуем только верхнюю полусферу

                                    double r = radius * Math.cos(phi); // Радиус на высоте Y

                                    player.spawnParticle(Particle.DUST, center.getX() + r, center.getY() + y, center.getZ(), 1, redDust);
                                    player.spawnParticle(Particle.DUST, center.getX(), center.getY() + y, center.getZ() + r, 1, redDust);
                                    // 0.707 is about 1 over the square root of 2, so these two
                                    // arcs lie in the diagonal planes between the X and Z arcs.
                                    player.spawnParticle(Particle.DUST, center.getX() + r * 0.707, center.getY() + y, center.getZ() + r * 0.707, 1, redDust);
                                    player.spawnParticle(Particle.DUST, center.getX() + r * 0.707, center.getY() + y, center.getZ() - r * 0.707, 1, redDust);
                                }
                            }
                        }
                    }
                }
            }
        }.runTaskTimer(this, 0L, 10L);
    }

    // Вспомогательный метод для проверки детектора
    private boolean isDetector(ItemStack item) {
        // An empty hand has no item meta, so it is rejected here.
        if (item == null || item.getItemMeta() == null) return false;
        return item.getItemMeta().getPersistentDataContainer().has(detectorKey, PersistentDataType.BYTE);
    }

    private void loadJammers() {
        jammersFile = new File(getDataFolder(), "jammers.yml");
        // A missing file is created empty, so that loading and later saves have a file to work
        // with.
        if (!jammersFile.exists()) { try { jammersFile.createNewFile(); } catch (IOException e) {} }
        jammersConfig = YamlConfiguration.loadConfiguration(jammersFile);

        List<String> locStrings = jammersConfig.getStringList("jammers");
        for (String s : locStrings) {
            // Entries use the same "world,x,y,z" form that saveJammers writes, for example
            // "world,10,64,-3". A world name that contains a comma splits into more than four
            // parts.
            String[] parts = s.split(",");
            // Each entry must be exactly "world,x,y,z" in a loaded world. Other lines, and lines
            // whose numbers fail to parse, are skipped.
            if (parts.length == 4) {
                // requireNonNull turns an unloaded world into an exception, which the catch below
                // absorbs, so that entry is dropped.
                try { jammerLocations.add(new Location(Objects.requireNonNull(Bukkit.getWorld(parts[0])), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]))); }
                catch (Exception e) {}
            }
        }
    }

    private void saveJammers() {
        List<String> locStrings = new ArrayList<>();
        for (Location loc : jammerLocations) {
            // Block coordinates are written as integers, so reloaded locations equal the ones the
            // block events report.
            locStrings.add(loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ());
        }
        jammersConfig.set("jammers", locStrings);
        // The whole list is rewritten on every change, and a failed save is ignored without any
        // log.
        try { jammersConfig.save(jammersFile); } catch (IOException e) {}
    }

    private Color parseColor(String hex) {
        if (hex != null && hex.startsWith("#")) {
            // Reads "#RRGGBB", for example "#FF8000" gives 255, 128, 0. A shorter string or
            // non-hex digits throw and fall back to gray, as does a missing "#".
            try { return Color.fromRGB(Integer.parseInt(hex.substring(1, 3), 16), Integer.parseInt(hex.substring(3, 5), 16), Integer.parseInt(hex.substring(5, 7), 16)); }
            catch (Exception e) { return Color.GRAY; }
        }
        return Color.GRAY;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Options are offered only for the first argument and filtered by permission, not by the
        // text already typed.
        if (args.length == 1) {
            if (sender.hasPermission("drone.reload")) completions.add("reload");
            if (sender.hasPermission("drone.admin")) { completions.add("jammer"); completions.add("detector"); }
            if (sender.hasPermission("drone.use")) { completions.add("black"); completions.add("white"); completions.add("gray"); }
        }
        return completions;
    }

    /**
     * A pilot who quits is put back at the starting location and game mode.
     */
    @EventHandler public void onQuit(PlayerQuitEvent event) { cancelSession(event.getPlayer().getUniqueId()); }
    @EventHandler public void onGameModeChange(PlayerGameModeChangeEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // At this point the event still holds the old mode. The cancel is deferred one tick so
        // restoreWithoutCancel does not change the mode from inside this event.
        if (activeDrones.containsKey(uuid) && event.getNewGameMode() != GameMode.SPECTATOR) getServer().getScheduler().runTask(this, () -> cancelSession(uuid));
    }

    private String getMessage(String path) {
        String prefix = getConfig().getString("messages.prefix", "");
        String msg = getConfig().getString(path, "");
        // A missing key gives an empty message, with %prefix% replaced by messages.prefix.
        msg = msg.replace("%prefix%", prefix);
        return translateHexColorCodes(msg);
    }

    private String translateHexColorCodes(String message) {
        if (message == null) return "";
        Matcher matcher = hexPattern.matcher(message);
        StringBuffer buffer = new StringBuffer();
        // Hex codes are converted first, and the remaining "&" legacy codes are then translated.
        while (matcher.find()) {
            String color = matcher.group(1);
            matcher.appendReplacement(buffer, ChatColor.of("#" + color).toString());
        }
        matcher.appendTail(buffer);
        return ChatColor.translateAlternateColorCodes('&', buffer.toString());
    }

    /**
     * Holds what a pilot had before takeoff, along with the flight task, so the pilot can be put
     * back.
     */
    private static class DroneSession {
        final Player player; final Location originalLocation; final GameMode originalGameMode; final BukkitTask task;
        DroneSession(Player player, Location originalLocation, GameMode originalGameMode, BukkitTask task) {
            this.player = player; this.originalLocation = originalLocation; this.originalGameMode = originalGameMode; this.task = task;
        }
        /**
         * restore is for flights whose task is still running; restoreWithoutCancel is for callers
         * where the task cancels itself or has already ended.
         */
        void restore() { task.cancel(); restoreWithoutCancel(); }
        void restoreWithoutCancel() {
            player.teleport(originalLocation); player.setGameMode(originalGameMode);
            // Only the bee loop sound is stopped, whatever sound.type is set to.
            player.stopSound(Sound.ENTITY_BEE_LOOP);
        }
    }
}
