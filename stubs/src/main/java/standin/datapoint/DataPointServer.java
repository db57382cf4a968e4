/*
 * Stands in for the DataPoint servers (the back-office API hosts of the point-of-sale system) that
 * the FlashPoint app calls: login, dashboards, tickets, revenue centres, tenders, employees, items,
 * reports, employee messages, the interceptor's heartbeat and token, the failover log and the help
 * screen's speed test. Every answer is worked out from the data set (DataSet) and the request's
 * parameters. It listens on 127.0.0.1 with TLS on ports 443 and 2351 and plain http on port 80;
 * the app's host names reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file) and its
 * key pair is made at build time into target/standin/server.p12.
 */
package standin.datapoint;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import standin.datapoint.DataSet.Corporate;
import standin.datapoint.DataSet.Item;
import standin.datapoint.DataSet.Location;
import standin.datapoint.DataSet.Message;
import standin.datapoint.DataSet.Named;
import standin.datapoint.DataSet.Pay;
import standin.datapoint.DataSet.Person;
import standin.datapoint.DataSet.Reply;
import standin.datapoint.DataSet.Ticket;
import standin.datapoint.DataSet.Totals;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DataPointServer {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter STAMP_12H = DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm:ss a", Locale.US);
    private static final DateTimeFormatter TIME_12H = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    /** System properties shared by every copy of this class in the JVM (Robolectric loads one per sandbox). */
    private static final String RUNNING = "standin.datapoint.running";
    private static final String REFUSED = "standin.datapoint.refused";
    private static final String HELD = "standin.datapoint.held";
    private static final String NO_DATA = "standin.datapoint.nodata";

    private static final Gson GSON = new Gson();
    private static final Object LOCK = new Object();
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static List<HttpServer> servers;
    private static ExecutorService pool;
    private static DataSet data;
    private static LocalDate today;
    private static byte[] headerImage;

    private DataPointServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("DataPoint stand-in listening on 127.0.0.1:443, :2351 (https) and :80 (http)");
        Thread.currentThread().join();
    }

    /** Binds the ports once; later calls (also from another class loader's copy) do nothing. */
    public static synchronized void start() {
        if (servers != null)
            return;
        List<HttpServer> bound = new ArrayList<>();
        try {
            today = LocalDate.now();
            data = DataSet.load(today);
            headerImage = jpeg();
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "datapoint-standin");
                t.setDaemon(true);
                return t;
            });
            SSLContext ssl = sslContext();
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            for (int port : new int[] {443, 2351}) {
                HttpsServer s = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                bound.add(s);
            }
            bound.add(HttpServer.create(new InetSocketAddress(loopback, 80), 0));
            for (HttpServer s : bound) {
                s.createContext("/", DataPointServer::handle);
                s.setExecutor(pool);
                s.start();
            }
            servers = bound;
            System.setProperty(RUNNING, "true");
        } catch (Exception e) {
            for (HttpServer s : bound)
                s.stop(0);
            if (pool != null)
                pool.shutdown();
            if (e instanceof BindException && Boolean.getBoolean(RUNNING))
                return;
            throw new IllegalStateException("DataPoint stand-in failed to start", e);
        }
    }

    /** Every request whose Host header names this host (on any port) gets HTTP 503. */
    public static synchronized void refuseHost(String host) {
        System.setProperty(REFUSED, System.getProperty(REFUSED, "") + "," + host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US));
    }

    /** Every request whose Host header names this host gets no answer until acceptAllHosts (a server that hangs). */
    public static synchronized void holdHost(String host) {
        System.setProperty(HELD, System.getProperty(HELD, "") + "," + host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US));
    }

    /** Every request for this script (such as "get_corporate_locations.php") gets HTTP 200 with a no-data answer, until acceptAllHosts. */
    public static synchronized void answerNoData(String script) {
        System.setProperty(NO_DATA, System.getProperty(NO_DATA, "") + "," + script.toLowerCase(Locale.US));
    }

    public static synchronized void acceptAllHosts() {
        System.clearProperty(REFUSED);
        System.clearProperty(HELD);
        System.clearProperty(NO_DATA);
    }

    private static boolean listed(String property, String host) {
        return ("," + System.getProperty(property, "") + ",").contains("," + host.toLowerCase(Locale.US) + ",");
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/standin/server.p12")) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            while (listed(HELD, host))
                Thread.sleep(50);
            if (listed(REFUSED, host)) {
                send(ex, 503, error("Service unavailable"));
                return;
            }
            // The interceptor's host swap leaves "//" in paths, which URI would read as an authority.
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
            Map<String, String> p = new HashMap<>();
            if (q >= 0)
                parseForm(target.substring(q + 1), p);
            readBody(ex, p);
            if (path.startsWith("/images/")) {
                if (path.startsWith("/images/corporate_image_header/"))
                    send(ex, 200, "image/jpeg", headerImage);
                else
                    send(ex, 404, error("Not found"));
                return;
            }
            String script = path.substring(path.lastIndexOf('/') + 1);
            Object answer = listed(NO_DATA, script) ? error("No data available") : route(script, p);
            if (answer == null)
                send(ex, 404, error("Not found"));
            else
                send(ex, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, error("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, Object answer) {
        boolean html = answer instanceof String;
        byte[] body = (html ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        send(ex, status, html ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8", body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseForm(String form, Map<String, String> p) throws Exception {
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Adds the fields of a url-encoded form body. */
    private static void readBody(HttpExchange ex, Map<String, String> p) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(chunk)) > 0; )
            buf.write(chunk, 0, n);
        if (type.startsWith("application/x-www-form-urlencoded"))
            parseForm(buf.toString("UTF-8"), p);
    }

    // ---------------------------------------------------------------- endpoints

    private static Object route(String script, Map<String, String> p) {
        switch (script) {
            case "test_sessions.php":
                return ok("Session alive");
            case "generatetoken_secure.php":
                if (!data.api_key.equals(p.get("key")))
                    return error("Invalid API key");
                String token = Long.toHexString(new SecureRandom().nextLong()) + Long.toHexString(System.nanoTime());
                TOKENS.add(token);
                return ok(token);
            case "dp_time_marker.php":
                System.out.println("DataPoint stand-in log: " + p.get("where") + ": " + p.get("exact"));
                return ok("Logged");
            default:
                break;
        }
        // The app sends no token before its first token call, so only a token it was not given fails.
        String token = p.getOrDefault("token", "");
        if (!token.isEmpty() && !TOKENS.contains(token))
            return error("Invalid token");
        synchronized (LOCK) {
            switch (script) {
                case "verify_location_id.php":
                    return login(p);
                case "flashpoint_main.php":
                    return dashboard(p);
                case "get_corp_locations_sales.php":
                    return corporateDashboard(p);
                case "flashpoint_salesdata.php":
                    return salesBreakdown(p);
                case "flashpoint_details.php":
                    return ticketDashboard(p);
                case "flashpoint_statistics_alt.php":
                    return revenueCentres(p);
                case "flashpoint_tendertotals.php":
                    return tenders(p);
                case "flashpoint_servers.php":
                    return employees(p);
                case "flashpoint_items.php":
                    return items(p);
                case "get_corporate_locations.php":
                    return corporateLocations(p);
                case "get_corp_locations.php":
                    return reportLocations(p);
                case "dp_get_report.php":
                    return report(p);
                case "get_employee_messages.php":
                    return messages(p);
                case "get_employee_messages_thread.php":
                    return thread(p);
                case "insert_speed_test_image.php":
                    return speedTestUpload(p);
                default:
                    return null;
            }
        }
    }

    /** verify_location_id.php: location_id + employee_id (id or email) + password, or corporate_id + email + password. */
    private static Object login(Map<String, String> p) {
        String user = p.getOrDefault("employee_id", "");
        String password = p.getOrDefault("password", "");
        if (!p.getOrDefault("corporate_id", "").isEmpty()) {
            Corporate c = data.corporate(p.get("corporate_id"));
            if (c == null)
                return error("Invalid Corporate ID");
            Person u = person(c.users, user, password);
            if (u == null)
                return error("Invalid email or password");
            // Corporate screens send emp_id back as corporate_id, so a corporate login answers its corporate id.
            return answer(1, "Login successful", "emp_id", c.id, "employee_id", u.id, "location_name", c.name, "name", u.name);
        }
        Location l = data.location(p.get("location_id"));
        if (l == null)
            return error("Invalid Location ID");
        Person e = person(l.employees, user, password);
        if (e == null)
            return error("Invalid employee ID/email or password");
        return answer(1, "Login successful", "emp_id", e.id, "employee_id", e.id, "location_name", l.name, "name", e.name);
    }

    private static Person person(List<Person> people, String user, String password) {
        for (Person x : people)
            if ((x.id.equals(user) || x.email.equalsIgnoreCase(user)) && x.password.equals(password))
                return x;
        return null;
    }

    /** flashpoint_main.php: location_id, date, mode (daily/weekly/monthly). */
    private static Object dashboard(Map<String, String> p) {
        Location l = data.location(p.get("location_id"));
        if (l == null)
            return error("Invalid location id");
        LocalDate[] cur = range(p.get("date"), p.get("mode"));
        if (cur == null)
            return error("Invalid date or mode");
        List<Ticket> tickets = l.between(cur[0], cur[1]);
        List<Map<String, Object>> perEmployee = new ArrayList<>();
        for (Person e : l.employees) {
            List<Ticket> own = ofEmployee(tickets, e);
            if (own.isEmpty())
                continue;
            Totals t = new Totals(own);
            perEmployee.add(obj("employee", e.name, "employee_tickets", String.valueOf(t.tickets),
                    "employee_revenue", DataSet.money(t.grand), "employee_average", DataSet.avg(t.grand, t.tickets),
                    "employee_largest", DataSet.money(t.largest), "total_red", DataSet.money(t.disc),
                    "sub_total", DataSet.money(t.sub), "service_charges", DataSet.money(t.sc),
                    "other_charges", DataSet.money(t.oc), "l_pos_include_tax", DataSet.money(t.tax)));
        }
        perEmployee.sort(largestFirst("employee_revenue"));
        return answer(1, "Success", "CurrentDataResponse", list(current(l, tickets, cur)),
                "PastDataResponse", list(past(l, cur, p.get("mode"))), "EmployeeDataResponse", perEmployee);
    }

    /** get_corp_locations_sales.php: corporate_id, date, mode; current and past figures of each location. */
    private static Object corporateDashboard(Map<String, String> p) {
        Corporate c = data.corporate(p.get("corporate_id"));
        if (c == null)
            return error("Invalid corporate id");
        LocalDate[] cur = range(p.get("date"), p.get("mode"));
        if (cur == null)
            return error("Invalid date or mode");
        List<Object> rows = new ArrayList<>();
        for (Location l : data.locationsOf(c))
            rows.add(obj("location_id", l.id, "location_name", l.name,
                    "current", current(l, l.between(cur[0], cur[1]), cur), "past", past(l, cur, p.get("mode"))));
        return answer(1, "Success", "ResponseData", rows);
    }

    private static Map<String, Object> current(Location l, List<Ticket> tickets, LocalDate[] r) {
        Totals t = new Totals(tickets);
        return obj("locationId", l.id, "locationName", l.name, "grand_total", DataSet.money(t.grand),
                "total_tickets", String.valueOf(t.tickets), "ticket_average", DataSet.avg(t.grand, t.tickets),
                "largest_ticket", DataSet.money(t.largest), "total_red", DataSet.money(t.disc),
                "sub_total", DataSet.money(t.sub), "service_charges", DataSet.money(t.sc),
                "other_charges", DataSet.money(t.oc), "l_pos_include_tax", DataSet.money(t.tax),
                "range_start", r[0] + " 00:00:00", "range_end", r[1] + " 23:59:59");
    }

    /** Same day last week (daily), last week (weekly) or last month (monthly). */
    private static Map<String, Object> past(Location l, LocalDate[] cur, String mode) {
        LocalDate[] r = "monthly".equalsIgnoreCase(mode)
                ? range(cur[0].minusMonths(1).toString(), mode) : new LocalDate[] {cur[0].minusDays(7), cur[1].minusDays(7)};
        Totals t = new Totals(l.between(r[0], r[1]));
        return obj("past_revenue", DataSet.money(t.grand), "sub_total", DataSet.money(t.sub),
                "service_charges", DataSet.money(t.sc), "other_charges", DataSet.money(t.oc),
                "l_pos_include_tax", DataSet.money(t.tax), "range_start", r[0] + " 00:00:00", "range_end", r[1] + " 23:59:59");
    }

    /** flashpoint_salesdata.php: location_id, s_date, e_date. */
    private static Object salesBreakdown(Map<String, String> p) {
        Location l = data.location(p.get("location_id"));
        LocalDate[] r = dates(p.get("s_date"), p.get("e_date"));
        if (l == null || r == null)
            return error(l == null ? "Invalid location id" : "Invalid date range");
        Totals t = new Totals(l.between(r[0], r[1]));
        return answer(1, "Success", "ResponseData", list(obj("sales", DataSet.money(t.gross),
                "tickets", String.valueOf(t.tickets), "covers", String.valueOf(t.covers),
                "sub_total", DataSet.money(t.sub), "service_charges", DataSet.money(t.sc), "tax", DataSet.money(t.tax),
                "total", DataSet.money(t.total), "other_charges", DataSet.money(t.oc), "totals_tips", DataSet.money(t.tips),
                "grand_total", DataSet.money(t.grand), "payment", DataSet.money(t.other),
                "clover_payment", DataSet.money(t.card), "total_payment", DataSet.money(t.card + t.other),
                "due", DataSet.money(t.due), "l_pos_include_tax", DataSet.money(t.tax))));
    }

    /** flashpoint_details.php: location_id, start_date, e_date; open, closed and all tickets. */
    private static Object ticketDashboard(Map<String, String> p) {
        Location l = data.location(p.get("location_id"));
        LocalDate[] r = dates(p.get("start_date"), p.get("e_date"));
        if (l == null || r == null)
            return error(l == null ? "Invalid location id" : "Invalid date range");
        List<Ticket> all = l.between(r[0], r[1]);
        List<Ticket> open = new ArrayList<>();
        List<Ticket> closed = new ArrayList<>();
        for (Ticket t : all)
            (t.closedAt == null ? open : closed).add(t);
        long closedAmount = new Totals(closed).grand;
        return answer(1, "Success", "today", today.toString(), "data", obj(
                "open", ticketGroup("open", open, l, closedAmount),
                "closed", ticketGroup("closed", closed, l, closedAmount),
                "total", ticketGroup("total", all, l, closedAmount)));
    }

    private static Map<String, Object> ticketGroup(String type, List<Ticket> tickets, Location l, long closedAmount) {
        Totals t = new Totals(tickets);
        LocalDateTime lastOpen = null;
        LocalDateTime lastClosed = null;
        Ticket latest = null;
        for (Ticket x : tickets) {
            if (lastOpen == null || x.openedAt.isAfter(lastOpen))
                lastOpen = x.openedAt;
            if (x.closedAt != null && (lastClosed == null || x.closedAt.isAfter(lastClosed)))
                lastClosed = x.closedAt;
            if (latest == null || x.lastActivity().isAfter(latest.lastActivity()))
                latest = x;
        }
        return obj("type", type, "amount", DataSet.money("open".equals(type) ? t.due : t.grand),
                "num_of_covers", String.valueOf(t.covers), "num_of_tickets", String.valueOf(t.tickets),
                "all_amount_closed", DataSet.money(closedAmount),
                "employees", latest == null ? "" : DataSet.find(l.employees, latest.emp).name,
                "avg_ticket", DataSet.avg(t.grand, t.tickets), "avg_cover", DataSet.avg(t.grand, t.covers),
                "clover_payments", DataSet.money(t.card), "payments", DataSet.money(t.other), "amount_due", DataSet.money(t.due),
                "last_open_ticket", lastOpen == null ? "" : lastOpen.format(STAMP_12H),
                "last_closed_ticket", lastClosed == null ? "" : lastClosed.format(STAMP_12H));
    }

    /** flashpoint_statistics_alt.php: location_id, s_date, e_date; figures per revenue centre. */
    private static Object revenueCentres(Map<String, String> p) {
        Location l = data.location(p.get("location_id"));
        LocalDate[] r = dates(p.get("s_date"), p.get("e_date"));
        if (l == null || r == null)
            return error(l == null ? "Invalid location id" : "Invalid date range");
        List<Ticket> all = l.between(r[0], r[1]);
        if (all.isEmpty())
            return error("No data available for the selected dates.");
        long revenue = new Totals(all).grand;
        List<Object> rows = new ArrayList<>();
        for (Named rc : l.revenue_centers) {
            List<Ticket> own = new ArrayList<>();
            for (Ticket t : all)
                if (t.rc.equals(rc.id))
                    own.add(t);
            Totals t = new Totals(own);
            rows.add(obj("rev_center_id", rc.id, "rev_center_name", rc.name, "per", DataSet.percent(t.grand, revenue),
                    "revenue", DataSet.money(t.grand), "sales", DataSet.money(t.sub), "tickets", String.valueOf(t.tickets),
                    "covers", String.valueOf(t.covers), "total", DataSet.money(t.total),
                    "l_pos_include_tax", DataSet.money(t.tax), "ticket_average", DataSet.avg(t.grand, t.tickets)));
        }
        return answer(1, "Success", "ResponseData", rows);
    }

    /** flashpoint_tendertotals.php: location_id, start_date and either mode or date (range end). */
    private static Object tenders(Map<String, String> p) {
        Location l = data.location(p.get("location_id"));
        String mode = p.getOrDefault("mode", "");
        LocalDate[] r = mode.isEmpty() ? dates(p.get("start_date"), p.get("date")) : range(p.get("start_date"), mode);
        if (l == null || r == null)
            return error(l == null ? "Invalid location id" : "Invalid date or mode");
        Map<String, Object> dates = obj("range_start", r[0] + " 00:00:00", "range_end", r[1] + " 23:59:59");
        List<Ticket> tickets = l.between(r[0], r[1]);
        long paid = 0;
        for (Ticket t : tickets)
            paid += t.paid;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DataSet.Tender tender : data.tenders) {
            long amount = 0;
            int payments = 0;
            int count = 0;
            int covers = 0;
            for (Ticket t : tickets) {
                boolean used = false;
                for (Pay pay : t.pay)
                    if (pay.t.equals(tender.id)) {
                        amount += pay.cents;
                        payments++;
                        used = true;
                    }
                if (used) {
                    count++;
                    covers += t.covers;
                }
            }
            if (payments > 0)
                rows.add(obj("tender_id", tender.id, "tender_name", tender.name, "revenue", DataSet.money(amount),
                        "precentage", DataSet.percent(amount, paid), "number_point", payments, "number_ticket", count,
                        "number_cover", covers, "avg_amount", DataSet.avg(amount, payments)));
        }
        rows.sort(largestFirst("revenue"));
        if (rows.isEmpty())
            return answer(0, "No tender totals for the selected dates.", "dates", dates);
        return answer(1, "Success", "dates", dates, "data", rows);
    }

    /** flashpoint_servers.php: location_id, s_date, e_date; figures per employee. */
    private static Object employees(Map<String, String> p) {
        Location l = data.location(p.get("location_id"));
        LocalDate[] r = dates(p.get("s_date"), p.get("e_date"));
        if (l == null || r == null)
            return error(l == null ? "Invalid location id" : "Invalid date range");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Person e : l.employees) {
            List<Ticket> own = ofEmployee(l.between(r[0], r[1]), e);
            if (own.isEmpty())
                continue;
            Totals t = new Totals(own);
            LocalDateTime lastOpened = null;
            LocalDateTime lastClosed = null;
            int open = 0;
            for (Ticket x : own) {
                if (lastOpened == null || x.openedAt.isAfter(lastOpened))
                    lastOpened = x.openedAt;
                if (x.closedAt == null)
                    open++;
                else if (lastClosed == null || x.closedAt.isAfter(lastClosed))
                    lastClosed = x.closedAt;
            }
            rows.add(obj("emp_id", e.id, "employee", e.name, "total", DataSet.money(t.grand), "tips", DataSet.money(t.tips),
                    "ticket_count", String.valueOf(t.tickets), "avg_ticket", DataSet.avg(t.grand, t.tickets),
                    "open_tickets", String.valueOf(open), "closed_tickets", String.valueOf(t.tickets - open),
                    "last_opened_at", lastOpened.format(STAMP), "last_closed_at", lastClosed == null ? "" : lastClosed.format(STAMP)));
        }
        if (rows.isEmpty())
            return error("No data available for the selected dates.");
        rows.sort(largestFirst("total"));
        return answer(1, "Success", "ResponseData", rows);
    }

    /** flashpoint_items.php: location_id, s_date, e_date; the ten top items by quantity. */
    private static Object items(Map<String, String> p) {
        Location l = data.location(p.get("location_id"));
        LocalDate[] r = dates(p.get("s_date"), p.get("e_date"));
        if (l == null || r == null)
            return error(l == null ? "Invalid location id" : "Invalid date range");
        Map<String, long[]> sold = new LinkedHashMap<>();
        long whole = 0;
        for (Ticket t : l.between(r[0], r[1]))
            for (Map.Entry<String, Integer> e : t.items.entrySet()) {
                long[] s = sold.computeIfAbsent(e.getKey(), k -> new long[2]);
                s[0] += e.getValue();
                s[1] += DataSet.cents(data.item(e.getKey()).price) * e.getValue();
                whole += e.getValue();
            }
        if (sold.isEmpty())
            return error("No data available for the selected dates.");
        List<Map.Entry<String, long[]>> ranked = new ArrayList<>(sold.entrySet());
        ranked.sort((a, b) -> a.getValue()[0] != b.getValue()[0] ? Long.compare(b.getValue()[0], a.getValue()[0])
                : data.item(a.getKey()).name.compareTo(data.item(b.getKey()).name));
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, long[]> e : ranked.subList(0, Math.min(10, ranked.size()))) {
            Item item = data.item(e.getKey());
            rows.add(obj("item_id", item.id, "item_name", item.name, "quantity", String.valueOf(e.getValue()[0]),
                    "revenue", DataSet.money(e.getValue()[1]), "per", String.valueOf(DataSet.percent(e.getValue()[0], whole))));
        }
        return answer(1, "Success", "ResponseData", rows);
    }

    /** get_corporate_locations.php: corporate_id; the locations to choose from. */
    private static Object corporateLocations(Map<String, String> p) {
        Corporate c = data.corporate(p.get("corporate_id"));
        if (c == null)
            return error("Invalid corporate id");
        List<Object> rows = new ArrayList<>();
        for (Location l : data.locationsOf(c))
            rows.add(obj("corp_id", l.id, "corp_name", l.name));
        return answer(1, "Success", "ResponseData", rows);
    }

    /** get_corp_locations.php: corporate_id or location_id, date; the locations with a report that day. */
    private static Object reportLocations(Map<String, String> p) {
        LocalDate day = date(p.get("date"));
        List<Location> candidates = new ArrayList<>();
        if (!p.getOrDefault("corporate_id", "").isEmpty()) {
            Corporate c = data.corporate(p.get("corporate_id"));
            if (c == null)
                return error("Invalid corporate id");
            candidates.addAll(data.locationsOf(c));
        } else if (data.location(p.get("location_id")) != null) {
            candidates.add(data.location(p.get("location_id")));
        } else {
            return error("Invalid location id");
        }
        if (day == null)
            return error("Invalid date");
        List<Object> rows = new ArrayList<>();
        for (Location l : candidates)
            if (!l.between(day, day).isEmpty())
                rows.add(obj("location_id", l.id, "location_name", l.name));
        return answer(1, rows.isEmpty() ? "No reports for this date." : "Success", "ResponseData", rows);
    }

    /** dp_get_report.php: location_id, date (pin names the report kind); the day's report as HTML. */
    private static Object report(Map<String, String> p) {
        Location l = data.location(p.get("location_id"));
        LocalDate day = date(p.get("date"));
        if (l == null || day == null)
            return error(l == null ? "Invalid location id" : "Invalid date");
        List<Ticket> tickets = l.between(day, day);
        Totals t = new Totals(tickets);
        StringBuilder h = new StringBuilder("<html><body style=\"font-family:monospace;font-size:22px\">");
        h.append("<h2 style=\"text-align:center\">").append(esc(l.name)).append("</h2><p style=\"text-align:center\">")
                .append(esc(l.address)).append("<br>Location ").append(l.id).append("<br>Daily Report ").append(day)
                .append("</p><table width=\"100%\">");
        row(h, "Tickets", String.valueOf(t.tickets));
        row(h, "Covers", String.valueOf(t.covers));
        row(h, "Gross sales", DataSet.money(t.gross));
        row(h, "Discounts", DataSet.money(t.disc));
        row(h, "Sub total", DataSet.money(t.sub));
        row(h, "Service charges", DataSet.money(t.sc));
        row(h, "Tax", DataSet.money(t.tax));
        row(h, "Other charges", DataSet.money(t.oc));
        row(h, "Tips", DataSet.money(t.tips));
        row(h, "Grand total", DataSet.money(t.grand));
        row(h, "Paid", DataSet.money(t.card + t.other));
        row(h, "Due", DataSet.money(t.due));
        h.append("<tr><td colspan=\"2\"><b>Tenders</b></td></tr>");
        for (DataSet.Tender tender : data.tenders) {
            long amount = 0;
            for (Ticket x : tickets)
                for (Pay pay : x.pay)
                    if (pay.t.equals(tender.id))
                        amount += pay.cents;
            if (amount > 0)
                row(h, tender.name, DataSet.money(amount));
        }
        h.append("<tr><td colspan=\"2\"><b>Revenue centers</b></td></tr>");
        for (Named rc : l.revenue_centers) {
            List<Ticket> own = new ArrayList<>();
            for (Ticket x : tickets)
                if (x.rc.equals(rc.id))
                    own.add(x);
            row(h, rc.name + " (" + own.size() + ")", DataSet.money(new Totals(own).grand));
        }
        h.append("<tr><td colspan=\"2\"><b>Employees</b></td></tr>");
        for (Person e : l.employees) {
            List<Ticket> own = ofEmployee(tickets, e);
            if (!own.isEmpty())
                row(h, e.name + " (" + own.size() + ")", DataSet.money(new Totals(own).grand));
        }
        return h.append("</table></body></html>").toString();
    }

    private static void row(StringBuilder h, String label, String value) {
        h.append("<tr><td>").append(esc(label)).append("</td><td align=\"right\">").append(value).append("</td></tr>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** get_employee_messages.php: location_id, emp_id, read_id (marks that message read first). */
    private static Object messages(Map<String, String> p) {
        Location l = data.location(p.get("location_id"));
        Person me = l == null ? null : DataSet.find(l.employees, p.getOrDefault("emp_id", ""));
        if (me == null)
            return error(l == null ? "Invalid location id" : "Invalid employee id");
        Message read = message(l, p.get("read_id"));
        if (read != null && !read.read_by.contains(me.id))
            read.read_by.add(me.id);
        List<Object> rows = new ArrayList<>();
        for (Message m : data.messages) {
            if (!m.location.equals(l.id) || !(m.to.equals(me.id) || m.to.equals("all") || m.from.equals(me.id)))
                continue;
            Person from = DataSet.find(l.employees, m.from);
            LocalDateTime at = when(m);
            rows.add(0, obj("id", m.id, "name", from.name, "email", from.email, "date", at.toLocalDate().toString(),
                    "time", at.format(TIME_12H), "subject", m.subject, "message", m.message, "image", m.image,
                    "read", m.from.equals(me.id) || m.read_by.contains(me.id) ? "yes" : "no"));
        }
        if (rows.isEmpty())
            return error("No messages found.");
        return answer(1, "Success", "ResponseData", rows);
    }

    /** get_employee_messages_thread.php: location_id, msg_id; the message and its replies, oldest first. */
    private static Object thread(Map<String, String> p) {
        Location l = data.location(p.get("location_id"));
        Message m = l == null ? null : message(l, p.get("msg_id"));
        List<Object> rows = new ArrayList<>();
        if (m == null)
            return rows;
        List<Reply> posts = new ArrayList<>();
        posts.add(m);
        posts.addAll(m.replies);
        for (Reply r : posts) {
            Person from = DataSet.find(l.employees, r.from);
            rows.add(obj("id", from.id + ":" + from.email, "thread_id", m.id, "message", r.message, "emp_name", from.name,
                    "email", from.email, "datetime", when(r).format(DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm a", Locale.US)),
                    "message_image", r.image));
        }
        return rows;
    }

    /** insert_speed_test_image.php: image (base64, form body). */
    private static Object speedTestUpload(Map<String, String> p) {
        try {
            int size = Base64.getMimeDecoder().decode(p.getOrDefault("image", "")).length;
            return size == 0 ? error("No image received") : ok("Received " + size + " bytes");
        } catch (IllegalArgumentException e) {
            return error("Invalid image data");
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Message message(Location l, String id) {
        for (Message m : data.messages)
            if (m.location.equals(l.id) && m.id.equals(id))
                return m;
        return null;
    }

    private static LocalDateTime when(Reply r) {
        return today.plusDays(r.day).atTime(LocalTime.parse(r.time));
    }

    private static List<Ticket> ofEmployee(List<Ticket> tickets, Person e) {
        List<Ticket> own = new ArrayList<>();
        for (Ticket t : tickets)
            if (t.emp.equals(e.id))
                own.add(t);
        return own;
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    /** [start, end] given as dates; an empty end means the start day. */
    private static LocalDate[] dates(String start, String end) {
        LocalDate s = date(start);
        LocalDate e = end == null || end.isEmpty() ? s : date(end);
        return s == null || e == null || e.isBefore(s) ? null : new LocalDate[] {s, e};
    }

    /** The day itself (daily), its Sunday-to-Saturday week (weekly) or its calendar month (monthly). */
    private static LocalDate[] range(String day, String mode) {
        LocalDate d = date(day);
        if (d == null || mode == null)
            return null;
        switch (mode.toLowerCase(Locale.US)) {
            case "daily":
                return new LocalDate[] {d, d};
            case "weekly":
                LocalDate sunday = d.minusDays(d.getDayOfWeek().getValue() % 7);
                return new LocalDate[] {sunday, sunday.plusDays(6)};
            case "monthly":
                return new LocalDate[] {d.withDayOfMonth(1), d.withDayOfMonth(d.lengthOfMonth())};
            default:
                return null;
        }
    }

    /** Orders rows by a money field, largest first. */
    private static Comparator<Map<String, Object>> largestFirst(String key) {
        return Comparator.comparing((Map<String, Object> m) -> new BigDecimal((String) m.get(key))).reversed();
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static List<Object> list(Object item) {
        List<Object> l = new ArrayList<>();
        l.add(item);
        return l;
    }

    private static Map<String, Object> answer(int code, String message, Object... more) {
        Map<String, Object> m = obj("ResponseCode", code, "ResponseMessage", message);
        m.putAll(obj(more));
        return m;
    }

    private static Map<String, Object> ok(String message) {
        return answer(1, message);
    }

    private static Map<String, Object> error(String message) {
        return answer(0, message);
    }

    /** A picture for the image paths (the speed test downloads one). */
    private static byte[] jpeg() throws Exception {
        BufferedImage img = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x2b8dce), 640, 240, new Color(0xfc6717)));
        g.fillRect(0, 0, 640, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
