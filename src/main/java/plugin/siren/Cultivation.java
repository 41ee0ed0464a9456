/*
 * Plugin entry point for the cultivation, sect and land features. The constructor stores the
 * running instance in a static field and creates one Config per settings file, plus one per
 * PlayerRace kept in an EnumMap. setup() then works in a fixed order: it saves configs whose
 * ifConfigUpdate() reports a change, loads saved data, registers component types, pages, titles
 * and banners, resets sect and war state, and registers commands, systems, map markers and event
 * listeners. Each component class keeps its registered type in a static field through
 * setComponentType, and the systems and listeners read it back with getComponentType. For that
 * reason the components are registered before anything that uses them.
 */
package plugin.siren;

import com.google.common.flogger.FluentLogger;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.universe.world.worldmap.WorldMapManager;
import com.hypixel.hytale.server.core.util.Config;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nonnull;

import plugin.siren.API.CultivationTitle;
import plugin.siren.Commands.Cultivation.CultivationCmd;
import plugin.siren.ECS.Components.BodyTemperingComponent;
import plugin.siren.API.SectBanner;
import plugin.siren.API.SectEvents;
import plugin.siren.Commands.LandCmd;
import plugin.siren.Commands.Sect.SectCmd;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationSettingsComponent;
import plugin.siren.ECS.Components.CultivationProfilesComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.ECS.Components.TechniqueMasteryComponent;
import plugin.siren.ECS.Races.PlayerRace;
import plugin.siren.Utils.Config.BodyTemperingConfig;
import plugin.siren.ECS.Systems.CultivationDamageSystem;
import plugin.siren.ECS.Systems.DaoCombatSystem;
import plugin.siren.ECS.Systems.Land.LandBreakGuardSystem;
import plugin.siren.ECS.Systems.Land.LandEntityDamageGuardSystem;
import plugin.siren.ECS.Systems.Land.LandPlaceGuardSystem;
import plugin.siren.ECS.Systems.Land.LandUnattributedDamageGuardSystem;
import plugin.siren.ECS.Systems.Land.LandUseBlockGuardSystem;
import plugin.siren.ECS.Systems.LifeBoundCombatSystem;
import plugin.siren.ECS.Systems.SpiritBeastCombatSystem;
import plugin.siren.ECS.Systems.TechniqueCombatSystem;
import plugin.siren.ECS.Systems.TestExpirySystem;
import plugin.siren.Utils.Config.BeastConfig;
import plugin.siren.ECS.Systems.RefinementRitualSystem;
import plugin.siren.ECS.Systems.HallBeaconSystem;
import plugin.siren.ECS.Systems.SectTerritorySystem;
import plugin.siren.ECS.Systems.SiegeSystem;
import plugin.siren.Utils.Config.BreakthroughConfig;
import plugin.siren.Utils.Config.CultivationConfig;
import plugin.siren.Utils.Config.DwellingConfig;
import plugin.siren.Utils.Config.LandConfig;
import plugin.siren.Utils.Config.LifeBoundConfig;
import plugin.siren.Utils.Config.RaceConfig;
import plugin.siren.Utils.Config.RaceSystemConfig;
import plugin.siren.Utils.Config.SpiritVeinConfig;
import plugin.siren.Utils.Config.UpdateConfig;
import plugin.siren.Utils.Config.TechniqueConfig;
import plugin.siren.Utils.Config.RefinementConfig;
import plugin.siren.Utils.Config.SectConfig;
import plugin.siren.Utils.Config.WarConfig;
import plugin.siren.Utils.Beast.BeastManager;
import plugin.siren.Utils.CultivationLeaderboard;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.UI.CultivationNav;
import plugin.siren.Utils.CultivationMarkers;
import plugin.siren.Utils.Dwelling.DwellingManager;
import plugin.siren.Utils.Formation.FormationManager;
import plugin.siren.Utils.Land.LandProtectionManager;
import plugin.siren.Utils.Sect.HallMarkers;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.Sect.SectTitles;
import plugin.siren.Utils.War.WarManager;

/**
 * The Cultivation plugin: loads its configs and registers its components, commands, systems and
 * event listeners with the server.
 */
public class Cultivation extends JavaPlugin {

    /**
     * Public and static, so any class can log through Cultivation.LOGGER without holding the
     * plugin.
     */
    public static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

    /**
     * Every static getter below dereferences this field, so calling one before the constructor has
     * run throws a NullPointerException.
     */
    private static Cultivation instance;

    /**
     * Each Config is created in the constructor, so it already exists when setup() reads and saves
     * it.
     */
    private final Config<LandConfig> landConfig;
    private final Config<CultivationConfig> cultivationConfig;
    private final Config<BreakthroughConfig> breakthroughConfig;
    private final Config<RaceSystemConfig> raceSystemConfig;
    private final Config<UpdateConfig> updateConfig;
    private final Config<SpiritVeinConfig> spiritVeinConfig;
    private final Config<BodyTemperingConfig> bodyTemperingConfig;
    private final Config<TechniqueConfig> techniqueConfig;
    /**
     * One entry per race from PlayerRace.all(), all filled in the constructor. EnumMap iterates
     * its values in the enum's declaration order, and setup() uses that order for its save loop.
     */
    private final Map<PlayerRace, Config<RaceConfig>> raceConfigs = new EnumMap<>(PlayerRace.class);
    private final Config<BeastConfig> beastConfig;
    private final Config<LifeBoundConfig> lifeBoundConfig;
    private final Config<RefinementConfig> refinementConfig;
    private final Config<SectConfig> sectConfig;
    private final Config<WarConfig> warConfig;
    private final Config<DwellingConfig> dwellingConfig;

    /**
     * Builds the config objects only. Components, commands and systems are left for setup().
     */
    public Cultivation(@Nonnull JavaPluginInit init) {
        super(init);
        // The instance is published before the fields below are assigned. A static getter called
        // during construction would therefore return null instead of throwing.
        instance = this;
        // Each withConfig call pairs a config name with the codec used to read and write it. The
        // returned Config is kept so that setup() can check it and save it.
        landConfig = withConfig("LandConfig", LandConfig.CODEC);
        cultivationConfig = withConfig("CultivationConfig", CultivationConfig.CODEC);
        breakthroughConfig = withConfig("BreakthroughConfig", BreakthroughConfig.CODEC);
        raceSystemConfig = withConfig("RaceSystemConfig", RaceSystemConfig.CODEC);
        updateConfig = withConfig("UpdateConfig", UpdateConfig.CODEC);
        spiritVeinConfig = withConfig("SpiritVeinConfig", SpiritVeinConfig.CODEC);
        bodyTemperingConfig = withConfig("BodyTemperingConfig", BodyTemperingConfig.CODEC);
        techniqueConfig = withConfig("TechniqueConfig", TechniqueConfig.CODEC);
        // The name is built from the race id and the codec from the race itself. A race whose
        // getId() returns x uses the config named "Race_x".
        for (PlayerRace race : PlayerRace.all()) raceConfigs.put(race, withConfig("Race_" + race.getId(), RaceConfig.codec(race)));
        beastConfig = withConfig("BeastConfig", BeastConfig.CODEC);
        lifeBoundConfig = withConfig("LifeBoundConfig", LifeBoundConfig.CODEC);
        refinementConfig = withConfig("RefinementConfig", RefinementConfig.CODEC);
        sectConfig = withConfig("SectConfig", SectConfig.CODEC);
        warConfig = withConfig("WarConfig", WarConfig.CODEC);
        dwellingConfig = withConfig("DwellingConfig", DwellingConfig.CODEC);
    }

    /** The running plugin. */
    public static Cultivation get() {
        // Null until the constructor has run.
        return instance;
    }

    public static Config<LandConfig> getLandConfig() {
        return instance.landConfig;
    }

    public static Config<CultivationConfig> getCultivationConfig() {
        return instance.cultivationConfig;
    }

    public static Config<BreakthroughConfig> getBreakthroughConfig() {
        return instance.breakthroughConfig;
    }

    public static Config<RaceSystemConfig> getRaceSystemConfig() {
        return instance.raceSystemConfig;
    }

    public static Config<UpdateConfig> getUpdateConfig() {
        return instance.updateConfig;
    }

    public static Config<SpiritVeinConfig> getSpiritVeinConfig() {
        return instance.spiritVeinConfig;
    }

    public static Config<BodyTemperingConfig> getBodyTemperingConfig() {
        return instance.bodyTemperingConfig;
    }

    public static Config<TechniqueConfig> getTechniqueConfig() {
        return instance.techniqueConfig;
    }

    /**
     * Unlike the other getters, this unwraps the Config and returns the loaded RaceConfig. Every
     * race from PlayerRace.all() has an entry, and a race without one would throw a
     * NullPointerException at get().
     */
    public static RaceConfig getRaceConfig(PlayerRace race) {
        return instance.raceConfigs.get(race).get();
    }

    public static Config<BeastConfig> getBeastConfig() {
        return instance.beastConfig;
    }

    public static Config<LifeBoundConfig> getLifeBoundConfig() {
        return instance.lifeBoundConfig;
    }

    public static Config<RefinementConfig> getRefinementConfig() {
        return instance.refinementConfig;
    }

    public static Config<SectConfig> getSectConfig() {
        return instance.sectConfig;
    }

    public static Config<WarConfig> getWarConfig() {
        return instance.warConfig;
    }

    public static Config<DwellingConfig> getDwellingConfig() {
        return instance.dwellingConfig;
    }

    @Override
    protected void setup() {
        // Configs: a config whose ifConfigUpdate() reports a change is saved back.
        if (landConfig.get().ifConfigUpdate()) landConfig.save();
        // Each config is checked and saved on its own, so one updated file does not cause the
        // others to be rewritten.
        if (cultivationConfig.get().ifConfigUpdate()) cultivationConfig.save();
        if (breakthroughConfig.get().ifConfigUpdate()) breakthroughConfig.save();
        if (raceSystemConfig.get().ifConfigUpdate()) raceSystemConfig.save();
        if (updateConfig.get().ifConfigUpdate()) updateConfig.save();
        if (spiritVeinConfig.get().ifConfigUpdate()) spiritVeinConfig.save();
        if (bodyTemperingConfig.get().ifConfigUpdate()) bodyTemperingConfig.save();
        if (techniqueConfig.get().ifConfigUpdate()) techniqueConfig.save();
        // Race configs go through the same check, in EnumMap order, with one save for each race
        // whose config changed.
        for (Config<RaceConfig> raceConfig : raceConfigs.values()) {
            if (raceConfig.get().ifConfigUpdate()) raceConfig.save();
        }
        if (beastConfig.get().ifConfigUpdate()) beastConfig.save();
        if (lifeBoundConfig.get().ifConfigUpdate()) lifeBoundConfig.save();
        if (refinementConfig.get().ifConfigUpdate()) refinementConfig.save();
        if (sectConfig.get().ifConfigUpdate()) sectConfig.save();
        if (warConfig.get().ifConfigUpdate()) warConfig.save();
        if (dwellingConfig.get().ifConfigUpdate()) dwellingConfig.save();

        // Saved data.
        DwellingManager.load(getDataDirectory());
        // Saved data is loaded before any command, system or listener is registered below.
        FormationManager.load(getDataDirectory());
        CultivationLeaderboard.load(getDataDirectory());

        // Components.
        var components = getEntityStoreRegistry();
        // Registering with a name and a codec gives the component its stored key and serialised
        // form. The returned type goes into the component's static field, where getComponentType()
        // reads it.
        CultivationComponent.setComponentType(components.registerComponent(CultivationComponent.class, "Cultivation", CultivationComponent.CODEC));
        // Registered with only a factory, with no name and no codec, unlike every other component
        // here.
        CultivationStateComponent.setComponentType(components.registerComponent(CultivationStateComponent.class, CultivationStateComponent::new));
        RaceComponent.setComponentType(components.registerComponent(RaceComponent.class, "Race", RaceComponent.CODEC));
        SkillTreeComponent.setComponentType(components.registerComponent(SkillTreeComponent.class, "SkillTree", SkillTreeComponent.CODEC));
        CultivationSettingsComponent.setComponentType(components.registerComponent(CultivationSettingsComponent.class, "CultivationSettings", CultivationSettingsComponent.CODEC));
        BodyTemperingComponent.setComponentType(components.registerComponent(BodyTemperingComponent.class, "BodyTempering", BodyTemperingComponent.CODEC));

        // Menu pages and titles.
        CultivationNav.registerBuiltinPages();
        // Titles are registered between the pages and the remaining components. Even so, all
        // components are registered before any system or listener.
        CultivationTitle.registerBuiltins();
        CultivationProfilesComponent.setComponentType(components.registerComponent(CultivationProfilesComponent.class, "CultivationProfiles", CultivationProfilesComponent.CODEC));
        SpiritBeastComponent.setComponentType(components.registerComponent(SpiritBeastComponent.class, "SpiritBeast", SpiritBeastComponent.CODEC));
        TechniqueMasteryComponent.setComponentType(components.registerComponent(TechniqueMasteryComponent.class, "TechniqueMastery", TechniqueMasteryComponent.CODEC));

        // Sects: the built-in banners and the saved sects; no siege or sect listener outlives a reload.
        SectBanner.registerBuiltins();
        // Sects are loaded from the same data directory as the dwellings, formations and
        // leaderboard above.
        SectManager.load(getDataDirectory());
        // Both resets must run before SectTitles.register and SectEvents.onSectDisband further
        // down. Otherwise the listeners those calls add would be wiped.
        WarManager.reset();
        SectEvents.reset();

        // Commands.
        getCommandRegistry().registerCommand(new CultivationCmd());
        // Each command object registers its own name and subcommands. For example, SectCmd adds
        // banner, building, dao, disband and war under /sect.
        getCommandRegistry().registerCommand(new SectCmd());
        getCommandRegistry().registerCommand(new LandCmd());

        // Systems.
        getEntityStoreRegistry().registerSystem(new TestExpirySystem());
        // The tick intervals come from constants on the system classes. The hall beacon below is
        // the exception and receives a literal.
        getEntityStoreRegistry().registerSystem(new RefinementRitualSystem(RefinementRitualSystem.INTERVAL_SECONDS));
        // This receives the CultivationComponent type read from the static field set at
        // registration. Registering this system before the components would pass null.
        getEntityStoreRegistry().registerSystem(new SectTerritorySystem(SectTerritorySystem.CHECK_INTERVAL_SECONDS,
                CultivationComponent.getComponentType()));
        getEntityStoreRegistry().registerSystem(new HallBeaconSystem(2.0f));
        getEntityStoreRegistry().registerSystem(new SiegeSystem(SiegeSystem.INTERVAL_SECONDS));
        // The land guard systems sit between the ritual and sect systems and the combat systems.
        // There is one guard each for break, place, use and unattributed damage, and the
        // entity-damage guard is registered last.
        getEntityStoreRegistry().registerSystem(new LandBreakGuardSystem());
        getEntityStoreRegistry().registerSystem(new LandPlaceGuardSystem());
        getEntityStoreRegistry().registerSystem(new LandUseBlockGuardSystem());
        getEntityStoreRegistry().registerSystem(new LandUnattributedDamageGuardSystem());

        // The combat-related systems are registered in this order, with
        // LandEntityDamageGuardSystem after them.
        getEntityStoreRegistry().registerSystem(new CultivationDamageSystem());
        getEntityStoreRegistry().registerSystem(new DaoCombatSystem());
        getEntityStoreRegistry().registerSystem(new SpiritBeastCombatSystem());
        getEntityStoreRegistry().registerSystem(new LifeBoundCombatSystem());
        getEntityStoreRegistry().registerSystem(new TechniqueCombatSystem());
        getEntityStoreRegistry().registerSystem(new LandEntityDamageGuardSystem());

        // Map markers.
        WorldMapManager worldMap = Universe.get().getDefaultWorld().getWorldMapManager();
        // Marker providers are added to the default world's map manager only.
        // Universe.get().getDefaultWorld() must therefore already exist when setup() runs.
        worldMap.addMarkerProvider(CultivationMarkers.PROVIDER_KEY, CultivationMarkers.INSTANCE);
        worldMap.addMarkerProvider(HallMarkers.PROVIDER_KEY, HallMarkers.INSTANCE);

        // Events.
        getEventRegistry().register(PlayerReadyEvent.class, event -> {
            // Saved components are restored by now; add the missing ones. applyRealmStats draws the HUD.
            Ref<EntityStore> ref = event.getPlayerRef();
            // The player's store is taken from the ref, so every ensure call below acts on this
            // one entity.
            Store<EntityStore> store = ref.getStore();
            // ensureAndGetComponent creates the component only when it is absent. A component
            // restored from save keeps its values.
            store.ensureAndGetComponent(ref, CultivationStateComponent.getComponentType());
            store.ensureAndGetComponent(ref, RaceComponent.getComponentType());
            store.ensureAndGetComponent(ref, SkillTreeComponent.getComponentType());
            store.ensureAndGetComponent(ref, BodyTemperingComponent.getComponentType());
            // The CultivationComponent is ensured inline and passed straight in. A first-time
            // player is therefore given stats for the field defaults: BODY_REFINEMENT, EARLY and 0
            // Qi.
            CultivationManager.applyRealmStats(store, ref,
                    store.ensureAndGetComponent(ref, CultivationComponent.getComponentType()));
        });
        // A separate PlayerReadyEvent listener, so a player with an expired test copy is checked
        // on every join.
        getEventRegistry().register(PlayerReadyEvent.class, event -> TestExpirySystem.check(event.getPlayerRef()));
        SectTitles.register();
        // Registered after SectEvents.reset() above, so this disband listener survives setup.
        // Disbanding a sect passes that sect to WarManager.endSiegeOf.
        SectEvents.onSectDisband(event -> WarManager.endSiegeOf(event.sect()));
        // Per-player territory state is keyed by UUID and dropped when the player disconnects.
        getEventRegistry().register(PlayerDisconnectEvent.class,
                event -> SectTerritorySystem.forget(event.getPlayerRef().getUuid()));
        // The leaderboard is updated on both join and leave. On join the player ref comes through
        // event.getPlayer(); on leave it comes straight from the event.
        getEventRegistry().register(PlayerReadyEvent.class,
                event -> CultivationLeaderboard.update(event.getPlayer().getPlayerRef()));
        // Land protection state is also keyed by UUID and dropped on disconnect.
        getEventRegistry().register(PlayerDisconnectEvent.class,
                event -> LandProtectionManager.forget(event.getPlayerRef().getUuid()));
        getEventRegistry().register(PlayerDisconnectEvent.class, event -> CultivationLeaderboard.update(event.getPlayerRef()));
        getEventRegistry().register(PlayerDisconnectEvent.class, event -> {
            // The summoned beast lives only while its owner is online.
            Ref<EntityStore> ref = event.getPlayerRef().getReference();
            // getReference() may be null on disconnect. In that case, or when the player has no
            // SpiritBeastComponent, no beast is looked up or dismissed.
            SpiritBeastComponent beast = ref == null ? null : ref.getStore().getComponent(ref, SpiritBeastComponent.getComponentType());
            if (beast != null) BeastManager.dismiss(ref.getStore(), beast);
        });
    }
}
