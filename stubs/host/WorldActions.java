// Example host, not Minecraft or NeoForge: the world action lines (blocks, fluids, fights, deaths, explosions, pistons, time).
package host;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

/**
 * Each action fires the event the game fires at that moment and, unless a listener cancels it,
 * applies what the game applies. The outcome prints as one "[world] ..." line.
 * <ul>
 * <li>{@code NAME break X Y Z}: BreakEvent, then the block becomes air.</li>
 * <li>{@code NAME place X Y Z [BLOCK]}: X Y Z must be replaceable (air, water...). A right click on
 * the top of the block below, or into X Y Z itself when the block below is replaceable too, with
 * the held block item, or with BLOCK's item, the hand being given back afterwards. See
 * {@link #rightClick}.</li>
 * <li>{@code NAME use X Y Z}: a right click on the face of X Y Z that looks at the player.</li>
 * <li>{@code NAME useitem}: a right click into the air: RightClickItem, then the item's use (buckets).</li>
 * <li>{@code NAME attack OTHER}: AttackEntityEvent, then OTHER is hurt by NAME (fist 1, iron sword
 * 6, diamond sword 7); {@code NAME shoot OTHER}: an arrow owned by NAME hurts OTHER for 6.
 * Hurting fires LivingIncomingDamageEvent, and a death LivingDeathEvent.</li>
 * <li>{@code NAME kill MOB}: a new MOB next to NAME takes a deadly hit from NAME.</li>
 * <li>{@code NAME die}: a deadly hit with no attacker; {@code NAME respawn}: back at the respawn
 * point with full health, then PlayerRespawnEvent.</li>
 * <li>{@code set X Y Z BLOCK}: the block changes with no event.</li>
 * <li>{@code fluid X Y Z BLOCK}: a fluid sets BLOCK there (lava meeting water makes cobblestone):
 * FluidPlaceBlockEvent, then its new state unless it is cancelled.</li>
 * <li>{@code explode X Y Z [NAME]}: a TNT-sized explosion (radius 4) at the block's centre, caused by
 * NAME: Detonate with its list of blocks, then the blocks still listed become air.</li>
 * <li>{@code piston X Y Z DIR [pull]}: a piston at X Y Z extends toward DIR (north, south, east, west,
 * up, down): PistonEvent.Pre, then the blocks in front move one block (those without collision are
 * destroyed). With pull, a sticky piston facing DIR retracts and pulls the blocks from two in front
 * one block back.</li>
 * <li>{@code tick [N]}: N game ticks in all: N - 1 here, and the one every action line is followed by.</li>
 * <li>{@code wait SECONDS}: the host sleeps (the mod reads wall-clock time); decimals allowed.</li>
 * </ul>
 */
final class WorldActions {
    private static final double EYE_HEIGHT = 1.62D;
    /**
     * In the game an arrow's damage grows with its speed; every shot here does 6.
     */
    private static final float ARROW_DAMAGE = 6.0F;

    private WorldActions() {
    }

    static boolean run(Host host, String[] words) {
        switch (words[0]) {
            case "set" -> set(host.server().overworld(), pos(words, 1), words[4]);
            case "fluid" -> fluid(host.server().overworld(), pos(words, 1), words[4]);
            case "explode" -> explode(host.server().overworld(), pos(words, 1), words.length > 4 ? host.player(words[4]) : null);
            case "piston" -> piston(host.server().overworld(), pos(words, 1), Direction.valueOf(words[4].toUpperCase(Locale.ROOT)), !(words.length > 5 && words[5].equals("pull")));
            case "tick" -> {
                for (int tick = 1; tick < (words.length > 1 ? Integer.parseInt(words[1]) : 1); tick++) {
                    host.tick();
                }
            }
            case "wait" -> {
                try {
                    Thread.sleep(Math.round(Double.parseDouble(words[1]) * 1000.0D));
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                }
            }
            default -> {
                return words.length > 1 && runPlayerAction(host, host.server().getPlayerList().getPlayerByName(words[0]), words);
            }
        }
        return true;
    }

    private static boolean runPlayerAction(Host host, ServerPlayer player, String[] words) {
        if (player == null) {
            return false;
        }
        String name = words[0];
        switch (words[1]) {
            case "break" -> report(name + " break " + xyz(pos(words, 2)) + ": " + breakBlock(player, pos(words, 2)));
            case "place" -> report(name + " place " + xyz(pos(words, 2)) + ": " + place(player, pos(words, 2), words.length > 5 ? words[5] : null));
            case "use" -> report(name + " use " + xyz(pos(words, 2)) + ": " + use(player, pos(words, 2)));
            case "useitem" -> report(name + " useitem: " + useItem(player));
            case "attack" -> {
                ServerPlayer target = host.player(words[2]);
                boolean refused = NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled();
                report(name + " attack " + words[2] + ": "
                        + (refused ? "refused" : hurtResult(target, new DamageSource("player", player, player), meleeDamage(player.getMainHandItem()))));
            }
            case "shoot" -> {
                ServerPlayer target = host.player(words[2]);
                // The arrow is never added to the level or flown, so no ProjectileImpactEvent is
                // fired as it would be in the game.
                Projectile arrow = EntityType.ARROW.create(player.level());
                arrow.setOwner(player);
                arrow.setPos(player.getX(), player.getY() + EYE_HEIGHT, player.getZ());
                report(name + " shoot " + words[2] + ": " + hurtResult(target, new DamageSource("arrow", arrow, player), ARROW_DAMAGE));
            }
            case "kill" -> report(name + " kill " + words[2] + ": " + kill(player, words[2]));
            case "die" -> {
                if (player.isDeadOrDying()) {
                    throw new IllegalArgumentException(name + " is already dead");
                }
                player.hurt(new DamageSource("genericKill", null, null), player.getHealth() + player.getAbsorptionAmount());
            }
            case "respawn" -> {
                if (!player.isDeadOrDying()) {
                    throw new IllegalArgumentException(name + " is not dead");
                }
                // The game's PlayerList.respawn returns a new ServerPlayer and fires
                // PlayerRespawnEvent itself; here the result is ignored and the event is posted
                // for the old player.
                player.server.getPlayerList().respawn(player);
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
                report(name + " respawned at " + xyz(player.blockPosition()));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** The break event sees the block's state; unless it is cancelled the block becomes air. */
    private static String breakBlock(ServerPlayer player, BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !state.getFluidState().isEmpty()) {
            return "nothing to break";
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return "refused, " + state + " stays";
        }
        // The game also checks the tool and drops the block's loot; here the block just becomes
        // air.
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        return "broke " + state;
    }

    private static String place(ServerPlayer player, BlockPos pos, String blockId) {
        ItemStack previous = player.getMainHandItem();
        if (blockId != null) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(blockId));
            if (!(item instanceof BlockItem)) {
                throw new IllegalArgumentException("no block item registered as " + blockId);
            }
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        } else if (!(previous.getItem() instanceof BlockItem)) {
            throw new IllegalArgumentException(player.getGameProfile().getName() + " holds no block item");
        }
        try {
            Level level = player.level();
            if (!level.getBlockState(pos).canBeReplaced()) {
                return "taken by " + level.getBlockState(pos);
            }
            BlockPos below = pos.offset(0, -1, 0);
            BlockHitResult hit = level.getBlockState(below).canBeReplaced()
                    ? new BlockHitResult(new Vec3(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D), Direction.UP, pos, false)
                    : new BlockHitResult(new Vec3(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D), Direction.UP, below, false);
            return rightClick(player, hit);
        } finally {
            if (blockId != null) {
                player.setItemInHand(InteractionHand.MAIN_HAND, previous);
            }
        }
    }

    /** Clicks the open face (one with a replaceable block in front) that looks most toward the player's eyes. */
    private static String use(ServerPlayer player, BlockPos pos) {
        double dx = player.getX() - pos.getX() - 0.5D;
        double dy = player.getY() + EYE_HEIGHT - pos.getY() - 0.5D;
        double dz = player.getZ() - pos.getZ() - 0.5D;
        Direction face = Direction.getNearest(dx, dy, dz);
        double best = Double.NEGATIVE_INFINITY;
        for (Direction direction : Direction.values()) {
            double toward = dx * direction.getStepX() + dy * direction.getStepY() + dz * direction.getStepZ();
            if (toward > best && player.level().getBlockState(pos.relative(direction)).canBeReplaced()) {
                best = toward;
                face = direction;
            }
        }
        Vec3 point = new Vec3(pos.getX() + 0.5D + face.getStepX() * 0.5D, pos.getY() + 0.5D + face.getStepY() * 0.5D, pos.getZ() + 0.5D + face.getStepZ() * 0.5D);
        return rightClick(player, new BlockHitResult(point, face, pos, false));
    }

    /**
     * A right click on a block, in the game's order: the player turns to the hit point;
     * RightClickBlock; UseItemOnBlockEvent before the block; unless the block use is denied, the
     * BLOCK phase and the block's own use (containers, doors, beds...); unless the item use is
     * denied, the ITEM_AFTER_BLOCK phase and the item's useOn. A block item places its block, and
     * then EntityPlaceEvent is fired with the hand still full; a cancel puts the old block back and
     * keeps the item. When nothing happened the item is used as in the air (buckets).
     */
    private static String rightClick(ServerPlayer player, BlockHitResult hit) {
        lookAt(player, hit.getLocation());
        Level level = player.level();
        ItemStack stack = player.getMainHandItem();
        PlayerInteractEvent.RightClickBlock click = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, stack, hit));
        if (click.isCanceled()) {
            return click.getCancellationResult() == InteractionResult.SUCCESS ? "taken by the mod" : "refused";
        }
        UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND, hit);
        if (useItemOnBlockRefused(player, stack, hit, context, UseItemOnBlockEvent.UsePhase.ITEM_BEFORE_BLOCK)) {
            return "refused";
        }
        if (click.getUseBlock() != TriState.FALSE) {
            if (useItemOnBlockRefused(player, stack, hit, context, UseItemOnBlockEvent.UsePhase.BLOCK)) {
                return "refused";
            }
            BlockState state = level.getBlockState(hit.getBlockPos());
            if (state.getBlock().useWithoutItem(state, level, hit.getBlockPos(), player, hit) != InteractionResult.PASS) {
                return "used " + state;
            }
        }
        if (click.getUseItem() != TriState.FALSE && !stack.isEmpty()) {
            if (useItemOnBlockRefused(player, stack, hit, context, UseItemOnBlockEvent.UsePhase.ITEM_AFTER_BLOCK)) {
                return "refused";
            }
            if (stack.getItem() instanceof BlockItem) {
                return placeBlock(player, context);
            }
            if (stack.getItem().useOn(context) != InteractionResult.PASS) {
                return "used " + stack.getItem();
            }
        }
        return click.getUseItem() == TriState.FALSE ? "nothing happened" : useItem(player);
    }

    private static boolean useItemOnBlockRefused(ServerPlayer player, ItemStack stack, BlockHitResult hit, UseOnContext context, UseItemOnBlockEvent.UsePhase phase) {
        return NeoForge.EVENT_BUS.post(new UseItemOnBlockEvent(player, stack, hit, context, phase)).isCanceled();
    }

    private static String placeBlock(ServerPlayer player, UseOnContext context) {
        Level level = context.getLevel();
        ItemStack stack = context.getItemInHand();
        BlockPos target = new BlockPlaceContext(context).getClickedPos();
        BlockState before = level.getBlockState(target);
        int count = stack.getCount();
        if (stack.getItem().useOn(context) != InteractionResult.SUCCESS) {
            return "could not place at " + xyz(target);
        }
        int left = stack.getCount();
        stack.setCount(count);
        BlockState placed = level.getBlockState(target);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, target, placed, player)).isCanceled()) {
            level.setBlockAndUpdate(target, before);
            return "refused, " + before + " stays at " + xyz(target);
        }
        stack.setCount(left);
        return "placed " + placed + " at " + xyz(target);
    }

    /** RightClickItem, then the held item's own use (a bucket pours or takes up a fluid). */
    private static String useItem(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            return "nothing happened";
        }
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND, stack)).isCanceled()) {
            return "refused";
        }
        return switch (stack.getItem().use(player.level(), player, InteractionHand.MAIN_HAND)) {
            case PASS -> "nothing happened";
            case FAIL -> "failed";
            default -> "used " + stack.getItem() + ", now holding " + player.getMainHandItem().getItem();
        };
    }

    private static String hurtResult(LivingEntity target, DamageSource source, float amount) {
        return target.hurt(source, amount) ? "hit" : "no damage";
    }

    /**
     * Only the item counts here; the game also adds enchantments, effects and critical hits and
     * scales the damage by the attack cooldown.
     */
    private static float meleeDamage(ItemStack weapon) {
        if (weapon.getItem() == Items.DIAMOND_SWORD) {
            return 7.0F;
        }
        return weapon.getItem() == Items.IRON_SWORD ? 6.0F : 1.0F;
    }

    private static String kill(ServerPlayer player, String mobId) {
        // The game's entity type registry gives the pig for an id it does not hold, not null.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(mobId));
        Entity entity = type == null ? null : type.create(player.level());
        if (!(entity instanceof LivingEntity mob)) {
            throw new IllegalArgumentException("no mob registered as " + mobId);
        }
        mob.setPos(player.getX() + 1.0D, player.getY(), player.getZ());
        mob.hurt(new DamageSource("player", player, player), mob.getHealth());
        return mob.isDeadOrDying() ? "killed" : "still alive";
    }

    private static void set(ServerLevel level, BlockPos pos, String blockId) {
        level.setBlockAndUpdate(pos, block(blockId).defaultBlockState());
        report("set " + xyz(pos) + ": " + level.getBlockState(pos));
    }

    private static void fluid(ServerLevel level, BlockPos pos, String blockId) {
        BlockState before = level.getBlockState(pos);
        BlockEvent.FluidPlaceBlockEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.FluidPlaceBlockEvent(level, pos, before, block(blockId).defaultBlockState()));
        if (event.isCanceled()) {
            report("fluid " + xyz(pos) + ": refused, " + before + " stays");
            return;
        }
        level.setBlockAndUpdate(pos, event.getNewState());
        report("fluid " + xyz(pos) + ": " + event.getNewState());
    }

    private static Block block(String blockId) {
        // The game's block registry gives air for an id it does not hold, not null.
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId));
        if (block == null) {
            throw new IllegalArgumentException("no block registered as " + blockId);
        }
        return block;
    }

    private static void explode(ServerLevel level, BlockPos pos, ServerPlayer cause) {
        Explosion explosion = new Explosion(level, cause, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 4.0F);
        explosion.explode();
        int reached = explosion.getToBlow().size();
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, explosion.getToBlow()));
        int destroyed = explosion.getToBlow().size();
        explosion.finalizeExplosion(true);
        report("explode " + xyz(pos) + ": destroyed " + destroyed + " blocks, " + (reached - destroyed) + " protected");
    }

    private static void piston(ServerLevel level, BlockPos pos, Direction direction, boolean extending) {
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, direction, extending);
        String outcome;
        if (NeoForge.EVENT_BUS.post(new PistonEvent.Pre(level, pos, direction, resolver)).isCanceled()) {
            outcome = "stopped";
        } else if (!resolver.resolve()) {
            outcome = "cannot move";
        } else {
            // The game moves the blocks through moving-piston blocks over a few ticks, drops what
            // it destroys and then fires PistonEvent.Post; here everything happens at once, with
            // no drops and no Post.
            for (BlockPos destroyed : resolver.getToDestroy()) {
                level.setBlockAndUpdate(destroyed, Blocks.AIR.defaultBlockState());
            }
            BlockState[] states = new BlockState[resolver.getToPush().size()];
            for (int index = 0; index < states.length; index++) {
                states[index] = level.getBlockState(resolver.getToPush().get(index));
                level.setBlockAndUpdate(resolver.getToPush().get(index), Blocks.AIR.defaultBlockState());
            }
            for (int index = 0; index < states.length; index++) {
                level.setBlockAndUpdate(resolver.getToPush().get(index).relative(resolver.getPushDirection()), states[index]);
            }
            outcome = (extending ? "pushed " : "pulled ") + states.length + " blocks, destroyed " + resolver.getToDestroy().size();
        }
        report("piston " + xyz(pos) + " " + direction + ": " + outcome);
    }

    /** Turns the player so that their line of sight from eye height goes through the point. */
    private static void lookAt(ServerPlayer player, Vec3 point) {
        double dx = point.x - player.getX();
        double dy = point.y - player.getY() - EYE_HEIGHT;
        double dz = point.z - player.getZ();
        player.setRot((float) Math.toDegrees(Math.atan2(-dx, dz)), (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static String xyz(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static void report(String text) {
        Console.print("world", null, text);
    }
}
