/*
 * Routes client-bound payloads to client handler classes that are named by string and loaded by
 * reflection at call time, so this class never refers to them directly. Each public method pairs
 * one payload type with a handler class and method name in the same package. invoke loads that
 * class, looks up a public static method that takes the payload class and IPayloadContext, and
 * calls it. Any failure in the lookup or the call is rethrown as an IllegalStateException.
 */
package com.peldetra.factionwar.network;

import java.lang.reflect.Method;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientPayloadBridge {
    /**
     * Joined to a simple class name to form the full name, so "TerritoryClientPayloadHandler"
     * becomes com.peldetra.factionwar.network.TerritoryClientPayloadHandler.
     */
    private static final String NETWORK_PACKAGE = "com.peldetra.factionwar.network.";

    private ClientPayloadBridge() {
    }

    public static void handleTerritoryScreenData(TerritoryScreenDataPayload payload, IPayloadContext context) {
        invoke("TerritoryClientPayloadHandler", "handleTerritoryScreenData", TerritoryScreenDataPayload.class, payload, context);
    }

    public static void handleSelectionState(FactionSelectionStatePayload payload, IPayloadContext context) {
        invoke("FactionSelectionClientPayloadHandler", "handleSelectionState", FactionSelectionStatePayload.class, payload, context);
    }

    public static void handleWorldMapPayload(WorldMapPayload payload, IPayloadContext context) {
        invoke("TerritoryClientPayloadHandler", "handleWorldMapPayload", WorldMapPayload.class, payload, context);
    }

    public static void handleWarPreviewData(WarDeclarationPreviewPayload payload, IPayloadContext context) {
        invoke("TerritoryClientPayloadHandler", "handleWarPreviewData", WarDeclarationPreviewPayload.class, payload, context);
    }

    public static void handleWarHudPayload(WarHudPayload payload, IPayloadContext context) {
        invoke("TerritoryClientPayloadHandler", "handleWarHudPayload", WarHudPayload.class, payload, context);
    }

    public static void handleFactionRoster(FactionRosterPayload payload, IPayloadContext context) {
        invoke("TerritoryClientPayloadHandler", "handleFactionRoster", FactionRosterPayload.class, payload, context);
    }

    public static void handleEconomyScreenData(EconomyScreenDataPayload payload, IPayloadContext context) {
        invoke("EconomyClientPayloadHandler", "handleEconomyScreenData", EconomyScreenDataPayload.class, payload, context);
    }

    public static void handleMoneyHud(MoneyHudPayload payload, IPayloadContext context) {
        invoke("MoneyHudClientPayloadHandler", "handleMoneyHud", MoneyHudPayload.class, payload, context);
    }

    public static void handlePartyScreenData(PartyScreenDataPayload payload, IPayloadContext context) {
        invoke("PartyClientPayloadHandler", "handlePartyScreenData", PartyScreenDataPayload.class, payload, context);
    }

    public static void handlePartyHudPayload(PartyHudPayload payload, IPayloadContext context) {
        invoke("PartyClientPayloadHandler", "handlePartyHudPayload", PartyHudPayload.class, payload, context);
    }

    public static void handleTeamScreenData(TeamScreenDataPayload payload, IPayloadContext context) {
        invoke("TeamClientPayloadHandler", "handleTeamScreenData", TeamScreenDataPayload.class, payload, context);
    }

    public static void handleVaultScreenData(TeamVaultScreenDataPayload payload, IPayloadContext context) {
        invoke("TeamVaultClientPayloadHandler", "handleVaultScreenData", TeamVaultScreenDataPayload.class, payload, context);
    }

    public static void handleWarListPayload(TeamWarListPayload payload, IPayloadContext context) {
        invoke("TeamWarClientPayloadHandler", "handleWarListPayload", TeamWarListPayload.class, payload, context);
    }

    /**
     * The territory list and detail payloads share one handler class, but its methods are named
     * handleListPayload and handleDetailPayload, not after the bridge methods.
     */
    public static void handleTerritoryListPayload(TeamTerritoryListPayload payload, IPayloadContext context) {
        invoke("TeamTerritoryClientPayloadHandler", "handleListPayload", TeamTerritoryListPayload.class, payload, context);
    }

    public static void handleTerritoryDetailPayload(TeamTerritoryDetailPayload payload, IPayloadContext context) {
        invoke("TeamTerritoryClientPayloadHandler", "handleDetailPayload", TeamTerritoryDetailPayload.class, payload, context);
    }

    /**
     * The payload class is passed in explicitly because getMethod matches declared parameter types
     * exactly, and the handler declares the concrete payload type.
     */
    private static void invoke(String className, String methodName, Class<?> payloadClass, Object payload, IPayloadContext context) {
        try {
            // Class.forName also initializes the handler class the first time it is called, which
            // runs its static initializers.
            Class<?> handlerClass = Class.forName(NETWORK_PACKAGE + className);
            // Only public methods are found, and the parameters must be exactly these two types. A
            // renamed or non-public handler therefore fails here with NoSuchMethodException.
            Method method = handlerClass.getMethod(methodName, payloadClass, IPayloadContext.class);
            // The null receiver requires the handler method to be static. An exception thrown
            // inside the handler arrives wrapped in InvocationTargetException and is rethrown
            // below.
            method.invoke(null, payload, context);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to invoke client payload handler " + className + "#" + methodName, exception);
        }
    }
}
