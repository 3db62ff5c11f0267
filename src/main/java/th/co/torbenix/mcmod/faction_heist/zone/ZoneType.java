/*
 * Lists the zone categories; Zone saves the type by ordinal, so the order of the constants
 * matters.
 */
package th.co.torbenix.mcmod.faction_heist.zone;

public enum ZoneType {
    NONE,
    SAFE,
    PVP,
    OUTLAW
}
