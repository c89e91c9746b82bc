/*
 * Stand-in for the club's web services (and the main club directory service), not the real one.
 * ClubApi: the routing table (one small handler per *.php path) and the JSON shapes the client parses.
 */
package clubstub;

import static clubstub.Store.add;
import static clubstub.Store.byId;
import static clubstub.Store.decrypt;
import static clubstub.Store.nextId;
import static clubstub.Store.obj;
import static clubstub.Store.put;
import static clubstub.Store.rows;
import static clubstub.Store.where;

import clubstub.StubServer.Handler;
import clubstub.StubServer.Reply;
import clubstub.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class ClubApi {
    static final Map<String, Handler> MAIN = new HashMap<>();
    static final Map<String, Handler> CLUB = new HashMap<>();

    private ClubApi() {
    }

    static {
        MAIN.put("getClubs.php", ClubApi::getClubs);
        MAIN.put("getClub.php", ClubApi::getClub);

        CLUB.put("logIn.php", ClubApi::logIn);
        CLUB.put("pushNotifications.php", ClubApi::pushNotifications);
        CLUB.put("getBerichten.php", ClubApi::getBerichten);
        CLUB.put("getClubInfo.php", ClubApi::getClubInfo);
        // athletics
        CLUB.put("getWedstrijdTypes.php", r -> list(rows("wedstrijdtypes"), t -> obj("id", t.optInt("id"),
                "omschrijving", t.optString("omschrijving"), "afkorting", t.optString("afkorting"))));
        CLUB.put("getPrestatieCategorieen.php", ClubApi::getPrestatieCategorieen);
        CLUB.put("getPrestatieOnderdeel.php", ClubApi::getPrestatieOnderdeel);
        CLUB.put("getPrestaties.php", ClubApi::getPrestaties);
        CLUB.put("getPrestatieGrafiek.php", Pages::grafiek);
        CLUB.put("getLeeftijdsCategorieen.php", ClubApi::getLeeftijdsCategorieen);
        CLUB.put("getRecords.php", ClubApi::getRecords);
        CLUB.put("postQueries.php", ClubApi::postQueries);
        // activities, pages
        CLUB.put("getActiviteiten.php", r -> list(clubRows("activiteiten", r), a -> activiteitJson(a, r)));
        CLUB.put("getActiviteit.php", r -> one(byId("activiteiten", r.i("activiteit")), a -> activiteitJson(a, r)));
        CLUB.put("activiteitPagina.php", Pages::activiteit);
        CLUB.put("beoordelingView.php", Pages::beoordeling);
        // groups, members, trainings
        CLUB.put("getGroepen.php", ClubApi::getGroepen);
        CLUB.put("getGroep.php", r -> one(byId("groepen", r.i("groep")), g -> groepJson(g, r.i("user"))));
        CLUB.put("getGroepLeden.php", ClubApi::getGroepLeden);
        CLUB.put("getTrainingen.php", r -> list(where("trainingen", "groep", r.i("groep")), t -> obj("id", t.optInt("id"),
                "groep", t.optInt("groep"), "dag", t.optString("dag"), "tijd", t.optString("tijd"), "veld", t.optString("veld"))));
        CLUB.put("getTrainingsDagen.php", ClubApi::getTrainingsDagen);
        CLUB.put("trainingsDagAfzeggen.php", ClubApi::trainingsDagAfzeggen);
        CLUB.put("getTrainingsAanwezigheid.php", r -> list(where("aanwezigheid", "trainingsdag", r.i("trainingsdag")), a -> obj(
                "id", a.optInt("id"), "trainingsdag", a.optInt("trainingsdag"), "lid", a.optInt("lid"),
                "lid_naam", Store.lidNaam(a.optInt("lid")), "aanwezig", a.optBoolean("aanwezig"),
                "reden_afwezig", a.optInt("reden_afwezig"), "reden_afwezig_anders", a.optString("reden_afwezig_anders"))));
        CLUB.put("saveTrainingsAanwezigheid.php", ClubApi::saveTrainingsAanwezigheid);
        CLUB.put("getTrainingsAfwezigheidRedenen.php", r -> list(rows("afwezigheidredenen"),
                a -> obj("id", a.optInt("id"), "text", a.optString("text"))));
        // football
        CLUB.put("getStanden.php", ClubApi::getStanden);
        CLUB.put("getWedstrijden.php", r -> wedstrijden(r, false));
        CLUB.put("getUitslagen.php", r -> wedstrijden(r, true));
        CLUB.put("getWedstrijd.php", r -> one(byId("wedstrijden", r.i("wedstrijd")), ClubApi::wedstrijdJson));
        CLUB.put("postWedstrijdOpstelling.php", ClubApi::postWedstrijdOpstelling);
        CLUB.put("getSpeeltijd.php", r -> one(byId("speeltijden", r.i("speeltijd")), s -> s));
        CLUB.put("getOpstellingsTypes.php", r -> list(rows("opstellingstypes"), t -> t));
        CLUB.put("getOpstellingsType.php", r -> one(byId("opstellingstypes", r.i("id")), t -> t));
        CLUB.put("getOpstellingen.php", r -> list(where("opstellingen", "team", r.i("team"), "is_basis_opstelling", true),
                o -> opstellingJson(o, r)));
        CLUB.put("postOpstelling.php", ClubApi::postOpstelling);
        CLUB.put("getWedstrijdAfwezigen.php", r -> spelerLijst("wedstrijdafwezigen", r));
        CLUB.put("postWedstrijdAfwezige.php", r -> postSpelerLijst("wedstrijdafwezigen", r));
        CLUB.put("getWedstrijdGastspelers.php", r -> spelerLijst("wedstrijdgastspelers", r));
        CLUB.put("postWedstrijdGastspeler.php", r -> postSpelerLijst("wedstrijdgastspelers", r));
        CLUB.put("getWedstrijdEventTypes.php", r -> list(rows("wedstrijdeventtypes"), t -> {
            JSONObject j = obj();
            for (java.util.Iterator<String> k = t.keys(); k.hasNext();) {
                String key = k.next();
                put(j, key, t.opt(key));
            }
            return put(j, "afbeelding", r.base() + "/img/event/" + t.optInt("id") + ".png");
        }));
        CLUB.put("getWedstrijdEvents.php", ClubApi::getWedstrijdEvents);
        CLUB.put("postWedstrijdEvent.php", ClubApi::postWedstrijdEvent);
    }

    // ---- helpers -------------------------------------------------------------------------

    static JSONArray list(List<JSONObject> rows, Function<JSONObject, JSONObject> f) {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) out.put(f.apply(row));
        return out;
    }

    static Object one(JSONObject row, Function<JSONObject, JSONObject> f) {
        return row == null ? Reply.error(404, "not found") : f.apply(row);
    }

    /** Rows of a club-specific table that belong to the requested club. */
    static List<JSONObject> clubRows(String table, Req r) {
        return where(table, "club", r.slug);
    }

    static JSONObject app(String site) {
        List<JSONObject> a = where("apps", "clubassistent_site", site);
        return a.isEmpty() ? null : a.get(0);
    }

    // ---- MAIN: club directory ------------------------------------------------------------

    static Object getClubs(Req r) {
        List<JSONObject> apps = where("apps", "app_type", r.s("type"));
        if (apps.isEmpty()) apps = rows("apps"); // unknown type: list every club
        return list(apps, a -> appJson(a, r));
    }

    static Object getClub(Req r) {
        return one(app(r.s("clubassistent_site")), a -> appJson(a, r));
    }

    static JSONObject appJson(JSONObject a, Req r) {
        String site = a.optString("clubassistent_site");
        JSONObject j = obj("clubassistent_site", site, "name", a.optString("name"),
                "domain", r.base() + "/" + site, "icon", r.base() + "/img/club/" + site + ".png");
        for (String k : new String[] {"header_color", "header_text_color", "sub_header_color", "sub_header_text_color",
                "content_color", "row_color", "button_color", "button_text_color", "analytics"}) {
            put(j, k, a.optString(k));
        }
        return j;
    }

    // ---- login, push, messages, club info ------------------------------------------------

    static Object logIn(Req r) {
        String email = decrypt(r.s("emailadres")).trim();
        String hash = decrypt(r.s("wachtwoord")).trim().toLowerCase();
        for (JSONObject lid : rows("leden")) {
            if (lid.optString("email").equalsIgnoreCase(email) && Store.md5(lid.optString("wachtwoord")).equals(hash)) {
                int id = lid.optInt("id");
                List<String> groepen = new ArrayList<>();
                List<String> coach = new ArrayList<>();
                for (JSONObject gl : where("groepleden", "lid", id)) {
                    if (!Store.clubVanGroep(gl.optInt("groep")).equals(r.slug)) continue;
                    groepen.add(String.valueOf(gl.optInt("groep")));
                    if (gl.optBoolean("trainer")) coach.add(String.valueOf(gl.optInt("groep")));
                }
                return obj("login", "succes", "full_name", lid.optString("naam"), "lid", id,
                        "groepen", String.join(",", groepen), "groep_coach", String.join(",", coach));
            }
        }
        return obj("login", "fout", "melding", "Onbekend e-mailadres of onjuist wachtwoord.");
    }

    static Object pushNotifications(Req r) {
        String action = r.s("action");
        String device = decrypt(r.s("deviceId")).trim();
        int lid;
        try {
            lid = Integer.parseInt(decrypt(r.s("lidId")).trim());
        } catch (NumberFormatException e) {
            lid = 0;
        }
        if (lid <= 0 || byId("leden", lid) == null) return obj("success", false, "error", "onbekend lid");
        JSONArray devices = Store.table("devices");
        boolean register = action.equals("gcmRegisterDevice");
        if (!register && !action.equals("gcmUnregisterDevice")) return obj("success", false, "error", "onbekende actie");
        if (register && device.isEmpty()) return obj("success", false, "error", "geen deviceId");
        for (int i = devices.length() - 1; i >= 0; i--) {
            JSONObject d = devices.optJSONObject(i);
            boolean sameDevice = d.optString("deviceId").equals(device);
            // register: a device belongs to one lid; unregister: this device, or all devices of the lid when ""
            if (register ? sameDevice : d.optInt("lid") == lid && (device.isEmpty() || sameDevice)) devices.remove(i);
        }
        if (register) devices.put(obj("deviceId", device, "lid", lid, "club", r.slug));
        return obj("success", true, "action", action, "lid", lid, "devices", where("devices", "lid", lid).size());
    }

    static Object getBerichten(Req r) {
        List<JSONObject> b = clubRows("berichten", r);
        b.sort(Comparator.comparing((JSONObject o) -> o.optString("datum")).thenComparing(o -> o.optInt("id")).reversed());
        return list(b, o -> obj("id", o.optInt("id"), "titel", o.optString("titel"), "bericht", o.optString("bericht"),
                "type", o.optString("type")));
    }

    static Object getClubInfo(Req r) {
        int id = r.i("club") > 0 ? r.i("club") : app(r.slug).optInt("club");
        return one(byId("clubs", id), c -> obj("naam", c.optString("naam"), "kleuren", c.optString("kleuren"),
                "accomodatie", c.optString("accomodatie"), "accomodatie_adres", c.optString("accomodatie_adres"),
                "accomodatie_telefoon", c.optString("accomodatie_telefoon"),
                "correspondentie_adres", c.optString("correspondentie_adres"),
                "correspondentie_telefoon", c.optString("correspondentie_telefoon")));
    }

    // ---- athletics: onderdelen, prestaties, records --------------------------------------

    static JSONObject onderdeelJson(JSONObject o, boolean withId) {
        JSONObject j = withId ? obj("id", o.optInt("id")) : new JSONObject();
        for (String k : new String[] {"naam", "eenheid", "eenheid_type", "format", "regex"}) put(j, k, o.optString(k));
        for (String k : new String[] {"groterisbeter", "wedstrijd_type", "plaats"}) put(j, k, o.optBoolean(k));
        return j;
    }

    static Object getPrestatieCategorieen(Req r) {
        return list(rows("prestatiecategorieen"), c -> obj("id", c.optInt("id"), "naam", c.optString("naam"),
                "onderdelen", list(where("onderdelen", "categorie", c.optInt("id")), o -> onderdeelJson(o, true))));
    }

    static Object getPrestatieOnderdeel(Req r) {
        return one(byId("onderdelen", r.i("onderdeel")), o -> onderdeelJson(o, false));
    }

    static JSONObject prestatieJson(JSONObject p) {
        JSONObject type = byId("wedstrijdtypes", p.optInt("type"));
        return obj("id", p.optInt("id"), "wedstrijd", p.optInt("wedstrijd") > 0 ? (Object) p.optInt("wedstrijd") : JSONObject.NULL,
                "onderdeel", p.optInt("onderdeel"), "lid", p.optInt("lid"), "lid_naam", Store.lidNaam(p.optInt("lid")),
                "kwantiteit", p.optString("kwantiteit"), "estafette", p.optBoolean("estafette"),
                "datum", p.optString("datum"), "tijd", p.optString("tijd", "00:00:00"),
                "type", type == null ? "0" : type.optString("omschrijving"), "plaats", p.optString("plaats"));
    }

    /** The user's performances on one onderdeel, newest first. */
    static List<JSONObject> prestatiesVan(int lid, int onderdeel) {
        List<JSONObject> p = where("prestaties", "lid", lid, "onderdeel", onderdeel);
        p.sort(Comparator.comparing((JSONObject o) -> o.optString("datum")).thenComparing(o -> o.optInt("id")).reversed());
        return p;
    }

    static Object getPrestaties(Req r) {
        return list(prestatiesVan(r.i("user"), r.i("onderdeel")), ClubApi::prestatieJson);
    }

    static Object getLeeftijdsCategorieen(Req r) {
        return list(rows("leeftijdscategorieen"), c -> obj("id", c.optInt("id"), "geslacht", c.optString("geslacht"),
                "leeftijd", c.optInt("leeftijd"), "nummer", c.optString("nummer"), "naam", c.optString("naam"),
                "leeftijd_cat", c.optInt("leeftijd_cat"), "indoor", c.optBoolean("indoor"), "outdoor", c.optBoolean("outdoor")));
    }

    static double num(JSONObject p) {
        try {
            return Double.parseDouble(p.optString("kwantiteit").replace(',', '.'));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Best competition performance per onderdeel of members of that sex and age, indoor or outdoor. */
    static Object getRecords(Req r) {
        JSONObject cat = byId("leeftijdscategorieen", r.i("categorie"));
        String io = r.s("type").equalsIgnoreCase("indoor") ? "indoor" : "outdoor";
        JSONArray out = new JSONArray();
        if (cat == null || !cat.optBoolean(io)) return out;
        int min = r.i("leeftijd_cat") > 0 ? r.i("leeftijd_cat") : cat.optInt("min");
        int max = cat.optInt("max", 200);
        Map<Integer, JSONObject> best = new TreeMap<>();
        for (JSONObject p : rows("prestaties")) {
            JSONObject type = byId("wedstrijdtypes", p.optInt("type"));
            JSONObject lid = byId("leden", p.optInt("lid"));
            JSONObject ond = byId("onderdelen", p.optInt("onderdeel"));
            if (type == null || !type.optBoolean(io) || lid == null || ond == null || p.optBoolean("estafette")) continue;
            int age = Store.leeftijdOp(lid, p.optString("datum"));
            if (!lid.optString("geslacht").equals(cat.optString("geslacht")) || age < min || age > max || Double.isNaN(num(p))) continue;
            JSONObject cur = best.get(ond.optInt("id"));
            double d = cur == null ? 0 : num(p) - num(cur);
            if (cur == null || (ond.optBoolean("groterisbeter") ? d > 0 : d < 0)
                    || (d == 0 && p.optString("datum").compareTo(cur.optString("datum")) < 0)) {
                best.put(ond.optInt("id"), p);
            }
        }
        for (JSONObject p : best.values()) out.put(prestatieJson(p));
        return out;
    }

    /** The encrypted performance queue: UPDATE (upsert, id 0 = insert) and DELETE; answers [{"ids":[...]}]. */
    static Object postQueries(Req r) {
        JSONArray queries;
        try {
            queries = new JSONArray(decrypt(r.s("json")));
        } catch (Exception e) {
            return Reply.error(400, "json is geen (versleutelde) lijst met queries");
        }
        JSONArray ids = new JSONArray();
        Map<Integer, Integer> inserted = new HashMap<>(); // temp_id -> new id within this batch
        for (int i = 0; i < queries.length(); i++) {
            Object o = queries.opt(i);
            JSONObject q;
            try {
                q = o instanceof JSONObject ? (JSONObject) o : new JSONObject(String.valueOf(o));
            } catch (Exception e) {
                ids.put(0);
                continue;
            }
            int id = q.optInt("id");
            int tempId = q.optInt("temp_id");
            if (id == 0 && inserted.containsKey(tempId)) id = inserted.get(tempId);
            int answer = 0;
            if (!"Prestatie".equals(q.optString("type"))) {
                answer = 0;
            } else if ("DELETE".equals(q.optString("action"))) {
                if (id > 0) Store.remove("prestaties", id);
            } else if ("UPDATE".equals(q.optString("action"))
                    && byId("onderdelen", q.optInt("onderdeel")) != null && byId("leden", q.optInt("lid")) != null) {
                JSONObject row = id > 0 ? byId("prestaties", id) : null;
                if (row == null) {
                    row = add("prestaties", obj("id", nextId("prestaties")));
                    answer = row.optInt("id");
                    inserted.put(tempId, answer);
                }
                put(row, "lid", q.optInt("lid"));
                put(row, "onderdeel", q.optInt("onderdeel"));
                put(row, "wedstrijd", q.optInt("wedstrijd", 0));
                put(row, "kwantiteit", q.optString("kwantiteit"));
                put(row, "estafette", "Y".equals(q.optString("estafette")));
                put(row, "datum", q.optString("datum"));
                put(row, "tijd", q.optString("tijd", "00:00:00"));
                put(row, "type", q.optInt("wedstrijd_type"));
                put(row, "plaats", q.optString("plaats"));
            }
            ids.put(answer);
        }
        return new JSONArray().put(obj("ids", ids));
    }

    // ---- activities ----------------------------------------------------------------------

    static JSONObject activiteitJson(JSONObject a, Req r) {
        int id = a.optInt("id");
        return obj("id", id, "type", a.optString("type"), "categorie", a.optString("categorie"), "naam", a.optString("naam"),
                "locatie", a.optString("locatie"), "adres", a.optString("adres"), "website", a.optString("website"),
                "datum", Store.nl(a.optString("datum")), "omschrijving_kort", a.optString("omschrijving_kort"),
                "afbeelding", r.base() + "/img/activiteit/" + id + ".png",
                "aantal_inschrijvingen", Pages.inschrijvingen(a, false), "aantal_inschrijvingen_personen", Pages.inschrijvingen(a, true),
                "url", r.club() + "activiteitPagina.php?activiteit=" + id);
    }

    // ---- groups, members, trainings ------------------------------------------------------

    static JSONObject groepJson(JSONObject g, int user) {
        int id = g.optInt("id");
        return obj("id", id, "naam", g.optString("naam"), "selectie", g.optString("selectie"),
                "islid", Store.isLid(id, user), "istrainer", Store.isTrainer(id, user),
                "team_bericht", g.optString("team_bericht"), "team_bericht_tot", g.optString("team_bericht_tot"),
                "soort", g.optInt("soort"));
    }

    static Object getGroepen(Req r) {
        int user = r.i("user");
        JSONArray out = new JSONArray();
        for (JSONObject cat : clubRows("groepcategorieen", r)) {
            boolean catLid = false;
            JSONArray soorten = new JSONArray();
            for (JSONObject s : where("groepsoorten", "categorie", cat.optInt("id"))) {
                JSONArray teams = new JSONArray();
                for (JSONObject g : where("groepen", "soort", s.optInt("id"))) {
                    JSONObject gj = groepJson(g, user);
                    catLid |= gj.optBoolean("islid");
                    teams.put(gj);
                }
                soorten.put(obj("id", s.optInt("id"), "naam", s.optString("naam"), "teams", teams));
            }
            out.put(obj("id", cat.optInt("id"), "naam", cat.optString("naam"), "code", cat.optString("code"),
                    "islid", catLid, "groepen", soorten));
        }
        return out;
    }

    /** Memberships of a group in display order: trainers/staff first, then players, grouped by role, by name. */
    static List<JSONObject> ledenVan(int groep) {
        List<JSONObject> l = where("groepleden", "groep", groep);
        l.sort(Comparator.comparing((JSONObject gl) -> gl.optBoolean("speler")).thenComparing(gl -> gl.optString("rol"))
                .thenComparing(gl -> Store.lidNaam(gl.optInt("lid"))));
        return l;
    }

    /** A GroepLid object; contact details only for users in that group. */
    static JSONObject groepLidJson(JSONObject gl, int user, String base) {
        JSONObject lid = byId("leden", gl.optInt("lid"));
        int groep = gl.optInt("groep");
        boolean contact = Store.isLid(groep, user);
        String foto = lid != null && lid.optBoolean("foto") ? base + "/img/%s/" + lid.optInt("id") + ".png" : "false";
        return obj("id", gl.optInt("id"), "lid", gl.optInt("lid"), "groep", groep, "naam", Store.lidNaam(gl.optInt("lid")),
                "rol", gl.optString("rol"), "telefoon", contact && lid != null ? lid.optString("telefoon") : "",
                "email", contact && lid != null ? lid.optString("email") : "",
                "pasfoto", String.format(foto, "pasfoto"), "pasfoto_gezicht", String.format(foto, "gezicht"),
                "speler", gl.optBoolean("speler"), "order", ledenVan(groep).indexOf(gl) + 1);
    }

    static Object getGroepLeden(Req r) {
        return list(ledenVan(r.i("groep")), gl -> groepLidJson(gl, r.i("user"), r.base()));
    }

    static Object getTrainingsDagen(Req r) {
        List<JSONObject> d = r.i("training") > 0 ? where("trainingsdagen", "training", r.i("training"))
                : where("trainingsdagen", "training", 0, "groep", r.i("groep"));
        d.sort(Comparator.comparing(o -> o.optString("datum")));
        return list(d, o -> obj("id", o.optInt("id"), "training", o.optInt("training"), "groep", o.optInt("groep"),
                "datum", Store.nl(o.optString("datum")), "afgezegd", o.optBoolean("afgezegd")));
    }

    static Object trainingsDagAfzeggen(Req r) {
        JSONObject d = byId("trainingsdagen", r.i("trainings_dag"));
        if (d == null) return "FOUT";
        put(d, "afgezegd", true);
        put(d, "regenles_inzetten", r.b("regenles_inzetten"));
        return "OK";
    }

    static Object saveTrainingsAanwezigheid(Req r) {
        JSONObject a = byId("aanwezigheid", r.i("id"));
        JSONObject dag = a == null ? null : byId("trainingsdagen", a.optInt("trainingsdag"));
        if (dag == null) return obj("success", false, "error", "onbekende aanwezigheid");
        int user = r.i("user");
        if (!Store.isTrainer(dag.optInt("groep"), user) && user != a.optInt("lid")) {
            return obj("success", false, "error", "geen trainer van deze groep");
        }
        put(a, "aanwezig", r.b("aanwezig"));
        put(a, "reden_afwezig", r.i("reden_afwezig"));
        put(a, "reden_afwezig_anders", r.s("reden_afwezig_anders"));
        put(a, "gewijzigd_door", user);
        return obj("success", true);
    }

    // ---- football: standings, matches, line-ups, events ----------------------------------

    static Object getStanden(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject s : rows("standen")) {
            int team = s.optInt("team");
            if (!Store.clubVanGroep(team).equals(r.slug) || (r.has("groep") && team != r.i("groep"))) continue;
            JSONObject g = byId("groepen", team);
            out.put(obj("id", s.optInt("id"), "team", team, "team_naam", g.optString("naam"), "soort", s.optString("soort"),
                    "json", standRijen(s.optJSONArray("rijen")).toString(), "order", s.optInt("order")));
        }
        return out;
    }

    /** Rows keyed as the app's standen_kolommen, every value a string; ranked on points, goal difference, goals. */
    static JSONArray standRijen(JSONArray rijen) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; rijen != null && i < rijen.length(); i++) rows.add(rijen.optJSONObject(i));
        Function<JSONObject, Integer> punten = t -> 3 * t.optInt("w") + t.optInt("gl") - t.optInt("pm");
        rows.sort(Comparator.comparing((JSONObject t) -> -punten.apply(t)).thenComparing(t -> t.optInt("dpt") - t.optInt("dpv"))
                .thenComparing(t -> -t.optInt("dpv")));
        JSONArray out = new JSONArray();
        for (JSONObject t : rows) {
            int w = t.optInt("w"), gl = t.optInt("gl"), v = t.optInt("v");
            out.put(obj("positie", "" + (out.length() + 1), "team", t.optString("team"), "gespeeld", "" + (w + gl + v),
                    "gewonnen", "" + w, "gelijk", "" + gl, "verloren", "" + v, "punten", "" + punten.apply(t),
                    "doelpunten", t.optInt("dpv") + "-" + t.optInt("dpt")));
        }
        return out;
    }

    /** "thuis-uit": the stored result, else computed from the goal events once every regular period ended. */
    static String uitslag(JSONObject w) {
        if (!w.optString("uitslag").isEmpty() || w.optBoolean("is_afgelast")) return w.optString("uitslag");
        JSONObject st = byId("speeltijden", w.optInt("speeltijd"));
        int periodes = 0;
        for (int i = 0; st != null && i < st.optJSONArray("periodes").length(); i++) {
            if (!st.optJSONArray("periodes").optJSONObject(i).optBoolean("optioneel")) periodes++;
        }
        int eind = 0, voor = 0, tegen = 0;
        for (JSONObject e : where("wedstrijdevents", "wedstrijd", w.optInt("id"))) {
            String naam = typeNaam(e);
            if (naam.equals("einde periode")) eind++;
            if (naam.equals("doelpunt") && e.optInt("kant") == 1) voor++;
            if (naam.equals("doelpunt") && e.optInt("kant") == 2) tegen++;
        }
        if (periodes == 0 || eind < periodes) return "";
        return w.optBoolean("uit") ? tegen + "-" + voor : voor + "-" + tegen;
    }

    static String typeNaam(JSONObject event) {
        JSONObject t = byId("wedstrijdeventtypes", event.optInt("type"));
        return t == null ? "" : t.optString("naam").toLowerCase();
    }

    static JSONObject wedstrijdJson(JSONObject w) {
        String uitslag = uitslag(w);
        return obj("id", w.optInt("id"), "datum", w.optString("datum"), "tijd", w.optString("tijd"), "teamId", w.optInt("team"),
                "team", Store.byId("groepen", w.optInt("team")).optString("naam"), "tegenstander", w.optString("tegenstander"),
                "tegenstander_club", w.optInt("tegenstander_club"), "uit", w.optBoolean("uit"),
                "vertrektijd", w.optString("vertrektijd", "0"), "type", w.optString("type"),
                "is_afgelast", w.optBoolean("is_afgelast"), "speeltijd", w.optInt("speeltijd"),
                "uitslag", uitslag, "is_uitslag", !uitslag.isEmpty());
    }

    /** ?team=<groep> (all of that team) or ?datum=<yyyy-MM-dd> (matches up to / results from that date). */
    static Object wedstrijden(Req r, boolean uitslagen) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : rows("wedstrijden")) {
            if (!Store.clubVanGroep(w.optInt("team")).equals(r.slug)) continue;
            JSONObject j = wedstrijdJson(w);
            if (j.optBoolean("is_uitslag") != uitslagen) continue;
            if (r.has("team") && r.i("team") > 0) {
                if (w.optInt("team") != r.i("team")) continue;
            } else if (!r.s("datum").isEmpty()) {
                int cmp = j.optString("datum").compareTo(r.s("datum"));
                if (uitslagen ? cmp < 0 : cmp > 0) continue;
            }
            out.add(j);
        }
        Comparator<JSONObject> c = Comparator.comparing(o -> o.optString("datum") + " " + o.optString("tijd"));
        out.sort(uitslagen ? c.reversed() : c);
        return list(out, j -> j);
    }

    static Object postWedstrijdOpstelling(Req r) {
        JSONObject w = byId("wedstrijden", r.i("wedstrijd"));
        JSONObject o = byId("opstellingen", r.i("opstelling"));
        if (w == null || o == null) return "FOUT";
        put(w, "opstelling", o.optInt("id"));
        put(o, "is_wedstrijd_opstelling", true);
        put(o, "is_basis_opstelling", false);
        put(o, "wedstrijd", w.optInt("id"));
        return "OK";
    }

    static JSONObject opstellingJson(JSONObject o, Req r) {
        JSONArray plaatsen = new JSONArray();
        JSONArray src = o.optJSONArray("plaatsen");
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject p = src.optJSONObject(i);
            JSONObject j = obj("id", p.optInt("id"), "positie", p.optInt("positie"));
            JSONObject gl = byId("groepleden", p.optInt("speler"));
            if (gl != null) put(j, "speler", groepLidJson(gl, r.i("user"), r.base()));
            plaatsen.put(j);
        }
        return obj("id", o.optInt("id"), "naam", o.optString("naam"), "is_basis_opstelling", o.optBoolean("is_basis_opstelling"),
                "is_wedstrijd_opstelling", o.optBoolean("is_wedstrijd_opstelling"), "type", o.optInt("type"),
                "team", o.optInt("team"), "plaatsen", plaatsen);
    }

    private static final Pattern PLAATS = Pattern.compile("plaats\\[(\\d+)\\]");

    /** Upserts a line-up (id 0 = new, a basis line-up until postWedstrijdOpstelling claims it); answers its id. */
    static Object postOpstelling(Req r) {
        if (byId("groepen", r.i("team")) == null || byId("opstellingstypes", r.i("type")) == null) return "FOUT";
        JSONObject o = r.i("id") > 0 ? byId("opstellingen", r.i("id")) : null;
        if (o == null) {
            o = add("opstellingen", obj("id", nextId("opstellingen"), "is_basis_opstelling", true, "is_wedstrijd_opstelling", false));
        }
        int nextPlaats = 1;
        for (JSONObject other : rows("opstellingen")) {
            JSONArray ps = other.optJSONArray("plaatsen");
            for (int i = 0; ps != null && i < ps.length(); i++) nextPlaats = Math.max(nextPlaats, ps.optJSONObject(i).optInt("id") + 1);
        }
        List<Integer> own = new ArrayList<>();
        JSONArray old = o.optJSONArray("plaatsen");
        for (int i = 0; old != null && i < old.length(); i++) own.add(old.optJSONObject(i).optInt("id"));
        TreeMap<Integer, String> sent = new TreeMap<>();
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            Matcher m = PLAATS.matcher(e.getKey());
            if (m.matches()) sent.put(Integer.parseInt(m.group(1)), e.getValue());
        }
        JSONArray plaatsen = new JSONArray();
        for (String v : sent.values()) {
            String[] f = (v + ",0,0,0").split(",");
            int id = parse(f[0]);
            plaatsen.put(obj("id", own.contains(id) && id > 0 ? id : nextPlaats++, "speler", parse(f[1]), "positie", parse(f[2])));
        }
        put(o, "team", r.i("team"));
        put(o, "type", r.i("type"));
        put(o, "naam", r.s("naam"));
        put(o, "plaatsen", plaatsen);
        return String.valueOf(o.optInt("id"));
    }

    static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Object spelerLijst(String table, Req r) {
        return list(where(table, "wedstrijd", r.i("wedstrijd")), a -> {
            JSONObject gl = byId("groepleden", a.optInt("lid"));
            return obj("id", a.optInt("id"), "lid", a.optInt("lid"), "wedstrijd", a.optInt("wedstrijd"),
                    "lid_naam", gl == null ? "" : Store.lidNaam(gl.optInt("lid")));
        });
    }

    /** action=save (wedstrijd, speler = GroepLid id) answers the id; action=deleteFromCache (id) answers OK. */
    static Object postSpelerLijst(String table, Req r) {
        String action = r.s("action");
        if (action.equals("save")) {
            JSONObject w = byId("wedstrijden", r.i("wedstrijd"));
            JSONObject gl = byId("groepleden", r.i("speler"));
            if (w == null || gl == null) return "FOUT";
            boolean gast = table.equals("wedstrijdgastspelers");
            if (gast == (gl.optInt("groep") == w.optInt("team"))) return "FOUT"; // guests from other teams, absentees from own
            List<JSONObject> existing = where(table, "wedstrijd", w.optInt("id"), "lid", gl.optInt("id"));
            if (!existing.isEmpty()) return String.valueOf(existing.get(0).optInt("id"));
            return String.valueOf(add(table, obj("id", nextId(table), "wedstrijd", w.optInt("id"), "lid", gl.optInt("id"))).optInt("id"));
        }
        if (action.equals("deleteFromCache") || action.equals("delete")) return Store.remove(table, r.i("id")) ? "OK" : "FOUT";
        return "FOUT";
    }

    static Object getWedstrijdEvents(Req r) {
        List<JSONObject> ev = where("wedstrijdevents", "wedstrijd", r.i("wedstrijd"));
        ev.sort(Comparator.comparing((JSONObject e) -> e.optInt("periode")).thenComparing(e -> e.optInt("minuut"))
                .thenComparing(e -> e.optInt("seconde")).thenComparing(e -> e.optInt("id")));
        return list(ev, e -> obj("id", e.optInt("id"), "wedstrijd", e.optInt("wedstrijd"), "type", e.optInt("type"),
                "kant", e.optInt("kant"), "periode", e.optInt("periode"), "minuut", e.optInt("minuut"),
                "seconde", e.optInt("seconde"), "tijd", e.optString("tijd"),
                "spelers", e.optJSONArray("spelers") == null ? new JSONArray() : e.optJSONArray("spelers")));
    }

    /** action=save (id 0 = new) answers the id; deleteFromCache/delete (id) and reset (wedstrijd) answer OK. */
    static Object postWedstrijdEvent(Req r) {
        String action = r.s("action");
        if (action.equals("deleteFromCache") || action.equals("delete")) return Store.remove("wedstrijdevents", r.i("id")) ? "OK" : "FOUT";
        if (action.equals("reset")) {
            for (JSONObject e : where("wedstrijdevents", "wedstrijd", r.i("wedstrijd"))) Store.remove("wedstrijdevents", e.optInt("id"));
            return "OK";
        }
        if (!action.equals("save") || byId("wedstrijden", r.i("wedstrijd")) == null || byId("wedstrijdeventtypes", r.i("type")) == null
                || r.i("kant") < 0 || r.i("kant") > 3) {
            return "FOUT";
        }
        JSONObject e = r.i("id") > 0 ? byId("wedstrijdevents", r.i("id")) : null;
        if (e == null) e = add("wedstrijdevents", obj("id", nextId("wedstrijdevents")));
        JSONArray spelers = new JSONArray();
        for (String s : r.s("spelers").split(",")) if (parse(s) > 0) spelers.put(parse(s));
        for (String k : new String[] {"wedstrijd", "type", "kant", "periode", "minuut", "seconde"}) put(e, k, r.i(k));
        put(e, "tijd", r.s("tijd"));
        put(e, "spelers", spelers);
        return String.valueOf(e.optInt("id"));
    }
}
