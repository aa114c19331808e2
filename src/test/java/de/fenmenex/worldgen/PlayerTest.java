/*
 * Drives /bw tp, /bw back and /bw biome through Host and checks where the player stands, which
 * world holds them, and how that world's generator and spawn provider change. Several tests move
 * the player themselves by adding a Teleport component on the world's own thread, then sleep 2.5 s
 * so the delayed surface re-check has run before asserting. fresh is the zone text of an unpatched
 * generator, the baseline that patched generators are compared against.
 */
package de.fenmenex.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.spawn.FitToHeightMapSpawnProvider;
import com.hypixel.hytale.server.core.universe.world.spawn.GlobalSpawnProvider;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.worldgen.ChunkGenerator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The commands that move the player or patch the world the player stands in, and the surface
 * re-check after a teleport. The stand-in's terrain is solid up to y = 99.
 */
class PlayerTest {
    /**
     * This line is counted in the received messages to show that the lift happens once.
     */
    private static final String MOVED = "Spawn moved to the surface.";
    /**
     * JUnit builds a new instance for each test, so this baseline is loaded once per test, apart
     * from any server.
     */
    private final Map<String, String> fresh = Host.zones(ChunkGenerator.load());

    @BeforeEach
    void clean() throws Exception {
        Host.clean();
    }

    @Test
    void tpMovesThePlayerToTheWorldsSpawn() throws Exception {
        try (Host host = Host.start()) {
            host.type("/bw create alpha none");
            // A world that is not loaded is refused without moving the player.
            assertEquals(List.of("World 'nowhere' is not loaded."), host.type("/bw tp nowhere"));
            assertEquals(List.of("Teleporting to 'alpha'..."), host.type("/bw tp alpha"));
            assertEquals("alpha", host.world().getName());
            // A first arrival, before the spawn chunk was loaded, stands inside the terrain.
            assertEquals(new Vector3d(0.5, FitToHeightMapSpawnProvider.UNLOADED_HEIGHT, 0.5), host.position());
        }
    }

    @Test
    void aPlayerInsideTerrainIsLiftedToTheSurfaceOnce() throws Exception {
        try (Host host = Host.start()) {
            host.type("/bw create alpha none");
            host.type("/bw tp alpha");
            // Gives the delayed re-check time to run.
            Thread.sleep(2500);
            // The player is lifted to y = 100, one above the solid terrain, with x and z
            // unchanged.
            assertEquals(new Vector3d(0.5, 100, 0.5), host.position());
            // After the lift, alpha's spawn provider is a GlobalSpawnProvider. That is why the
            // later return to alpha lands on the surface with no wait.
            assertInstanceOf(GlobalSpawnProvider.class, Universe.get().getWorld("alpha").getWorldConfig().getSpawnProvider());
            assertTrue(host.server.getPlayer().getReceived().contains(MOVED));
            // The default world's spawn chunk is loaded, so its spawn is on the surface already.
            host.type("/bw tp default");
            Thread.sleep(2500);
            assertEquals(new Vector3d(0.5, 100, 0.5), host.position());
            // The default world needed no lift, so it keeps its height-map provider.
            assertInstanceOf(FitToHeightMapSpawnProvider.class, Universe.get().getDefaultWorld().getWorldConfig().getSpawnProvider());
            assertEquals(List.of("Teleporting to 'alpha'..."), host.type("/bw tp alpha"));
            // No sleep before this check: the player is at y = 100 straight after the teleport.
            assertEquals(new Vector3d(0.5, 100, 0.5), host.position());
            // Exactly one lift message, so the second arrival at alpha was not lifted again.
            assertEquals(1, host.server.getPlayer().getReceived().stream().filter(MOVED::equals).count());
        }
    }

    @Test
    void aPlayerAtNegativeCoordinatesIsLiftedWithinThatChunk() throws Exception {
        try (Host host = Host.start()) {
            host.type("/bw create alpha none");
            host.type("/bw tp alpha");
            World alpha = host.world();
            // Before the first re-check, the player walks to x = -6, z = -8, still inside terrain.
            CompletableFuture.runAsync(() -> {
                Store<EntityStore> store = alpha.getEntityStore().getStore();
                Ref<EntityStore> ref = alpha.getEntityRef(host.server.getPlayer().getUuid());
                // y = 64 lies inside the terrain, and the negative x and z place the player in a
                // different chunk from spawn.
                store.addComponent(ref, Teleport.getComponentType(), Teleport.createForPlayer(alpha, new Transform(-5.5, 64, -7.5, 0.0f, 0.0f, 0.0f)));
            }, alpha::execute).join();
            Thread.sleep(2500);
            // Only y changes, rising to the surface at 100; the negative x and z stay exactly
            // where the player walked.
            assertEquals(new Vector3d(-5.5, 100, -7.5), host.position());
        }
    }

    @Test
    void aPlayerWhoWalksUnderARoofAfterArrivingIsNotMoved() throws Exception {
        try (Host host = Host.start()) {
            host.type("/bw tp default");
            World world = host.world();
            // Before the first re-check, the player walks from the arrival on the surface to
            // x = 3, under a block at y = 103.
            CompletableFuture.runAsync(() -> {
                // The chunk is looked up by the chunk index of block (3, 0), and setBlock is given
                // world coordinates. The block sits three above the surface the player stands on.
                world.getChunkStore().getChunkIfLoaded(ChunkUtil.indexChunkFromBlock(3, 0)).setBlock(3, 103, 0, BlockType.getAssetMap().getIndex("Rock_Stone"));
                Store<EntityStore> store = world.getEntityStore().getStore();
                Ref<EntityStore> ref = world.getEntityRef(host.server.getPlayer().getUuid());
                store.addComponent(ref, Teleport.getComponentType(), Teleport.createForPlayer(world, new Transform(3.5, 100, 0.5, 0.0f, 0.0f, 0.0f)));
            }, world::execute).join();
            Thread.sleep(2500);
            // The player stays at y = 100. Standing under a roof does not count as being inside
            // terrain.
            assertEquals(new Vector3d(3.5, 100, 0.5), host.position());
            // The provider is unchanged, which shows that no lift happened in this world.
            assertInstanceOf(FitToHeightMapSpawnProvider.class, world.getWorldConfig().getSpawnProvider());
        }
    }

    @Test
    void backAlternatesBetweenTwoWorlds() throws Exception {
        try (Host host = Host.start()) {
            // Nothing has been recorded yet, since the player has not left a world.
            assertEquals(List.of("No previous world to return to."), host.type("/bw back"));
            host.type("/bw create alpha none");
            host.type("/bw tp alpha");
            assertEquals(List.of("Returning to 'default'..."), host.type("/bw back"));
            assertEquals("default", host.world().getName());
            // Each back records the world it leaves, so two uses swap between default and alpha.
            assertEquals(List.of("Returning to 'alpha'..."), host.type("/bw back"));
            assertEquals("alpha", host.world().getName());
        }
    }

    @Test
    void biomeSetsTheBiomeOfTheManagedWorldThePlayerIsIn() throws Exception {
        try (Host host = Host.start()) {
            // The default world is refused before the biome name is looked at.
            assertEquals(List.of("Cannot set biome on the default world!"), host.type("/bw biome desert"));
            host.type("/bw create alpha none");
            host.type("/bw tp alpha");
            // The name is reported in lower case, "mars" for "Mars".
            assertEquals(List.of("Unknown biome: mars", "Use /bw biomes to see available biomes."), host.type("/bw biome Mars"));
            assertEquals(List.of("Switching biome to 'desert'...", "Biome set to 'desert'! New chunks will use this biome.", "Existing chunks keep their current terrain."), host.type("/bw biome desert"));
            // Desert puts Zone2's content into alpha's zones, so Zone1_Spawn now reads like a
            // fresh Zone2_Tier1.
            assertEquals(this.fresh.get("Zone2_Tier1"), Host.zones(Host.generatorOf("alpha")).get("Zone1_Spawn"));
            assertTrue(Host.read("plugins/FenmenexWorldGen/config.json").contains("\"alpha\": \"desert\""));
            host.type("/bw biome world_1");
            // world_1 is a custom biome, and it leaves every zone's names equal to fresh. Its
            // effect is therefore checked below through zone 5's layer container, whose filling is
            // Rock_Stone.
            assertEquals(this.fresh, Host.zones(Host.generatorOf("alpha")));
            assertEquals(BlockType.getAssetMap().getIndex("Rock_Stone"), Host.generatorOf("alpha").zonePatternProvider.zones[5].biomePatternGenerator().biomes[0].layerContainer.filling);
            host.type("/bw biome volcano");
            // Volcano is a native sub-biome and replaces the zone's whole text, caves included.
            assertEquals("Zone4.Volcano + Zone4.Lava_Lake | Iron Caves_Lava Silver Adamantite", Host.zones(Host.generatorOf("alpha")).get("Zone1_Tier1"));
            // After /bw biome has run in a loaded world, list reports the biome as active.
            assertEquals("  alpha - volcano (active) [loaded]", host.type("/bw list").get(1));
            host.type("/bw delete alpha");
            // Once deleted from config, alpha counts as unmanaged even though the player is still
            // in it.
            assertEquals(List.of("This world is not managed by WorldGen.", "Use /bw create to make a new biome world."), host.type("/bw biome desert"));
        }
    }

    @Test
    void aNewChunkOfAConfiguredWorldAppliesItsBiome() throws Exception {
        try (Host host = Host.start()) {
            host.type("/bw create alpha none");
            // The file is edited under the running server, changing alpha from none to taiga.
            Host.write("plugins/FenmenexWorldGen/config.json", Host.read("plugins/FenmenexWorldGen/config.json").replace("\"alpha\": \"none\"", "\"alpha\": \"taiga\""));
            host.type("/bw reload");
            // Reload alone leaves the already-loaded generator as it was.
            assertEquals(this.fresh, Host.zones(Host.generatorOf("alpha")));
            host.type("/bw tp alpha");
            // Only after the player arrives and new chunks are made does Zone1_Tier1 take Zone3's
            // content.
            assertEquals(this.fresh.get("Zone3_Tier1"), Host.zones(Host.generatorOf("alpha")).get("Zone1_Tier1"));
        }
    }
}
