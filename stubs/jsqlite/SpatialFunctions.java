// Stand-in for the SpatiaLite Java binding (jsqlite): the SpatiaLite SQL functions the project's
// SQL uses, registered on a sqlite-jdbc connection and computed with JTS. Geometries are stored in
// geometry columns as plain little-endian WKB.
package jsqlite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.io.ByteOrderValues;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;
import org.sqlite.Function;

/**
 * Each function is a JTS computation over geometry blobs read by SpatialFunction.geometry and
 * written by toBlob, so a blob in SpatiaLite's own geometry format, with its header and bounding
 * box, reads as NULL here, unlike in SpatiaLite.
 */
final class SpatialFunctions {
    /** SQLite's type code for NULL as reported by value_type. */
    private static final int SQLITE_NULL = 5;

    private SpatialFunctions() {
    }

    static void register(final Connection connection) throws SQLException {
        Function.create(connection, "InitSpatialMetaData", new SpatialFunction() {
            @Override
            protected void xFunc() throws SQLException {
                try (Statement st = connection.createStatement()) {
                    st.execute("CREATE TABLE IF NOT EXISTS spatial_ref_sys (srid INTEGER PRIMARY KEY, auth_name TEXT, auth_srid INTEGER, ref_sys_name TEXT, proj4text TEXT)");
                    // Only WGS 84 is registered, whereas SpatiaLite fills spatial_ref_sys with its
                    // full list of reference systems, so other srid values have no row here.
                    st.execute("INSERT OR IGNORE INTO spatial_ref_sys VALUES (4326, 'epsg', 4326, 'WGS 84', '+proj=longlat +datum=WGS84 +no_defs')");
                    st.execute("CREATE TABLE IF NOT EXISTS geometry_columns (f_table_name TEXT NOT NULL, f_geometry_column TEXT NOT NULL, geometry_type TEXT NOT NULL, coord_dimension TEXT NOT NULL, srid INTEGER NOT NULL, spatial_index_enabled INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (f_table_name, f_geometry_column))");
                    result(1);
                } catch (SQLException e) {
                    result(0);
                }
            }
        });
        Function.create(connection, "AddGeometryColumn", new SpatialFunction() {
            @Override
            protected void xFunc() throws SQLException {
                if (args() < 4) {
                    error("AddGeometryColumn() needs table, column, srid and type");
                    return;
                }
                String table = value_text(0);
                String column = value_text(1);
                int srid = value_int(2);
                String type = value_text(3);
                String dimension = args() > 4 ? value_text(4) : "XY";
                try (Statement st = connection.createStatement()) {
                    // Without spatial metadata SpatiaLite refuses the column and leaves the table
                    // as it is, so a later call after InitSpatialMetaData can still add it.
                    if (!st.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'geometry_columns'").next()) {
                        result(0);
                        return;
                    }
                    // Unlike SpatiaLite, the srid is not looked up in spatial_ref_sys, the type is
                    // not checked against known geometry types, and no triggers are added, so the
                    // column later accepts any blob.
                    st.execute("ALTER TABLE \"" + table.replace("\"", "\"\"") + "\" ADD COLUMN \""
                            + column.replace("\"", "\"\"") + "\" BLOB");
                } catch (SQLException e) {
                    result(0);
                    return;
                }
                try (PreparedStatement ps = connection.prepareStatement(
                        "INSERT OR REPLACE INTO geometry_columns (f_table_name, f_geometry_column, geometry_type, coord_dimension, srid, spatial_index_enabled) VALUES (?, ?, ?, ?, ?, 0)")) {
                    ps.setString(1, table.toLowerCase());
                    ps.setString(2, column.toLowerCase());
                    ps.setString(3, type.toUpperCase());
                    ps.setString(4, dimension);
                    ps.setInt(5, srid);
                    ps.executeUpdate();
                    result(1);
                } catch (SQLException e) {
                    // no spatial metadata table: SpatiaLite refuses the column in that case too
                    result(0);
                }
            }
        });
        // The bounding-box functions below scan the rows directly, so the index is only recorded.
        Function.create(connection, "CreateSpatialIndex", new SpatialFunction() {
            @Override
            protected void xFunc() throws SQLException {
                // No idx_ R*Tree table is created as SpatiaLite does, so SQL that reads the index
                // table directly fails here.
                try (PreparedStatement ps = connection.prepareStatement(
                        "UPDATE geometry_columns SET spatial_index_enabled = 1 WHERE f_table_name = ? AND f_geometry_column = ?")) {
                    ps.setString(1, value_text(0).toLowerCase());
                    ps.setString(2, value_text(1).toLowerCase());
                    result(ps.executeUpdate() > 0 ? 1 : 0);
                } catch (SQLException e) {
                    result(0);
                }
            }
        });
        Function.create(connection, "GeomFromText", new SpatialFunction() {
            @Override
            protected void xFunc() throws SQLException {
                if (value_type(0) == SQLITE_NULL) {
                    result();
                    return;
                }
                try {
                    Geometry geometry = new WKTReader().read(value_text(0));
                    if (args() > 1 && value_type(1) != SQLITE_NULL) {
                        geometry.setSRID(value_int(1));
                    }
                    result(toBlob(geometry));
                } catch (ParseException e) {
                    result();
                }
            }
        });
        Function.create(connection, "AsText", new SpatialFunction() {
            @Override
            protected void xFunc() throws SQLException {
                Geometry geometry = geometry(0);
                if (geometry == null) {
                    result();
                } else {
                    result(new WKTWriter().write(geometry));
                }
            }
        });
        Function.create(connection, "AsBinary", new SpatialFunction() {
            @Override
            protected void xFunc() throws SQLException {
                Geometry geometry = geometry(0);
                if (geometry == null) {
                    result();
                } else {
                    result(toBlob(geometry));
                }
            }
        });
        Function.create(connection, "BuildMBR", new SpatialFunction() {
            @Override
            protected void xFunc() throws SQLException {
                for (int i = 0; i < 4; i++) {
                    if (value_type(i) == SQLITE_NULL) {
                        result();
                        return;
                    }
                }
                Envelope envelope = new Envelope(value_double(0), value_double(2), value_double(1), value_double(3));
                Geometry box = new GeometryFactory(new PrecisionModel(),
                        args() > 4 ? value_int(4) : 0).toGeometry(envelope);
                result(toBlob(box));
            }
        });
        Function.create(connection, "MBRContains", new MbrFunction() {
            @Override
            boolean test(Envelope first, Envelope second) {
                return first.covers(second);
            }
        });
        Function.create(connection, "MBRWithin", new MbrFunction() {
            @Override
            boolean test(Envelope first, Envelope second) {
                return second.covers(first);
            }
        });
        Function.create(connection, "MBROverlaps", new MbrFunction() {
            @Override
            boolean test(Envelope first, Envelope second) {
                return first.intersects(second) && !first.covers(second) && !second.covers(first);
            }
        });
        Function.create(connection, "ST_X", new SpatialFunction() {
            @Override
            protected void xFunc() throws SQLException {
                Geometry geometry = geometry(0);
                if (geometry instanceof Point && !geometry.isEmpty()) {
                    result(((Point) geometry).getX());
                } else {
                    result();
                }
            }
        });
        Function.create(connection, "ST_Y", new SpatialFunction() {
            @Override
            protected void xFunc() throws SQLException {
                Geometry geometry = geometry(0);
                if (geometry instanceof Point && !geometry.isEmpty()) {
                    result(((Point) geometry).getY());
                } else {
                    result();
                }
            }
        });
        Function.create(connection, "GArea", new SpatialFunction() {
            @Override
            protected void xFunc() throws SQLException {
                Geometry geometry = geometry(0);
                if (geometry == null) {
                    result();
                } else {
                    result(geometry.getArea());
                }
            }
        });
    }

    /**
     * Compares the bounding boxes of two geometries; 1 or 0, NULL when either is NULL or invalid.
     */
    private abstract static class MbrFunction extends SpatialFunction {
        abstract boolean test(Envelope first, Envelope second);

        @Override
        protected void xFunc() throws SQLException {
            Geometry first = geometry(0);
            Geometry second = geometry(1);
            if (first == null || second == null) {
                result();
                return;
            }
            result(test(first.getEnvelopeInternal(), second.getEnvelopeInternal()) ? 1 : 0);
        }
    }

    /**
     * The WKB is written in two dimensions without an SRID, so the srid given to GeomFromText or
     * BuildMBR and any Z value are lost, whereas SpatiaLite's blob keeps the srid.
     */
    static byte[] toBlob(Geometry geometry) {
        return new WKBWriter(2, ByteOrderValues.LITTLE_ENDIAN).write(geometry);
    }

    /**
     * A SQL function whose arguments may be geometry blobs.
     */
    private abstract static class SpatialFunction extends Function {
        /**
         * Reads argument index as a WKB blob; null for NULL or bytes that are no geometry.
         */
        Geometry geometry(int index) throws SQLException {
            if (value_type(index) == SQLITE_NULL) {
                return null;
            }
            byte[] bytes = value_blob(index);
            if (bytes == null) {
                return null;
            }
            try {
                return new WKBReader().read(bytes);
            } catch (ParseException | RuntimeException e) {
                return null;
            }
        }
    }
}
