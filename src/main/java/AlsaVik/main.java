/*
 * Lets ordinary torches and jack-o'-lanterns placed in configured worlds last only a while, and
 * adds crafted enchanted strong versions that stay. When an ordinary item is placed, its block
 * goes into killTorches or killPumpkins and a TimeoutTask is scheduled; rain, flowing water, loss
 * of support, breaking or the timeout later remove the torch and drop dropId, or turn the pumpkin
 * back into a plain pumpkin. onEnable needs initConfig to run first, then builds the named,
 * enchanted items by one of two reflection routes, registers the recipes and listeners, and looks
 * up server internals so unsupported strong torches can fall. The event handlers, TimeoutTask and
 * clearTorches all read and change the two tracking lists.
 */
package AlsaVik;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin implements Listener{
    
    /**
     * Blocks of ordinary torches waiting for removal, compared with Block equality; a torch that
     * is not in the list is handled as a strong torch.
     */
    public List<Block> killTorches = new ArrayList<Block>();
    /**
     * Blocks of ordinary jack-o'-lanterns waiting to turn back into plain pumpkins.
     */
    public List<Block> killPumpkins = new ArrayList<Block>();
    
    /**
     * Item id dropped when an ordinary torch is removed; 0 means nothing drops.
     */
    private int dropId;
    private int torchCraftId;
    private int amount;
    /**
     * Delay in ticks, taken from drop-delay seconds times 20.
     */
    private int torchTimeout;
    private int pumpkinCraftId;
    private int pumpkinTimeout;
    
    private boolean rainDrop;
    private boolean waterDrop;
    private boolean fixWater;
    private boolean fall;
    /**
     * Chooses between the NBT and ItemMeta routes for naming items and between the two spawn
     * routes in fallTorch.
     */
    private boolean oldSystem;
    private boolean pumpkins;
    
    /**
     * Lowercased names are compared against these entries by every world check.
     */
    private List<String> worlds = new ArrayList<String>();
    private String torchName;
    private String pumpkinName;
    /**
     * Reflection handles that fallTorch's NBT-route spawn uses; they are looked up only when
     * torch-fall is on.
     */
    private Constructor fallingBlockConstructor;
    private Class crWorld;
    private Method addEntity;
    
    private Class itemMetaClass;
    
    /**
     * The strong-torch item: it carries the craft amount while the recipe is built, then holds 1
     * for drops.
     */
    private ItemStack torch;
    private ItemStack pumpkin;
    private Class nbtTagCompoundClass;
    private Method getHandle;
    
    @Override
    public void onEnable() {
        // Starts on the NBT route; only an exception in the first try below switches it to
        // ItemMeta.
        oldSystem = true;
        // initConfig writes any missing defaults (enable becomes true), so the enable flag can be
        // read straight after.
        initConfig(getConfig());
        
        if (!getConfig().getBoolean("enable")) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        
        torch = new ItemStack(Material.TORCH);
        pumpkin = new ItemStack(Material.JACK_O_LANTERN, 1);
        
        /*
         * We are set a name via reflection.
         * If the old NBT classes are missing, ItemMeta is used instead.
         */
        try {
            // The NBT route needs both CraftItemStack.getHandle and NBTTagCompound; if either
            // lookup throws, the catch falls back to ItemMeta.
            getHandle = Class.forName("org.bukkit.craftbukkit.inventory.CraftItemStack").getDeclaredMethod("getHandle");
            
            nbtTagCompoundClass = Class.forName("net.minecraft.server.NBTTagCompound");
            // itemSetOld logs its own failures and returns null instead of throwing, so the item
            // keeps no custom name and only this log line follows.
            ItemStack named = itemSetOld(torch, torchName);
            if (named == null)  
                getServer().getLogger().severe("[AlsaVik]: Torch-name error.");
            else 
                torch = named.clone();
            
            named = itemSetOld(pumpkin, pumpkinName);
            if (named == null) 
                getServer().getLogger().severe("[AlsaVik]: Pumpkin-name error.");
            else
                pumpkin = named.clone();
        }catch (Exception ex) {
            
            try {
                // Set before the lookups so that fallTorch also takes its Bukkit route once NBT
                // naming is dropped.
                oldSystem = false;
                itemMetaClass = Class.forName("org.bukkit.inventory.meta.ItemMeta");
                ItemStack named = itemSetNew(torch.clone(), torchName);
                if (named == null) 
                    getServer().getLogger().severe("[AlsaVik]: Torch-name error.");
                else
                    torch = named.clone();
                
                named = itemSetNew(pumpkin.clone(), pumpkinName);
                if (named == null) 
                    getServer().getLogger().severe("[AlsaVik]: Pumpkin-name error.");
                else
                    pumpkin = named.clone();
            } catch (Exception ex1) {
                Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
        
        // The DURABILITY enchantment is the marker onPlace uses to tell strong items from ordinary
        // ones.
        pumpkin.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
        
        torch.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
        // The recipe's result count, e.g. the default 4 gives four strong torches per craft.
        torch.setAmount(amount);
        ShapedRecipe res = new ShapedRecipe(torch);
        // Two-row shape: the craft-id item above a stick.
        res.shape("m", "s");
        res.setIngredient('m', Material.getMaterial(torchCraftId));
        res.setIngredient('s', Material.STICK);
        getServer().addRecipe(res);
        
        if (pumpkins) {
            // The strong pumpkin recipe puts the craft-id item above a jack-o'-lantern and exists
            // only when gyper-pumpkin is enabled.
            res = new ShapedRecipe(pumpkin);
            res.shape("i", "p");
            res.setIngredient('i', Material.getMaterial(pumpkinCraftId));
            res.setIngredient('p', Material.JACK_O_LANTERN);
            getServer().addRecipe(res);
        }
        
        getServer().getPluginManager().registerEvents(this, this);  
        
        // The unversioned package names are tried first, then the versioned ones.
        if (fall) {
            try {
                crWorld = Class.forName("org.bukkit.craftbukkit.CraftWorld");
                fallingBlockConstructor = Class.forName("net.minecraft.server.EntityFallingBlock").getConstructor(Class.forName("net.minecraft.server.World"), double.class, double.class, double.class, int.class);
                addEntity = Class.forName("net.minecraft.server.World").getDeclaredMethod("addEntity", Class.forName("net.minecraft.server.Entity"), CreatureSpawnEvent.SpawnReason.class);
            }catch ( Exception ex) {   
                try {
                    // The version is the fourth dot-separated part of the server class's package,
                    // the part after org.bukkit.craftbukkit.
                    String version = this.getServer().getClass().getPackage().getName().split("[.]")[3];
                    crWorld = Class.forName("org.bukkit.craftbukkit." + version + ".CraftWorld");
                    fallingBlockConstructor = Class.forName("net.minecraft.server." + version + ".EntityFallingBlock").getConstructor(Class.forName("net.minecraft.server." + version + ".World"), double.class, double.class, double.class, int.class);
                    addEntity = Class.forName("net.minecraft.server." + version + ".World").getDeclaredMethod("addEntity", Class.forName("net.minecraft.server." + version + ".Entity"), CreatureSpawnEvent.SpawnReason.class);
                }catch (Exception ex1) {                    
                    getServer().getLogger().severe("[AlsaVik]: Torch-fall disabled.");
                    // With fall off, physicRemoveTorch ignores untracked torches.
                    fall = false;
                }
            }
        }
        
        // Drops use these items, so each drop gives a single item, while the recipes above were
        // built with the craft amount.
        torch = torch.clone();
        pumpkin = pumpkin.clone();
        
        torch.setAmount(1);
        pumpkin.setAmount(1);
        
        // A failure to start statistics is only logged, and the plugin stays enabled.
        try {
            Metrics metrics = new Metrics(this); 
            metrics.start();
        } catch (Exception e) {
            getServer().getLogger().severe("[AlsaVik]: I'm failed to submit the statistic.:'(");
            
            getServer().getLogger().severe(" 00          00 ");
            getServer().getLogger().severe("0  000    000  0");
            getServer().getLogger().severe("  0 X 0  0 X 0  ");
            getServer().getLogger().severe("   000    000   ");
            getServer().getLogger().severe("  O             ");
            getServer().getLogger().severe("  O         O   ");
            getServer().getLogger().severe("            O   ");
            getServer().getLogger().severe("     000000     ");
            getServer().getLogger().severe("    0      0    ");
        }
        
        getServer().getLogger().info("[AlsaVik]: enabeled.");
        getServer().getLogger().info("000          00      0  0000000               00  00");
        getServer().getLogger().info(" 0       00   0 00      0  0  0  00  00 00 00  0  0 ");
        getServer().getLogger().info(" 0      0  0  00    00     0    0  0  00  0    0000 ");
        getServer().getLogger().info(" 0    0 0  0  0 0    0     0    0  0  0   0    0  0 ");
        getServer().getLogger().info("0000000  00  00  00 000   000    00  000   00 00  00");
    }
    
    /*
     * Obsoleate ... 
     */
    public ItemStack itemSetOld(ItemStack item, String s) {
        // Wraps the item in a CraftItemStack and edits the tag compound of its server handle. If
        // that tag is null, it is given a new compound holding an empty display compound. Then a
        // fresh display compound with Name set to s is stored under display. Returns the wrapper,
        // or null if the handle is null or any reflective step throws (logged).
        try {
            Object craftStack = Class.forName("org.bukkit.craftbukkit.inventory.CraftItemStack").getConstructor(ItemStack.class).newInstance(item);
           
            // tagField is read from the handle's class and later used to fetch the handle's
            // current tag.
            Field tagField = getHandle.invoke(craftStack, new Object[0] ).getClass().getDeclaredField("tag");
            Object handle =  getHandle.invoke(craftStack, new Object[0]);
            if (handle != null) {
                
                Object tag = handle.getClass().getDeclaredField("tag").get( handle );
                if (tag == null) {
                    tag = nbtTagCompoundClass.newInstance();
                    nbtTagCompoundClass.getDeclaredMethod("setCompound", String.class, nbtTagCompoundClass).invoke(tag, "display", nbtTagCompoundClass.newInstance());
                    handle.getClass().getDeclaredField("tag").set( handle, tag);
                }
                
                tag = nbtTagCompoundClass.getConstructor(String.class).newInstance("display");
                nbtTagCompoundClass.getMethod("setString", String.class, String.class).invoke(tag, "Name", s);
                nbtTagCompoundClass.getDeclaredMethod("setCompound", String.class, nbtTagCompoundClass ).invoke(tagField.get(handle), "display", tag);
                
                return (ItemStack) craftStack;
            }
        } catch (Exception ex) {
            Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    /**
     * Renames a clone of item through ItemMeta found by reflection and returns that clone, leaving
     * the argument as it is; on any exception it logs and returns null.
     */
    private ItemStack itemSetNew(ItemStack item, String s) {
        try {
            /*
             * Prefered way by Bukkit. 
             */
            
            ItemStack forChange = item.clone();
            // getItemMeta is looked up as a declared method on the item's runtime class and called
            // on the clone.
            Object meta = itemMetaClass.cast(item.getClass().getDeclaredMethod("getItemMeta").invoke(forChange));
            Method setter = meta.getClass().getDeclaredMethod("setDisplayName", new Class[] {String.class});
            setter.setAccessible(true);
            setter.invoke(meta, s);
            // The edited meta is written back onto the clone with setItemMeta.
            forChange.getClass().getDeclaredMethod("setItemMeta", itemMetaClass).invoke(forChange, meta);
            
            return forChange;
        } catch (Exception ex) {
            Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return null;
    }
    
    /*
     * Is a strong material? 
     */
    public boolean isSolid(Material m) {
        // Ids of 256 and above, and id 0, are refused before the whitelist, so only ids from 1 to
        // 255 can count as solid.
        if (m.getId() >= 256 || m.getId() == 0) 
            return false;
        
        // Whitelist of block ids that count as solid for attachData; any id not listed returns false.
        switch (m.getId()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 35:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 47:
            case 48:
            case 49:
            case 52:
            case 54:
            case 56:
            case 57:
            case 58:
            case 60:
            case 61:
            case 62:
            case 73:
            case 74:
            case 79:
            case 80:
            case 82:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 91:
            case 95:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 110:
            case 112:
            case 113:
            case 121:
            case 123:
            case 124:
            case 125:
            case 126:
            case 129:
            case 130:
            case 133:
            case 137:
            case 138:
            case 139:
            case 145:
                return true;
            default: return false;
        }
    }
    
    /**
     * Only matters in configured worlds and outside creative mode. An untracked torch is cleared
     * and drops the strong torch item. A tracked one leaves killTorches and drops dropId when that
     * is not 0. With pumpkins on, an untracked jack-o'-lantern drops the strong pumpkin item,
     * while a tracked one becomes a plain pumpkin.
     */
    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        if (e.getBlock().getType() == Material.TORCH) {
            if (e.getPlayer().getGameMode() == GameMode.CREATIVE) return;
            if (!worlds.contains(e.getBlock().getWorld().getName().toLowerCase())) return;
            if (!killTorches.contains(e.getBlock())) {
                e.getBlock().setTypeId(0);
                e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), torch);
            } else {
                killTorches.remove(e.getBlock());
                e.getBlock().setTypeId(0);

                if (dropId != 0) {
                    e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), new ItemStack(dropId));
                }
            }
        }else if (pumpkins && e.getBlock().getType() == Material.JACK_O_LANTERN) {
            if (e.getPlayer().getGameMode() == GameMode.CREATIVE) return;
            if (!worlds.contains(e.getBlock().getWorld().getName().toLowerCase())) return;
            
            if (!killPumpkins.contains(e.getBlock())) {
                e.getBlock().setTypeId(0);
                e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), pumpkin);
            } else {
                killPumpkins.remove(e.getBlock());
                e.getBlock().setType(Material.PUMPKIN);
            }
        }
    }
    
    /**
     * Sorts a newly placed torch or jack-o'-lantern by the DURABILITY marker on the item in hand.
     */
    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        if (e.getBlockPlaced().getType() == Material.TORCH) {
            if (!worlds.contains(e.getBlock().getWorld().getName().toLowerCase())) return;
            // An item without the marker is ordinary. A null item in hand goes to the else branch
            // like a strong item.
            if (e.getItemInHand() != null && !e.getItemInHand().getEnchantments().containsKey(Enchantment.DURABILITY)) {
                if (rainDrop) {
                    // In the listed biomes rain never removes torches, so placement goes straight
                    // on to tracking.
                    switch (e.getBlock().getBiome()) {
                        case DESERT:
                        case DESERT_HILLS:
                        case HELL:
                        case SKY:
                        case TAIGA:
                        case TAIGA_HILLS:
                        case FROZEN_RIVER:
                        case FROZEN_OCEAN:
                        case ICE_PLAINS:
                        case ICE_MOUNTAINS:
                            break;
                        default:
                            if (e.getBlock().getWorld().hasStorm() || e.getBlock().getWorld().isThundering()) {
                                // During a storm or thunder, a torch with nothing above it is
                                // removed at once and never tracked; e.g. highest block Y 64 and
                                // torch Y 64 passes the check.
                                if (e.getBlock().getWorld().getHighestBlockYAt(e.getBlock().getLocation()) <= e.getBlock().getY()) {
                                    e.getBlock().setTypeId(0);

                                    if (dropId != 0) {
                                        e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), new ItemStack(dropId));
                                    }
                                    return;
                                }
                            }
                            break;
                    }
                }
                // Tracked and timed; e.g. the default 15 seconds gives 300 ticks before
                // TimeoutTask runs.
                killTorches.add(e.getBlockPlaced());
                getServer().getScheduler().scheduleSyncDelayedTask(this, new TimeoutTask(e.getBlock(), this), torchTimeout);
            }else {
                // Swaps the contents of the collection getDrops returns for the strong torch item.
                e.getBlock().getDrops().clear();
                e.getBlock().getDrops().add(torch);
            }
        }else if (pumpkins && e.getBlockPlaced().getType() == Material.JACK_O_LANTERN) {
            if (!worlds.contains(e.getBlock().getWorld().getName().toLowerCase())) return;
            if (e.getItemInHand() != null && !e.getItemInHand().getEnchantments().containsKey(Enchantment.DURABILITY)) {
                killPumpkins.add(e.getBlockPlaced());
                // The default fade-delay of 35 seconds gives 700 ticks.
                getServer().getScheduler().scheduleSyncDelayedTask(this, new TimeoutTask(e.getBlock(), this), pumpkinTimeout);
            }else {
                e.getBlock().getDrops().clear();
                e.getBlock().getDrops().add(pumpkin);
            }
        }
    }
    
    /**
     * Handles water flowing into a torch; ordinary torches are left to the water and only strong
     * ones are protected.
     */
    @EventHandler
    public void waterRemoveTorch(BlockFromToEvent e) {
        // With water-drop on, flowing water breaks torches normally; a tracked one only leaves the list.
        if (waterDrop) {
            killTorches.remove(e.getToBlock());
            return;
        }
        // The world check comes after the water-drop branch, so with water-drop on, list removal
        // happens in every world.
        if (!worlds.contains(e.getBlock().getWorld().getName().toLowerCase())) return;
                                                                       
        if (e.getToBlock().getType() == Material.TORCH) {
            // Ordinary torches still waiting for removal are left to the water and leave the list;
            // only untracked torches are shielded.
            if (killTorches.remove(e.getToBlock())) return;
            e.setCancelled(true);
            
            // Water that cannot enter a strong torch would stop there, so with water-fix on it is
            // spread by hand into the air blocks on four horizontal sides and below, each step one
            // data level higher; e.g. a source at data 3 fills its neighbours with data 4. Level 7,
            // the weakest, and falling water (8 and up) are not spread.
            if (fixWater && e.getBlock().getData() < 7) {
                if (e.getBlock().getRelative(1, 0, 0).getTypeId() == 0) {
                    // Each spread raises its own BlockFromToEvent so that other listeners, this
                    // handler among them, can cancel it before the block is written.
                    BlockFromToEvent bfte = new BlockFromToEvent(e.getBlock(), e.getBlock().getRelative(1, 0, 0));
                    getServer().getPluginManager().callEvent(bfte);
                    
                    // The flag passed as true asks for physics to be applied while the new level
                    // is written.
                    if (!bfte.isCancelled()) bfte.getToBlock().setTypeIdAndData(bfte.getBlock().getTypeId(), (byte) (bfte.getBlock().getData() + 1), true);
                }
                if (e.getBlock().getRelative(-1, 0, 0).getTypeId() == 0) {
                    BlockFromToEvent bfte = new BlockFromToEvent(e.getBlock(), e.getBlock().getRelative(-1, 0, 0));
                    getServer().getPluginManager().callEvent(bfte);
                    
                    if (!bfte.isCancelled()) bfte.getToBlock().setTypeIdAndData(bfte.getBlock().getTypeId(), (byte) (bfte.getBlock().getData() + 1), true);
                }
                if (e.getBlock().getRelative(0, 0, 1).getTypeId() == 0) {
                    BlockFromToEvent bfte = new BlockFromToEvent(e.getBlock(), e.getBlock().getRelative(0, 0, 1));
                    getServer().getPluginManager().callEvent(bfte);
                    
                    if (!bfte.isCancelled()) bfte.getToBlock().setTypeIdAndData(bfte.getBlock().getTypeId(), (byte) (bfte.getBlock().getData() + 1), true);
                }
                if (e.getBlock().getRelative(0, 0, -1).getTypeId() == 0) {
                    BlockFromToEvent bfte = new BlockFromToEvent(e.getBlock(), e.getBlock().getRelative(0, 0, -1));
                    getServer().getPluginManager().callEvent(bfte);
                    
                    if (!bfte.isCancelled()) bfte.getToBlock().setTypeIdAndData(bfte.getBlock().getTypeId(), (byte) (bfte.getBlock().getData() + 1), true);
                }
                if (e.getBlock().getRelative(0, -1, 0).getTypeId() == 0) {
                    BlockFromToEvent bfte = new BlockFromToEvent(e.getBlock(), e.getBlock().getRelative(0, -1, 0));
                    getServer().getPluginManager().callEvent(bfte);
                    
                    if (!bfte.isCancelled()) bfte.getToBlock().setTypeIdAndData(bfte.getBlock().getTypeId(), (byte) (bfte.getBlock().getData() + 1), true);
                }
            }
        }
    }
    
    /**
     * Removes tracked torches that lost their support and keeps strong torches attached or lets
     * them fall.
     */
    @EventHandler
    public void physicRemoveTorch(BlockPhysicsEvent e) {
        if (!worlds.contains(e.getBlock().getWorld().getName().toLowerCase())) return;
        
        if (e.getBlock().getType() == Material.TORCH) {
            // A tracked ordinary torch whose supporting block (data 1 to 4: west, east, north, south;
            // else below) is no longer solid is removed here, dropping dropId when that is not 0.
            if (killTorches.contains(e.getBlock())) {
                byte data = e.getBlock().getData();
                BlockFace support = data >= 1 && data <= 4 ? new BlockFace[] {BlockFace.WEST, BlockFace.EAST, BlockFace.NORTH, BlockFace.SOUTH}[data - 1] : BlockFace.DOWN;
                if (!isSolid(e.getBlock().getRelative(support).getType())) {
                    e.setCancelled(true);
                    killTorches.remove(e.getBlock());
                    e.getBlock().setTypeId(0);
                    if (dropId != 0) {
                        e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), new ItemStack(dropId));
                    }
                }
                // Tracked torches never reach the falling logic, even when their support is still
                // solid.
                return;
            }
            
            if (!fall) return;
            
            Block b = e.getBlock();
            
            // With water-drop on, a strong torch touching liquid keeps the physics event going;
            // every other strong torch has it cancelled.
            if (waterDrop) {
                if (!touchesLiquid(b)) e.setCancelled(true);
            }else e.setCancelled(true);
            
            // attachData returns 0 when no neighbour is solid. Then the torch is cleared and
            // spawned as a falling block; otherwise its data is set to face the first solid
            // neighbour, e.g. only the east side solid gives data 2.
            byte data = attachData(b);
            if (data == 0) {
                e.getBlock().setTypeId(0);
                fallTorch(e.getBlock());
            } else e.getBlock().setData(data);
        }
    }
    
    /**
     * When rain starts in a configured world, removes every tracked torch in that world that has
     * open sky above it, outside the listed biomes.
     */
    @EventHandler
    public void onRain(WeatherChangeEvent e) {
        if (!rainDrop) return;
        
        if (!worlds.contains(e.getWorld().getName().toLowerCase())) return;
        
        // toWeatherState is true only when the change starts rain; the end of rain does nothing
        // here.
        if (e.toWeatherState()) {
           // Removed blocks are collected and taken out after the loop, because removing from
           // killTorches while iterating it would throw ConcurrentModificationException.
           List<Block> forRemove = new ArrayList<Block>();
           
           for(Block b : killTorches) {
               switch(b.getBiome()) {
                case DESERT:
                case DESERT_HILLS:
                case HELL:
                case SKY:
                case TAIGA:
                case TAIGA_HILLS:
                case FROZEN_RIVER:
                case FROZEN_OCEAN:
                case ICE_PLAINS:
                case ICE_MOUNTAINS:
                       break;
                default:
                    // killTorches holds torches from all worlds, so only those in the world whose
                    // weather changed are checked.
                    if (b.getWorld().equals(e.getWorld())) {
                        if (b.getWorld().getHighestBlockYAt(b.getLocation()) <= b.getY()) {
                            b.setTypeId(0);
                            if (dropId != 0) {
                                b.getWorld().dropItemNaturally(b.getLocation(), new ItemStack(dropId));
                            }
                            forRemove.add(b);
                        }
                    }
                    break;
               }
           }
           killTorches.removeAll(forRemove);
        }
    }
    
    /**
     * Looks at the four horizontal neighbours and the block above, but not the block below.
     */
    private boolean touchesLiquid(Block b) {
        if (b.getRelative(-1, 0, 0).isLiquid()) return true;
        if (b.getRelative(1, 0, 0).isLiquid()) return true;
        if (b.getRelative(0, 1, 0).isLiquid()) return true;
        if (b.getRelative(0, 0, 1).isLiquid()) return true;
        if (b.getRelative(0, 0, -1).isLiquid()) return true;
        return false;
    }
    
    /**
     * Returns the torch data value for the first solid neighbour in the order west, east, north,
     * south, below, using the same numbering that physicRemoveTorch maps back to faces; 0 means no
     * solid neighbour.
     */
    private byte attachData(Block b) {
        if (isSolid(b.getRelative(BlockFace.WEST).getType())) return 1;
        if (isSolid(b.getRelative(BlockFace.EAST).getType())) return 2;
        if (isSolid(b.getRelative(BlockFace.NORTH).getType())) return 3;
        if (isSolid(b.getRelative(BlockFace.SOUTH).getType())) return 4;
        if (isSolid(b.getRelative(BlockFace.DOWN).getType())) return 5;
        
        return 0;
    }
    
    /**
     * Spawns a falling torch centred on the block (x + 0.5, z + 0.5). Either route turns fall off
     * when it throws, so later unsupported torches are just cleared.
     */
    public void fallTorch(Block b) {
        if (oldSystem) {
            try {
                // Gets the world handle from CraftWorld.getHandle, builds the falling-block entity
                // with the torch id, sets its int field c to 1 by reflection, and adds it with
                // spawn reason CUSTOM.
                Object worldHandle = crWorld.getDeclaredMethod("getHandle").invoke(b.getWorld());
                Object entity = fallingBlockConstructor.newInstance(worldHandle, b.getLocation().getX() + 0.5, b.getLocation().getY(), b.getLocation().getZ() + 0.5,  Material.TORCH.getId());
                entity.getClass().getDeclaredField("c").setAccessible(true); 
                entity.getClass().getDeclaredField("c").setInt(entity, 1);
                addEntity.invoke(worldHandle, entity, CreatureSpawnEvent.SpawnReason.CUSTOM);
            }catch (Exception ex) { 
                Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
                getServer().getLogger().severe("[AlsaVik]: Torch-fall disabeled.");
                fall = false;
            }
        }else {
            /*
             * Prefered way by Bukkit. 
             */
            try {
                World w = b.getWorld();
                
                Location l = new Location(b.getWorld(), b.getLocation().getX() + 0.5, b.getLocation().getY(), b.getLocation().getZ() + 0.5);
                // spawnFallingBlock is found as a declared method on the world's runtime class
                // with (Location, int, byte) and called with data 0.
                w.getClass().getDeclaredMethod("spawnFallingBlock", Location.class, int.class, byte.class ).invoke(w, l, Material.TORCH.getId(), (byte) 0);
            } catch (Exception ex) {
                getServer().getLogger().severe("[AlsaVik]: Torch-fall disabled.");
                fall = false;
            }
        }
    }
    
    @Override
    public void onDisable() {
        super.onDisable();
        
        // Settles every tracked block at once instead of waiting for its TimeoutTask.
        clearTorches();
        
        getServer().getLogger().info("[AlsaVik]: disabled.");
    }
    
    /*
     * Torches will not wait eternity. 
     */
    public void clearTorches() {
        // Only blocks that are still torches are cleared, so places already reused are left alone;
        // drops use dropItem rather than dropItemNaturally. The lists themselves are not emptied.
        for (Block b : killTorches) {
            if (b.getType() == Material.TORCH) {
                b.setTypeId(0);

                if (dropId != 0) {
                    b.getWorld().dropItem(b.getLocation(), new ItemStack(dropId));
                }
            }
        }
        
        for (Block b : killPumpkins) {
            if (b.getType() == Material.JACK_O_LANTERN) {
               b.setTypeId(Material.PUMPKIN.getId());
            }
        }
    }
    
    /*
     * Loading CONFIG
     */
    private void initConfig(FileConfiguration config) {
        // Each key gets its default written only when it is missing or of the wrong type, then it
        // is read back into a field; saveConfig at the end stores any defaults added.
        if (!config.isBoolean("enable")) {
            config.set("enable", true);
        }
        //Simple torches block
        if (!config.isConfigurationSection("poor-torch")) {
            config.createSection("poor-torch");
        }
        ConfigurationSection cs = config.getConfigurationSection("poor-torch");
        if (!cs.isInt("drop-id")) {
            cs.set("drop-id", Material.STICK.getId());
        }
        dropId = cs.getInt("drop-id");
        
        if (!cs.isBoolean("rain-drop")) {
            cs.set("rain-drop", true);
        }
        rainDrop = cs.getBoolean("rain-drop");
        
        if (!cs.isInt("drop-delay")) {
            cs.set("drop-delay", 15);
        }
        // Seconds become ticks at 20 per second, e.g. 15 gives 300.
        torchTimeout = (cs.getInt("drop-delay")*20);
        
        //Special Torches Block
        if (!config.isConfigurationSection("strong-torch")) {
            config.createSection("strong-torch");
        }
        cs = config.getConfigurationSection("strong-torch");
        if (!cs.isInt("craft-id")) {
            cs.set("craft-id", Material.GLOWSTONE_DUST.getId());
        }
        torchCraftId = cs.getInt("craft-id");
        if (!cs.isInt("craft-amount")) {
            cs.set("craft-amount", 4);
        }
        amount = cs.getInt("craft-amount");
        if (!cs.isBoolean("torch-fall")) {
            cs.set("torch-fall", true);
        }
        fall = cs.getBoolean("torch-fall");
        if (!cs.isBoolean("water-drop")) {
            cs.set("water-drop", false);
        }
        waterDrop = cs.getBoolean("water-drop");
        
        if (!cs.isBoolean("water-fix")) {
            cs.set("water-fix", true);
        }
        fixWater = cs.getBoolean("water-fix");
        
        if (!cs.isString("name")) {
            cs.set("name", "§6Светофакел");
        }
        torchName = cs.getString("name");
        
        //Gyper-Pumpkin Block
        if (!config.isConfigurationSection("gyper-pumpkin")) {
            config.createSection("gyper-pumpkin");
        }
        cs = config.getConfigurationSection("gyper-pumpkin");
        if (!cs.isBoolean("enable")) {
            cs.set("enable", true);
        }
        pumpkins = cs.getBoolean("enable");
        if (!cs.isInt("craft-id")) {
            cs.set("craft-id", Material.GOLD_INGOT.getId());
        }
        pumpkinCraftId = cs.getInt("craft-id");
        if (!cs.isString("name")) {
            cs.set("name", "§bСверхтыква");
        }
        pumpkinName = cs.getString("name");
        if (!cs.isInt("fade-delay")) {
            cs.set("fade-delay", 35);
        }
        // Seconds become ticks the same way, e.g. 35 gives 700.
        pumpkinTimeout = (cs.getInt("fade-delay")*20);
        
        //Worlds for applying
        if (!config.isList("worlds")) {
            // Without a list, every world loaded at this point is used and saved, lowercased; a
            // list already in the config is taken exactly as written.
            for(World w : getServer().getWorlds()) {
                worlds.add(w.getName().toLowerCase());
            }
            config.set("worlds", worlds);
        }else worlds = config.getStringList("worlds");
        
        saveConfig();
    }
    
    //For torches and pumpkins remove after timeout
    private class TimeoutTask implements Runnable {

        /**
         * Block to settle when the delay runs out; run reads the lists through plugin and reads
         * dropId and pumpkins from the outer instance.
         */
        private final Block b;
        private final main plugin;

        private TimeoutTask(Block block, main plugin) {
            this.b = block;
            this.plugin = plugin;
        }

        /**
         * Acts only if the block still has its expected type and is still listed, since breaking,
         * water, rain or support loss may already have removed it.
         */
        @Override
        public void run() {
            //Simple torches
            if (b.getType() == Material.TORCH) {
                if (plugin.killTorches.contains(b)) {
                    b.setTypeId(0);
                    
                    if (dropId != 0) {
                        b.getWorld().dropItemNaturally(b.getLocation(), new ItemStack(dropId));
                    }
                    
                    plugin.killTorches.remove(b);
                }
            }else if (pumpkins && b.getType() == Material.JACK_O_LANTERN) {
                //Simple pumpkins
                if (plugin.killPumpkins.contains(b)) {
                    b.setTypeId(Material.PUMPKIN.getId());
                    plugin.killPumpkins.remove(b);
                }
            }
        }
    }    
}
