/*
 * Stand-in for the back-office service of the POS app (not part of the app, not the real
 * service). A small plain-JDK HTTP server that speaks the protocol of the app's CsvTask family as
 * described in shared/protocol.md: /android/<deviceUuid>/<path>, <data>-wrapped AES bodies, the
 * Payload-signature header, CSV documents. Master data comes from a seed file
 * (stubs/backoffice/seed-data.txt); orders, documents, payments and stock live in memory and are
 * lost on restart (the client then gets INVALID_SERVICE_INSTANCE_ID until it reloads its data).
 *
 *   javac -d /tmp/bo-out $(find stubs/backoffice -name '*.java')
 *   java -cp /tmp/bo-out standin.backoffice.BackOfficeServer 7777
 *
 * The seed file is stubs/backoffice/seed-data.txt relative to the working directory, or the path
 * in the system property backoffice.seed.
 */
package standin.backoffice;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backoffice.BackOffice.Failure;
import standin.backoffice.SeedData.Row;
import standin.backoffice.Wire.Doc;

public final class BackOfficeServer {

    /** Something the back office printed on its own printer (documents, slips, kitchen orders, test page). */
    public record PrintJob(String kind, String title, int copies, String text) {
    }

    /** An issued document; total and amounts are plain decimals, payments "method amount" joined by "; ". */
    public record IssuedDocument(long id, String type, String number, Long orderId, String total, String payments,
                                 int printCount) {
    }

    /** An order that is still open. */
    public record OpenOrder(long id, String number, long userId, Long servicePointId, String total, int version,
                            int lineCount, Long salesCodeId) {
    }

    static final int SERVICE_VERSION = 72;
    /** Settings columns 0-28 in the order the app's LoadSettingsTask reads them. */
    private static final String[] SETTINGS_COLUMNS = {
            "receiptHeader", "receiptFooter", "currencyCode", "usingCourses", "availableCourses",
            "mayPrintOnlySingleCopyOfDocument", "showPricesOnSalesButtons", "showInactiveProducts", "vatLiable",
            "remotePrinterSet", "dispatchDocumentCopies", "salesCodeInputRequired", "microgramUuid",
            "workstationName", "workstationCode", "orgUnitCode", "taxNumber", "showCatalog", "enableProductsSearch",
            "externalInvoicingPluginEnabled", "availablePaymentPlugins", "printInternalDocument",
            "printPaymentMethodOnDocuments", "microblinkLicenceKey", "issueReceiptWithoutPrint",
            "sameDeviceAsPaymentTerminal", "printsSlips", "manuallyTriggerCourses", "transientlyStockInUse"};

    private final HttpServer http;
    private final BackOffice office;
    private final boolean log;

    private BackOfficeServer(HttpServer http, BackOffice office, boolean log) {
        this.http = http;
        this.office = office;
        this.log = log;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
        BackOfficeServer server = start(port, true);
        System.out.println("Back-office stand-in on http://127.0.0.1:" + server.getPort()
                + "/android/<deviceUuid>, instance " + server.getInstanceId());
    }

    /** Starts on 127.0.0.1; port 0 picks a free one (see getPort). */
    public static BackOfficeServer start(int port) throws IOException {
        return start(port, false);
    }

    private static BackOfficeServer start(int port, boolean log) throws IOException {
        Path seed = Path.of(System.getProperty("backoffice.seed", "stubs/backoffice/seed-data.txt"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackOffice office = new BackOffice(SeedData.load(seed));
        if (System.getProperty("backoffice.orders") != null) {
            office.openSampleOrders(SeedData.loadSection(Path.of(System.getProperty("backoffice.orders")), "orders"));
        }
        BackOfficeServer server = new BackOfficeServer(http, office, log);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The id /version hands out and every later request must carry as Service-instance-id. */
    public String getInstanceId() {
        return office.instanceId;
    }

    public List<PrintJob> getPrintJobs() {
        synchronized (office) {
            List<PrintJob> jobs = new ArrayList<>();
            office.printed.forEach(p -> jobs.add(new PrintJob(p.kind(), p.title(), p.copies(), p.text())));
            return jobs;
        }
    }

    public List<IssuedDocument> getDocuments() {
        synchronized (office) {
            List<IssuedDocument> documents = new ArrayList<>();
            for (BackOffice.Document d : office.documents.values()) {
                List<String> payments = new ArrayList<>();
                d.payments.forEach(p -> payments.add(p.method.name() + " " + BackOffice.money(p.amount)
                        + (p.state.equals("paid") ? "" : " " + p.state)));
                documents.add(new IssuedDocument(d.id, d.type, d.number, d.orderId, BackOffice.money(d.total),
                        String.join("; ", payments), d.printCount));
            }
            return documents;
        }
    }

    public List<OpenOrder> getOpenOrders() {
        synchronized (office) {
            List<OpenOrder> open = new ArrayList<>();
            for (BackOffice.Order o : office.orders.values()) {
                if (o.status.equals("OPEN")) {
                    open.add(new OpenOrder(o.id, o.number, o.userId, o.servicePointId,
                            BackOffice.money(BackOffice.total(o)), o.version, o.lines.size(), o.salesCodeId));
                }
            }
            return open;
        }
    }

    // ---- HTTP and envelope ---------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            List<String> path = new ArrayList<>();
            for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
                if (!segment.isEmpty()) {
                    path.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            // A "?" in a search term sent raw ends the path; it belongs to the last segment.
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null && !path.isEmpty()) {
                path.set(path.size() - 1, path.get(path.size() - 1) + "?"
                        + URLDecoder.decode(query.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
            if (path.size() < 3 || !path.get(0).equals("android")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String plain = respond(path.get(1), path.subList(2, path.size()), body, exchange.getRequestHeaders(),
                    exchange.getRequestMethod());
            byte[] answer = ("<data>" + Wire.encrypt(plain.getBytes(StandardCharsets.UTF_8)) + "</data>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /** Returns the plain response document; "" for a path this service does not know. */
    private String respond(String deviceUuid, List<String> path, byte[] body, Headers headers, String method) {
        String where = method + " /" + String.join("/", path);
        byte[] payload = new byte[0];
        if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).replace("<data>", "").replace("</data>", "");
            try {
                payload = Wire.decrypt(text.trim());
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return answer(where, error("The request cannot be decrypted", null));
            }
        }
        if (!Wire.signatureValid(headers.getFirst("Payload-signature"), payload, deviceUuid)) {
            return answer(where, error("Invalid payload signature", null));
        }
        if (!path.get(0).equals("version") && !office.instanceId.equals(headers.getFirst("Service-instance-id"))) {
            return answer(where, error("The back office has restarted; load the data again",
                    "INVALID_SERVICE_INSTANCE_ID"));
        }
        Doc request = Wire.parseRequest(new String(payload, StandardCharsets.UTF_8));
        Doc response;
        try {
            response = route(path, request, headers);
        } catch (Failure f) {
            response = error(f.getMessage(), f.errorType);
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = error("Back-office error: " + e, null);
        }
        if (response == null) {
            if (log) {
                System.out.println(where + " -> unknown path");
            }
            return "";
        }
        return answer(where, response);
    }

    private String answer(String where, Doc response) {
        if (log) {
            System.out.println(where + (response.get("error") == null ? " -> ok, " + response.rows.size() + " rows"
                    : " -> " + response.get("error")));
        }
        return Wire.writeResponse(response);
    }

    private static Doc error(String message, String errorType) {
        Doc doc = new Doc().attr("error", message);
        if (errorType != null) {
            doc.attr("errorType", errorType);
        }
        return doc;
    }

    private static String at(List<String> path, int i) {
        return i < path.size() ? path.get(i) : null;
    }

    /** Null for an unknown path. */
    private Doc route(List<String> p, Doc req, Headers headers) {
        String second = at(p, 1);
        switch (p.get(0)) {
            case "version":
                // The answer is the version this service speaks, whatever the client asks for.
                return new Doc().row(SERVICE_VERSION, office.instanceId, 1, 0, 0);
            case "devicedata":
                return new Doc().row(office.seed.rows("device").get(0).text("name"));
            case "users":
            case "comments":
            case "servicepoints":
            case "customers":
            case "settings":
            case "paymentmethods":
            case "salescodes":
            case "courses":
                return p.size() == 1 ? masterData(p.get(0)) : null;
            case "catalog":
                if ("product".equals(second) && "stock".equals(at(p, 3))) {
                    return office.stock(at(p, 2));
                }
                return p.size() == 2 ? masterData("catalog/" + second) : null;
            case "authenticate":
                return office.authenticate(req.get("username"), req.get("password"));
            case "user":
                return "validateWorkingHours".equals(at(p, 2)) ? office.validateWorkingHours(second) : null;
            case "orders":
                if ("merge".equals(second)) {
                    return office.mergeOrders(req);
                }
                return office.orderList(second);
            case "order":
                return orderPath(p, req, headers);
            case "roomCharge":
                if ("issueDispatchDocument".equals(second)) {
                    return office.issueDocument(BackOffice.ROOM_CHARGE, at(p, 2), at(p, 3), req);
                }
                // A search term sent raw splits at each "/" into more segments.
                return "guests".equals(second) && p.size() > 2
                        ? office.searchGuests(String.join("/", p.subList(2, p.size()))) : null;
            case "invoice":
                return invoicePath(p, req);
            case "printer":
                return "test".equals(second) ? office.printTestPage() : null;
            case "paymentPlugin":
                return paymentPluginPath(p, req);
            default:
                return null;
        }
    }

    private Doc orderPath(List<String> p, Doc req, Headers headers) {
        String id = at(p, 2);
        String userId = at(p, 3);
        switch (String.valueOf(at(p, 1))) {
            case "get":
                return office.getOrder(id);
            case "save":
                return office.saveOrder(req, headers.getFirst("Request-id"));
            case "split":
                return office.splitOrder(req);
            case "changeServicePoint":
            case "transferUser":
            case "alterComment":
            case "alterSalesCode":
                return office.changeOrder(at(p, 1), id, userId, req);
            case "proceedWithNextCourse":
                return office.proceedWithNextCourse(id, userId);
            case "issueInvoice":
                return office.issueInvoice(id, userId, req);
            case "issueDispatchDocument":
                return office.issueDocument(BackOffice.DISPATCH_DOCUMENT, id, userId, req);
            case "issueRepresentation":
                return office.issueDocument(BackOffice.REPRESENTATION, id, userId, req);
            case "print":
                return office.issueDocument(BackOffice.SALES_ORDER, id, userId, req);
            case "printInvoice":
                return office.printOnServer(BackOffice.INVOICE, id, userId);
            case "printDispatchDocument":
                return office.printOnServer(BackOffice.DISPATCH_DOCUMENT, id, userId);
            case "printDocument":
                return office.printOnServer("OTHER", id, userId);
            default:
                return null;
        }
    }

    private Doc invoicePath(List<String> p, Doc req) {
        switch (String.valueOf(at(p, 1))) {
            case "increasePrintCounter":
                return office.increasePrintCounter(at(p, 2));
            case "latest":
                return office.latestInvoices(at(p, 2));
            case "last":
                return office.lastInvoice(at(p, 2));
            case "alterPayments":
                return office.alterPayments(at(p, 2), at(p, 3), req);
            default:
                return null;
        }
    }

    private Doc paymentPluginPath(List<String> p, Doc req) {
        String second = String.valueOf(at(p, 1));
        String third = String.valueOf(at(p, 2));
        switch (second) {
            case "transaction":
                if (third.equals("status")) {
                    return office.transactionStatus(at(p, 3));
                }
                return third.equals("cancel") ? office.cancelTransaction(at(p, 3), at(p, 4)) : null;
            case "startDelayedTransaction":
                return office.startDelayedTransaction(at(p, 2), at(p, 3));
            case "printSlip":
                return office.printSlip(at(p, 2));
            case "retrieveReceiptForTip":
                return office.receiptForTip(at(p, 2));
            case "bon":
                switch (third) {
                    case "balance":
                        return p.size() >= 6 ? office.voucherBalance(p.get(3), p.get(4),
                                String.join("/", p.subList(5, p.size()))) : null;
                    case "validateDocument":
                        return office.redeemVouchers(req, null, false);
                    case "depositDocument":
                        return office.redeemVouchers(req, at(p, 3), true);
                    case "cancelPayment":
                        return office.cancelVoucherPayment(at(p, 3), at(p, 4));
                    default:
                        return null;
                }
            default:
                return null;
        }
    }

    // ---- master data ---------------------------------------------------------------------------

    /** The seed sections in the column order of the app's Load*Task classes. */
    private Doc masterData(String what) {
        SeedData seed = office.seed;
        Doc doc = new Doc();
        switch (what) {
            case "users" -> seed.users.values().forEach(u -> doc.row(u.id(), u.username(), u.publicName(),
                    u.may("alterOrderLines"), u.may("alterOrders"), u.may("alterOthersOrders"),
                    BackOffice.percent(u.maxDiscount()), u.may("saveOrder"), u.may("issueInvoice"),
                    u.may("issueDispatchDocument"), u.may("issueRepresentation"), u.may("printSalesOrder"),
                    !u.workingHours().isEmpty(), u.may("vipServicePoints"), u.may("reprintReceipt"),
                    u.may("reprintDispatchDocument"), u.may("reprintRepresentation"), u.may("roomCharge"), false,
                    u.alterTimeoutMinutes()));
            case "comments" -> seed.rows("comments").forEach(r -> doc.row(r.text("id"), r.text("text")));
            case "servicepoints" -> seed.servicePoints.values().forEach(s -> doc.row(s.id(), s.name(), s.order(),
                    s.color(), s.areaOrder(), s.areaName(), s.areaId(), s.vip()));
            case "customers" -> seed.customers.values().forEach(c -> doc.row(c.id(), c.name(), c.vatNumber(),
                    BackOffice.percent(c.discount()), c.address(), c.zip(), c.city(), c.country(),
                    c.dispatchAllowed(), c.representationAllowed()));
            case "settings" -> doc.rows.add(Arrays.stream(SETTINGS_COLUMNS).map(seed::setting).toArray(String[]::new));
            case "paymentmethods" -> seed.paymentMethods.values().forEach(m -> doc.row(m.id(), m.name(),
                    m.value() == null ? "" : BackOffice.money(m.value()), m.sortOrder(), m.code()));
            case "salescodes" -> seed.rows("salescodes").forEach(r -> doc.row(r.text("id"), r.text("name"),
                    r.text("description")));
            case "courses" -> seed.rows("courses").forEach(r -> doc.row(r.text("number"), r.text("name")));
            case "catalog/categories" -> seed.rows("categories").forEach(r -> doc.row(r.text("id"), r.text("name"),
                    r.text("buttonText"), r.color("color"), r.text("parentId"), r.text("order"), r.text("active")));
            case "catalog/products" -> seed.products.values().forEach(p -> doc.row(p.id(), p.name(),
                    p.buttonText(), p.color(), p.categoryId(), p.price() == null ? "" : BackOffice.money(p.price()),
                    seed.setting("currencyCode"), p.unit(), p.decimalQuantity(), p.tax().label(), p.askQuantity(),
                    p.course(), BackOffice.percent(p.maxDiscount()), p.active(), p.costFree(),
                    p.defaultPaymentMethodId(), p.sortIndex(), p.comments(), p.showComments(), p.stock() != null));
            case "catalog/comments" -> seed.rows("catalogcomments").forEach(r -> doc.row(r.text("id"),
                    r.text("name"), r.text("categoryId"), r.text("active"), r.color("color"), r.text("sortIndex")));
            case "catalog/shortcuts" -> seed.rows("shortcuts").forEach((Row r) -> doc.row(r.text("pageId"),
                    r.text("pageName"), r.text("id"), r.text("name"), r.text("entryId"), r.text("type"),
                    r.color("color"), r.text("x"), r.text("y"), r.text("active")));
            default -> {
                return null;
            }
        }
        return doc;
    }
}
