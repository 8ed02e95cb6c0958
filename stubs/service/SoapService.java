/*
 * Stand-in for the electricity company's SOAP 1.1 service (namespace http://tempuri.org/), the
 * service behind R.string.ServiceURL. The real service can't be had here, so this one answers
 * every operation the app calls from its data file (service-data.txt beside it) and
 * from the request. What the app writes (readings, complaints, demands, clearances) is kept in
 * memory only: a restart reloads the data file afresh.
 *
 * Run (JDK 17, no dependencies), from the project root:
 *     java stubs/service/SoapService.java [dataFile]
 * Listens on 127.0.0.1:8731; SOAP POSTs are accepted on any path (the app uses /Service.asmx).
 * GET /bank/... is a plain stand-in for a bank's payment page: it takes no payment.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class SoapService {
    static final int PORT = 8731;
    static final String NONE = "0001-01-01T00:00:00";
    static final String NOT_FOUND = "البيانات المدخلة لا تتوافق مع أي مشترك";

    /** Column names of each table of the data file (see the comment at its top). */
    static final Map<String, String[]> SCHEMA = Map.of(
        "BANK", cols("name"),
        "SUB", cols("company pnb pno name cno reads read1 readDate cycle hold kind"),
        "BILL", cols("company pnb pno cycle amount consump billdate paydate remittance fee tax channel"),
        "EPAY", cols("company pnb pno serial remittance session payref approvaltime"),
        "COMPLAINT", cols("company pnb pno kind cmdate result resultdate text"),
        "REVIEW", cols("company pnb pno cycle insertdate result resultdate val voucherdate billdate"),
        "LOAN", cols("company pnb pno nb insertdate result resultdate"),
        "INST", cols("company loannb loanno billdate paydate val"),
        "SERVICE", cols("company nb name"),
        "PAPER", cols("company mnb typ no name val"));

    /** table name -> rows; a row maps column name -> text. Also holds CLEARANCE (written only). */
    static final Map<String, List<Map<String, String>>> db = new HashMap<>();

    static String[] cols(String names) { return names.split(" "); }

    /** Thrown to answer with a SOAP fault; the text travels as ",,message,," to the screens. */
    static class Fault extends RuntimeException {
        Fault(String message) { super(message); }
    }

    // ------------------------------------------------------------------ start and data loading

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/service/service-data.txt");
        if (!Files.isRegularFile(data)) {
            System.err.println("data file not found: " + data.toAbsolutePath());
            System.exit(1);
        }
        load(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", SoapService::exchange);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("SOAP stand-in on http://127.0.0.1:" + PORT + "/Service.asmx, data "
            + data + " (" + rows("SUB").size() + " subscribers, " + rows("BILL").size() + " bills)");
    }

    static void load(Path file) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            String[] names = SCHEMA.get(f[0].strip());
            if (names == null) { System.out.println("line " + n + ": unknown table " + f[0]); continue; }
            if (f.length - 1 != names.length)
                System.out.println("line " + n + ": " + (f.length - 1) + " fields, expected " + names.length);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) row.put(names[i], i + 1 < f.length ? f[i + 1].strip() : "");
            rows(f[0].strip()).add(row);
        }
    }

    static List<Map<String, String>> rows(String table) {
        return db.computeIfAbsent(table, t -> new ArrayList<>());
    }

    // ------------------------------------------------------------------ HTTP

    static void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.startsWith("/bank")) {
                send(ex, 200, "text/html; charset=utf-8", bankPage(path));
            } else if (method.equals("POST")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String host = ex.getRequestHeaders().getFirst("Host");
                String[] answer = soap(body, ex.getRequestHeaders().getFirst("SOAPAction"),
                    host == null || host.isBlank() ? "127.0.0.1:" + PORT : host);
                send(ex, Integer.parseInt(answer[0]), "text/xml; charset=utf-8", answer[1]);
            } else if (method.equals("GET")) {
                send(ex, 200, "text/plain; charset=utf-8",
                    "SOAP 1.1 stand-in for the electricity company's service: POST envelopes here.\n");
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed\n");
            }
        } catch (RuntimeException e) {
            System.out.println("error: " + e);
        }
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** Parses the envelope, runs the operation, and answers {status, envelope}. */
    static String[] soap(byte[] body, String soapAction, String host) {
        String op = soapAction == null ? "?" : soapAction.replace("\"", "").replaceAll(".*/", "");
        Map<String, String> p = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());     // no parser chatter on stderr
            Document doc = builder.parse(new ByteArrayInputStream(body));
            Element opEl = firstChild(find(doc.getDocumentElement(), "Body"));
            if (opEl == null) return fault(op, p, "bad request");
            op = opEl.getLocalName();
            for (Element c = firstChild(opEl); c != null; c = next(c)) p.put(c.getLocalName(), c.getTextContent().strip());
        } catch (Exception e) {
            return fault(op, p, "bad request");
        }
        try {
            String result;
            synchronized (db) { result = operation(op, p, host); }
            log(op, p, result.isEmpty() ? "empty" : result.length() > 60 ? result.length() + " chars" : result);
            String res = "<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + result
                + "</" + op + "Result></" + op + "Response>";
            return new String[] {"200", envelope(res)};
        } catch (Fault e) {
            return fault(op, p, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            return fault(op, p, "service error");
        }
    }

    static String[] fault(String op, Map<String, String> p, String message) {
        String text = ",," + message.replace("http", "") + ",,";   // the screens open any answer holding "http"
        log(op, p, "fault " + text);
        return new String[] {"500", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
            + esc(text) + "</faultstring></soap:Fault>")};
    }

    static String envelope(String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
            + "<soap:Body>" + inner + "</soap:Body></soap:Envelope>";
    }

    static void log(String op, Map<String, String> p, String outcome) {
        String who = String.join(" ", p.getOrDefault("Company", ""), p.getOrDefault("pnb", ""), p.getOrDefault("pno", "")).strip();
        System.out.println(op + (who.isEmpty() ? "" : " [" + who + "]") + " -> " + outcome);
    }

    static Element find(Element e, String localName) {
        if (localName.equals(e.getLocalName())) return e;
        for (Element c = firstChild(e); c != null; c = next(c)) {
            Element r = find(c, localName);
            if (r != null) return r;
        }
        return null;
    }

    static Element firstChild(Node n) {
        if (n == null) return null;
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
        return null;
    }

    static Element next(Node n) {
        for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
        return null;
    }

    // ------------------------------------------------------------------ operations

    /** Answers the inner XML (rows or escaped text) of the {op}Result element. */
    static String operation(String op, Map<String, String> p, String host) {
        switch (op) {
            case "getRead": {
                Map<String, String> s = subscriber(p);
                if (s == null) return "";
                return row("Read", "NB", s.get("pnb"), "CycleName", s.get("cycle"), "PNO", s.get("pno"),
                    "Reads", s.get("reads"), "Read1", s.get("read1"), "ReadInsertedDate", s.get("readDate"));
            }
            case "setRead": return complex(setRead(p));
            case "getLoanPay": {
                Map<String, String> s = knownSubscriber(p);
                List<Map<String, String>> due = unpaid(s);
                if (due.isEmpty()) throw new Fault("جميع فواتيرك مدفوعة");
                return billRows(s, due);
            }
            case "getPaidBills": {
                Map<String, String> s = knownSubscriber(p);
                List<Map<String, String>> paid = paid(s);
                if (paid.isEmpty()) throw new Fault("لا يوجد فواتير مدفوعة للمشترك");
                return billRows(s, paid);
            }
            case "getPay": return esc(pay(p, host));
            case "getEPayment": return ePayments(knownSubscriber(p));
            case "setComplaintInfo": return complex(setComplaint(p));
            case "getComplaintinfoo": {
                StringBuilder b = new StringBuilder();
                for (Map<String, String> c : newestFirst(own("COMPLAINT", subscriber(p)), "cmdate"))
                    b.append(row("Complaint", "result", c.get("result"), "Complainttext", c.get("text"),
                        "cmdate", c.get("cmdate"), "resultdate", c.get("resultdate")));
                return b.toString();
            }
            case "setReviewDemand": return String.valueOf(setReview(p));
            case "getReviewDemand": {
                StringBuilder b = new StringBuilder();
                for (Map<String, String> r : newestFirst(own("REVIEW", subscriber(p)), "insertdate"))
                    b.append(row("ReviewDemand", "INSERTDATE", r.get("insertdate"), "RESULT", r.get("result"),
                        "RESULTDATE", r.get("resultdate"), "VAL", r.get("val"), "VOUCHERDATE", r.get("voucherdate"),
                        "billdate", r.get("billdate")));
                return b.toString();
            }
            case "setLoanDemand": return String.valueOf(setLoan(p));
            case "getLoanDemand": return loanDemands(subscriber(p));
            case "getLoanDemandDetails": {
                StringBuilder b = new StringBuilder();
                for (Map<String, String> i : installments(arg(p, "Company"), arg(p, "LoanDemandNB")))
                    b.append(row("LoanDemandDetails", "loanno", i.get("loanno"), "billdate", i.get("billdate"),
                        "paydate", i.get("paydate"), "val", i.get("val")));
                return b.toString();
            }
            case "setClearance": return String.valueOf(setClearance(p));
            case "getCustomerProvide": {
                StringBuilder b = new StringBuilder();
                for (Map<String, String> s : rows("SERVICE"))
                    if (s.get("company").equals(arg(p, "Company")))
                        b.append(row("CustomerProvide", "NB", s.get("nb"), "Name", s.get("name")));
                return b.toString();
            }
            case "getCustomerProvideDetails": {
                StringBuilder b = new StringBuilder();
                for (Map<String, String> d : rows("PAPER"))
                    if (d.get("company").equals(arg(p, "Company")) && d.get("mnb").equals(arg(p, "MNB")))
                        b.append(row("CustomerProvideDetails", "TYP", d.get("typ"), "MNB", d.get("mnb"),
                            "NO", d.get("no"), "Name", d.get("name"), "VAL", d.get("val")));
                return b.toString();
            }
            case "getCustomerLoanBills": return loanBills(find(null, arg(p, "pnb"), arg(p, "pno")));
            default: throw new Fault("unknown operation");
        }
    }

    /** A complex result (the task casts it to SoapObject): "true", or "false" when refused. */
    static String complex(boolean ok) { return "<Result>" + ok + "</Result>"; }

    static boolean setRead(Map<String, String> p) {
        Map<String, String> s = subscriber(p);
        if (s == null || num(s.get("reads")) > 1) return false;
        double read;
        try { read = Double.parseDouble(arg(p, "read")); } catch (NumberFormatException e) { return false; }
        if (read < 0 || read < num(s.get("read1"))) return false;
        s.put("read1", arg(p, "read"));
        s.put("readDate", now());
        return true;
    }

    static String pay(Map<String, String> p, String host) {
        Map<String, String> s = subscriber(p);
        if (s == null) return "5";
        List<Map<String, String>> due = unpaid(s);
        float total = 0;                       // summed the way the screens sum it (float, rounded)
        for (Map<String, String> b : due) total += Float.parseFloat(b.get("amount"));
        long sent;
        try { sent = Math.round(Double.parseDouble(arg(p, "Totalvalue"))); } catch (NumberFormatException e) { sent = -1; }
        if (due.isEmpty() || !due.get(0).get("remittance").equals(arg(p, "remetince")) || sent != Math.round(total))
            return "0";                        // the dues changed: the screen fetches them again
        String hold = s.get("hold");
        if (!hold.isEmpty() && !hold.equals("0")) return hold;
        int bank = banks().indexOf(arg(p, "Bank"));
        if (bank < 0) return "5";
        return "http://" + host + "/bank/" + bank + "/" + arg(p, "remetince") + "/" + Math.round(total);
    }

    static boolean setComplaint(Map<String, String> p) {
        Map<String, String> s = subscriber(p);
        if (s == null || arg(p, "complaint").isEmpty()) return false;
        Map<String, String> c = stored(s, p);
        c.put("kind", arg(p, "KindID"));
        c.put("cmdate", now());
        c.put("result", "");
        c.put("resultdate", NONE);
        c.put("text", arg(p, "complaint"));
        rows("COMPLAINT").add(c);
        return true;
    }

    static boolean setReview(Map<String, String> p) {
        Map<String, String> s = subscriber(p);
        if (s == null) return false;
        Map<String, String> bill = null;
        for (Map<String, String> b : bills(s)) if (b.get("cycle").equals(arg(p, "Cycle"))) bill = b;
        Map<String, String> r = stored(s, p);
        r.put("cycle", arg(p, "Cycle"));
        r.put("insertdate", now());
        r.put("result", "");
        r.put("resultdate", NONE);
        r.put("val", bill == null ? "" : bill.get("amount"));
        r.put("voucherdate", NONE);
        r.put("billdate", bill == null ? NONE : bill.get("billdate"));
        rows("REVIEW").add(r);
        return true;
    }

    static boolean setLoan(Map<String, String> p) {
        Map<String, String> s = subscriber(p);
        if (s == null || unpaid(s).isEmpty()) return false;
        long nb = 100;
        for (Map<String, String> l : rows("LOAN")) nb = Math.max(nb, (long) num(l.get("nb")));
        Map<String, String> l = stored(s, p);
        l.put("nb", String.valueOf(nb + 1));
        l.put("insertdate", now());
        l.put("result", "");
        l.put("resultdate", NONE);
        rows("LOAN").add(l);
        return true;
    }

    static boolean setClearance(Map<String, String> p) {
        Map<String, String> s = subscriber(p);
        if (s == null || !unpaid(s).isEmpty()) return false;
        Map<String, String> c = stored(s, p);
        c.put("insertdate", now());
        rows("CLEARANCE").add(c);
        return true;
    }

    /** A written request: the subscriber's key plus the request's fields (images by their length). */
    static Map<String, String> stored(Map<String, String> s, Map<String, String> p) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("company", s.get("company"));
        r.put("pnb", s.get("pnb"));
        r.put("pno", s.get("pno"));
        p.forEach((k, v) -> {
            if (!Set.of("Company", "pnb", "pno").contains(k))
                r.put("req." + k, k.startsWith("IDIMG") ? v.length() + " chars of Base64" : v);
        });
        return r;
    }

    static String billRows(Map<String, String> s, List<Map<String, String>> bills) {
        StringBuilder b = new StringBuilder();
        for (Map<String, String> bill : bills)
            b.append(row("elcBill", "CustomerName", s.get("name"), "NB", s.get("pnb"), "PNO", s.get("pno"),
                "CNO", s.get("cno"), "Cycle", bill.get("cycle"), "Amount", bill.get("amount"),
                "RemittenceID", bill.get("remittance"), "consump", bill.get("consump")));
        return b.toString();
    }

    static String ePayments(Map<String, String> s) {
        StringBuilder b = new StringBuilder();
        for (Map<String, String> e : own("EPAY", s)) {
            StringBuilder ebills = new StringBuilder();
            long total = 0;
            for (Map<String, String> bill : paid(s)) {
                if (!bill.get("remittance").equals(e.get("remittance"))) continue;
                total += (long) num(bill.get("amount"));
                ebills.append(row("elcEBill", "NB", s.get("pnb"), "PNO", s.get("pno"), "CNO", s.get("cno"),
                    "Cycle", bill.get("cycle"), "Amount", bill.get("amount"), "consump", bill.get("consump")));
            }
            if (ebills.length() == 0) continue;            // the screens need at least one bill each
            b.append("<elcPaymentEBill>").append(el("SerialNumber", e.get("serial")))
                .append(el("CustomerName", s.get("name"))).append(el("TotalAmount", String.valueOf(total)))
                .append(el("REMITTANCEID", e.get("remittance"))).append(el("SESSIONID", e.get("session")))
                .append(el("PAYMENTREFERENCEIDENTIFIER", e.get("payref")))
                .append(el("payconapprovaltime", e.get("approvaltime")))
                .append("<EBill>").append(ebills).append("</EBill></elcPaymentEBill>");
        }
        if (b.length() == 0) throw new Fault("لا يوجد عمليات دفع الكتروني للمشترك");
        return b.toString();
    }

    /** Installment demands, newest first; an accepted one counts its installments. */
    static String loanDemands(Map<String, String> s) {
        StringBuilder b = new StringBuilder();
        String today = now();
        for (Map<String, String> l : newestFirst(own("LOAN", s), "insertdate")) {
            String[] n = {"", "", "", "", "", ""};        // CNT VAL cntTOPay valTOPay cntRest valRest
            if (!l.get("result").isEmpty() && !l.get("result").contains("مرفوض")) {
                long[] c = new long[6];
                for (Map<String, String> i : installments(l.get("company"), l.get("nb"))) {
                    long v = (long) num(i.get("val"));
                    c[0]++; c[1] += v;
                    if (!none(i.get("paydate"))) continue;
                    int k = i.get("billdate").compareTo(today) <= 0 ? 2 : 4;   // due now, or still to come
                    c[k]++; c[k + 1] += v;
                }
                for (int k = 0; k < 6; k++) n[k] = String.valueOf(c[k]);
            }
            b.append(row("LoanDemand", "INSERTDATE", l.get("insertdate"), "RESULT", l.get("result"),
                "RESULTDATE", l.get("resultdate"), "LOANDEMANDNB", l.get("nb"), "CNT", n[0], "VAL", n[1],
                "cntTOPay", n[2], "valTOPay", n[3], "cntRest", n[4], "valRest", n[5]));
        }
        return b.toString();
    }

    static List<Map<String, String>> installments(String company, String loanNb) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> i : rows("INST"))
            if (i.get("company").equals(company) && i.get("loannb").equals(loanNb)) list.add(i);
        return list;
    }

    /** All bills by pnb + pno; a subscriber without bills gets one row with its name and no Billdate. */
    static String loanBills(Map<String, String> s) {
        if (s == null) return "";
        List<Map<String, String>> bills = bills(s);
        if (bills.isEmpty())
            return row("Bill", "NB", s.get("pnb"), "CycleName", s.get("cycle"), "PNO", s.get("pno"), "TYP", "0",
                "name", s.get("name"), "Payuser", "", "Typname", "", "billstate", "", "Taxatpay", "0",
                "Feeval", "0", "TOTVAL", "0", "BillVal", "0", "Billdate", NONE, "Paydate", NONE,
                "ticname", s.get("kind"));
        StringBuilder b = new StringBuilder();
        for (Map<String, String> bill : bills) {
            long total = (long) (num(bill.get("amount")) + num(bill.get("fee")) + num(bill.get("tax")));
            b.append(row("Bill", "NB", s.get("pnb"), "CycleName", bill.get("cycle"), "PNO", s.get("pno"),
                "TYP", "1", "name", s.get("name"), "Payuser", bill.get("channel"), "Typname", "فاتورة استهلاك",
                "billstate", bill.get("channel"), "Taxatpay", bill.get("tax"), "Feeval", bill.get("fee"),
                "TOTVAL", String.valueOf(total), "BillVal", bill.get("amount"), "Billdate", bill.get("billdate"),
                "Paydate", bill.get("paydate"), "ticname", s.get("kind")));
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ lookups

    static String arg(Map<String, String> p, String name) { return p.getOrDefault(name, "").strip(); }

    /** The subscriber named by Company + pnb + pno, or null. */
    static Map<String, String> subscriber(Map<String, String> p) {
        return find(arg(p, "Company"), arg(p, "pnb"), arg(p, "pno"));
    }

    static Map<String, String> knownSubscriber(Map<String, String> p) {
        Map<String, String> s = subscriber(p);
        if (s == null) throw new Fault(NOT_FOUND);
        return s;
    }

    /** company null: by pnb + pno alone (getCustomerLoanBills). */
    static Map<String, String> find(String company, String pnb, String pno) {
        for (Map<String, String> s : rows("SUB"))
            if (s.get("pnb").equals(pnb) && s.get("pno").equals(pno) && (company == null || s.get("company").equals(company)))
                return s;
        return null;
    }

    /** Rows of a table that belong to subscriber s (none when s is null). */
    static List<Map<String, String>> own(String table, Map<String, String> s) {
        List<Map<String, String>> list = new ArrayList<>();
        if (s == null) return list;
        for (Map<String, String> r : rows(table))
            if (r.get("company").equals(s.get("company")) && r.get("pnb").equals(s.get("pnb")) && r.get("pno").equals(s.get("pno")))
                list.add(r);
        return list;
    }

    static List<Map<String, String>> bills(Map<String, String> s) { return own("BILL", s); }

    static List<Map<String, String>> unpaid(Map<String, String> s) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> b : bills(s)) if (none(b.get("paydate"))) list.add(b);
        return list;
    }

    static List<Map<String, String>> paid(Map<String, String> s) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> b : bills(s)) if (!none(b.get("paydate"))) list.add(b);
        return list;
    }

    static List<String> banks() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> b : rows("BANK")) names.add(b.get("name"));
        return names;
    }

    static List<Map<String, String>> newestFirst(List<Map<String, String>> list, String dateColumn) {
        Collections.reverse(list);             // rows written in the same second: the later one first
        list.sort(Comparator.comparing((Map<String, String> r) -> r.get(dateColumn)).reversed());
        return list;
    }

    static boolean none(String date) { return date == null || date.isEmpty() || date.startsWith("0001-"); }

    static double num(String s) {
        try { return Double.parseDouble(s.strip()); } catch (RuntimeException e) { return 0; }
    }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")); }

    // ------------------------------------------------------------------ XML text

    /** One row element; its fields are child elements in the given order (name, value, name, value...). */
    static String row(String name, String... fields) {
        StringBuilder b = new StringBuilder("<").append(name).append('>');
        for (int i = 0; i < fields.length; i += 2) b.append(el(fields[i], fields[i + 1]));
        return b.append("</").append(name).append('>').toString();
    }

    /** An element with text; an empty value gives an empty element (the client's "anyType{}"). */
    static String el(String name, String value) {
        if (value == null || value.isEmpty()) return "<" + name + " />";
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ the bank's page

    /** GET /bank/{bank index}/{remittance}/{amount}: a plain page; no payment is taken. */
    static String bankPage(String path) {
        String[] part = path.split("/");
        List<String> banks = banks();
        int i = part.length > 2 && part[2].matches("\\d+") ? Integer.parseInt(part[2]) : -1;
        String bank = i >= 0 && i < banks.size() ? banks.get(i) : "مصرف غير معروف";
        String remittance = part.length > 3 ? part[3] : "";
        String amount = part.length > 4 ? part[4] : "";
        System.out.println("bank page [" + bank + " " + remittance + " " + amount + "]");
        return "<!DOCTYPE html><html lang=\"ar\" dir=\"rtl\"><head><meta charset=\"utf-8\"><title>"
            + esc(bank) + "</title></head><body><h2>" + esc(bank) + "</h2>"
            + "<p>صفحة الدفع هذه بديل تجريبي لصفحة المصرف: لا يتم استلام أي دفعة هنا، وتبقى الفواتير غير مدفوعة.</p>"
            + "<p>الرقم المرجعي لدى الشركة: " + esc(remittance) + "</p><p>المبلغ المطلوب: " + esc(amount) + "</p>"
            + "</body></html>";
    }
}
