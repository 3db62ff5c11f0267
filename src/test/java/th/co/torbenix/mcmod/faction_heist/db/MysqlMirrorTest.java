/*
 * Needs a reachable MariaDB at the URL and credentials taken from the FH_DB_* environment
 * variables, or from the defaults. The test drops the log table, boots with the database section
 * enabled, and plays two steals: a player heist from HeistFlow and an NPC grunt's battle win. It
 * then reads the table back ordered by log_id and checks both rows column by column. The closing
 * count of two logs in RecoveryManager shows the in-memory records are kept alongside the database
 * rows.
 */
package th.co.torbenix.mcmod.faction_heist.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import com.pixelmonmod.pixelmon.battles.api.BattleBuilder;
import com.pixelmonmod.pixelmon.battles.controller.participants.EntityParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.NpcGruntManager;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;
import th.co.torbenix.mcmod.faction_heist.util.EnumRank;

/** J29: with mysqlEnabled, a heist won through the game and a grunt's steal write their stolen logs to MariaDB. */
class MysqlMirrorTest {
    static final String URL = env("FH_DB_URL", "jdbc:mariadb://localhost:3306/faction_heist");
    static final String USER = env("FH_DB_USER", "faction_heist");
    static final String PASSWORD = env("FH_DB_PASSWORD", "faction_heist");

    /**
     * An empty value is treated like an unset one, so FH_DB_URL set to "" still yields the default
     * URL.
     */
    static String env(String key, String fallback) {
        String v = System.getenv(key);
        return v == null || v.isEmpty() ? fallback : v;
    }

    @Test
    void heistVictoryWritesTheLogRow() throws Exception {
        // Dropping the table first means the later SELECT sees only this test's two rows. That
        // SELECT relies on the mod creating the table again after boot.
        try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement()) {
            st.executeUpdate("DROP TABLE IF EXISTS stolen_pokemon_log");
        }
        // boot takes config lines: a section header followed by key = value lines, with the string
        // values wrapped in quotes.
        TestHost.boot("[database]", "mysqlEnabled = true", "mysqlUrl = \"" + URL + "\"",
                "mysqlUser = \"" + USER + "\"", "mysqlPassword = \"" + PASSWORD + "\"");
        StolenLog log = HeistFlow.winHeist();
        // The grunt stands at 70.5, 64, 70.5, well outside the heist arena (-20..20), with Tom
        // four blocks away on z. Its recorded last position is therefore distinct from the heist
        // row's.
        NPC grunt = new NPC(TestHost.server.overworld());
        grunt.setPos(70.5, 64, 70.5);
        TestHost.server.overworld().addFreshEntity(grunt);
        NpcGruntManager.tagAsGrunt(grunt, EnumRank.RocketRank.ADMIN, 0);
        ServerPlayer tom = TestHost.member("Tom", "trainer", 70.5, 68.5);
        TestHost.give(tom, "Articuno", 51);
        // The second endBattle argument is the side that wins, as in HeistFlow where Bob's win
        // produces the first log. Here the grunt wins against Tom.
        TestHost.endBattle(BattleBuilder.builder().teamOne(EntityParticipant.builder().entity(grunt).storage(grunt.getParty()).build())
                .teamTwo(new PlayerParticipant(tom)).start().join(), grunt);

        try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT * FROM stolen_pokemon_log ORDER BY log_id")) {
            assertTrue(rs.next());
            // Rows come back in log_id order, so the heist log, created first, is row one.
            assertEquals(log.logId, rs.getLong("log_id"));
            assertEquals(log.ownerUuid.toString(), rs.getString("owner_uuid"));
            assertEquals("Bob", rs.getString("rocket_name"));
            assertEquals("Pikachu", rs.getString("pokemon_species"));
            assertEquals("STOLEN", rs.getString("status"));
            assertEquals(12, rs.getInt("pokemon_level"));
            assertTrue(rs.next());
            // An NPC thief's name is stored with a "[NPC] " prefix. The last position is the
            // grunt's block coordinates: 70.5 and 64 become 70, 64, 70.
            assertEquals("[NPC] " + grunt.getName().getString(), rs.getString("rocket_name"));
            assertEquals(51, rs.getInt("pokemon_level"));
            assertTrue(rs.getBoolean("pokemon_legendary"));
            assertEquals(List.of(70, 64, 70), List.of(rs.getInt("last_x"), rs.getInt("last_y"), rs.getInt("last_z")));
            // Exactly two rows: the heist and the grunt's steal.
            assertTrue(!rs.next());
        }
        assertEquals(2, RecoveryManager.all().size());
    }
}
