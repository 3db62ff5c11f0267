/*
 * Holds the mod id shared by @Mod and every client event subscriber.
 */
package th.co.torbenix.mcmod.faction_heist;

public class Reference {
    public final static String MODID = "faction_heist";
}
