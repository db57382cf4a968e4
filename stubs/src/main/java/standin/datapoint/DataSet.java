/*
 * Stands in for the databases behind the DataPoint servers that the FlashPoint app reads: the
 * accounts, locations, tickets and employee messages of dataset.json (beside this class), with
 * every ticket's amounts worked out from its items, the location's tax rate and its payments.
 * Used only by DataPointServer.
 */
package standin.datapoint;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class DataSet {

    String api_key;
    List<Tender> tenders;
    List<Item> menu;
    List<Corporate> corporates;
    List<Location> locations;
    List<Message> messages;

    static class Named {
        String id;
        String name;
    }

    static class Tender extends Named {
        boolean card;
    }

    static class Item extends Named {
        double price;
    }

    static class Person extends Named {
        String email;
        String password;
    }

    static class Corporate extends Named {
        List<Person> users;
    }

    static class Location extends Named {
        String address;
        String corporate_id;
        double tax_rate;
        List<Named> revenue_centers;
        List<Person> employees;
        List<Ticket> tickets;

        /** Tickets whose business day lies in [from, to]. */
        List<Ticket> between(LocalDate from, LocalDate to) {
            List<Ticket> list = new ArrayList<>();
            for (Ticket t : tickets)
                if (!t.date.isBefore(from) && !t.date.isAfter(to))
                    list.add(t);
            return list;
        }
    }

    static class Pay {
        String t;
        Double a;
        transient long cents;
    }

    static class Ticket {
        int no;
        int day;
        int covers;
        String open;
        String close;
        String emp;
        String rc;
        Map<String, Integer> items;
        double disc;
        double sc;
        double oc;
        double tip;
        List<Pay> pay = new ArrayList<>();

        // Worked out at load; amounts in cents.
        transient LocalDate date;
        transient LocalDateTime openedAt;
        transient LocalDateTime closedAt;
        transient long gross, sub, tax, total, grand, card, paid;

        LocalDateTime lastActivity() {
            return closedAt != null ? closedAt : openedAt;
        }
    }

    static class Reply {
        String from;
        int day;
        String time;
        String message;
        String image;
    }

    static class Message extends Reply {
        String id;
        String location;
        String to;
        String subject;
        List<String> read_by = new ArrayList<>();
        List<Reply> replies = new ArrayList<>();
    }

    /** Sums over a set of tickets, in cents. */
    static final class Totals {
        int tickets, covers;
        long gross, disc, sub, sc, tax, total, oc, tips, grand, card, other, due, largest;

        Totals(Collection<Ticket> list) {
            for (Ticket t : list) {
                tickets++;
                covers += t.covers;
                gross += t.gross;
                disc += cents(t.disc);
                sub += t.sub;
                sc += cents(t.sc);
                tax += t.tax;
                total += t.total;
                oc += cents(t.oc);
                tips += cents(t.tip);
                grand += t.grand;
                card += t.card;
                other += t.paid - t.card;
                due += t.grand - t.paid;
                largest = Math.max(largest, t.grand);
            }
        }
    }

    static DataSet load(LocalDate today) {
        try (Reader in = new InputStreamReader(DataSet.class.getResourceAsStream("dataset.json"), StandardCharsets.UTF_8)) {
            DataSet data = new Gson().fromJson(in, DataSet.class);
            for (Location l : data.locations)
                for (Ticket t : l.tickets)
                    data.workOut(t, l, today);
            return data;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the data set", e);
        }
    }

    private void workOut(Ticket t, Location l, LocalDate today) {
        t.date = today.plusDays(t.day);
        t.openedAt = t.date.atTime(LocalTime.parse(t.open));
        t.closedAt = t.close == null ? null : t.date.atTime(LocalTime.parse(t.close));
        for (Map.Entry<String, Integer> e : t.items.entrySet())
            t.gross += cents(item(e.getKey()).price) * e.getValue();
        t.sub = t.gross - cents(t.disc);
        t.tax = Math.round(t.sub * l.tax_rate / 100);
        t.total = t.sub + cents(t.sc) + t.tax;
        t.grand = t.total + cents(t.oc) + cents(t.tip);
        for (Pay p : t.pay) {
            p.cents = p.a != null ? cents(p.a) : t.grand - t.paid;
            t.paid += p.cents;
            if (tender(p.t).card)
                t.card += p.cents;
        }
    }

    Location location(String id) {
        return find(locations, id);
    }

    Corporate corporate(String id) {
        return find(corporates, id);
    }

    Tender tender(String id) {
        return find(tenders, id);
    }

    Item item(String id) {
        return find(menu, id);
    }

    List<Location> locationsOf(Corporate c) {
        List<Location> list = new ArrayList<>();
        for (Location l : locations)
            if (c.id.equals(l.corporate_id))
                list.add(l);
        return list;
    }

    static <T extends Named> T find(List<T> list, String id) {
        for (T n : list)
            if (n.id.equals(id))
                return n;
        return null;
    }

    static long cents(double dollars) {
        return Math.round(dollars * 100);
    }

    /** Cents as a plain dollar amount, e.g. 123456 gives "1234.56". */
    static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    /** Average in dollars, "0.00" for none. */
    static String avg(long cents, int count) {
        return money(count == 0 ? 0 : Math.round((double) cents / count));
    }

    /** Share of part in whole in percent with two decimals, 0 for an empty whole. */
    static double percent(long part, long whole) {
        return whole == 0 ? 0 : Math.round(part * 10000.0 / whole) / 100.0;
    }
}
