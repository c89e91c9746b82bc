/*
 * Stand-in for the club's web services (and the main club directory service), not the real one.
 * Pages: the HTML the app's WebViews load (activity page, performance chart, assessment view),
 * built from the stored data and the decrypted apphash, and the placeholder PNG images.
 */
package clubstub;

import static clubstub.Store.byId;
import static clubstub.Store.obj;
import static clubstub.Store.where;

import clubstub.StubServer.Reply;
import clubstub.StubServer.Req;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Builds the HTML pages that the app's WebViews load: an activity page, a member's latest
 * assessment, and a performance chart drawn as an inline SVG with a results table. It also serves
 * solid-colour PNG placeholder images. Each page reads its rows through Store's lookup helpers,
 * escapes field text with esc and wraps the body with page. The activity and assessment pages take
 * the viewing member from the decrypted apphash via Hash.of. The chart takes the member from the
 * "user" parameter instead. Each PNG is encoded once per image kind, and once per event type id
 * for the "event" kind, then reused from a static map.
 */
final class Pages {
    private static final Map<String, byte[]> PNG_CACHE = new HashMap<>();

    private Pages() {
    }

    /** The decrypted apphash "time=yyyy-MM-dd HH:mm:ss&userid=<lid>"; user 0 when absent or not a member. */
    record Hash(int user, String time) {
        static Hash of(Req r) {
            int user = 0;
            String time = "";
            for (String part : Store.decrypt(r.s("apphash")).split("&")) {
                if (part.startsWith("userid=")) user = ClubApi.parse(part.substring(7));
                if (part.startsWith("time=")) time = part.substring(5);
            }
            return new Hash(byId("leden", user) == null ? 0 : user, time);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Reply page(int status, String title, String body, String background) {
        return Reply.html(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px;color:#222;background:" + background + "}"
                + "td,th{padding:3px 8px 3px 0;text-align:left}.klein{font-size:smaller;color:#666}"
                + ".knop{display:inline-block;padding:8px 14px;background:#444;color:#fff;text-decoration:none;border-radius:4px}"
                + "</style></head><body>" + body + "</body></html>");
    }

    // ---- activity page and (un)registering -----------------------------------------------

    static int inschrijvingen(JSONObject a, boolean personen) {
        int extra = where("inschrijvingen", "activiteit", a.optInt("id")).size();
        return a.optInt(personen ? "aantal_inschrijvingen_personen" : "aantal_inschrijvingen") + extra;
    }

    static Object activiteit(Req r) {
        JSONObject a = byId("activiteiten", r.i("activiteit"));
        if (a == null) return page(404, "Onbekend", "<p>Deze activiteit bestaat niet (meer).</p>", "#fff");
        Hash h = Hash.of(r);
        StringBuilder b = new StringBuilder("<h2>").append(esc(a.optString("naam"))).append("</h2>")
                .append("<p><i>").append(esc(a.optString("omschrijving_kort"))).append("</i></p><table>")
                .append("<tr><td>Datum</td><td>").append(Store.nl(a.optString("datum"))).append("</td></tr>")
                .append("<tr><td>Categorie</td><td>").append(esc(a.optString("categorie"))).append("</td></tr>")
                .append("<tr><td>Locatie</td><td>").append(esc(a.optString("locatie"))).append("</td></tr>")
                .append("<tr><td>Adres</td><td>").append(esc(a.optString("adres"))).append("</td></tr>")
                .append("<tr><td>Website</td><td>").append(esc(a.optString("website"))).append("</td></tr></table>")
                .append("<p>").append(esc(a.optString("omschrijving"))).append("</p>")
                .append("<p>Inschrijvingen: ").append(inschrijvingen(a, false)).append(" (")
                .append(inschrijvingen(a, true)).append(" personen)</p>");
        if (h.user() > 0) {
            boolean ingeschreven = !where("inschrijvingen", "activiteit", a.optInt("id"), "lid", h.user()).isEmpty();
            b.append("<p>Voor ").append(esc(Store.lidNaam(h.user()))).append(": je bent ")
                    .append(ingeschreven ? "ingeschreven" : "niet ingeschreven").append(".</p>");
            b.append("<p class=\"klein\">Geopend vanuit de app om ").append(esc(h.time())).append("</p>");
        } else {
            b.append("<p class=\"klein\">Log in in de app om je in te schrijven.</p>");
        }
        return page(200, a.optString("naam"), b.toString(), "#fff");
    }

    // ---- assessment (beoordeling) --------------------------------------------------------

    /** Label of a "selectie" value from the onderdeel's "label:value;..." list. */
    static String label(JSONObject onderdeel, String value) {
        if (!onderdeel.optString("eenheid_type").equals("selectie")) return value + " " + onderdeel.optString("eenheid");
        for (String opt : onderdeel.optString("regex").split(";")) {
            String[] kv = opt.split(":");
            if (kv.length == 2 && kv[1].equals(value)) return kv[0];
        }
        return value;
    }

    static Object beoordeling(Req r) {
        Hash h = Hash.of(r);
        int lid = r.i("lid_id");
        if (h.user() == 0) return page(200, "Beoordeling", "<p>Log in in de app om je beoordeling te zien.</p>", "#fff");
        if (lid != h.user()) return page(403, "Beoordeling", "<p>Geen toegang tot de beoordeling van een ander lid.</p>", "#fff");
        StringBuilder b = new StringBuilder("<h2>Laatste beoordeling</h2><p>voor ").append(esc(Store.lidNaam(lid))).append("</p>");
        boolean any = false;
        for (JSONObject o : where("onderdelen", "eenheid_type", "selectie")) {
            List<JSONObject> ps = ClubApi.prestatiesVan(lid, o.optInt("id"));
            if (ps.isEmpty()) continue;
            any = true;
            b.append("<h3>").append(esc(o.optString("naam"))).append(": ").append(esc(label(o, ps.get(0).optString("kwantiteit"))))
                    .append("</h3><table><tr><th>Datum</th><th>Beoordeling</th></tr>");
            for (JSONObject p : ps) {
                b.append("<tr><td>").append(Store.nl(p.optString("datum"))).append("</td><td>")
                        .append(esc(label(o, p.optString("kwantiteit")))).append("</td></tr>");
            }
            b.append("</table>");
        }
        if (!any) b.append("<p>Er zijn nog geen beoordelingen.</p>");
        return page(200, "Beoordeling", b.toString(), "#fff");
    }

    // ---- performance chart ---------------------------------------------------------------

    /** HTML with an inline SVG line chart and a table of the member's performances on the onderdeel. */
    static Object grafiek(Req r) {
        JSONObject o = byId("onderdelen", r.i("onderdeel"));
        String colour = r.s("contentcolor").matches("[0-9a-fA-F]{6}") ? "#" + r.s("contentcolor") : "#ffffff";
        if (o == null) return page(404, "Grafiek", "<p>Onbekend onderdeel.</p>", colour);
        List<JSONObject> ps = new ArrayList<>(ClubApi.prestatiesVan(r.i("user"), o.optInt("id")));
        Collections.reverse(ps); // oldest first
        ps.removeIf(p -> Double.isNaN(ClubApi.num(p)));
        StringBuilder b = new StringBuilder("<h3>").append(esc(o.optString("naam"))).append(" &ndash; ")
                .append(esc(Store.lidNaam(r.i("user")))).append("</h3>");
        if (ps.isEmpty()) return page(200, "Grafiek", b.append("<p>Er zijn geen resultaten.</p>").toString(), colour);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        long first = LocalDate.parse(ps.get(0).optString("datum")).toEpochDay();
        long last = LocalDate.parse(ps.get(ps.size() - 1).optString("datum")).toEpochDay();
        for (JSONObject p : ps) {
            min = Math.min(min, ClubApi.num(p));
            max = Math.max(max, ClubApi.num(p));
        }
        double pad = max == min ? 1 : (max - min) * 0.15;
        min -= pad;
        max += pad;
        int w = 600, hgt = 260, m = 45;
        StringBuilder pts = new StringBuilder();
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < ps.size(); i++) {
            JSONObject p = ps.get(i);
            long day = LocalDate.parse(p.optString("datum")).toEpochDay();
            double x = m + (last == first ? (ps.size() == 1 ? 0.5 : (double) i / (ps.size() - 1)) : (double) (day - first) / (last - first)) * (w - 2 * m);
            double y = hgt - m - (ClubApi.num(p) - min) / (max - min) * (hgt - 2 * m);
            pts.append(String.format(Locale.ROOT, "%.1f,%.1f ", x, y));
            dots.append(String.format(Locale.ROOT, "<circle cx=\"%.1f\" cy=\"%.1f\" r=\"4\" fill=\"#c62828\"/>", x, y))
                    .append(String.format(Locale.ROOT, "<text x=\"%.1f\" y=\"%.1f\" font-size=\"11\" text-anchor=\"middle\">%s</text>", x, y - 8,
                            esc(p.optString("kwantiteit"))));
        }
        b.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100%\" viewBox=\"0 0 ").append(w).append(' ').append(hgt).append("\">")
                .append(String.format(Locale.ROOT, "<line x1=\"%d\" y1=\"%d\" x2=\"%d\" y2=\"%d\" stroke=\"#888\"/>", m, hgt - m, w - m, hgt - m))
                .append(String.format(Locale.ROOT, "<line x1=\"%d\" y1=\"%d\" x2=\"%d\" y2=\"%d\" stroke=\"#888\"/>", m, m, m, hgt - m))
                .append(String.format(Locale.ROOT, "<text x=\"%d\" y=\"%d\" font-size=\"11\" text-anchor=\"end\">%.2f</text>", m - 4, m + 4, max))
                .append(String.format(Locale.ROOT, "<text x=\"%d\" y=\"%d\" font-size=\"11\" text-anchor=\"end\">%.2f</text>", m - 4, hgt - m, min))
                .append(String.format(Locale.ROOT, "<text x=\"%d\" y=\"%d\" font-size=\"11\">%s</text>", m, hgt - m + 16, Store.nl(ps.get(0).optString("datum"))))
                .append(String.format(Locale.ROOT, "<text x=\"%d\" y=\"%d\" font-size=\"11\" text-anchor=\"end\">%s</text>", w - m, hgt - m + 16,
                        Store.nl(ps.get(ps.size() - 1).optString("datum"))))
                .append("<polyline fill=\"none\" stroke=\"#1565c0\" stroke-width=\"2\" points=\"").append(pts).append("\"/>")
                .append(dots).append("</svg>");
        b.append("<table><tr><th>Datum</th><th>Resultaat</th><th>Type</th><th>Plaats</th></tr>");
        for (int i = ps.size() - 1; i >= 0; i--) {
            JSONObject p = ps.get(i);
            JSONObject type = byId("wedstrijdtypes", p.optInt("type"));
            b.append("<tr><td>").append(Store.nl(p.optString("datum"))).append("</td><td>").append(esc(label(o, p.optString("kwantiteit"))))
                    .append("</td><td>").append(type == null ? "" : esc(type.optString("afkorting"))).append("</td><td>")
                    .append(esc(p.optString("plaats"))).append("</td></tr>");
        }
        b.append("</table><p class=\"klein\">").append(o.optBoolean("groterisbeter") ? "Hoger is beter." : "Lager is beter.").append("</p>");
        return page(200, "Grafiek", b.toString(), colour);
    }

    // ---- placeholder images --------------------------------------------------------------

    /** /img/<kind>/<id>.png for existing items only: one solid colour per kind. */
    static Object image(String kind, String file) {
        String id = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
        int n = ClubApi.parse(id);
        JSONObject lid = byId("leden", n);
        boolean exists = switch (kind) {
            case "club" -> ClubApi.app(id) != null;
            case "pasfoto", "gezicht" -> lid != null && lid.optBoolean("foto");
            case "event" -> byId("wedstrijdeventtypes", n) != null;
            case "activiteit" -> byId("activiteiten", n) != null;
            default -> false;
        };
        if (!exists) return Reply.error(404, "geen afbeelding " + kind + "/" + file);
        String key = kind.equals("event") ? kind + "/" + n : kind;
        return new Reply(200, "image/png", PNG_CACHE.computeIfAbsent(key, k -> switch (kind) {
            case "club" -> png(0xE65100, 96, 96);
            case "pasfoto" -> png(0x1565C0, 120, 160);
            case "gezicht" -> png(0x64B5F6, 80, 80);
            case "event" -> png(eventColour(byId("wedstrijdeventtypes", n)), 48, 48);
            default -> png(0x6A1B9A, 160, 90);
        }));
    }

    /** The cards in their own colours; every other event type a hue of its own, away from yellow and red. */
    static int eventColour(JSONObject type) {
        String naam = type.optString("naam");
        if (naam.equals("gele kaart")) return 0xFDD835;
        if (naam.equals("rode kaart")) return 0xD32F2F;
        return Color.HSBtoRGB(0.25f + (type.optInt("id") % 8) * 0.09f, 0.8f, 0.7f) & 0xFFFFFF;
    }

    static byte[] png(int rgb, int w, int h) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
