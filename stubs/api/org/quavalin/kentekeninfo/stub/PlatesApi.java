/*
 * Stand-in for the plates API that the app reaches through Fuel's base path. The real server can't
 * be had here, so this small server answers the same requests on a free loopback port, computing
 * every answer from the request and the vehicles in voertuigen.csv (on the class path next to
 * this class). It serves:
 *   GET  /kenteken/{plate}              one vehicle with summary and detail groups
 *   GET  /kentekens/{text}*             plates starting with text (suggestions)
 *   GET  /mapping                       filter groups over the data columns
 *   GET  /eigenschappen/{key}?...       distinct values of a column, with counts and paging
 *   GET  /voertuigen?...                vehicles matching the selections, with paging
 *   GET  /rapport/betaalmethodes        payment methods and issuers
 *   GET  /rapport/{plate}?product...    the plate's report offer
 *   POST /rapport/betaal                places an order, answers its id and payment page
 *   POST /rapport/betaalstatus          the order's status ("open" until the test calls setStatus)
 *   GET  /betalen/{id}, /img/{name}.png, /pdf/example.pdf, /pdf/preview/{plate}.pdf,
 *        /pdf/rapport/{id}.pdf          payment page, solid-colour images and PDFBox-made PDFs
 */
package org.quavalin.kentekeninfo.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.quavalin.kentekeninfo.tools.Formatter;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public final class PlatesApi {
    // JSON shapes: exactly the fields of the app's response and model classes.
    record Attribuut(String key, String name, String value, String description) {}
    record Details(String name, List<Attribuut> details) {}
    record KentekenResponse(String kenteken, String kentekenplaat, String soort, String merk, String model,
                            String handelsbenaming, String samenvatting, List<Details> details) {}
    record Voertuig(String kenteken, String kentekenplaat, String merk, String model, String soort, String afgifte) {}
    record VoertuigenResponse(int total, List<Voertuig> voertuigen) {}
    record Filter(String key, String name, String plural) {}
    record Mapping(String name, List<Filter> filters) {}
    record Eigenschap(String key, String name, String value, String description, int count, boolean selected) {}
    record EigenschappenResponse(int page, int pages, int total, List<Eigenschap> eigenschappen) {}
    record Product(String id, String name, String description, double price, boolean kilometers, boolean selected) {}
    record Rapport(String id, String kenteken, String kentekenplaat, String name, String description, String icon,
                   List<String> images, String preview, String example, List<Product> products, double price,
                   Integer kilometerstand) {}
    record RapportResponse(Rapport rapport) {}
    record PaymentIssuer(String id, String name, String image) {}
    record PaymentMethod(String id, String name, String image, List<PaymentIssuer> issuers) {}
    record PaymentMethodsResponse(List<PaymentMethod> methods) {}
    record PayRequest(String kenteken, List<String> products, Integer kilometerstand, String method, String issuer) {}
    record PayResponse(String id, String url) {}
    record PaymentStatusRequest(String payment_id, String file_id) {}
    record PaymentStatusResponse(String id, String status, String payment_url, String rapport_url) {}
    private record Order(String id, String kenteken, List<String> products, Integer kilometerstand, String method, String issuer) {}
    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    static final String REPORT = "Kentekenrapport";
    static final int PAGE = 100;
    /** Column key, name, plural. */
    private static final String[][] COLUMNS = {
            {"kenteken", "Kenteken", "Kentekens"},
            {"soort", "Soort", "Soorten"},
            {"merk", "Merk", "Merken"},
            {"model", "Model", "Modellen"},
            {"handelsbenaming", "Handelsbenaming", "Handelsbenamingen"},
            {"kleur", "Kleur", "Kleuren"},
            {"brandstof", "Brandstof", "Brandstoffen"},
            {"datum_eerste_afgifte", "Datum eerste afgifte", "Data eerste afgifte"}};
    private static final List<Product> PRODUCTS = List.of(
            new Product("historie", "Historie", "Eigenaren, import en keuringen", 4.95, false, false),
            new Product("tellerstand", "Tellerstandcontrole", "Oordeel over de opgegeven kilometerstand", 2.95, true, false),
            new Product("schade", "Schadehistorie", "Geregistreerde schades", 3.50, false, false));
    /** Image name to its solid colour. */
    private static final Map<String, Integer> COLOURS = Map.of("ideal", 0xCC0066, "creditcard", 0x1A1F71, "paypal", 0x003087,
            "ing", 0xFF6200, "rabobank", 0x000099, "abnamro", 0x009286, "rapport-icon", 0xF7B500, "rapport", 0x2E7D32);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Map<String, String>> rows = load();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, String> statuses = new ConcurrentHashMap<>();
    private final AtomicInteger orderCount = new AtomicInteger();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "plates-api");
        t.setDaemon(true);
        return t;
    });

    private PlatesApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts the stand-in on a free loopback port. */
    public static PlatesApi start() {
        try {
            PlatesApi api = new PlatesApi();
            api.server.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The test's own way to settle an order: canceled, expired, failed, open, paid, pending or unknown. */
    public void setStatus(String orderId, String status) {
        if (!orders.containsKey(orderId)) throw new IllegalArgumentException("Onbekende bestelling " + orderId);
        if (!Set.of("canceled", "expired", "failed", "open", "paid", "pending", "unknown").contains(status))
            throw new IllegalArgumentException("Onbekende status " + status);
        statuses.put(orderId, status);
    }

    /** Order ids in the order they were placed. */
    public List<String> orderIds() {
        return orders.keySet().stream().sorted(Comparator.comparingInt(id -> Integer.parseInt(id.substring(6)))).toList();
    }

    /** The same summary GET /kenteken gives, or null for an unknown plate. */
    public String samenvatting(String kenteken) {
        Map<String, String> row = find(kenteken);
        return row == null ? null : summary(row);
    }

    private static List<Map<String, String>> load() {
        try (InputStream in = PlatesApi.class.getResourceAsStream("voertuigen.csv")) {
            if (in == null) throw new IllegalStateException("voertuigen.csv not on the class path");
            List<String> lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
                    .filter(l -> !l.isBlank()).toList();
            String[] header = lines.get(0).split(";");
            List<Map<String, String>> result = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                String[] cells = line.split(";", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) row.put(header[i], cells[i].trim());
                result.add(Collections.unmodifiableMap(row));
            }
            return Collections.unmodifiableList(result);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            String[] s = Arrays.stream(raw.replaceAll("^/+|/+$", "").split("/")).map(PlatesApi::decode).toArray(String[]::new);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String route = ex.getRequestMethod() + " " + s[0] + (s.length > 1 ? "/" : "") + (s.length > 2 ? s[1] + "/" : "");
            switch (route) {
                case "GET kenteken/" -> json(ex, kenteken(s[1]));
                case "GET kentekens/" -> json(ex, suggesties(s[1]));
                case "GET mapping" -> json(ex, mapping());
                case "GET eigenschappen/" -> json(ex, eigenschappen(s[1], q));
                case "GET voertuigen" -> json(ex, voertuigen(q));
                case "GET rapport/" -> json(ex, s[1].equals("betaalmethodes") ? new PaymentMethodsResponse(paymentMethods()) : rapport(s[1], q.keySet()));
                case "POST rapport/" -> {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    if (s[1].equals("betaal")) json(ex, pay(parse(body, PayRequest.class)));
                    else if (s[1].equals("betaalstatus")) json(ex, status(parse(body, PaymentStatusRequest.class)));
                    else throw new HttpError(404, "Onbekend pad " + raw);
                }
                case "GET betalen/" -> send(ex, 200, "text/html; charset=utf-8", paymentPage(s[1]).getBytes(StandardCharsets.UTF_8));
                case "GET img/" -> send(ex, 200, "image/png", png(s[1].replaceFirst("\\.png$", "")));
                case "GET pdf/", "GET pdf/preview/", "GET pdf/rapport/" -> send(ex, 200, "application/pdf", pdf(s));
                default -> throw new HttpError(404, "Onbekend pad " + ex.getRequestMethod() + " " + raw);
            }
        } catch (HttpError e) {
            json(ex, e.code, Map.of("error", e.getMessage()));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            json(ex, 500, Map.of("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private <T> T parse(String body, Class<T> type) {
        try {
            T value = gson.fromJson(body, type);
            if (value == null) throw new HttpError(400, "Lege aanvraag");
            return value;
        } catch (com.google.gson.JsonParseException e) {
            throw new HttpError(400, "Ongeldige JSON: " + e.getMessage());
        }
    }

    private void json(HttpExchange ex, Object body) throws IOException { json(ex, 200, body); }

    private void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    // ---- vehicles ----

    private static String plate(String text) { return text.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", ""); }

    private Map<String, String> find(String kenteken) {
        String k = plate(kenteken);
        return rows.stream().filter(r -> r.get("kenteken").equals(k)).findFirst().orElse(null);
    }

    private Map<String, String> require(String kenteken) {
        Map<String, String> row = find(kenteken);
        if (row == null) throw new HttpError(404, "Kenteken " + kenteken + " niet gevonden");
        return row;
    }

    private static String summary(Map<String, String> r) {
        return String.format("De %s is een %s %s (%s) in de kleur %s op %s, voor het eerst afgegeven op %s.",
                Formatter.formatKenteken(r.get("kenteken")), r.get("merk"), r.get("model"), r.get("soort"),
                r.get("kleur").toLowerCase(Locale.ROOT), r.get("brandstof").toLowerCase(Locale.ROOT), r.get("datum_eerste_afgifte"));
    }

    private static String[] column(String key) {
        return Arrays.stream(COLUMNS).filter(c -> c[0].equals(key)).findFirst().orElse(null);
    }

    private static List<Attribuut> attributes(Map<String, String> r, String... keys) {
        return Arrays.stream(keys).map(k -> new Attribuut(k, column(k)[1], r.get(k), r.get(k))).toList();
    }

    private KentekenResponse kenteken(String kenteken) {
        Map<String, String> r = require(kenteken);
        String link = baseUrl() + "/rapport/" + r.get("kenteken") + "?historie&tellerstand";
        List<Details> details = List.of(
                new Details("Voertuig", attributes(r, "merk", "model", "handelsbenaming", "soort")),
                new Details("Kenmerken", attributes(r, "kleur", "brandstof", "datum_eerste_afgifte")),
                new Details("Rapport", List.of(new Attribuut("affiliate", "Bekijk het kentekenrapport", link, "Bekijk het kentekenrapport"))));
        return new KentekenResponse(r.get("kenteken"), Formatter.formatKenteken(r.get("kenteken")), r.get("soort"), r.get("merk"),
                r.get("model"), r.get("handelsbenaming"), summary(r), details);
    }

    private static Voertuig voertuig(Map<String, String> r) {
        return new Voertuig(r.get("kenteken"), Formatter.formatKenteken(r.get("kenteken")), r.get("merk"), r.get("model"), r.get("soort"), r.get("datum_eerste_afgifte"));
    }

    private VoertuigenResponse suggesties(String text) {
        String prefix = plate(text.replaceAll("\\*+$", ""));
        List<Voertuig> found = rows.stream().filter(r -> r.get("kenteken").startsWith(prefix)).map(PlatesApi::voertuig).toList();
        if (found.isEmpty()) throw new HttpError(404, "Geen kentekens die beginnen met " + prefix);
        return new VoertuigenResponse(found.size(), found);
    }

    private static List<Mapping> mapping() {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        groups.put("Voertuig", List.of("soort", "merk", "model"));
        groups.put("Kenmerken", List.of("kleur", "brandstof"));
        return groups.entrySet().stream().map(g -> new Mapping(g.getKey(),
                g.getValue().stream().map(k -> new Filter(k, column(k)[1], column(k)[2])).toList())).toList();
    }

    private static List<String> values(String list) {
        return Arrays.stream(list.split(",")).map(String::trim).filter(v -> !v.isEmpty()).toList();
    }

    /** Rows matching every selection (any of a key's values), skipping the paging and text keys and one ignored key. */
    private List<Map<String, String>> select(Map<String, String> q, String ignored) {
        return rows.stream().filter(r -> q.entrySet().stream().allMatch(e -> {
            if (Set.of("pagina", "text").contains(e.getKey()) || e.getKey().equals(ignored)) return true;
            List<String> wanted = values(e.getValue());
            return wanted.isEmpty() || r.containsKey(e.getKey()) && wanted.stream().anyMatch(v -> v.equalsIgnoreCase(r.get(e.getKey())));
        })).toList();
    }

    private static int page(Map<String, String> q) {
        try {
            return Math.max(1, Integer.parseInt(q.getOrDefault("pagina", "1").trim()));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Ongeldige pagina " + q.get("pagina"));
        }
    }

    private static <T> List<T> slice(List<T> all, int page) {
        return all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE));
    }

    private EigenschappenResponse eigenschappen(String key, Map<String, String> q) {
        if (column(key) == null) throw new HttpError(404, "Onbekende eigenschap " + key);
        String text = q.getOrDefault("text", "").replace("*", "").toLowerCase(Locale.ROOT);
        List<String> chosen = values(q.getOrDefault(key, ""));
        Map<String, Long> counts = select(q, key).stream().collect(Collectors.groupingBy(r -> r.get(key), Collectors.counting()));
        List<Eigenschap> all = counts.entrySet().stream()
                .filter(e -> e.getKey().toLowerCase(Locale.ROOT).contains(text))
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .map(e -> new Eigenschap(key, e.getKey(), e.getKey(), e.getValue() + (e.getValue() == 1 ? " voertuig" : " voertuigen"),
                        e.getValue().intValue(), chosen.stream().anyMatch(c -> c.equalsIgnoreCase(e.getKey()))))
                .toList();
        if (all.isEmpty()) throw new HttpError(404, "Geen " + column(key)[2].toLowerCase(Locale.ROOT) + " gevonden");
        int page = page(q);
        return new EigenschappenResponse(page, (all.size() + PAGE - 1) / PAGE, all.size(), slice(all, page));
    }

    private VoertuigenResponse voertuigen(Map<String, String> q) {
        List<Voertuig> all = select(q, null).stream().map(PlatesApi::voertuig).toList();
        if (all.isEmpty()) throw new HttpError(404, "Geen voertuigen gevonden");
        return new VoertuigenResponse(all.size(), slice(all, page(q)));
    }

    // ---- reports and payments ----

    private RapportResponse rapport(String kenteken, Set<String> selected) {
        Map<String, String> r = require(kenteken);
        String k = r.get("kenteken"), base = baseUrl();
        List<Product> products = PRODUCTS.stream().map(p -> new Product(p.id(), p.name(), p.description(), p.price(),
                p.kilometers(), selected.contains(p.id()))).toList();
        double price = Math.round(products.stream().filter(Product::selected).mapToDouble(Product::price).sum() * 100) / 100.0;
        String description = "Alles over de " + Formatter.formatKenteken(k) + " (" + r.get("merk") + " " + r.get("model") + ") in één PDF: "
                + PRODUCTS.stream().map(p -> p.name().toLowerCase(Locale.ROOT)).collect(Collectors.joining(", ")) + ".";
        return new RapportResponse(new Rapport("rapport-" + k, k, Formatter.formatKenteken(k), REPORT, description, base + "/img/rapport-icon.png",
                List.of(base + "/img/rapport.png"), base + "/pdf/preview/" + k + ".pdf", base + "/pdf/example.pdf", products, price, null));
    }

    private List<PaymentMethod> paymentMethods() {
        String img = baseUrl() + "/img/";
        return List.of(
                new PaymentMethod("ideal", "iDEAL", img + "ideal.png", List.of(
                        new PaymentIssuer("ing", "ING", img + "ing.png"),
                        new PaymentIssuer("rabobank", "Rabobank", img + "rabobank.png"),
                        new PaymentIssuer("abnamro", "ABN AMRO", img + "abnamro.png"))),
                new PaymentMethod("creditcard", "Creditcard", img + "creditcard.png", List.of()),
                new PaymentMethod("paypal", "PayPal", img + "paypal.png", List.of()));
    }

    private PayResponse pay(PayRequest p) {
        if (p.kenteken() == null || find(p.kenteken()) == null) throw new HttpError(400, "Onbekend kenteken " + p.kenteken());
        List<String> ids = p.products() == null ? List.of() : p.products();
        List<Product> chosen = PRODUCTS.stream().filter(x -> ids.contains(x.id())).toList();
        if (chosen.isEmpty() || chosen.size() != new HashSet<>(ids).size()) throw new HttpError(400, "Onbekende of geen producten: " + ids);
        if (chosen.stream().anyMatch(Product::kilometers) && (p.kilometerstand() == null || p.kilometerstand() <= 0))
            throw new HttpError(400, "Kilometerstand ontbreekt");
        PaymentMethod method = paymentMethods().stream().filter(m -> m.id().equals(p.method())).findFirst()
                .orElseThrow(() -> new HttpError(400, "Onbekende betaalmethode " + p.method()));
        boolean issuers = !method.issuers().isEmpty();
        if (issuers && method.issuers().stream().noneMatch(i -> i.id().equals(p.issuer())))
            throw new HttpError(400, "Onbekende bank " + p.issuer());
        String id = "order-" + orderCount.incrementAndGet();
        orders.put(id, new Order(id, plate(p.kenteken()), List.copyOf(ids), p.kilometerstand(), p.method(), issuers ? p.issuer() : null));
        return new PayResponse(id, baseUrl() + "/betalen/" + id);
    }

    private Order order(String id) {
        Order order = id == null ? null : orders.get(id);
        if (order == null) throw new HttpError(404, "Onbekende bestelling " + id);
        return order;
    }

    private PaymentStatusResponse status(PaymentStatusRequest req) {
        String id = req.payment_id() != null && !req.payment_id().isEmpty() ? req.payment_id() : req.file_id();
        if (id == null || id.isEmpty()) throw new HttpError(400, "payment_id of file_id ontbreekt");
        Order order = order(id);
        String status = statuses.getOrDefault(order.id(), "open");
        return status.equals("paid")
                ? new PaymentStatusResponse(order.id(), status, null, baseUrl() + "/pdf/rapport/" + order.id() + ".pdf")
                : new PaymentStatusResponse(order.id(), status, baseUrl() + "/betalen/" + order.id(), null);
    }

    private String paymentPage(String id) {
        Order o = order(id);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Betaling " + o.id() + "</title></head><body><h1>Betaling "
                + o.id() + "</h1><p>" + REPORT + " " + Formatter.formatKenteken(o.kenteken()) + " (" + String.join(", ", o.products()) + ") via "
                + o.method() + ", status " + statuses.getOrDefault(o.id(), "open") + ".</p><p><a href=\"kentekeninfo://rapport/" + o.id()
                + "\">Terug naar de app</a></p></body></html>";
    }

    private static byte[] png(String name) throws IOException {
        Integer rgb = COLOURS.get(name);
        if (rgb == null) throw new HttpError(404, "Onbekende afbeelding " + name);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** s is the decoded path: pdf/example.pdf, pdf/preview/{plate}.pdf or pdf/rapport/{id}.pdf. */
    private byte[] pdf(String[] s) throws IOException {
        String file = s[s.length - 1].replaceFirst("\\.pdf$", "");
        if (s.length == 2 && file.equals("example")) return report(rows.get(0), "Voorbeeldrapport", List.of("Alle onderdelen, met voorbeeldgegevens."));
        if (s.length == 3 && s[1].equals("preview")) return report(require(file), "Voorbeeld", List.of("Koop het rapport voor de volledige gegevens."));
        if (s.length == 3 && s[1].equals("rapport")) {
            Order o = order(file);
            if (!"paid".equals(statuses.get(o.id()))) throw new HttpError(404, "Bestelling " + o.id() + " is niet betaald");
            List<String> lines = new ArrayList<>(List.of("Bestelling: " + o.id(), "Onderdelen: " + String.join(", ", o.products())));
            if (o.kilometerstand() != null) lines.add("Opgegeven kilometerstand: " + o.kilometerstand());
            return report(require(o.kenteken()), "Rapport", lines);
        }
        throw new HttpError(404, "Onbekende PDF " + String.join("/", s));
    }

    private static byte[] report(Map<String, String> r, String kind, List<String> extra) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            String title = Formatter.formatKenteken(r.get("kenteken")) + " " + REPORT;
            doc.getDocumentInformation().setTitle(title);
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            List<String> lines = new ArrayList<>(List.of(kind, ""));
            Arrays.stream(COLUMNS).forEach(c -> lines.add(c[1] + ": " + r.get(c[0])));
            lines.add("");
            lines.addAll(extra);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 20);
                cs.newLineAtOffset(56, 780);
                cs.showText(title);
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                cs.setLeading(18);
                cs.newLine();
                for (String line : lines) {
                    cs.newLine();
                    cs.showText(line);
                }
                cs.endText();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }
}
