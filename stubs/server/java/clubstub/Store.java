/*
 * Stand-in for the club's web services (and the main club directory service), not the real one.
 * Store: the live tables of the stand-in, loaded from stubs/server/seed.json, and small row helpers.
 */
package clubstub;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
    static final Map<String, JSONArray> tables = new LinkedHashMap<>();
    /** Highest id ever handed out per table, so deleted ids are never reused (the client keys rows on them). */
    private static final Map<String, Integer> issued = new LinkedHashMap<>();
    static LocalDate today = LocalDate.now();
    private static final DateTimeFormatter NL = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final byte[] KEY = "ClubAssistent#16".getBytes(StandardCharsets.US_ASCII);

    private Store() {
    }

    /** (Re)loads every table from the seed file; "dag" offsets become dates relative to today. */
    static void load() {
        JSONObject seed;
        try {
            seed = new JSONObject(Files.readString(seedPath(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read stub seed data: " + e, e);
        }
        tables.clear();
        issued.clear();
        today = LocalDate.now();
        Iterator<String> keys = seed.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            JSONArray rows = seed.optJSONArray(k);
            if (rows != null) tables.put(k, rows);
        }
        for (JSONArray rows : tables.values()) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) continue;
                if (row.opt("dag") instanceof Number) put(row, "datum", iso(today.plusDays(row.optInt("dag"))));
                if (row.has("bericht_tot_dag")) put(row, "team_bericht_tot", iso(today.plusDays(row.optInt("bericht_tot_dag"))));
            }
        }
        for (JSONObject lid : rows("leden")) {
            // birthday a while ago, so the age stays "leeftijd" for every seeded performance date
            put(lid, "geboren", iso(today.minusYears(lid.optInt("leeftijd")).minusDays(150 + lid.optInt("id"))));
        }
        buildAanwezigheid();
    }

    /** One attendance row per player per training day, with the seed's exceptions applied. */
    private static void buildAanwezigheid() {
        JSONArray out = new JSONArray();
        int id = 1;
        for (JSONObject dag : rows("trainingsdagen")) {
            for (JSONObject gl : where("groepleden", "groep", dag.optInt("groep"), "speler", true)) {
                JSONObject row = new JSONObject();
                put(row, "id", id++);
                put(row, "trainingsdag", dag.optInt("id"));
                put(row, "lid", gl.optInt("lid"));
                put(row, "aanwezig", true);
                put(row, "reden_afwezig", 0);
                put(row, "reden_afwezig_anders", "");
                for (JSONObject u : where("aanwezigheid_uitzonderingen", "trainingsdag", dag.optInt("id"), "lid", gl.optInt("lid"))) {
                    put(row, "aanwezig", u.optBoolean("aanwezig"));
                    put(row, "reden_afwezig", u.optInt("reden_afwezig"));
                    put(row, "reden_afwezig_anders", u.optString("reden_afwezig_anders"));
                }
                out.put(row);
            }
        }
        tables.put("aanwezigheid", out);
    }

    /** -Dstub.seed=..., else stubs/server/seed.json from the working directory or above the class files. */
    private static Path seedPath() throws URISyntaxException {
        String prop = System.getProperty("stub.seed");
        if (prop != null) return Path.of(prop);
        List<File> starts = new ArrayList<>();
        starts.add(new File("").getAbsoluteFile());
        starts.add(new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                for (String rel : new String[] {"stubs/server/seed.json", "seed.json"}) {
                    File f = new File(d, rel);
                    if (f.isFile()) return f.toPath();
                }
            }
        }
        throw new IllegalStateException("stubs/server/seed.json not found (set -Dstub.seed=<path>)");
    }

    // ---- rows ----------------------------------------------------------------------------

    static JSONArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    static List<JSONObject> rows(String name) {
        JSONArray a = table(name);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) out.add(o);
        }
        return out;
    }

    /** Rows whose fields equal the given key/value pairs (compared as strings). */
    static List<JSONObject> where(String name, Object... kv) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows(name)) {
            boolean ok = true;
            for (int i = 0; i < kv.length && ok; i += 2) ok = eq(row, (String) kv[i], kv[i + 1]);
            if (ok) out.add(row);
        }
        return out;
    }

    static boolean eq(JSONObject row, String key, Object value) {
        return row.has(key) && String.valueOf(row.opt(key)).equals(String.valueOf(value));
    }

    static JSONObject byId(String name, int id) {
        List<JSONObject> r = where(name, "id", id);
        return r.isEmpty() ? null : r.get(0);
    }

    static int nextId(String name) {
        int max = 0;
        for (JSONObject row : rows(name)) max = Math.max(max, row.optInt("id"));
        int id = Math.max(max, issued.getOrDefault(name, 0)) + 1;
        issued.put(name, id);
        return id;
    }

    static JSONObject add(String name, JSONObject row) {
        table(name).put(row);
        return row;
    }

    static boolean remove(String name, int id) {
        JSONArray a = table(name);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optInt("id") == id) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    /** JSONObject.put without the checked exception; returns the row. */
    static JSONObject put(JSONObject row, String key, Object value) {
        try {
            return row.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    // ---- people and groups ---------------------------------------------------------------

    static String lidNaam(int lid) {
        JSONObject l = byId("leden", lid);
        return l == null ? "" : l.optString("naam");
    }

    static int leeftijdOp(JSONObject lid, String isoDatum) {
        try {
            return Period.between(LocalDate.parse(lid.optString("geboren")), LocalDate.parse(isoDatum)).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Club slug of a group (groep -> soort -> categorie -> club), "" if unknown. */
    static String clubVanGroep(int groep) {
        JSONObject g = byId("groepen", groep);
        JSONObject s = g == null ? null : byId("groepsoorten", g.optInt("soort"));
        JSONObject c = s == null ? null : byId("groepcategorieen", s.optInt("categorie"));
        return c == null ? "" : c.optString("club");
    }

    static boolean isLid(int groep, int user) {
        return user > 0 && !where("groepleden", "groep", groep, "lid", user).isEmpty();
    }

    static boolean isTrainer(int groep, int user) {
        return user > 0 && !where("groepleden", "groep", groep, "lid", user, "trainer", true).isEmpty();
    }

    // ---- dates and crypto ----------------------------------------------------------------

    static String iso(LocalDate d) {
        return d.toString();
    }

    /** yyyy-MM-dd -> dd-MM-yyyy (as the client wants for activities and training days). */
    static String nl(String iso) {
        try {
            return LocalDate.parse(iso).format(NL);
        } catch (RuntimeException e) {
            return iso;
        }
    }

    /** Inverts the client's Encryption.encryptString (hex of IV + AES/CBC); plaintext passes through. */
    static String decrypt(String s) {
        if (s == null) return "";
        String h = s.trim();
        if (h.length() >= 64 && h.length() % 32 == 0 && h.matches("[0-9a-fA-F]+")) {
            try {
                byte[] all = new byte[h.length() / 2];
                for (int i = 0; i < all.length; i++) all[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(all, 0, 16));
                return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // not our ciphertext: treat as plaintext
            }
        }
        return s;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
