/*
 * Stores stolen-pokemon log records in one MySQL table, opening a fresh JDBC connection for each
 * call and closing it when the call ends. checkAvailable is the gate every database operation
 * passes first: it checks the config switch, then on first use opens a connection and creates the
 * table, caching whether that worked. upsert writes one record by primary key, and loadAll reads
 * every row back into StolenLog objects using the same columns. loadAll reverses upsert's null
 * encoding for UUIDs and location. The public database methods are synchronized on the class, so
 * their work runs one call at a time.
 */
package th.co.torbenix.mcmod.faction_heist.manager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;

import th.co.torbenix.mcmod.faction_heist.Config;
import th.co.torbenix.mcmod.faction_heist.data.StolenLog;
import th.co.torbenix.mcmod.faction_heist.util.Utils;

/**
 * MySQL-backed persistence of stolen-pokemon logs. When enabled in config
 * this writes each {@link StolenLog} to a MySQL database. If the connection
 * cannot be established, a warning is logged and MySQL is reported as
 * unavailable so the caller can fall back to the NBT file.
 *
 * <p>Schema: one row per log, keyed by {@code log_id} (the log's id field).</p>
 */
public class MysqlPersistence {

    /**
     * Three states: null means not yet probed, and true or false is the cached probe result.
     * Nothing in this class resets it, so after one failed probe MySQL stays off until the process
     * restarts, even if the database comes up later.
     */
    private static volatile Boolean available = null;

    public static boolean isEnabled() {
        // Any exception while reading the config value counts as disabled instead of propagating.
        try {
            return Config.MYSQL_ENABLED.get();
        } catch (Throwable t) {
            return false;
        }
    }

    /** Lazily creates the {@code stolen_pokemon_log} table if MySQL is reachable.
     *  Returns true if MySQL is available, false otherwise. */
    public static synchronized boolean checkAvailable() {
        // Checked before the cache, so turning the config switch off stops MySQL use even after a
        // successful probe.
        if (!isEnabled()) return false;
        if (available != null) return available;
        // The probe connection only runs the schema statement and is closed straight after.
        try (Connection conn = open()) {
            ensureSchema(conn);
            available = true;
        } catch (Throwable t) {
            Utils.LOGGER.warn("MySQL persistence unavailable, falling back to NBT file: {}", t.getMessage());
            available = false;
        }
        return available;
    }

    private static Connection open() throws SQLException {
        String url = Config.MYSQL_URL.get();
        String user = Config.MYSQL_USER.get();
        String pass = Config.MYSQL_PASSWORD.get();
        return DriverManager.getConnection(url, user, pass);
    }

    private static void ensureSchema(Connection conn) throws SQLException {
        try (Statement st = conn.createStatement()) {
            // IF NOT EXISTS makes this harmless to run on every probe; an existing table is left
            // as it is, columns included.
            st.executeUpdate(
                "CREATE TABLE IF NOT EXISTS stolen_pokemon_log (\n" +
                "    log_id BIGINT PRIMARY KEY,\n" +
                "    owner_uuid VARCHAR(64),\n" +
                "    owner_name VARCHAR(64),\n" +
                "    rocket_uuid VARCHAR(64),\n" +
                "    rocket_name VARCHAR(64),\n" +
                "    pokemon_species VARCHAR(64),\n" +
                "    pokemon_uuid VARCHAR(64),\n" +
                "    timestamp BIGINT,\n" +
                "    last_x INT, last_y INT, last_z INT,\n" +
                "    status VARCHAR(32),\n" +
                "    ransom_offer BIGINT,\n" +
                "    recovery_result VARCHAR(64),\n" +
                "    pokemon_level INT,\n" +
                "    pokemon_legendary BOOLEAN\n" +
                ")");
        }
    }

    /** Inserts a row or replaces an existing row with {@code log.logId}. */
    public static synchronized boolean upsert(StolenLog log) {
        if (!checkAvailable()) return false;
        try (Connection conn = open()) {
            // REPLACE INTO, a MySQL form, deletes any row with the same log_id and inserts the new
            // one, so repeated calls for one log keep a single row.
            try (java.sql.PreparedStatement ps = conn.prepareStatement(
                "REPLACE INTO stolen_pokemon_log\n" +
                "(log_id, owner_uuid, owner_name, rocket_uuid, rocket_name, pokemon_species,\n" +
                " pokemon_uuid, timestamp, last_x, last_y, last_z, status, ransom_offer,\n" +
                " recovery_result, pokemon_level, pokemon_legendary)\n" +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)\n")) {
                // Parameter indexes follow the column list above one to one, so a change to either
                // must change both.
                ps.setLong(1, log.logId);
                ps.setString(2, log.ownerUuid == null ? null : log.ownerUuid.toString());
                ps.setString(3, log.ownerName);
                ps.setString(4, log.rocketUuid == null ? null : log.rocketUuid.toString());
                ps.setString(5, log.rocketName);
                ps.setString(6, log.pokemonSpecies);
                ps.setString(7, log.pokemonUuid == null ? null : log.pokemonUuid.toString());
                ps.setLong(8, log.timestamp);
                // A null location is stored as 0, 0, 0 for all three coordinates.
                ps.setInt(9, log.lastLocation == null ? 0 : log.lastLocation.getX());
                ps.setInt(10, log.lastLocation == null ? 0 : log.lastLocation.getY());
                ps.setInt(11, log.lastLocation == null ? 0 : log.lastLocation.getZ());
                ps.setString(12, log.status.name());
                ps.setLong(13, log.ransomOffer);
                // A null recovery result is stored as an empty string, so it reads back as ""
                // rather than null.
                ps.setString(14, log.recoveryResult == null ? "" : log.recoveryResult);
                ps.setInt(15, log.pokemonLevel);
                ps.setBoolean(16, log.pokemonLegendary);
                ps.executeUpdate();
                return true;
            }
        } catch (SQLException e) {
            Utils.LOGGER.error("MySQL upsert failed", e);
            return false;
        }
    }

    /** Loads every log row from MySQL. */
    public static synchronized List<StolenLog> loadAll() {
        List<StolenLog> out = new ArrayList<>();
        // With MySQL off or unreachable, the result is an empty list, not null.
        if (!checkAvailable()) return out;
        try (Connection conn = open();
             java.sql.PreparedStatement ps = conn.prepareStatement("SELECT * FROM stolen_pokemon_log");
             java.sql.ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                StolenLog log = new StolenLog();
                log.logId = rs.getLong("log_id");
                String ou = rs.getString("owner_uuid");
                if (ou != null) log.ownerUuid = UUID.fromString(ou);
                log.ownerName = rs.getString("owner_name");
                String ru = rs.getString("rocket_uuid");
                if (ru != null) log.rocketUuid = UUID.fromString(ru);
                log.rocketName = rs.getString("rocket_name");
                log.pokemonSpecies = rs.getString("pokemon_species");
                String pu = rs.getString("pokemon_uuid");
                if (pu != null) log.pokemonUuid = UUID.fromString(pu);
                log.timestamp = rs.getLong("timestamp");
                int lx = rs.getInt("last_x"), ly = rs.getInt("last_y"), lz = rs.getInt("last_z");
                // All three coordinates at zero is the encoding upsert uses for no location, so it
                // becomes null here; any other triple becomes a BlockPos.
                if (lx != 0 || ly != 0 || lz != 0) log.lastLocation = new BlockPos(lx, ly, lz);
                try {
                    // An unrecognized status string leaves status at whatever a new StolenLog
                    // holds by default.
                    log.status = StolenLog.Status.valueOf(rs.getString("status"));
                } catch (IllegalArgumentException ignored) {}
                log.ransomOffer = rs.getLong("ransom_offer");
                log.recoveryResult = rs.getString("recovery_result");
                log.pokemonLevel = rs.getInt("pokemon_level");
                log.pokemonLegendary = rs.getBoolean("pokemon_legendary");
                out.add(log);
            }
        } catch (SQLException e) {
            // Rows read before the error are still in out and are returned along with the logged
            // error.
            Utils.LOGGER.error("MySQL load failed", e);
        }
        return out;
    }
}
