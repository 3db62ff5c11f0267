package th.co.torbenix.mcmod.faction_heist.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import th.co.torbenix.mcmod.faction_heist.TestHost;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.manager.RecoveryManager;

/** J29: with mysqlEnabled, a heist won through the game writes its stolen log to MariaDB. */
class MysqlMirrorTest {
    static final String URL = env("FH_DB_URL", "jdbc:mariadb://localhost:3306/faction_heist");
    static final String USER = env("FH_DB_USER", "faction_heist");
    static final String PASSWORD = env("FH_DB_PASSWORD", "faction_heist");

    static String env(String key, String fallback) {
        String v = System.getenv(key);
        return v == null || v.isEmpty() ? fallback : v;
    }

    @Test
    void heistVictoryWritesTheLogRow() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement()) {
            st.executeUpdate("DROP TABLE IF EXISTS stolen_pokemon_log");
        }
        TestHost.boot("[database]", "mysqlEnabled = true", "mysqlUrl = \"" + URL + "\"",
                "mysqlUser = \"" + USER + "\"", "mysqlPassword = \"" + PASSWORD + "\"");
        StolenLog log = HeistFlow.winHeist();

        try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT * FROM stolen_pokemon_log")) {
            assertTrue(rs.next());
            assertEquals(log.logId, rs.getLong("log_id"));
            assertEquals(log.ownerUuid.toString(), rs.getString("owner_uuid"));
            assertEquals("Bob", rs.getString("rocket_name"));
            assertEquals("Pikachu", rs.getString("pokemon_species"));
            assertEquals("STOLEN", rs.getString("status"));
            assertEquals(12, rs.getInt("pokemon_level"));
            assertTrue(!rs.next());
        }
        assertEquals(1, RecoveryManager.all().size());
    }
}
