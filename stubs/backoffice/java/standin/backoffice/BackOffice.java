/*
 * Stand-in for the back-office service of the POS app: the business state. Not part of the app.
 *
 * Open orders, issued documents, payments, stock, payment-plugin transactions and tourist
 * vouchers, all in memory, with master data from SeedData. Every operation answers with the
 * response document the app's task reads (column orders as in shared/protocol.md) or throws
 * Failure, which the server turns into the error/errorType attributes.
 */
package standin.backoffice;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import standin.backoffice.SeedData.Customer;
import standin.backoffice.SeedData.PaymentMethod;
import standin.backoffice.SeedData.Product;
import standin.backoffice.SeedData.User;
import standin.backoffice.Wire.Doc;

final class BackOffice {

    /** A refused request: the message becomes the error attribute, the type errorType. */
    static final class Failure extends RuntimeException {
        final String errorType;

        Failure(String message) {
            this(message, null);
        }

        Failure(String message, String errorType) {
            super(message);
            this.errorType = errorType;
        }
    }

    static final class Line {
        final long id;
        final Product product;
        BigDecimal quantity;
        String comment;
        int course;
        BigDecimal discount;
        int version = 1;
        BigDecimal unitPrice;
        final long created;
        BigDecimal sentToKitchen = BigDecimal.ZERO;

        Line(long id, Product product, long created) {
            this.id = id;
            this.product = product;
            this.created = created;
        }
    }

    static final class Order {
        final long id;
        final String number;
        final long created;
        long userId;
        Long transferTargetUserId;
        Long servicePointId;
        Long salesCodeId;
        Long customerId;
        String comment = "";
        BigDecimal discount = BigDecimal.ZERO;
        int version;
        String status = "OPEN";
        int firedCourse;
        final List<Line> lines = new ArrayList<>();

        Order(long id, long userId, long created) {
            this.id = id;
            this.number = String.format("N%04d", id % 10000);
            this.userId = userId;
            this.created = created;
        }
    }

    static final class Payment {
        final PaymentMethod method;
        final BigDecimal amount;
        String state;

        Payment(PaymentMethod method, BigDecimal amount, String state) {
            this.method = method;
            this.amount = amount;
            this.state = state;
        }
    }

    static final class Document {
        final long id;
        final String type;
        final String number;
        final Long orderId;
        final long userId;
        final Date timestamp = new Date();
        Long servicePointId;
        Long customerId;
        String comment = "";
        BigDecimal discount = BigDecimal.ZERO;
        final List<String[]> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        final List<Payment> payments = new ArrayList<>();
        String originalPayments = "";
        String taxReference;
        String protectedTaxReference;
        String guest;
        int printCount;

        Document(long id, String type, String number, Long orderId, long userId) {
            this.id = id;
            this.type = type;
            this.number = number;
            this.orderId = orderId;
            this.userId = userId;
        }
    }

    static final class Transaction {
        final String id;
        final String plugin;
        final Document invoice;
        final Payment payment;
        final long created = System.currentTimeMillis();
        String state = "INITIALIZING";
        int polls;
        boolean cancelRequested;
        boolean started;
        BigDecimal tip = BigDecimal.ZERO;
        String transactionId;
        Map<String, String> slip;
        Document tipReceipt;

        Transaction(String id, String plugin, Document invoice, Payment payment) {
            this.id = id;
            this.plugin = plugin;
            this.invoice = invoice;
            this.payment = payment;
        }
    }

    /** What a printer attached to the back office would have printed. */
    record Printed(String kind, String title, int copies, String text) {
    }

    static final String INVOICE = "INVOICE";
    static final String DISPATCH_DOCUMENT = "DISPATCH_DOCUMENT";
    static final String REPRESENTATION = "REPRESENTATION";
    static final String ROOM_CHARGE = "ROOM_CHARGE";
    static final String SALES_ORDER = "SALES_ORDER";
    private static final Set<String> CARD_PLUGINS = Set.of("BANKART", "ADYEN", "SIX");
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final int CANCEL_BUTTON_DISABLED_SECONDS = 5;
    private static final int TRANSACTION_TIMEOUT_SECONDS = 120;

    final SeedData seed;
    final String instanceId = UUID.randomUUID().toString();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<Long, Document> documents = new LinkedHashMap<>();
    final List<Printed> printed = new ArrayList<>();
    private final Map<String, Transaction> transactions = new LinkedHashMap<>();
    private final Map<Long, BigDecimal> stock = new HashMap<>();
    private final Map<String, BigDecimal> voucherBalances = new HashMap<>();
    private final Set<String> processedRequestIds = new HashSet<>();
    private final Map<String, Integer> documentCounters = new HashMap<>();
    private final Random random = new Random();
    private long nextOrderId = 1001;
    private long nextLineId = 1;
    private long nextDocumentId = 5001;
    private long nextTransaction = 1;

    BackOffice(SeedData seed) {
        this.seed = seed;
        for (Product p : seed.products.values()) {
            if (p.stock() != null) {
                stock.put(p.id(), p.stock());
            }
        }
        for (SeedData.Voucher v : seed.vouchers) {
            voucherBalances.put(v.emso(), v.balance());
        }
    }

    // ---- users ---------------------------------------------------------------------------------

    synchronized Doc authenticate(String username, String password) {
        for (User u : seed.users.values()) {
            // The client sends a space as "_" and cannot send a literal "_", so both count the same.
            if (u.username().equals(username) && password != null
                    && u.password().replace('_', ' ').equals(password.replace('_', ' '))) {
                return new Doc().row("true");
            }
        }
        return new Doc().row("false");
    }

    synchronized Doc validateWorkingHours(String userId) {
        User user = user(userId);
        Doc doc = new Doc();
        if (!user.workingHours().isEmpty()) {
            String[] fromTo = user.workingHours().split("-");
            LocalTime now = LocalTime.now();
            if (now.isBefore(LocalTime.parse(fromTo[0])) || now.isAfter(LocalTime.parse(fromTo[1]))) {
                doc.attr("validationFailedMessage", "Outside the working hours of " + user.publicName()
                        + " (" + user.workingHours() + ")" + (user.abortOutsideHours() ? "." : ". Issue anyway?"));
                doc.attr("abortAction", user.abortOutsideHours());
            }
        }
        return doc;
    }

    // ---- orders --------------------------------------------------------------------------------

    synchronized Doc orderList(String userId) {
        Long only = userId == null ? null : user(userId).id();
        Doc doc = new Doc();
        for (Order o : orders.values()) {
            if (!o.status.equals("OPEN")
                    || (only != null && o.userId != only && !only.equals(o.transferTargetUserId))) {
                continue;
            }
            SeedData.ServicePoint sp = o.servicePointId == null ? null : seed.servicePoints.get(o.servicePointId);
            Customer customer = o.customerId == null ? null : seed.customers.get(o.customerId);
            doc.row(o.id, sp == null ? "" : sp.name(), seed.users.get(o.userId).publicName(), o.number,
                    money(total(o)), o.comment, o.transferTargetUserId, time(o.created),
                    customer == null ? "" : customer.name(), nextCourse(o) > 0);
        }
        return doc;
    }

    synchronized Doc getOrder(String orderId) {
        Order o = order(orderId);
        Doc doc = new Doc().attr("id", o.id).attr("servicePointIds", o.servicePointId).attr("number", o.number)
                .attr("comment", o.comment).attr("status", o.status).attr("discount", percent(o.discount))
                .attr("version", o.version).attr("nextCourse", nextCourse(o)).attr("userId", o.userId)
                .attr("customerId", o.customerId);
        for (Line l : o.lines) {
            doc.row(l.id, l.product.id(), quantity(l.quantity), l.comment, l.course, percent(l.discount),
                    l.version, money(l.unitPrice), l.created);
        }
        return doc;
    }

    /** One parsed row of /order/save and /order/split. */
    private record LineRow(Long id, Product product, BigDecimal quantity, String comment, int course,
                           BigDecimal discount, boolean deleted, BigDecimal price) {
    }

    private LineRow lineRow(String[] r) {
        if (r.length < 9) {
            throw new Failure("An order line needs 9 columns: " + String.join(",", r));
        }
        Product product = product(r[1]);
        return new LineRow(optionalLong(r[0]), product, decimal(r[2], "quantity"), r[3],
                parseInt(r[4], "course"), discount(r[5]), Boolean.parseBoolean(r[7]),
                r[8].isEmpty() ? null : decimal(r[8], "price"));
    }

    /** Opens the sample orders (see sample-orders.txt) as the app's saves would. */
    void openSampleOrders(List<SeedData.Row> rows) {
        Map<String, Doc> byOrder = new LinkedHashMap<>();
        for (SeedData.Row r : rows) {
            Doc order = byOrder.computeIfAbsent(r.text("order"), key -> new Doc().attr("id", "")
                    .attr("userId", r.text("userId")).attr("servicePointId", r.text("servicePointId"))
                    .attr("comment", r.text("comment")).attr("discount", "0"));
            order.row("", r.text("productId"), r.text("quantity"), "", r.text("course"), "0", "", "false", "");
        }
        for (Doc order : byOrder.values()) {
            saveOrder(order, null);
        }
    }

    synchronized Doc saveOrder(Doc req, String requestId) {
        if (requestId != null && processedRequestIds.contains(requestId)) {
            throw new Failure("This request was already processed", "INVALID_REQUEST_ID");
        }
        User user = user(req.get("userId"));
        require(user.may("saveOrder"), user.publicName() + " may not save orders");
        boolean isNew = blank(req.get("id"));
        Order order;
        if (isNew) {
            order = new Order(nextOrderId, user.id(), System.currentTimeMillis());
        } else {
            order = openOrder(req.get("id"));
            checkVersion(order, req.get("version"), true);
            checkMayChange(order, user);
        }
        Long servicePointId = servicePoint(req.get("servicePointId"), user);
        // The app does not read the sales code back, so an empty one keeps what the order has.
        Long salesCodeId = blank(req.get("salesCodeId")) ? order.salesCodeId : salesCode(req.get("salesCodeId"));
        Long customerId = blank(req.get("purchaserId")) ? null : customer(req.get("purchaserId")).id();
        BigDecimal discount = discount(req.get("discount"));
        require(discount.compareTo(maxDiscount(user)) <= 0,
                "The order discount " + percent(discount) + "% is above the limit of " + user.publicName());

        // Everything is checked before anything changes, so a refused save leaves the order as it was.
        List<LineRow> rows = new ArrayList<>();
        Map<Long, BigDecimal> stockChange = new HashMap<>();
        long now = System.currentTimeMillis();
        for (String[] r : req.rows) {
            LineRow row = lineRow(r);
            Line existing = row.id() == null ? null : line(order, row.id());
            if (row.id() != null && existing == null) {
                throw new Failure("Line " + row.id() + " is not on order " + order.number);
            }
            if (existing == null && row.deleted()) {
                continue;
            }
            BigDecimal oldQuantity = existing == null ? BigDecimal.ZERO : existing.quantity;
            BigDecimal newQuantity = row.deleted() ? BigDecimal.ZERO : row.quantity();
            if (!row.deleted()) {
                checkLine(row, user);
            }
            if (existing != null && newQuantity.compareTo(oldQuantity) < 0 && !user.may("alterOrderLines")
                    && (user.alterTimeoutMinutes() <= 0
                        || now - existing.created > user.alterTimeoutMinutes() * 60_000L)) {
                throw new Failure(user.publicName() + " may no longer reduce " + existing.product.name());
            }
            if (stock.containsKey(row.product().id())) {
                stockChange.merge(row.product().id(), newQuantity.subtract(oldQuantity), BigDecimal::add);
            }
            rows.add(row);
        }
        checkStock(stockChange);
        if (isNew && rows.isEmpty()) {
            throw new Failure("An order needs at least one line");
        }

        if (isNew) {
            orders.put(order.id, order);
            nextOrderId++;
        }
        order.servicePointId = servicePointId;
        order.salesCodeId = salesCodeId;
        order.customerId = customerId;
        order.comment = nullToEmpty(req.get("comment"));
        order.discount = discount;
        if (user.id() == nullToZero(order.transferTargetUserId)) {
            order.userId = user.id();
            order.transferTargetUserId = null;
        }
        for (LineRow row : rows) {
            Line line = row.id() == null ? null : line(order, row.id());
            if (row.deleted()) {
                order.lines.remove(line);
                continue;
            }
            if (line == null) {
                line = new Line(nextLineId++, row.product(), now);
                line.unitPrice = price(row.product(), row.price());
                order.lines.add(line);
            } else if (sameLine(line, row)) {
                continue;
            } else {
                line.version++;
                if (row.price() != null && row.product().price() == null && !row.product().costFree()) {
                    line.unitPrice = row.price();
                }
            }
            line.quantity = row.quantity();
            line.comment = row.comment();
            line.course = row.course();
            line.discount = row.discount();
        }
        stockChange.forEach((productId, change) -> stock.merge(productId, change.negate(), BigDecimal::add));
        order.version++;
        sendToKitchen(order);
        if (requestId != null) {
            processedRequestIds.add(requestId);
        }
        return new Doc().attr("orderId", order.id);
    }

    synchronized Doc splitOrder(Doc req) {
        User user = user(req.get("userId"));
        require(user.may("saveOrder"), user.publicName() + " may not change orders");
        Order order = openOrder(req.get("id"));
        checkVersion(order, req.get("version"), false);
        checkMayChange(order, user);

        // Rows with a line id give what stays on the order, rows without one what moves.
        Map<Long, BigDecimal> before = new HashMap<>();
        Map<Long, BigDecimal> after = new HashMap<>();
        Map<Line, BigDecimal> remaining = new LinkedHashMap<>();
        List<LineRow> moved = new ArrayList<>();
        for (Line l : order.lines) {
            before.merge(l.product.id(), l.quantity, BigDecimal::add);
            remaining.put(l, l.quantity);
        }
        for (String[] r : req.rows) {
            LineRow row = lineRow(r);
            if (row.id() != null) {
                Line line = line(order, row.id());
                if (line == null) {
                    throw new Failure("Line " + row.id() + " is not on order " + order.number);
                }
                require(row.quantity().signum() >= 0, "A negative quantity cannot stay on the order");
                remaining.put(line, row.quantity());
            } else {
                require(row.quantity().signum() > 0, "Moved quantities must be positive");
                moved.add(row);
            }
        }
        remaining.forEach((line, q) -> after.merge(line.product.id(), q, BigDecimal::add));
        moved.forEach(row -> after.merge(row.product().id(), row.quantity(), BigDecimal::add));
        for (Long productId : union(before.keySet(), after.keySet())) {
            BigDecimal b = before.getOrDefault(productId, BigDecimal.ZERO);
            BigDecimal a = after.getOrDefault(productId, BigDecimal.ZERO);
            require(a.compareTo(b) == 0, "The split does not add up for " + seed.products.get(productId).name()
                    + ": " + quantity(b) + " on the order, " + quantity(a) + " after the split");
        }
        require(!moved.isEmpty(), "Nothing to move to a new order");

        long now = System.currentTimeMillis();
        Order split = new Order(nextOrderId++, order.userId, now);
        split.servicePointId = order.servicePointId;
        split.salesCodeId = order.salesCodeId;
        split.customerId = order.customerId;
        split.discount = order.discount;
        split.firedCourse = order.firedCourse;
        split.version = 1;
        for (LineRow row : moved) {
            Line line = new Line(nextLineId++, row.product(), now);
            line.quantity = row.quantity();
            line.comment = row.comment();
            line.course = row.course();
            line.discount = row.discount();
            line.unitPrice = row.price() != null ? row.price() : priceOnOrder(order, row.product());
            line.sentToKitchen = released(split, line) ? line.quantity : BigDecimal.ZERO;
            split.lines.add(line);
        }
        remaining.forEach((line, q) -> {
            if (q.signum() == 0) {
                order.lines.remove(line);
            } else if (q.compareTo(line.quantity) != 0) {
                line.quantity = q;
                line.sentToKitchen = line.sentToKitchen.min(q);
                line.version++;
            }
        });
        order.version++;
        orders.put(split.id, split);
        return new Doc().attr("newOrderId", split.id);
    }

    synchronized Doc mergeOrders(Doc req) {
        User user = user(req.get("userId"));
        require(user.may("alterOrders"), user.publicName() + " may not merge orders");
        List<Order> merged = new ArrayList<>();
        for (String id : nullToEmpty(req.get("orders")).split(",")) {
            if (!id.isBlank()) {
                Order o = openOrder(id.trim());
                checkMayChange(o, user);
                if (!merged.contains(o)) {
                    merged.add(o);
                }
            }
        }
        require(merged.size() >= 2, "Select at least two orders to merge");
        Order target = merged.get(0);
        for (Order o : merged.subList(1, merged.size())) {
            target.lines.addAll(o.lines);
            o.lines.clear();
            if (target.customerId == null) {
                target.customerId = o.customerId;
            }
            o.status = "CANCELLED";
            o.version++;
        }
        target.version++;
        return new Doc().attr("orderId", target.id);
    }

    synchronized Doc changeOrder(String what, String orderId, String userId, Doc req) {
        User user = user(userId);
        require(user.may("alterOrders"), user.publicName() + " may not change orders");
        Order order = openOrder(orderId);
        checkMayChange(order, user);
        require(!req.rows.isEmpty() && req.rows.get(0).length > 0, "The new value is missing");
        String value = req.rows.get(0)[0];
        switch (what) {
            case "changeServicePoint" -> order.servicePointId = servicePoint(value, user);
            case "transferUser" -> {
                User target = user(value);
                order.transferTargetUserId = target.id() == order.userId ? null : target.id();
            }
            case "alterComment" -> order.comment = value;
            case "alterSalesCode" -> order.salesCodeId = salesCode(value);
            default -> throw new IllegalArgumentException(what);
        }
        order.version++;
        return new Doc();
    }

    synchronized Doc proceedWithNextCourse(String orderId, String userId) {
        User user = user(userId);
        Order order = openOrder(orderId);
        checkMayChange(order, user);
        int next = nextCourse(order);
        require(next > 0, "Order " + order.number + " has no course waiting");
        order.firedCourse = next;
        order.version++;
        sendToKitchen(order);
        return new Doc();
    }

    synchronized Doc stock(String productId) {
        Product product = product(productId);
        BigDecimal available = stock.get(product.id());
        require(available != null, product.name() + " is not stock-managed");
        return new Doc().attr("amountAvailable", quantity(available));
    }

    // ---- documents -----------------------------------------------------------------------------

    synchronized Doc issueInvoice(String orderId, String userId, Doc req) {
        User user = user(userId);
        require(user.may("issueInvoice"), user.publicName() + " may not issue invoices");
        Order order = openOrder(orderId);
        checkMayChange(order, user);
        require(!order.lines.isEmpty(), "Order " + order.number + " has no lines");
        BigDecimal total = total(order);
        List<Payment> payments = payments(req.get("payments"), total);

        Document invoice = newDocument(INVOICE, order, user);
        setPayments(invoice, payments, req.get("payments"));
        fiscalise(invoice);
        close(order);
        Doc doc = invoiceDoc(invoice);
        startPluginPayment(invoice, doc);
        return doc;
    }

    synchronized Doc issueDocument(String type, String orderId, String userId, Doc req) {
        User user = user(userId);
        Order order = openOrder(orderId);
        require(!order.lines.isEmpty(), "Order " + order.number + " has no lines");
        Customer customer = order.customerId == null ? null : seed.customers.get(order.customerId);
        switch (type) {
            case DISPATCH_DOCUMENT -> {
                require(user.may("issueDispatchDocument"), user.publicName() + " may not issue dispatch documents");
                require(customer != null && customer.dispatchAllowed(),
                        "A dispatch document needs a customer who may receive one");
            }
            case REPRESENTATION -> {
                require(user.may("issueRepresentation"), user.publicName() + " may not issue representations");
                require(customer != null && customer.representationAllowed(),
                        "A representation needs a customer who may receive one");
            }
            case ROOM_CHARGE -> {
                require(user.may("roomCharge"), user.publicName() + " may not charge orders to rooms");
                require(Boolean.parseBoolean(seed.setting("externalInvoicingPluginEnabled")),
                        "Room charges are not enabled");
            }
            case SALES_ORDER -> require(user.may("printSalesOrder"), user.publicName() + " may not print sales orders");
            default -> throw new IllegalArgumentException(type);
        }
        if (!type.equals(SALES_ORDER)) {
            checkMayChange(order, user);
        }
        Document document = newDocument(type, order, user);
        if (type.equals(ROOM_CHARGE)) {
            SeedData.Guest guest = seed.guests.stream()
                    .filter(g -> g.room().equals(req.get("roomNumber")) && g.reservation().equals(req.get("reservationNumber")))
                    .findFirst().orElseThrow(() -> new Failure("No guest with reservation "
                            + req.get("reservationNumber") + " in room " + req.get("roomNumber")));
            document.guest = guest.fullName() + ", room " + guest.room() + ", reservation " + guest.reservation();
        }
        if (!type.equals(SALES_ORDER)) {
            close(order);
        }
        Doc doc = documentDoc(document);
        if (type.equals(ROOM_CHARGE)) {
            // The client prints the room and the guest from these (RoomChargeDraftPrint extra data).
            doc.attr("roomNumber", req.get("roomNumber")).attr("fullName", req.get("fullName"));
        }
        return doc;
    }

    synchronized Doc searchGuests(String term) {
        String t = term.trim().toLowerCase();
        Doc doc = new Doc();
        for (SeedData.Guest g : seed.guests) {
            if ((g.fullName() + " " + g.room() + " " + g.reservation() + " " + g.company()).toLowerCase().contains(t)) {
                doc.row(g.fullName(), g.firstName(), g.lastName(), g.reservation(), g.room(), g.company());
            }
        }
        return doc;
    }

    /** Printing on the back office's own printer: invoices, dispatch documents, all others. */
    synchronized Doc printOnServer(String kind, String documentId, String userId) {
        User user = user(userId);
        Document d = document(documentId);
        String right;
        switch (kind) {
            case INVOICE -> {
                require(d.type.equals(INVOICE), "Document " + d.number + " is not an invoice");
                right = "reprintReceipt";
            }
            case DISPATCH_DOCUMENT -> {
                require(d.type.equals(DISPATCH_DOCUMENT), "Document " + d.number + " is not a dispatch document");
                right = "reprintDispatchDocument";
            }
            default -> {
                require(!d.type.equals(INVOICE) && !d.type.equals(DISPATCH_DOCUMENT),
                        "Document " + d.number + " has its own print path");
                right = d.type.equals(REPRESENTATION) ? "reprintRepresentation" : null;
            }
        }
        require(d.printCount == 0 || right == null || user.may(right),
                user.publicName() + " may not reprint " + d.number);
        int copies = d.type.equals(INVOICE) || d.type.equals(SALES_ORDER) ? 1
                : Integer.parseInt(seed.setting("dispatchDocumentCopies"));
        printed.add(new Printed(d.type, d.number, copies, render(d)));
        d.printCount++;
        return new Doc();
    }

    synchronized Doc increasePrintCounter(String documentId) {
        document(documentId).printCount++;
        return new Doc();
    }

    synchronized Doc printTestPage() {
        printed.add(new Printed("TEST", "Test page", 1, seed.rows("device").get(0).text("name")
                + "\nPrinter test page\n" + timestamp(new Date()) + "\n"));
        return new Doc();
    }

    synchronized Doc latestInvoices(String userId) {
        User user = user(userId);
        List<Document> mine = new ArrayList<>();
        for (Document d : documents.values()) {
            if (d.type.equals(INVOICE) && d.userId == user.id()) {
                mine.add(d);
            }
        }
        // Oldest first: the app shows the rows in reverse order.
        Doc doc = new Doc();
        for (Document d : mine.subList(Math.max(0, mine.size() - 20), mine.size())) {
            SeedData.ServicePoint sp = d.servicePointId == null ? null : seed.servicePoints.get(d.servicePointId);
            List<String> methods = new ArrayList<>();
            for (Payment p : d.payments) {
                methods.add(p.method.name() + (p.state.equals("paid") ? "" : " (" + p.state + ")"));
            }
            // The client's columns: id, number, time, service point, total, sales agent, payment
            // methods, issuer e-mail, currency, cash register id, page URL, comment. The stand-in
            // has one cash register and no e-mails or invoice pages.
            doc.row(d.id, d.number, timestamp(d.timestamp), sp == null ? "" : sp.name(), money(d.total),
                    seed.users.get(d.userId).publicName(), String.join(", ", methods), "",
                    seed.setting("currencyCode"), 1, "", d.comment);
        }
        return doc;
    }

    synchronized Doc lastInvoice(String userId) {
        User user = user(userId);
        Document last = null;
        for (Document d : documents.values()) {
            if (d.type.equals(INVOICE) && d.userId == user.id()) {
                last = d;
            }
        }
        require(last != null, user.publicName() + " has not issued an invoice yet");
        return invoiceDoc(last);
    }

    /** The id is the invoice id, which /invoice/latest sends in its column 0. */
    synchronized Doc alterPayments(String invoiceId, String userId, Doc req) {
        User user = user(userId);
        require(user.may("issueInvoice"), user.publicName() + " may not change payments");
        Document invoice = document(invoiceId);
        require(invoice.type.equals(INVOICE), "Document " + invoice.number + " is not an invoice");
        List<Payment> payments = payments(req.get("payments"), invoice.total);
        for (Transaction t : transactions.values()) {
            if (t.invoice == invoice && !isFinal(t.state)) {
                t.state = "VOIDED";
            }
        }
        setPayments(invoice, payments, req.get("payments"));
        Doc doc = new Doc().attr("paymentsString", paymentsString(invoice));
        startPluginPayment(invoice, doc);
        return doc;
    }

    // ---- payment plugins -----------------------------------------------------------------------

    /**
     * A transaction shows INITIALIZING on the first poll, PENDING on the next two and PAID from
     * the fourth on; a cancel before that makes it CANCELLED.
     */
    synchronized Doc transactionStatus(String id) {
        Transaction t = transaction(id);
        t.polls++;
        if (!isFinal(t.state)) {
            if (t.cancelRequested) {
                t.state = "CANCELLED";
                t.payment.state = "cancelled";
                t.slip = slip(t, false);
            } else if (t.polls == 1) {
                t.state = "INITIALIZING";
            } else if (t.polls <= 3) {
                t.state = "PENDING";
            } else {
                t.state = "PAID";
                t.payment.state = "paid";
                BigDecimal tipPercent = t.payment.method.tipPercent() == null ? BigDecimal.ZERO
                        : t.payment.method.tipPercent();
                t.tip = round(t.payment.amount.multiply(tipPercent).divide(HUNDRED, 2, RoundingMode.HALF_UP));
                t.transactionId = "P" + t.id;
                t.slip = slip(t, true);
            }
        }
        Doc doc = new Doc().attr("transactionState", t.state);
        if (t.state.equals("INITIALIZING")) {
            return doc;
        }
        boolean card = CARD_PLUGINS.contains(t.plugin);
        doc.attr("tokenValue", card ? "" : t.plugin + t.id.substring(2) + String.format("%08d", t.created % 100_000_000))
                .attr("transactionTimestamp", t.created).attr("grossTotal", money(t.payment.amount))
                .attr("tipAmount", money(t.tip)).attr("tipPercentage", percentNumber(t.payment.method.tipPercent()))
                .attr("timeoutSeconds", TRANSACTION_TIMEOUT_SECONDS).attr("cancellable", !isFinal(t.state))
                .attr("shouldPrintSlip", card).attr("shouldPrintToken", !card)
                .attr("tipIncluded", t.tip.signum() > 0).attr("receiptForTipMustBeIssued", t.tip.signum() > 0);
        if (t.transactionId != null) {
            doc.attr("transactionId", t.transactionId);
        }
        if (t.slip != null) {
            t.slip.forEach(doc::attr);
        }
        return doc;
    }

    synchronized Doc cancelTransaction(String userId, String id) {
        user(userId);
        Transaction t = transaction(id);
        if (t.state.equals("PAID")) {
            return new Doc().attr("successfully", false);
        }
        t.cancelRequested = true;
        return new Doc().attr("successfully", true);
    }

    synchronized Doc startDelayedTransaction(String plugin, String id) {
        Transaction t = transaction(id);
        require(t.plugin.equals(plugin), "Transaction " + id + " belongs to " + t.plugin + ", not " + plugin);
        require(!isFinal(t.state), "Transaction " + id + " is already " + t.state);
        t.started = true;
        return new Doc();
    }

    synchronized Doc printSlip(String id) {
        Transaction t = transaction(id);
        require(t.slip != null, "Transaction " + id + " has no slip yet");
        StringBuilder text = new StringBuilder();
        t.slip.forEach((k, v) -> text.append(k).append(": ").append(v).append('\n'));
        printed.add(new Printed("SLIP", t.id, 1, text.toString()));
        return new Doc();
    }

    synchronized Doc receiptForTip(String transactionId) {
        Transaction t = transactions.values().stream().filter(x -> transactionId.equals(x.transactionId))
                .findFirst().orElseThrow(() -> new Failure("No transaction " + transactionId));
        require(t.tip.signum() > 0, "Transaction " + transactionId + " has no tip");
        if (t.tipReceipt == null) {
            SeedData.TaxRate untaxed = seed.taxRates.values().stream().filter(r -> r.percent().signum() == 0)
                    .findFirst().orElseThrow(() -> new Failure("The seed data has no 0% tax rate for tips"));
            Document receipt = new Document(nextDocumentId++, INVOICE, nextNumber(INVOICE), null, t.invoice.userId);
            receipt.servicePointId = t.invoice.servicePointId;
            receipt.rows.add(new String[]{"Napitnina", "1", percentNumber(untaxed.percent()), money(t.tip),
                    "0", "0", "", taxLabel(untaxed), "", money(t.tip)});
            receipt.total = t.tip;
            receipt.payments.add(new Payment(t.payment.method, t.tip, "paid"));
            receipt.originalPayments = t.payment.method.code() + "," + money(t.tip);
            fiscalise(receipt);
            documents.put(receipt.id, receipt);
            t.tipReceipt = receipt;
        }
        return invoiceDoc(t.tipReceipt);
    }

    // ---- tourist vouchers ----------------------------------------------------------------------

    synchronized Doc voucherBalance(String emso, String name, String surname) {
        SeedData.Voucher v = voucher(emso, name, surname);
        return new Doc().attr("availableBalance21", money(voucherBalances.get(v.emso())));
    }

    /** Checks the redemption rows against the balances and the invoice's voucher payment. */
    synchronized Doc redeemVouchers(Doc req, String userId, boolean deposit) {
        if (deposit) {
            user(userId);
        }
        Document invoice = document(req.get("invoiceId"));
        Payment bon = invoice.payments.stream()
                .filter(p -> p.method.plugin().equals("EDAVKIBON") && p.state.equals("pending")).findFirst()
                .orElseThrow(() -> new Failure("Invoice " + invoice.number + " has no open tourist voucher payment"));
        require(!req.rows.isEmpty(), "No vouchers given");
        Map<String, BigDecimal> used = new LinkedHashMap<>();
        BigDecimal sum = BigDecimal.ZERO;
        for (String[] r : req.rows) {
            require(r.length >= 6, "A voucher row needs 6 columns");
            SeedData.Voucher v = voucher(r[1], r[2], r[3]);
            BigDecimal amount = decimal(r[4], "amount");
            require(amount.signum() > 0, "The amount for " + r[2] + " " + r[3] + " must be positive");
            require(r[5].isEmpty() || r[5].matches("\\d+"), "Bad buyer index " + r[5]);
            used.merge(v.emso(), amount, BigDecimal::add);
            sum = sum.add(amount);
        }
        for (Map.Entry<String, BigDecimal> e : used.entrySet()) {
            BigDecimal balance = voucherBalances.get(e.getKey());
            require(e.getValue().compareTo(balance) <= 0,
                    "Voucher " + e.getKey() + " has only " + money(balance) + " left");
        }
        require(sum.compareTo(bon.amount) <= 0,
                "The vouchers (" + money(sum) + ") exceed the voucher payment of " + money(bon.amount));
        if (deposit) {
            used.forEach((emso, amount) -> voucherBalances.merge(emso, amount.negate(), BigDecimal::add));
            List<Payment> payments = new ArrayList<>(invoice.payments);
            payments.set(payments.indexOf(bon), new Payment(bon.method, round(sum), "paid"));
            if (sum.compareTo(bon.amount) < 0) {
                payments.add(new Payment(cashMethod(), round(bon.amount.subtract(sum)), "paid"));
            }
            replacePayments(invoice, payments);
        }
        return new Doc();
    }

    synchronized Doc cancelVoucherPayment(String userId, String invoiceId) {
        user(userId);
        Document invoice = document(invoiceId);
        List<Payment> payments = new ArrayList<>();
        for (Payment p : invoice.payments) {
            boolean pendingBon = p.method.plugin().equals("EDAVKIBON") && p.state.equals("pending");
            payments.add(pendingBon ? new Payment(cashMethod(), p.amount, "paid") : p);
        }
        replacePayments(invoice, payments);
        return new Doc();
    }

    // ---- helpers: orders -----------------------------------------------------------------------

    private void checkLine(LineRow row, User user) {
        Product p = row.product();
        require(row.quantity().signum() > 0, "The quantity of " + p.name() + " must be positive");
        require(p.decimalQuantity() || row.quantity().stripTrailingZeros().scale() <= 0,
                p.name() + " is sold in whole units");
        require(p.price() != null || p.costFree() || row.price() != null, p.name() + " needs a price");
        BigDecimal limit = maxDiscount(user).min(p.maxDiscount() == null ? BigDecimal.ZERO : p.maxDiscount());
        require(row.discount().compareTo(limit) <= 0, "The discount on " + p.name() + " is above " + percent(limit) + "%");
    }

    private boolean sameLine(Line line, LineRow row) {
        return line.quantity.compareTo(row.quantity()) == 0 && line.comment.equals(row.comment())
                && line.course == row.course() && line.discount.compareTo(row.discount()) == 0
                && (row.price() == null || row.price().compareTo(line.unitPrice) == 0);
    }

    private void checkStock(Map<Long, BigDecimal> change) {
        for (Map.Entry<Long, BigDecimal> e : change.entrySet()) {
            BigDecimal available = stock.get(e.getKey());
            if (e.getValue().compareTo(available) > 0) {
                throw new Failure("Not enough " + seed.products.get(e.getKey()).name() + " in stock ("
                        + quantity(available) + " left)", "INSUFFICIENT_STOCK");
            }
        }
    }

    /** A save of an existing order must name its version; without one it comes from a stale screen. */
    private void checkVersion(Order order, String version, boolean required) {
        boolean missing = blank(version) || version.equals("null");
        if (missing ? required : parseInt(version, "version") != order.version) {
            throw new Failure("Order " + order.number + " was changed on another device; open it again",
                    "CONCURRENT_ORDER_MODIFICATION");
        }
    }

    private void checkMayChange(Order order, User user) {
        require(order.userId == user.id() || user.id() == nullToZero(order.transferTargetUserId)
                || user.may("alterOthersOrders"), "Order " + order.number + " belongs to "
                + seed.users.get(order.userId).publicName());
    }

    /** Lines of released courses (course -1 or up to the fired one) go to the kitchen when added. */
    private void sendToKitchen(Order order) {
        if (order.firedCourse == 0) {
            order.firedCourse = order.lines.stream().mapToInt(l -> l.course).filter(c -> c > 0).min().orElse(0);
        }
        StringBuilder text = new StringBuilder();
        for (Line l : order.lines) {
            BigDecimal unsent = l.quantity.subtract(l.sentToKitchen);
            if (released(order, l) && unsent.signum() > 0) {
                text.append(quantity(unsent)).append(" x ").append(l.product.name())
                        .append(l.comment.isEmpty() ? "" : " (" + l.comment + ")").append('\n');
                l.sentToKitchen = l.quantity;
            }
        }
        if (text.length() > 0) {
            SeedData.ServicePoint sp = order.servicePointId == null ? null : seed.servicePoints.get(order.servicePointId);
            printed.add(new Printed("KITCHEN", order.number, 1,
                    (sp == null ? "" : sp.name() + "\n") + order.number + "\n" + text));
        }
    }

    private static boolean released(Order order, Line line) {
        return line.course <= 0 || line.course <= order.firedCourse;
    }

    private static int nextCourse(Order order) {
        return order.lines.stream().mapToInt(l -> l.course).filter(c -> c > 0 && c > order.firedCourse)
                .min().orElse(-1);
    }

    private void close(Order order) {
        order.status = "CLOSED";
        order.transferTargetUserId = null;
        order.version++;
    }

    private BigDecimal price(Product product, BigDecimal sent) {
        if (product.costFree()) {
            return product.price() == null ? BigDecimal.ZERO : product.price();
        }
        return product.price() != null ? product.price() : sent;
    }

    private BigDecimal priceOnOrder(Order order, Product product) {
        for (Line l : order.lines) {
            if (l.product == product) {
                return l.unitPrice;
            }
        }
        return price(product, null);
    }

    private static BigDecimal lineTotal(Line l, BigDecimal orderDiscount) {
        return round(l.quantity.multiply(l.unitPrice).multiply(keep(l.discount)).multiply(keep(orderDiscount)));
    }

    static BigDecimal total(Order o) {
        BigDecimal total = BigDecimal.ZERO;
        for (Line l : o.lines) {
            total = total.add(lineTotal(l, o.discount));
        }
        return total;
    }

    /** The share left after a discount percentage: 10 gives 0.9. */
    private static BigDecimal keep(BigDecimal discount) {
        return BigDecimal.ONE.subtract(discount.divide(HUNDRED));
    }

    // ---- helpers: documents and payments -------------------------------------------------------

    private Document newDocument(String type, Order order, User user) {
        Document d = new Document(nextDocumentId++, type, nextNumber(type), order.id, user.id());
        d.servicePointId = order.servicePointId;
        d.customerId = order.customerId;
        d.comment = order.comment;
        d.discount = order.discount;
        for (Line l : order.lines) {
            BigDecimal total = lineTotal(l, order.discount);
            // The app reads the tax rate from the number in the label (column 7) and applies the
            // line and document discounts itself to column 9, the gross amount before them.
            d.rows.add(new String[]{l.product.name() + (l.comment.isEmpty() ? "" : " (" + l.comment + ")"),
                    quantity(l.quantity), percentNumber(l.product.tax().percent()), money(l.unitPrice),
                    percentNumber(l.discount), percentNumber(order.discount), l.product.unit(),
                    taxLabel(l.product.tax()), percent(l.discount), money(l.quantity.multiply(l.unitPrice))});
            d.total = d.total.add(total);
        }
        documents.put(d.id, d);
        return d;
    }

    private String nextNumber(String type) {
        int n = documentCounters.merge(type, 1, Integer::sum);
        return switch (type) {
            case INVOICE -> seed.setting("orgUnitCode") + "-" + seed.setting("workstationCode") + "-" + n;
            case DISPATCH_DOCUMENT -> "DOB-" + n;
            case REPRESENTATION -> "REP-" + n;
            case ROOM_CHARGE -> "SOB-" + n;
            default -> "PON-" + n;
        };
    }

    /**
     * "methodId%amount" entries joined by ",". They must cover the total; more is allowed only as
     * change out of the cash paid. At most one payment may go through a payment plugin.
     */
    private List<Payment> payments(String text, BigDecimal total) {
        require(!blank(text), "No payments given");
        List<Payment> payments = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal cash = BigDecimal.ZERO;
        int plugins = 0;
        for (String entry : text.split(",")) {
            String[] idAndAmount = entry.split("%");
            require(idAndAmount.length == 2, "Bad payment " + entry);
            PaymentMethod method = seed.paymentMethods.get(Long.parseLong(idAndAmount[0].trim()));
            require(method != null, "Unknown payment method " + idAndAmount[0]);
            BigDecimal amount = decimal(idAndAmount[1], "payment");
            require(amount.signum() > 0, "Payments must be positive");
            if (!method.plugin().isEmpty()) {
                plugins++;
            }
            if (method == cashMethod()) {
                cash = cash.add(amount);
            }
            sum = sum.add(amount);
            payments.add(new Payment(method, round(amount), method.plugin().isEmpty() ? "paid" : "pending"));
        }
        require(sum.compareTo(total) >= 0, "The payments (" + money(sum) + ") do not cover the total of " + money(total));
        BigDecimal change = sum.subtract(total);
        require(change.compareTo(cash) <= 0, "The payments exceed the total by " + money(change)
                + "; only cash can be given back");
        require(plugins <= 1, "Only one electronic payment per invoice");
        if (change.signum() > 0) {
            for (int i = 0; i < payments.size(); i++) {
                Payment p = payments.get(i);
                if (p.method == cashMethod()) {
                    BigDecimal back = change.min(p.amount);
                    payments.set(i, new Payment(p.method, round(p.amount.subtract(back)), "paid"));
                    change = change.subtract(back);
                }
            }
            payments.removeIf(p -> p.amount.signum() == 0);
        }
        return payments;
    }

    private void setPayments(Document invoice, List<Payment> payments, String original) {
        replacePayments(invoice, payments);
        StringBuilder sb = new StringBuilder();
        for (String entry : original.split(",")) {
            String[] idAndAmount = entry.split("%");
            PaymentMethod method = seed.paymentMethods.get(Long.parseLong(idAndAmount[0].trim()));
            sb.append(sb.length() == 0 ? "" : "%").append(method.code()).append(',')
                    .append(money(new BigDecimal(idAndAmount[1].trim())));
        }
        invoice.originalPayments = sb.toString();
    }

    private void replacePayments(Document invoice, List<Payment> payments) {
        invoice.payments.clear();
        invoice.payments.addAll(payments);
    }

    private String paymentsString(Document d) {
        List<String> lines = new ArrayList<>();
        BigDecimal paid = BigDecimal.ZERO;
        for (Payment p : d.payments) {
            lines.add(p.method.name() + " " + money(p.amount) + (p.state.equals("paid") ? "" : " (" + p.state + ")"));
            paid = paid.add(p.amount);
        }
        BigDecimal given = BigDecimal.ZERO;
        for (String entry : d.originalPayments.isEmpty() ? new String[0] : d.originalPayments.split("%")) {
            given = given.add(new BigDecimal(entry.split(",")[1]));
        }
        if (given.compareTo(paid) > 0) {
            lines.add("Vračilo " + money(given.subtract(paid)));
        }
        return String.join("%", lines);
    }

    private void startPluginPayment(Document invoice, Doc doc) {
        for (Payment p : invoice.payments) {
            if (!p.state.equals("pending")) {
                continue;
            }
            if (p.method.plugin().equals("EDAVKIBON")) {
                doc.attr("internalTransactionId", invoice.id + ";" + money(p.amount));
            } else {
                Transaction t = new Transaction("TX" + nextTransaction++, p.method.plugin(), invoice, p);
                transactions.put(t.id, t);
                doc.attr("internalTransactionId", t.id);
                doc.attr("cancelButtonDisabledTimeout", CANCEL_BUTTON_DISABLED_SECONDS);
            }
            doc.attr("pluginType", p.method.plugin());
        }
    }

    private Map<String, String> slip(Transaction t, boolean approved) {
        if (!CARD_PLUGINS.contains(t.plugin)) {
            return null;
        }
        Map<String, String> slip = new LinkedHashMap<>();
        slip.put("transactionTypeName", approved ? "SALE" : "VOID");
        slip.put("terminalId", "T0071234");
        slip.put("mid", "M000452");
        slip.put("cardCompanyName", "MASTERCARD");
        slip.put("maskedCardNumber", "************" + String.format("%04d", random.nextInt(10000)));
        slip.put("aid", "A0000000041010");
        slip.put("authorizationCode", approved ? String.format("%06d", random.nextInt(1_000_000)) : "");
        slip.put("additionalData", "");
        slip.put("fullResponseCode", approved ? "00" : "17");
        slip.put("electronicPaymentSlipMessage", approved ? "APPROVED" : "CANCELLED");
        slip.put("reference", "R" + t.id.substring(2) + String.format("%06d", t.created % 1_000_000));
        slip.put("transactionAmount", money(t.payment.amount));
        slip.put("signatureRequired", "false");
        slip.put("electronicPaymentSlipTransactionTimestamp", String.valueOf(System.currentTimeMillis()));
        return slip;
    }

    /**
     * Fiscal fields: EOR (here a random UUID, in reality the tax authority's answer), ZOI (MD5 of
     * the invoice data) and the QR value: ZOI as 39 decimal digits, tax number, yyMMddHHmmss and a
     * check digit.
     */
    private void fiscalise(Document invoice) {
        String taxNumber = seed.setting("taxNumber");
        invoice.taxReference = UUID.randomUUID().toString();
        invoice.protectedTaxReference = md5(taxNumber + timestamp(invoice.timestamp) + invoice.number
                + money(invoice.total));
    }

    private String qrValue(Document invoice) {
        String digits = String.format("%39s", new BigInteger(invoice.protectedTaxReference, 16)).replace(' ', '0')
                + seed.setting("taxNumber") + new SimpleDateFormat("yyMMddHHmmss").format(invoice.timestamp);
        int sum = digits.chars().map(c -> c - '0').sum();
        return digits + (sum % 10);
    }

    private Doc documentDoc(Document d) {
        Doc doc = new Doc().attr("id", d.id).attr("number", d.number)
                .attr("salesAgentName", seed.users.get(d.userId).publicName())
                .attr("currencyCode", seed.setting("currencyCode"));
        if (d.servicePointId != null) {
            doc.attr("servicePointsString", d.servicePointId);
        }
        doc.attr("documentTimestampString", timestamp(d.timestamp)).attr("documentDiscount", percent(d.discount));
        if (d.customerId != null) {
            doc.attr("customerId", d.customerId);
        }
        doc.rows.addAll(d.rows);
        return doc;
    }

    private Doc invoiceDoc(Document d) {
        List<String> methods = new ArrayList<>();
        for (Payment p : d.payments) {
            methods.add(p.method.name());
        }
        Doc doc = documentDoc(d).attr("invoiceTimestampString", timestamp(d.timestamp))
                .attr("vendorTaxNumber", seed.setting("taxNumber")).attr("taxReference", d.taxReference)
                .attr("protectedTaxReference", d.protectedTaxReference)
                .attr("base64QrCodeValue", Base64.getEncoder().withoutPadding()
                        .encodeToString(qrValue(d).getBytes(StandardCharsets.UTF_8)));
        if (d.orderId != null) {
            doc.attr("orderId", d.orderId);
        }
        return doc.attr("paymentsString", paymentsString(d)).attr("paymentMethodsUsed", String.join("%", methods))
                .attr("originalPaymentAmountsByMethodCodes", d.originalPayments);
    }

    private String render(Document d) {
        StringBuilder s = new StringBuilder(seed.setting("receiptHeader")).append('\n');
        s.append(d.type.replace('_', ' ')).append(' ').append(d.number).append('\n');
        s.append(timestamp(d.timestamp)).append('\n');
        if (d.servicePointId != null) {
            s.append(seed.servicePoints.get(d.servicePointId).name()).append('\n');
        }
        if (d.customerId != null) {
            Customer c = seed.customers.get(d.customerId);
            s.append(c.name()).append(", ").append(c.address()).append(", ").append(c.zip()).append(' ')
                    .append(c.city()).append(c.vatNumber().isEmpty() ? "" : ", " + c.vatNumber()).append('\n');
        }
        if (d.guest != null) {
            s.append(d.guest).append('\n');
        }
        for (String[] r : d.rows) {
            BigDecimal amount = new BigDecimal(r[1]).multiply(new BigDecimal(r[3]))
                    .multiply(keep(new BigDecimal(r[4]))).multiply(keep(new BigDecimal(r[5])));
            s.append(r[1]).append(" x ").append(r[0]).append(" à ").append(r[3])
                    .append(r[8].isEmpty() ? "" : " (-" + r[8] + "%)").append(" = ").append(money(amount)).append(' ')
                    .append(r[7]).append('\n');
        }
        s.append("TOTAL ").append(money(d.total)).append(' ').append(seed.setting("currencyCode")).append('\n');
        if (!d.payments.isEmpty()) {
            s.append(paymentsString(d).replace('%', '\n')).append('\n');
        }
        if (d.taxReference != null) {
            s.append("EOR: ").append(d.taxReference).append("\nZOI: ").append(d.protectedTaxReference).append('\n');
        }
        return s.append(seed.setting("receiptFooter")).append('\n').toString();
    }

    // ---- helpers: lookups and formats ----------------------------------------------------------

    private User user(String id) {
        User user = blank(id) ? null : seed.users.get(parseLong(id, "user id"));
        require(user != null, "Unknown user " + id);
        return user;
    }

    private Order order(String id) {
        Order order = orders.get(parseLong(id, "order id"));
        require(order != null, "Unknown order " + id);
        return order;
    }

    private Order openOrder(String id) {
        Order order = order(id);
        require(order.status.equals("OPEN"), "Order " + order.number + " is " + order.status.toLowerCase());
        return order;
    }

    private static Line line(Order order, long id) {
        for (Line l : order.lines) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    private Product product(String id) {
        Product product = seed.products.get(parseLong(id, "product id"));
        require(product != null, "Unknown product " + id);
        return product;
    }

    private Long servicePoint(String id, User user) {
        if (blank(id)) {
            return null;
        }
        SeedData.ServicePoint sp = seed.servicePoints.get(parseLong(id, "service point id"));
        require(sp != null, "Unknown service point " + id);
        require(!sp.vip() || user.may("vipServicePoints"), user.publicName() + " may not serve at " + sp.name());
        return sp.id();
    }

    private Long salesCode(String id) {
        long code = parseLong(id, "sales code");
        require(seed.salesCodes.contains(code), "Unknown sales code " + id);
        return code;
    }

    private Customer customer(String id) {
        Customer customer = seed.customers.get(parseLong(id, "customer id"));
        require(customer != null, "Unknown customer " + id);
        return customer;
    }

    private Document document(String id) {
        Document d = documents.get(parseLong(id, "document id"));
        require(d != null, "Unknown document " + id);
        return d;
    }

    private Transaction transaction(String id) {
        Transaction t = transactions.get(id);
        require(t != null, "Unknown transaction " + id);
        return t;
    }

    private SeedData.Voucher voucher(String emso, String name, String surname) {
        for (SeedData.Voucher v : seed.vouchers) {
            if (v.emso().equals(emso.trim()) && v.name().equalsIgnoreCase(name.trim())
                    && v.surname().equalsIgnoreCase(surname.trim())) {
                return v;
            }
        }
        throw new Failure("No tourist voucher for " + name + " " + surname + " (" + emso + ")");
    }

    private PaymentMethod cashMethod() {
        for (PaymentMethod m : seed.paymentMethods.values()) {
            if (Set.of("GOTOVINA", "BAR", "CASH").contains(m.name().toUpperCase())) {
                return m;
            }
        }
        return seed.paymentMethods.values().iterator().next();
    }

    private BigDecimal maxDiscount(User user) {
        return user.maxDiscount() == null ? BigDecimal.ZERO : user.maxDiscount();
    }

    private static boolean isFinal(String state) {
        return Set.of("PAID", "CANCELLED", "VOIDED").contains(state);
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new Failure(message);
        }
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static long nullToZero(Long id) {
        return id == null ? 0 : id;
    }

    private static Long optionalLong(String s) {
        return blank(s) ? null : parseLong(s, "line id");
    }

    private static long parseLong(String s, String what) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new Failure("Bad " + what + ": " + s);
        }
    }

    private static int parseInt(String s, String what) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Failure("Bad " + what + ": " + s);
        }
    }

    private static BigDecimal decimal(String s, String what) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new Failure("Bad " + what + ": " + s);
        }
    }

    /** The app sends a discount as a decimal percent, or "null"/"" for none. */
    private static BigDecimal discount(String s) {
        return blank(s) || s.trim().equals("null") ? BigDecimal.ZERO : decimal(s.replace("%", ""), "discount");
    }

    private static Set<Long> union(Set<Long> a, Set<Long> b) {
        Set<Long> all = new HashSet<>(a);
        all.addAll(b);
        return all;
    }

    static BigDecimal round(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP);
    }

    static String money(BigDecimal amount) {
        return round(amount).toPlainString();
    }

    static String quantity(BigDecimal q) {
        return q.stripTrailingZeros().toPlainString();
    }

    /** A Discount value: "" for none, else the plain percent. */
    static String percent(BigDecimal p) {
        return p == null || p.signum() == 0 ? "" : p.stripTrailingZeros().toPlainString();
    }

    /** The label of a tax rate as the app reads it: the seed label and the rate, e.g. "A 22%". */
    static String taxLabel(SeedData.TaxRate rate) {
        return rate.label() + " " + percentNumber(rate.percent()) + "%";
    }

    /** A required decimal percent: "0" for none. */
    static String percentNumber(BigDecimal p) {
        return p == null ? "0" : p.stripTrailingZeros().toPlainString();
    }

    static String timestamp(Date date) {
        return new SimpleDateFormat("d.M.yyyy HH:mm").format(date);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
