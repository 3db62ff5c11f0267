package th.co.torbenix.mcmod.faction_heist.manager;

import java.util.List;

import th.co.torbenix.mcmod.faction_heist.data.StolenLog;

/**
 * Association Recovery Board — Case Board listing the stolen logs tracked by
 * the recovery manager.
 */
public class AssociationManager {
    /**
     * Returns whatever RecoveryManager.all() yields; the board holds no copy or filtering of its
     * own.
     */
    public static List<StolenLog> caseBoard() {
        return RecoveryManager.all();
    }
}
