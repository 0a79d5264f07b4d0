/*
 * Stand-in for the back-office service of the POS app: the seed data file. Not part of the app.
 *
 * The file is sectioned: "[section]", a header line naming the columns, then CSV records. See
 * stubs/backoffice/seed-data.txt.
 */
package standin.backoffice;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SeedData {

    /** One record of a section, read by column name. */
    static final class Row {
        private final Map<String, String> values;

        Row(Map<String, String> values) {
            this.values = values;
        }

        String text(String column) {
            String value = values.get(column);
            if (value == null) {
                throw new IllegalArgumentException("Seed data: missing column " + column + " in " + values);
            }
            return value;
        }

        long id(String column) {
            return Long.parseLong(text(column));
        }

        Long optionalId(String column) {
            return text(column).isEmpty() ? null : Long.valueOf(text(column));
        }

        boolean flag(String column) {
            return Boolean.parseBoolean(text(column));
        }

        BigDecimal amount(String column) {
            return text(column).isEmpty() ? null : new BigDecimal(text(column));
        }

        /** "#RRGGBB" (or #AARRGGBB) as the signed ARGB int the client expects; "" stays "". */
        String color(String column) {
            String hex = text(column);
            if (hex.isEmpty()) {
                return "";
            }
            long argb = Long.parseLong(hex.substring(1), 16);
            if (hex.length() == 7) {
                argb |= 0xFF000000L;
            }
            return String.valueOf((int) argb);
        }
    }

    record User(long id, String username, String publicName, String password, BigDecimal maxDiscount,
                int alterTimeoutMinutes, String workingHours, boolean abortOutsideHours, Set<String> rights) {
        boolean may(String right) {
            return rights.contains("all") || rights.contains(right);
        }
    }

    record ServicePoint(long id, String name, int order, String color, long areaId, String areaName,
                        int areaOrder, boolean vip) {
    }

    record Customer(long id, String name, String vatNumber, BigDecimal discount, String address, String zip,
                    String city, String country, boolean dispatchAllowed, boolean representationAllowed) {
    }

    record TaxRate(String label, BigDecimal percent) {
    }

    record Product(long id, String name, String buttonText, String color, long categoryId, BigDecimal price,
                   String unit, boolean decimalQuantity, boolean askQuantity, int course, BigDecimal maxDiscount,
                   boolean active, boolean costFree, Long defaultPaymentMethodId, String sortIndex,
                   String comments, boolean showComments, TaxRate tax, BigDecimal stock) {
    }

    record PaymentMethod(long id, String name, BigDecimal value, String sortOrder, String code, String plugin,
                         BigDecimal tipPercent) {
    }

    record Guest(String fullName, String firstName, String lastName, String reservation, String room,
                 String company) {
    }

    record Voucher(String emso, String name, String surname, BigDecimal balance) {
    }

    final Map<String, List<Row>> sections = new LinkedHashMap<>();
    final Map<String, String> settings = new LinkedHashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, ServicePoint> servicePoints = new LinkedHashMap<>();
    final Map<Long, Customer> customers = new LinkedHashMap<>();
    final Map<String, TaxRate> taxRates = new LinkedHashMap<>();
    final Map<Long, Product> products = new LinkedHashMap<>();
    final Map<Long, PaymentMethod> paymentMethods = new LinkedHashMap<>();
    final Set<Long> salesCodes = new HashSet<>();
    final List<Guest> guests = new ArrayList<>();
    final List<Voucher> vouchers = new ArrayList<>();

    static SeedData load(Path file) throws IOException {
        SeedData seed = new SeedData();
        seed.read(Files.readString(file, StandardCharsets.UTF_8));
        seed.build();
        return seed;
    }

    /** The rows of one section of a file in the seed format, e.g. the sample orders. */
    static List<Row> loadSection(Path file, String section) throws IOException {
        SeedData data = new SeedData();
        data.read(Files.readString(file, StandardCharsets.UTF_8));
        return data.rows(section);
    }

    List<Row> rows(String section) {
        List<Row> rows = sections.get(section);
        if (rows == null) {
            throw new IllegalArgumentException("Seed data: no section [" + section + "]");
        }
        return rows;
    }

    String setting(String key) {
        return settings.getOrDefault(key, "");
    }

    private void read(String text) {
        String section = null;
        String[] header = null;
        StringBuilder pending = new StringBuilder();
        for (String line : text.split("\n", -1)) {
            line = line.replace("\r", "");
            if (pending.length() == 0) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }
                if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                    section = trimmed.substring(1, trimmed.length() - 1);
                    sections.put(section, new ArrayList<>());
                    header = null;
                    continue;
                }
            }
            // A quoted field may span lines: collect until the quotes balance.
            pending.append(pending.length() == 0 ? "" : "\n").append(line);
            if (pending.chars().filter(c -> c == '"').count() % 2 != 0) {
                continue;
            }
            String[] fields = Wire.readCsv(pending.toString()).get(0);
            pending.setLength(0);
            if (section == null) {
                throw new IllegalArgumentException("Seed data: record before any [section]");
            }
            if (header == null) {
                header = fields;
                continue;
            }
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                values.put(header[i].trim(), i < fields.length ? fields[i].trim() : "");
            }
            sections.get(section).add(new Row(values));
        }
    }

    private void build() {
        for (Row r : rows("settings")) {
            settings.put(r.text("key"), r.text("value"));
        }
        for (Row r : rows("users")) {
            users.put(r.id("id"), new User(r.id("id"), r.text("username"), r.text("publicName"),
                    r.text("password"), r.amount("maxDiscount"), Integer.parseInt(r.text("alterTimeoutMinutes")),
                    r.text("workingHours"), r.text("outsideHours").equals("abort"),
                    new HashSet<>(Arrays.asList(r.text("rights").split("\\s+")))));
        }
        Map<Long, Row> areas = new LinkedHashMap<>();
        for (Row r : rows("serviceareas")) {
            areas.put(r.id("id"), r);
        }
        for (Row r : rows("servicepoints")) {
            Row area = areas.get(r.id("areaId"));
            if (area == null) {
                throw new IllegalArgumentException("Seed data: unknown service area " + r.text("areaId"));
            }
            servicePoints.put(r.id("id"), new ServicePoint(r.id("id"), r.text("name"),
                    Integer.parseInt(r.text("order")), r.color("color"), area.id("id"), area.text("name"),
                    Integer.parseInt(area.text("order")), r.flag("vip")));
        }
        for (Row r : rows("customers")) {
            customers.put(r.id("id"), new Customer(r.id("id"), r.text("name"), r.text("vatNumber"),
                    r.amount("discount"), r.text("address"), r.text("zip"), r.text("city"), r.text("country"),
                    r.flag("dispatchAllowed"), r.flag("representationAllowed")));
        }
        for (Row r : rows("taxrates")) {
            taxRates.put(r.text("label"), new TaxRate(r.text("label"), r.amount("percent")));
        }
        for (Row r : rows("paymentmethods")) {
            paymentMethods.put(r.id("id"), new PaymentMethod(r.id("id"), r.text("name"), r.amount("value"),
                    r.text("sortOrder"), r.text("code"), r.text("plugin"), r.amount("tipPercent")));
        }
        for (Row r : rows("products")) {
            TaxRate tax = taxRates.get(r.text("tax"));
            if (tax == null) {
                throw new IllegalArgumentException("Seed data: unknown tax rate " + r.text("tax"));
            }
            products.put(r.id("id"), new Product(r.id("id"), r.text("name"), r.text("buttonText"),
                    r.color("color"), r.id("categoryId"), r.amount("price"), r.text("unit"),
                    r.flag("decimalQuantity"), r.flag("askQuantity"), Integer.parseInt(r.text("course")),
                    r.amount("maxDiscount"), r.flag("active"), r.flag("costFree"),
                    r.optionalId("defaultPaymentMethodId"), r.text("sortIndex"), r.text("comments"),
                    r.flag("showComments"), tax, r.amount("stock")));
        }
        for (Row r : rows("salescodes")) {
            salesCodes.add(r.id("id"));
        }
        for (Row r : rows("guests")) {
            guests.add(new Guest(r.text("fullName"), r.text("firstName"), r.text("lastName"),
                    r.text("reservation"), r.text("room"), r.text("company")));
        }
        for (Row r : rows("vouchers")) {
            vouchers.add(new Voucher(r.text("emso"), r.text("name"), r.text("surname"), r.amount("balance")));
        }

        // The client looks categories, products and catalog comments up by id in one space.
        Set<Long> catalogIds = new HashSet<>();
        for (String section : new String[]{"categories", "products", "catalogcomments"}) {
            for (Row r : rows(section)) {
                if (!catalogIds.add(r.id("id"))) {
                    throw new IllegalArgumentException("Seed data: catalog id " + r.text("id") + " used twice");
                }
            }
        }
    }
}
