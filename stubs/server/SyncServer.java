/*
 * Stand-in for the app's web service (the sync server), used by tests and the start command.
 * It is not the real service: a small in-memory server on 127.0.0.1 that answers exactly the calls
 * the app makes (see app.telvonex.SyncEngine, TelvoNexManager, app.forms.sync.TelvoNex,
 * app.tasks.*, app.sync.*, app.ixdetix.sync.*), in the formats the app reads, from what it was sent.
 * Users, assets, meta lists and office data are put in by test code through the public methods.
 */
package server;

import app.bounds.Bounds2;
import app.proto.*;
import app.proto.Record;
import com.dorlero.MapItFast.Tools.UrlEncoder;
import com.dorlero.MapItFast.Tools.ValueConverter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.WireFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SyncServer {
    /** Account levels; the name is put in the login token, the app picks the level it contains. */
    public enum Level { FREE, PROFESSIONAL, ENTERPRISE }

    /** Fixed prefix the app tests a successful login reply with (SyncEngine.login). */
    static final String TOKEN_PREFIX = "N4n49f00)999AgT3.14159";
    static final int T_PROJECT = 0, T_POINT = 1, T_PICTURE = 2, T_LINE = 3, T_POLYGON = 4;

    static class User { String name, password, guid = UUID.randomUUID().toString(); Level level; List<String> groups = new ArrayList<>(); }
    static class Session { User user; String install; }
    static class Proj { int id, folder, version; String title = "", subtitle = "", creator; long updated; boolean deleted; }
    static class Obj { int type, id, project, localId, version; long createdAt; String install; boolean deleted; MessageLite msg; ByteString image; }
    static class Loc { int project, version; String user, install; Link link; }
    static class Form { int fii, rid, moid, type, version; String name = "", syncVer = "", op = "I", creator, lastUser, install = ""; long created, updated; boolean deleted; List<Event> files = new ArrayList<>(); }

    private HttpServer http;
    private int seq = 0, clock = 0;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, Proj> projects = new LinkedHashMap<>();
    private final Map<Integer, Obj> objs = new LinkedHashMap<>();
    private final Map<String, Integer> seen = new HashMap<>();
    private final Map<String, Loc> locations = new LinkedHashMap<>();
    private final Map<String, Form> forms = new LinkedHashMap<>();
    private final List<Record> assets = new ArrayList<>();
    private final Map<Integer, FormDefinitionMessage> formDefinitions = new LinkedHashMap<>();
    private final Map<Integer, String> formDenied = new HashMap<>();
    private final Map<Integer, String> projectPermissions = new HashMap<>();
    private final Map<String, String> valnoReplies = new HashMap<>();
    private final Map<String, List<String>> valnoInserts = new LinkedHashMap<>();
    /** Keys the app passes to AesEncryptor for "usr": the call sites' placeholders plus -Dsyncserver.keys=k1,k2 / addCredentialKey. */
    private final List<String> credentialKeys = new ArrayList<>(Arrays.asList("ENCRYPTION_KEY_PLACEHOLDER", "SPRAY_LOGGER_KEY_PLACEHOLDER"));
    {
        String extra = System.getProperty("syncserver.keys");
        if (extra != null) for (String k : extra.split(",")) if (!k.isEmpty()) credentialKeys.add(k);
    }
    private IconList icons; private LayerList layers; private DataDictionaryList dictionaries; private FormPermissionList formPermissions;
    private String latestVersion, weather;
    private final Map<String, byte[]> tiles = new HashMap<>();

    // ---------------------------------------------------------------- life cycle

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            try {
                synchronized (SyncServer.this) { handle(ex); }
            } catch (Exception e) {
                e.printStackTrace();
                try { send(ex, 500, new byte[0], "text/plain"); } catch (Exception ignored) { }
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() { if (http != null) http.stop(0); http = null; }

    /** Standalone: {@code java server.SyncServer [port] [user:password[:LEVEL]]...} */
    public static void main(String[] args) throws IOException {
        SyncServer s = new SyncServer();
        for (int i = 1; i < args.length; i++) {
            String[] u = args[i].split(":", 3);
            s.addUser(u[0], u.length > 1 ? u[1] : "", u.length > 2 ? Level.valueOf(u[2]) : Level.FREE);
        }
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Sync server stand-in listening on " + s.getBaseUrl());
    }

    // ---------------------------------------------------------------- test set-up and inspection

    public void addUser(String name, String password) { addUser(name, password, Level.FREE); }

    public synchronized void addUser(String name, String password, Level level) {
        User u = users.containsKey(name) ? users.get(name) : new User();
        u.name = name; u.password = password; u.level = level == null ? Level.FREE : level;
        users.put(name, u);
    }

    /** Group permissions of a user (GET /api/Permissions). */
    public synchronized void setGroups(String name, String... groups) { users.get(name).groups = new ArrayList<>(Arrays.asList(groups)); }

    /** The user's GUID, sent as self permission and as creator of forms. */
    public synchronized String getUserGuid(String name) { return users.get(name).guid; }

    /** Key the app encrypts the user name with in the DataSync (.svc) calls. */
    public synchronized void addCredentialKey(String key) { credentialKeys.add(key); }

    public synchronized void addAsset(Record asset) { assets.add(asset); }
    public synchronized void setIcons(IconList l) { icons = l; }
    public synchronized void setLayers(LayerList l) { layers = l; }
    public synchronized void setDataDictionaries(DataDictionaryList l) { dictionaries = l; }
    public synchronized void setFormPermissions(FormPermissionList l) { formPermissions = l; }
    public synchronized void addFormDefinition(FormDefinitionMessage d) { formDefinitions.put(d.getFormInfoId(), d); }
    public synchronized void setLatestVersion(String v) { latestVersion = v; }
    /** A map tile served as is under its path (a layer set's path, then zoom/x/y.png). */
    public synchronized void putTile(String path, byte[] png) { tiles.put(path, png); }

    /** Forbids editing forms of this form definition (POST /api/FormPermissions); null allows again. */
    public synchronized void denyFormEdit(int formInfoId, String message) {
        if (message == null) formDenied.remove(formInfoId); else formDenied.put(formInfoId, message);
    }

    /** GET /api/ProjectPermissions/{id}: canContribute, edit and delete permission levels. */
    public synchronized void setProjectPermissions(int projectId, boolean canContribute, int edit, int delete) {
        projectPermissions.put(projectId, projectId + ";" + (canContribute ? 0 : 1) + ";" + edit + ";" + delete);
    }

    /** Office data of the spray-logger calls: exact reply body of /DataSync/ValnoToData.svc/{method} (serial may be null). */
    public synchronized void setValnoReply(String method, String serial, String body) {
        valnoReplies.put(serial == null ? method : method + ":" + serial, body);
    }

    /** JSON bodies received by the Insert* spray-logger calls. */
    public synchronized List<String> getValnoInserts(String method) {
        return new ArrayList<>(valnoInserts.getOrDefault(method, Collections.emptyList()));
    }

    /** Current observation served for MapClick.php (temperature F, humidity %, wind mph, direction or "NA"). */
    public synchronized void setWeather(double tempF, int relh, double windMph, String windDir) {
        JsonObject o = new JsonObject(), c = new JsonObject();
        c.addProperty("Temp", tempF); c.addProperty("Relh", relh); c.addProperty("Winds", windMph); c.addProperty("Windd", windDir);
        o.add("currentobservation", c);
        weather = o.toString();
    }

    /** Server ids of the projects not deleted. */
    public synchronized List<Integer> getProjectIds() {
        List<Integer> ids = new ArrayList<>();
        for (Proj p : projects.values()) if (!p.deleted) ids.add(p.id);
        return ids;
    }

    /** The whole project as the app downloads it, or null. */
    public synchronized Catalog getProject(int id) throws IOException {
        Proj p = projects.get(id);
        return p == null || p.deleted ? null : Catalog.parseFrom(catalog(p, true, null));
    }

    /** Stored form rows (without files) of all map objects. */
    public synchronized List<FormAction> getForms() {
        List<FormAction> l = new ArrayList<>();
        for (Form f : forms.values()) if (!f.deleted) l.add(action(f, false));
        return l;
    }

    /** Last reported position of each user, as sent. */
    public synchronized List<Link> getLocations() {
        List<Link> l = new ArrayList<>();
        for (Loc loc : locations.values()) l.add(loc.link);
        return l;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath(), m = ex.getRequestMethod();
        Map<String, String> q = query(ex);
        String[] p = path.split("/");
        if (path.startsWith("/DataSync/StriderData.svc/")) { striderData(ex, p[3]); return; }
        if (path.startsWith("/DataSync/ValnoToData.svc/")) { valnoData(ex, p[3]); return; }
        if (tiles.containsKey(path)) { send(ex, 200, tiles.get(path), "image/png"); return; }
        if (path.equals("/MapClick.php")) { send(ex, weather == null ? 404 : 200, weather == null ? "" : weather, "application/json"); return; }
        if (!path.startsWith("/api/") || p.length < 3) { send(ex, 404, "", "text/plain"); return; }
        String call = p[2], arg = p.length > 3 ? p[3] : null;
        if (call.equals("Login")) { login(ex, m); return; }
        Session s = session(ex);
        if (s == null) { send(ex, 401, "Unauthorized", "text/plain"); return; }
        switch (call) {
            case "UserLocation": userLocation(ex, s); return;
            case "Assets": { Pb b = new Pb(); for (Record r : assets) b.msg(1, r); proto(ex, b.bytes()); return; }
            case "PictureCheck": pictureCheck(ex); return;
            case "Session": pullSession(ex, s, Integer.parseInt(arg), q.get("sessionId")); return;
            case "MobileProject":
                if (m.equals("POST")) sendProject(ex, s);
                else if (arg == null) projectList(ex);
                else fetchProject(ex, Integer.parseInt(arg), q.get("installId"), "true".equals(q.get("excludePics")));
                return;
            case "MobilePictures": {
                Obj o = objs.get(Integer.parseInt(arg));
                if (o == null || o.deleted || o.type != T_PICTURE) { send(ex, 404, "", "text/plain"); return; }
                proto(ex, picture(o, true).toByteArray());
                return;
            }
            case "FormSession": formSession(ex, s, Integer.parseInt(arg), q.get("sessionId")); return;
            case "MassTelvoNex": massForms(ex); return;
            case "TelvoNex": formCall(ex, s, m, Integer.parseInt(arg), q); return;
            case "FormPermissions":
                if (m.equals("POST")) formPermission(ex);
                else proto(ex, (formPermissions != null ? formPermissions : FormPermissionList.newBuilder().build()).toByteArray());
                return;
            case "FormDefinition": formDefinition(ex, arg); return;
            case "DataDictionaries": proto(ex, (dictionaries != null ? dictionaries : DataDictionaryList.newBuilder().build()).toByteArray()); return;
            case "Icons": proto(ex, (icons != null ? icons : IconList.newBuilder().build()).toByteArray()); return;
            case "Layers": proto(ex, (layers != null ? layers : LayerList.newBuilder().build()).toByteArray()); return;
            case "Permissions":
                if ("0".equals(arg)) send(ex, 200, "\"" + s.user.guid + "\"", "application/json");
                else send(ex, 200, new Gson().toJson(s.user.groups), "application/json");
                return;
            case "ProjectPermissions": {
                String v = projectPermissions.get(Integer.parseInt(arg));
                send(ex, v == null ? 404 : 200, v == null ? "" : "\"" + v + "\"", "application/json");
                return;
            }
            case "Version": send(ex, latestVersion == null ? 404 : 200, latestVersion == null ? "" : "\"" + latestVersion + "\"", "application/json"); return;
            default: send(ex, 404, "", "text/plain");
        }
    }

    // ---------------------------------------------------------------- sign-in (api.sync-service.example/api/Login)

    private void login(HttpExchange ex, String method) throws IOException {
        if (method.equals("GET")) { send(ex, session(ex) != null ? 200 : 401, "", "text/plain"); return; }
        JsonObject o = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        String name = str(o, "Username"), pwd = str(o, "Password");
        for (User u : users.values()) {
            // the app sends both percent-encoded (UrlEncoder); compare in that form
            if (UrlEncoder.encode(u.name).equals(name) && UrlEncoder.encode(u.password).equals(pwd)) {
                Session s = new Session();
                s.user = u; s.install = str(o, "InstallId");
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, s);
                ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/; HttpOnly");
                send(ex, 200, "\"" + TOKEN_PREFIX + "|" + u.level.name() + "\"", "application/json");
                return;
            }
        }
        send(ex, 200, "\"login_fail\"", "application/json");
    }

    private Session session(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList()))
            for (String c : h.split(";"))
                if (c.trim().startsWith("sid=") && sessions.containsKey(c.trim().substring(4))) return sessions.get(c.trim().substring(4));
        return null;
    }

    // ---------------------------------------------------------------- projects and map items

    private void sendProject(HttpExchange ex, Session s) throws IOException {
        Catalog c = Catalog.parseFrom(body(ex));
        String inst = c.hasInstallId() ? c.getInstallId() : s.install;
        List<Range> out = new ArrayList<>();
        Proj p;
        if (c.hasProjectId() && c.getProjectId() > 0) {
            p = projects.get(c.getProjectId());
            if (p == null || p.deleted) {
                out.add(range(c.getLocalProjectId(), c.getProjectId(), T_PROJECT, 0, 0, "Project Deleted"));
                proto(ex, RangeList.newBuilder().addAllItems(out).build().toByteArray());
                return;
            }
        } else {
            p = new Proj();
            p.id = ++seq; p.creator = s.user.guid;
            projects.put(p.id, p);
        }
        if (c.hasTitle()) p.title = c.getTitle();
        if (c.hasDescription()) p.subtitle = c.getDescription();
        if (c.hasProjectFolderId()) p.folder = c.getProjectFolderId();
        p.version = ++clock;
        p.updated = System.currentTimeMillis();
        out.add(range(c.getLocalProjectId(), p.id, T_PROJECT, p.version, 0, null));
        for (SyncTask t : c.getPoints()) {
            Obj o = upsert(T_POINT, t.getAttempts(), p, inst, varint(t.toByteArray(), 99), t.getDeadline(), out);
            if (o != null) o.msg = t.toBuilder().setAttempts(o.id).build();
        }
        for (Item t : c.getLines()) {
            Obj o = upsert(T_LINE, t.getDeviceId(), p, inst, t.getId(), t.getTimestamp(), out);
            if (o != null) o.msg = t.toBuilder().setDeviceId(o.id).build();
        }
        for (FormPayload t : c.getPolygons()) {
            Obj o = upsert(T_POLYGON, t.getRating(), p, inst, t.getRowId(), t.getTimestamp(), out);
            if (o != null) o.msg = t.toBuilder().setRating(o.id).build();
        }
        for (PicturePayload t : c.getPictures()) {
            Obj o = upsert(T_PICTURE, t.getSortOrder(), p, inst, t.getId(), t.getCreatedAt(), out);
            if (o == null) continue;
            if (t.hasImageData() && !t.getImageData().isEmpty()) o.image = t.getImageData();
            o.msg = PicturePayload.parseFrom(strip(t.toByteArray(), 11)).toBuilder().setSortOrder(o.id).build();
            o.createdAt = t.getCreatedAt();
        }
        for (DeleteRequestProto d : c.getDeleteRequests()) {
            Obj o = objs.get(d.getServerId());
            boolean found = o != null && o.type == d.getObjectType() && o.project == p.id;
            if (found && !o.deleted) { o.deleted = true; o.version = ++clock; o.install = inst; }
            out.add(range(-1, d.getServerId(), d.getObjectType(), clock, 0, found ? null : "Not Found"));
        }
        proto(ex, RangeList.newBuilder().addAllItems(out).build().toByteArray());
    }

    /** Finds (server id > 0) or makes the stored item; adds the reply range. Null when it was deleted on the server. */
    private Obj upsert(int type, int serverId, Proj p, String inst, int localId, long legacy, List<Range> out) throws IOException {
        Obj o;
        if (serverId > 0) {
            o = objs.get(serverId);
            if (o == null || o.deleted || o.type != type) { out.add(range(localId, serverId, type, 0, legacy, "Deleted On Server")); return null; }
        } else {
            o = new Obj();
            o.id = ++seq; o.type = type; o.project = p.id;
            objs.put(o.id, o);
        }
        o.localId = localId; o.install = inst; o.version = ++clock;
        out.add(range(localId, o.id, type, o.version, legacy, null));
        return o;
    }

    private void projectList(HttpExchange ex) throws IOException {
        CatalogList.Builder b = CatalogList.newBuilder();
        for (Proj p : projects.values())
            if (!p.deleted) b.addItems(Catalog.parseFrom(concat(header(p).build().toByteArray(), stamp(p).bytes())));
        proto(ex, b.build().toByteArray());
    }

    private void fetchProject(HttpExchange ex, int id, String install, boolean excludePics) throws IOException {
        Proj p = projects.get(id);
        if (p == null || p.deleted) { send(ex, 404, "", "text/plain"); return; }
        if (install != null) { seen.put("p|" + id + "|" + install, clock); seen.put("f|" + id + "|" + install, clock); }
        proto(ex, catalog(p, !excludePics, null));
    }

    private Catalog.Builder header(Proj p) {
        Catalog.Builder b = Catalog.newBuilder().setProjectId(p.id).setTitle(p.title).setDescription(p.subtitle);
        if (p.folder != 0) b.setProjectFolderId(p.folder);
        return b;
    }

    /** 5 lastChildUpdate = last change (date), 6 creator (GUID); Catalog's builder has no setters for them. */
    private Pb stamp(Proj p) throws IOException {
        return new Pb().msg(5, ValueConverter.fromMillis(p.updated)).msg(6, guid(p.creator));
    }

    /** Whole project (since == null) or the changes after a pull mark, made by other installs. */
    private byte[] catalog(Proj p, boolean images, String[] since) throws IOException {
        List<SyncTask> points = new ArrayList<>(); List<Item> lines = new ArrayList<>();
        List<FormPayload> polygons = new ArrayList<>(); List<PicturePayload> pictures = new ArrayList<>();
        List<DeleteRequestProto> deletes = new ArrayList<>();
        int mark = since == null ? -1 : seen.getOrDefault(since[0], 0);
        for (Obj o : objs.values()) {
            if (o.project != p.id || (since != null && (o.version <= mark || since[1].equals(o.install)))) continue;
            if (o.deleted) {
                if (since != null) deletes.add(DeleteRequestProto.newBuilder().setServerId(o.id).setObjectType(o.type).build());
                continue;
            }
            if (o.type == T_POINT) points.add((SyncTask) o.msg);
            if (o.type == T_LINE) lines.add((Item) o.msg);
            if (o.type == T_POLYGON) polygons.add((FormPayload) o.msg);
            if (o.type == T_PICTURE) pictures.add(picture(o, images));
        }
        Catalog c = header(p).addAllPoints(points).addAllLines(lines).addAllPolygons(polygons).addAllPictures(pictures).addAllDeleteRequests(deletes).build();
        Pb b = stamp(p);
        if (since != null)
            for (Loc l : locations.values())
                if (l.project == p.id && l.version > mark && !since[1].equals(l.install)) b.msg(90, l.link);
        return concat(c.toByteArray(), b.bytes());
    }

    private PicturePayload picture(Obj o, boolean image) {
        PicturePayload m = (PicturePayload) o.msg;
        return image && o.image != null ? m.toBuilder().setImageData(o.image).build() : m;
    }

    private void pullSession(HttpExchange ex, Session s, int id, String install) throws IOException {
        Proj p = projects.get(id);
        if (p == null || p.deleted) { send(ex, 404, "", "text/plain"); return; }
        String inst = install != null ? install : s.install, key = "p|" + id + "|" + inst;
        byte[] reply = catalog(p, true, new String[] { key, inst });
        seen.put(key, clock);
        proto(ex, reply);
    }

    private void pictureCheck(HttpExchange ex) throws IOException {
        List<Range> out = new ArrayList<>();
        for (PicturePayload t : Catalog.parseFrom(body(ex)).getPictures())
            for (Obj o : objs.values())
                if (o.type == T_PICTURE && !o.deleted && o.localId == t.getId() && o.createdAt == t.getCreatedAt())
                    out.add(range(t.getId(), o.id, T_PICTURE, o.version, 0, null));
        proto(ex, RangeList.newBuilder().addAllItems(out).build().toByteArray());
    }

    private void userLocation(HttpExchange ex, Session s) throws IOException {
        byte[] b = body(ex);
        int project = 0;
        // the project id is the one varint field beyond Link's fields 1-8
        CodedInputStream in = CodedInputStream.newInstance(b);
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            if (WireFormat.getTagFieldNumber(tag) > 8 && WireFormat.getTagWireType(tag) == 0) project = (int) in.readRawVarint64();
            else in.skipField(tag);
        }
        Loc l = new Loc();
        l.project = project; l.user = s.user.name; l.install = s.install; l.version = ++clock;
        l.link = Link.parseFrom(strip(b, -9)).toBuilder().setTitle(s.user.name).setCreator(s.user.name).build();
        locations.put(project + "|" + s.user.name, l);
        send(ex, 200, "", "text/plain");
    }

    // ---------------------------------------------------------------- forms (sync.example, forms.example, data.sync-service.example)

    private Form form(int moid, int fii, int type, int rid) { return forms.get(moid + "|" + fii + "|" + type + "|" + rid); }

    private Form newForm(int moid, int fii, int type, String creator) {
        Form f = new Form();
        f.moid = moid; f.fii = fii; f.type = type; f.rid = ++seq; f.creator = creator; f.created = System.currentTimeMillis();
        forms.put(moid + "|" + fii + "|" + type + "|" + f.rid, f);
        return f;
    }

    private void touch(Form f, String name, List<Event> files, String user, String install, String op) {
        if (name != null) f.name = name;
        if (files != null && !files.isEmpty()) f.files = new ArrayList<>(files);
        f.lastUser = user; f.install = install; f.op = op; f.deleted = false;
        f.version = ++clock; f.syncVer = String.valueOf(f.version); f.updated = System.currentTimeMillis();
    }

    private FormAction action(Form f, boolean files) {
        FormAction.Builder b = FormAction.newBuilder().setFormInfoId(f.fii).setFormRowId(f.rid).setMapObjectId(f.moid).setType(f.type)
                .setFormName(f.name).setSyncVersion(f.syncVer).setOperation(f.deleted ? "D" : f.op)
                .setCreatedOn(ValueConverter.fromMillis(f.created)).setLastUpdate(ValueConverter.fromMillis(f.updated));
        if (f.creator != null) b.setCreator(guid(f.creator));
        if (f.lastUser != null) b.setLastUser(guid(f.lastUser));
        if (files) b.addAllEvents(f.files);
        return b.build();
    }

    private void formCall(HttpExchange ex, Session s, String m, int moid, Map<String, String> q) throws IOException {
        int fii = num(q.get("fii")), rid = num(q.get("rid")), type = num(q.get("t"));
        Form f = form(moid, fii, type, rid);
        if (m.equals("GET") || m.equals("DELETE")) {
            if (f == null || f.deleted) { send(ex, 404, "", "text/plain"); return; }
            if (m.equals("GET")) { proto(ex, action(f, true).toByteArray()); return; }
            f.deleted = true; f.version = ++clock; f.install = s.install;
            send(ex, 200, "", "text/plain");
            return;
        }
        FormAction a = FormAction.parseFrom(body(ex));
        boolean insert = m.equals("POST") || f == null;
        if (insert) f = newForm(moid, fii, type, s.user.guid);
        touch(f, a.hasFormName() ? a.getFormName() : null, a.getEventsList(), s.user.guid, s.install, insert ? "I" : "U");
        proto(ex, new Pb().i32(1, f.rid).str(2, f.syncVer).str(3, f.name).bytes());   // Reading
    }

    private void formSession(HttpExchange ex, Session s, int id, String install) throws IOException {
        Proj p = projects.get(id);
        if (p == null || p.deleted) { send(ex, 404, "", "text/plain"); return; }
        String inst = install != null ? install : s.install, key = "f|" + id + "|" + inst;
        int mark = seen.getOrDefault(key, 0);
        FormSessionResponse.Builder b = FormSessionResponse.newBuilder();
        for (Form f : forms.values()) {
            Obj o = objs.get(f.moid);
            if (o != null && o.type == f.type && o.project == id && f.version > mark && !inst.equals(f.install)) b.addActions(action(f, false));
        }
        seen.put(key, clock);
        proto(ex, b.build().toByteArray());
    }

    private void massForms(HttpExchange ex) throws IOException {
        FormSessionResponse.Builder b = FormSessionResponse.newBuilder();
        for (FormAction a : FormSessionResponse.parseFrom(body(ex)).getActions()) {
            Form f = form(a.getMapObjectId(), a.getFormInfoId(), a.getType(), a.getFormRowId());
            if (f == null || f.deleted)
                b.addActions(a.toBuilder().setSyncVersion("Error: form not found").build());
            else b.addActions(action(f, true));
        }
        proto(ex, b.build().toByteArray());
    }

    private void formPermission(HttpExchange ex) throws IOException {
        PermissionResponse r = PermissionResponse.parseFrom(body(ex));
        String denied = formDenied.get(r.getFormId());
        proto(ex, r.toBuilder().setAllowed(denied == null).setMessage(denied == null ? "" : denied).build().toByteArray());
    }

    private void formDefinition(HttpExchange ex, String arg) throws IOException {
        if (arg != null) {
            FormDefinitionMessage d = formDefinitions.get(num(arg));
            if (d == null) send(ex, 404, "", "text/plain"); else proto(ex, d.toByteArray());
            return;
        }
        FormDefinitionList.Builder b = FormDefinitionList.newBuilder();
        for (FormDefinitionMessage d : formDefinitions.values())
            b.addItems(FormDefinitionMessage.newBuilder().setFormInfoId(d.getFormInfoId()).setVersion(d.getVersion()).setFormName(d.getFormName()).build());
        proto(ex, b.build().toByteArray());
    }

    /** POST /DataSync/StriderData.svc/InsertFormObject | UpdateFormObject (JSON, credentials in the body). */
    private void striderData(HttpExchange ex, String method) throws IOException {
        JsonObject o = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        User u = credentials(o);
        if (u == null) { send(ex, 200, "\"RESULT=false;ERROR=ServerDenied\"", "application/json"); return; }
        JsonObject obj = o.getAsJsonObject("obj");
        int type = Arrays.asList("", "PointForm", "PictureForm", "GeoLineForm", "GeoPolygonForm", "AssetForm").indexOf(str(o, "tableType"));
        int moid = obj.get("MapObjectId").getAsInt(), fii = obj.get("FormInfoId").getAsInt();
        List<Event> files = new ArrayList<>();
        JsonElement fe = obj.get("Files");
        if (fe != null && fe.isJsonArray())
            for (JsonElement e : (JsonArray) fe) {
                String b64 = e.getAsJsonObject().get("FileBytes").getAsString().replaceAll("\\s", "").replace('-', '+').replace('_', '/');
                files.add(Event.newBuilder().setSource(str(e.getAsJsonObject(), "FileName")).setPayload(ByteString.copyFrom(Base64.getDecoder().decode(b64))).build());
            }
        Form f;
        if (method.startsWith("Insert")) f = newForm(moid, fii, type, u.guid);
        else {
            f = form(moid, fii, type, obj.get("RowId").getAsInt());
            if (f == null || f.deleted) { send(ex, 200, "\"RESULT=false;ERROR=Deleted\"", "application/json"); return; }
        }
        touch(f, str(obj, "FormName"), files, u.guid, "", method.startsWith("Insert") ? "I" : "U");
        send(ex, 200, "\"RESULT=true;id=" + f.rid + ";syncver=" + f.syncVer + ";CREATOR=" + f.creator + ";dt=" + f.updated + "\"", "application/json");
    }

    // ---------------------------------------------------------------- spray-logger calls (/DataSync/ValnoToData.svc)

    private void valnoData(HttpExchange ex, String method) throws IOException {
        JsonObject o = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        User u = credentials(o);
        if (method.startsWith("Insert")) {
            if (u == null) { send(ex, 200, "\"RESULT=false;ERROR=ServerDenied\"", "application/json"); return; }
            valnoInserts.computeIfAbsent(method, k -> new ArrayList<>()).add(o.toString());
            send(ex, 200, "\"RESULT=true;id=" + (++seq) + ";dt=" + System.currentTimeMillis() + "\"", "application/json");
            return;
        }
        String serial = o.has("serial") ? o.get("serial").getAsString() : null;
        String reply = serial != null && valnoReplies.containsKey(method + ":" + serial) ? valnoReplies.get(method + ":" + serial) : valnoReplies.get(method);
        if (u == null || reply == null) send(ex, u == null ? 401 : 404, "", "text/plain");
        else send(ex, 200, reply, "application/json");
    }

    /** usr = Base64(AES-CBC(user name, key = iv)) as the app sends it, pwd = stored (percent-encoded) password. */
    private User credentials(JsonObject o) {
        String usr = str(o, "usr"), pwd = str(o, "pwd");
        if (usr == null) return null;
        usr = usr.replaceAll("\\s", "");
        for (User u : users.values())
            for (String key : credentialKeys)
                if (encrypt(u.name, key).equals(usr) && UrlEncoder.encode(u.password).equals(pwd)) return u;
        return null;
    }

    static String encrypt(String data, String key) {
        try {
            byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            return Base64.getEncoder().encodeToString(c.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Writes protobuf fields by number (for messages whose app classes have no builder setters). */
    static class Pb {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final CodedOutputStream out = CodedOutputStream.newInstance(bos);
        Pb i32(int f, int v) throws IOException { out.writeInt32(f, v); return this; }
        Pb i64(int f, long v) throws IOException { out.writeInt64(f, v); return this; }
        Pb str(int f, String v) throws IOException { if (v != null) out.writeString(f, v); return this; }
        Pb msg(int f, MessageLite v) throws IOException { out.writeMessage(f, v); return this; }
        byte[] bytes() throws IOException { out.flush(); return bos.toByteArray(); }
    }

    /** Range: 1 localId, 2 serverId, 3 objectType, 4 syncVersion, 5 error, 6 legacySyncVersion. */
    static Range range(int localId, int serverId, int type, int version, long legacy, String error) throws IOException {
        return Range.parser().parseFrom(new Pb().i32(1, localId).i32(2, serverId).i32(3, type).i32(4, version).str(5, error).i64(6, legacy).bytes());
    }

    /** The message bytes without field |field| (field > 0), or without fields above -field (field < 0). */
    static byte[] strip(byte[] msg, int field) throws IOException {
        CodedInputStream in = CodedInputStream.newInstance(msg);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bos);
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            int n = WireFormat.getTagFieldNumber(tag);
            if (field > 0 ? n == field : n >= -field) in.skipField(tag); else in.skipField(tag, out);
        }
        out.flush();
        return bos.toByteArray();
    }

    /** GUID text -> bcl.Guid message (inverse of ValueConverter.toText). */
    static Bounds2 guid(String text) {
        String h = text == null ? "" : text.replace("-", "");
        if (h.length() != 32) return Bounds2.newBuilder().build();
        long lo = Long.parseLong(h.substring(0, 8), 16) | Long.parseLong(h.substring(8, 12), 16) << 32 | Long.parseLong(h.substring(12, 16), 16) << 48;
        long hi = 0;
        for (int i = 0; i < 8; i++) hi |= Long.parseLong(h.substring(16 + 2 * i, 18 + 2 * i), 16) << (8 * i);
        return Bounds2.newBuilder().setLo(lo).setHi(hi).build();
    }

    /** Value of varint field n (0 if absent). */
    static int varint(byte[] msg, int n) throws IOException {
        int v = 0;
        CodedInputStream in = CodedInputStream.newInstance(msg);
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            if (WireFormat.getTagFieldNumber(tag) == n && WireFormat.getTagWireType(tag) == 0) v = (int) in.readRawVarint64();
            else in.skipField(tag);
        }
        return v;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(String s) {
        try { return Integer.parseInt(s); } catch (Exception e) { return 0; }
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        return q;
    }

    static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    static void proto(HttpExchange ex, byte[] b) throws IOException { send(ex, 200, b, "application/x-protobuf"); }

    static void send(HttpExchange ex, int code, String s, String type) throws IOException { send(ex, code, s.getBytes(StandardCharsets.UTF_8), type); }

    static void send(HttpExchange ex, int code, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }
}
