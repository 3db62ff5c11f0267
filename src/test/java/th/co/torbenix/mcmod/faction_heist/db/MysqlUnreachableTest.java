/*
 * Points the database at port 1 on localhost, where no server is expected, then plays a full
 * heist. The heist must still end with a STOLEN log. After a save, the log must turn up in
 * world/faction_heist/stolen_logs.dat and be found again by id after a restart.
 */
package th.co.torbenix.mcmod.faction_heist.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;

/** J29: with the database unreachable the heist goes on and the log is saved in stolen_logs.dat. */
class MysqlUnreachableTest {
    @Test
    void heistGoesOnAndTheLogIsSavedToTheFile() throws InterruptedException {
        TestHost.boot("[database]", "mysqlEnabled = true", "mysqlUrl = \"jdbc:mariadb://localhost:1/faction_heist\"");
        StolenLog log = HeistFlow.winHeist();
        assertEquals(StolenLog.Status.STOLEN, log.status);

        TestHost.server.saveAll();
        Path file = TestHost.runDir.resolve("world/faction_heist/stolen_logs.dat");
        // The file may appear after saveAll returns, so this polls up to 100 times at 20 ms, about
        // 2 seconds, before the existence assert.
        for (int i = 0; i < 100 && !Files.exists(file); i++) Thread.sleep(20);
        assertTrue(Files.exists(file));
        TestHost.restart();
        // After the restart the log can only have been reloaded from the file, since the database
        // never received it.
        assertEquals("Pikachu", RecoveryManager.byId(log.logId).pokemonSpecies);
    }
}
