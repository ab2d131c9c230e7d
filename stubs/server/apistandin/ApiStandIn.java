/*
 * Serves HTTP on the loopback address from an in-memory store, one list of string maps per record
 * kind, filled from the seed file by the constructor and changed by requests. handle turns the
 * path, plus any rquest query value, into a name, decodes the URL-encoded body into a form and,
 * under the object's lock, logs the request and lets answer pick a handler by name; a null reply
 * becomes 404, a RuntimeException 500. Most handlers find the student by phone keys, then ID
 * number, and build JSON with object and array.
 */
package apistandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's HTTP API: a JDK HttpServer on the loopback address that
 * answers every form POST under {@code /api/} from an in-memory store seeded from a plain data file
 * (format at the top of {@code stubs/server/seed.txt}) and changed by the requests. Outside services
 * stay inside it: the sign-in SMS is a log line, an M-Pesa prompt is recorded as pending.
 *
 * <p>Run on its own: {@code java stubs/server/apistandin/ApiStandIn.java [port] [seedfile]}; tests use
 * {@link #start(int, String)}, {@link #baseUrl()}, {@link #log()} and the record getters.
 */
public class ApiStandIn {

    public static final String DEFAULT_SEED = "stubs/server/seed.txt";

    /** Column names of each seed record kind, after the kind itself. */
    private static final Map<String, String[]> COLUMNS = Map.ofEntries(
            Map.entry("setting", new String[]{"key", "value"}),
            Map.entry("student", new String[]{"phone", "idno", "name", "email", "paymentnumber", "institution", "course", "academicyear", "admission", "flags"}),
            Map.entry("loan", new String[]{"idno", "productname", "productdesc", "loanprincipal", "outstandingprincipal", "outstandinginterest", "accruedinterest", "outstandingpenalty", "totalamountpaid", "runningloanbalance", "totalloanbalance"}),
            Map.entry("billed", new String[]{"idno", "billingmonth", "repaymentrate"}),
            Map.entry("upkeep", new String[]{"idno", "serviceId", "remainingAmount"}),
            Map.entry("wallet", new String[]{"idno", "amount", "finishTime", "mmTransactionId"}),
            Map.entry("application", new String[]{"idno", "academicyear", "loan_status_desc", "adm_category_desc", "applicant_type_desc", "productname", "loanserialno", "institutionname", "coursename", "upkeep_amount", "tuition_amount"}),
            Map.entry("scholarship", new String[]{"idno", "academic_year", "semester", "institution_Name", "programme_Name", "paymentStatus"}),
            Map.entry("product", new String[]{"id", "name", "type", "value", "idcre", "productid", "productcode", "studentgrouping", "academicyear", "status", "closedate", "partnership"}),
            Map.entry("payment", new String[]{"idno", "option", "value"}));

    /** Form keys that carry the user's phone number, by screen. */
    private static final String[] PHONE_KEYS = {"phonenumber", "cell_phone", "cellphone", "phone", "phoneNumber", "mobile"};

    /** Device identity keys sent at sign-in and registration. */
    private static final String[] DEVICE_KEYS = {"gsf", "serial", "android_id", "androidid", "imei", "uuid", "device_info", "deviceinfo", "network_operator", "networkused", "sim_operator", "simoperatorname", "telco"};

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final Random random = new Random();
    private final List<String> log = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    private ApiStandIn(int port, String seedPath) throws IOException {
        for (String line : Files.readAllLines(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            String[] columns = COLUMNS.get(fields[0].trim());
            if (columns == null) {
                throw new IOException("Unknown record kind in " + seedPath + ": " + line);
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i + 1 < fields.length ? fields[i + 1].trim() : "");
            }
            if (row.containsKey("phone") && fields[0].equals("student")) {
                row.put("phone", phone(row.get("phone")));
            }
            table(fields[0].trim()).add(row);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 = any free port) with the store seeded from seedPath. */
    public static ApiStandIn start(int port, String seedPath) throws IOException {
        return new ApiStandIn(port, seedPath);
    }

    /** Starts the stand-in with the default seed file, relative to the working directory. */
    public static ApiStandIn start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiStandIn standIn = start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("API stand-in listening on " + standIn.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app appends its paths to, e.g. {@code http://127.0.0.1:8089/api/}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- read access for tests ----

    /** Every log line so far: one per request ("POST /api/path action=..."), plus the SMS lines. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /**
     * Copies of the records of one kind: a seed kind (student, loan, billed, upkeep, wallet, application,
     * scholarship, product, payment, setting) or one the requests write (otp, sms, prompt, qualification,
     * submission, report, message, chat, chatrequest).
     */
    public synchronized List<Map<String, String>> records(String kind) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> row : table(kind)) {
            copy.add(new LinkedHashMap<>(row));
        }
        return copy;
    }

    /** The sign-in code last issued to a phone and not yet used, or null. */
    public synchronized String otp(String phone) {
        Map<String, String> row = find("otp", "phone", phone(phone));
        return row == null ? null : row.get("code");
    }

    /** The text of the last SMS sent to a phone, or null. */
    public synchronized String sms(String phone) {
        String text = null;
        for (Map<String, String> row : table("sms")) {
            if (row.get("phone").equals(phone(phone))) {
                text = row.get("text");
            }
        }
        return text;
    }

    /** A copy of the student with this phone or ID number, or null. */
    public synchronized Map<String, String> student(String phoneOrIdno) {
        Map<String, String> row = byPhone(phoneOrIdno);
        row = row != null ? row : byId(phoneOrIdno);
        return row == null ? null : new LinkedHashMap<>(row);
    }

    /** The remaining upkeep allocation of a student, or null when there is none. */
    public synchronized String remainingAmount(String idno) {
        Map<String, String> row = find("upkeep", "idno", idno);
        return row == null ? null : row.get("remainingAmount");
    }

    /** The wallet transactions of a student (seeded ones and withdrawals), in the order recorded. */
    public synchronized List<Map<String, String>> transactions(String idno) {
        return rows("wallet", "idno", idno);
    }

    public List<Map<String, String>> paymentPrompts() {
        return records("prompt");
    }

    public List<Map<String, String>> submissions() {
        return records("submission");
    }

    public List<Map<String, String>> reports() {
        return records("report");
    }

    public List<Map<String, String>> messages() {
        return records("message");
    }

    public List<Map<String, String>> chats() {
        return records("chat");
    }

    public synchronized String setting(String key) {
        Map<String, String> row = find("setting", "key", key);
        return row == null ? null : row.get("value");
    }

    /** Changes a setting, e.g. {@code minappversion}, for the requests that follow. */
    public synchronized void setSetting(String key, String value) {
        Map<String, String> row = find("setting", "key", key);
        if (row == null) {
            table("setting").add(row("key", key, "value", value));
        } else {
            row.put("value", value);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (!path.startsWith("/api")) {
                send(exchange, 404, null);
                return;
            }
            String name = path.replaceFirst("^/api/?", "");
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            if (query.containsKey("rquest")) {
                name = name + "?rquest=" + query.get("rquest");
            }
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply;
            synchronized (this) {
                log(method + " /api/" + name + (form.containsKey("action") ? " action=" + form.get("action") : ""));
                if (name.isEmpty()) {
                    send(exchange, method.equals("HEAD") ? 200 : 405, null);
                    return;
                }
                if (!method.equals("POST")) {
                    send(exchange, 405, null);
                    return;
                }
                reply = answer(name, form);
            }
            send(exchange, reply == null ? 404 : 200, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, null);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The reply to one request, or null for an unknown path (404). */
    private String answer(String name, Map<String, String> form) {
        switch (name) {
            case "oneandroidapp2026":
                return signIn(form);
            case "registerandroidappid2026":
                return register(form, form.get("cellphone"), form.get("id_no"), form.get("email_add"), "Registration successful");
            case "registerandroidnoid2026":
                return register(form, form.get("cellphone"), "", "", "Registration successful");
            case "twoandroidregister":
                return register(form, form.get("cell_phone"), form.get("id_no"), form.get("email_add"), "Registration complete");
            case "threeandroidverifycode2026":
                return verifyCode(form);
            case "versioncheck2026":
                return versionCheck(form);
            case "androidpersonal2026":
                return personal(form);
            case "getMiniAccountInfo2026":
                return paymentNumber(form);
            case "androidinstitution2026":
                return institution(form);
            case "androidmail2026":
                return mail(form);
            case "mobiapi.php?rquest=getMobirunningbalfromAX":
                return runningBalance(form);
            case "mobiapi.php?rquest=getMiniApp":
                if ("safaricomgetallocationupkeepbalanceUssdupgrade".equals(form.get("action"))) {
                    return upkeepBalance(form);
                }
                return "safaricomgetransactionlistUssdUat".equals(form.get("action")) ? transactionList(form) : null;
            case "safaricomauthenticatewithdrawUssdupgrade":
                return withdraw(form);
            case "getBilledInfo":
                return billed(form);
            case "safaricompoptst":
                return paymentPrompt(form);
            case "kycaxloanee":
                return kyc(form);
            case "getLoanStatusInfo2026":
                return loanStatus(form);
            case "getLoanStatementInfo":
                return statement(form);
            case "ufbstudentdata":
                return scholarships(form);
            case "opendynamicussdproducts":
                return openProducts(form);
            case "productifqualifiedussd":
                return qualify(form);
            case "fetchinstitutionussd":
                return productInstitution(form);
            case "productphonevalidate":
                return disbursement(form, "MOBILE");
            case "productbankvalidate":
                return disbursement(form, "BANK");
            case "wrongbank":
            case "wronginstitution":
                return report(name, form);
            case "productsubmit":
                return submit(form);
            case "handlechatt":
                return chat(form);
            default:
                return null;
        }
    }

    // ---- sign-in and registration ----

    private String signIn(Map<String, String> form) {
        String phone = phone(form.get("phonenumber"));
        Map<String, String> student = byPhone(phone);
        if (student == null) {
            return object("result", "error", "message", "The number " + phone + " is not registered. Please register first.");
        }
        String refusal = flag(student, "refuse");
        if (refusal != null) {
            return object("result", "fail", "message", refusal);
        }
        for (String key : DEVICE_KEYS) {
            if (form.containsKey(key)) {
                student.put(key, form.get(key));
            }
        }
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        table("otp").removeIf(row -> row.get("phone").equals(phone));
        table("otp").add(row("phone", phone, "code", code, "androidid", form.getOrDefault("android_id", ""), "time", now()));
        String text = "HELB verification code:" + code + ". Do not share this code with anyone.";
        table("sms").add(row("phone", phone, "text", text, "time", now()));
        log("SMS to " + phone + " >> " + text);
        return object("result", "success", "idno", student.get("idno"), "name", student.get("name"),
                "message", "Enter the 4-digit code sent by SMS to " + phone + ".");
    }

    private String register(Map<String, String> form, String phoneValue, String idno, String email, String done) {
        String phone = phone(phoneValue);
        String name = form.getOrDefault("first_name", "").trim();
        idno = idno == null ? "" : idno.trim();
        if (phone.isEmpty() || name.isEmpty()) {
            return object("result", "error", "message", "Your name and phone number are required.");
        }
        if (byPhone(phone) != null) {
            return object("result", "error", "message", "The number " + phone + " is already registered. Please sign in.");
        }
        if (!idno.isEmpty() && byId(idno) != null) {
            return object("result", "error", "message", "ID number " + idno + " is already registered.");
        }
        Map<String, String> student = row("phone", phone, "idno", idno, "name", name, "email", email == null ? "" : email.trim(),
                "paymentnumber", phone, "institution", "", "course", "", "academicyear", "", "admission", "", "flags", "");
        for (String key : DEVICE_KEYS) {
            if (form.containsKey(key)) {
                student.put(key, form.get(key));
            }
        }
        table("student").add(student);
        return object("result", "success", "message", done + " for " + name + ". Sign in with " + phone + " to continue.");
    }

    private String verifyCode(Map<String, String> form) {
        String phone = phone(form.get("mobile"));
        Map<String, String> otp = find("otp", "phone", phone);
        if (otp == null) {
            return object("result", "error", "message", "No code was sent to " + phone + ". Sign in again to get a new code.");
        }
        if (!otp.get("code").equals(form.getOrDefault("code", "").trim())) {
            return object("result", "error", "message", "The code you entered is wrong. Check the SMS sent to " + phone + " and try again.");
        }
        table("otp").remove(otp);
        return object("result", "success", "message", "Phone number " + phone + " verified.");
    }

    private String versionCheck(Map<String, String> form) {
        int minimum = Integer.parseInt(setting("minappversion"));
        String sent = form.getOrDefault("appversion", "");
        int version;
        try {
            version = Integer.parseInt(sent.trim());
        } catch (NumberFormatException e) {
            version = -1;
        }
        if (version < minimum) {
            return object("result", "fail", "message", "App version " + sent + " is no longer supported. Please update the app to version " + minimum + " or newer.");
        }
        return object("result", "success", "message", "App version " + version + " is up to date.");
    }

    // ---- profile, institution, mail ----

    private String personal(Map<String, String> form) {
        Map<String, String> student = student(form);
        if (student == null) {
            return notFound();
        }
        String details = "[" + object("full_name", student.get("name"), "id_no", student.get("idno"),
                "email_add", student.get("email"), "cell_phone", student.get("phone")) + "]";
        return object("details", details);
    }

    private String paymentNumber(Map<String, String> form) {
        Map<String, String> student = student(form);
        return student == null ? notFound() : object("PAYMENTNUMBER", student.get("paymentnumber"));
    }

    private String institution(Map<String, String> form) {
        Map<String, String> student = student(form);
        if (student == null) {
            return notFound();
        }
        return "{\"result\":\"success\",\"details\":[" + institutionRecord(student) + "]}";
    }

    private static String institutionRecord(Map<String, String> student) {
        return object("InstitutionName", student.get("institution"), "CourseDescription", student.get("course"),
                "ACADEMICYEAR", student.get("academicyear"), "ADMISSIONNUMBER", student.get("admission"));
    }

    private String mail(Map<String, String> form) {
        String content = form.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return object("info", "No message text was received. Please type your message and send it again.");
        }
        Map<String, String> student = student(form);
        String owner = student != null && !student.get("idno").isEmpty() ? student.get("idno") : phone(form.get("cell_phone"));
        String reference = "MSG-" + owner + "-" + (table("message").size() + 1);
        table("message").add(row("reference", reference, "idno", form.getOrDefault("idno", ""), "cell_phone", phone(form.get("cell_phone")),
                "androidid", form.getOrDefault("androidid", ""), "email", form.getOrDefault("email", ""), "name", form.getOrDefault("name", ""),
                "subject", form.getOrDefault("subject", ""), "content", content, "time", now()));
        return object("info", "Thank you. Your message (" + content.length() + " characters) was received under reference "
                + reference + ". We will reply to " + phone(form.get("cell_phone")) + ".");
    }

    // ---- dashboard, wallet, payments ----

    private String runningBalance(Map<String, String> form) {
        Map<String, String> student = student(form);
        if (student == null) {
            return object("runningloanbalance", "");
        }
        double total = 0;
        for (Map<String, String> loan : rows("loan", "idno", student.get("idno"))) {
            total += number(loan.get("runningloanbalance"));
        }
        return object("runningloanbalance", money(total));
    }

    private String upkeepBalance(Map<String, String> form) {
        Map<String, String> student = student(form);
        Map<String, String> upkeep = student == null ? null : find("upkeep", "idno", student.get("idno"));
        if (upkeep == null) {
            return object("remainingAmount", "0", "serviceId", "");
        }
        return object("remainingAmount", upkeep.get("remainingAmount"), "serviceId", upkeep.get("serviceId"));
    }

    private String transactionList(Map<String, String> form) {
        Map<String, String> student = student(form);
        List<Map<String, String>> list = student == null ? new ArrayList<>() : rows("wallet", "idno", student.get("idno"));
        list.sort(Comparator.comparing((Map<String, String> row) -> row.get("finishTime")).reversed());
        return object("transactionList", list.isEmpty() ? "" : array(list, "amount", "finishTime", "mmTransactionId"));
    }

    private String withdraw(Map<String, String> form) {
        Map<String, String> student = student(form);
        Map<String, String> upkeep = student == null ? null : find("upkeep", "idno", student.get("idno"));
        if (upkeep == null || !upkeep.get("serviceId").equals(form.get("serviceId"))) {
            return object("message", "Withdrawal failed", "displaymessage", "No active upkeep allocation matches this request.");
        }
        double amount = number(form.get("amount"));
        double remaining = number(upkeep.get("remainingAmount"));
        if (Double.isNaN(amount) || amount <= 0) {
            return object("message", "Withdrawal failed", "displaymessage", "Enter a valid amount to withdraw.");
        }
        if (amount > remaining) {
            return object("message", "Withdrawal failed", "displaymessage", "You asked for KSh " + money(amount)
                    + " but your upkeep balance is KSh " + money(remaining) + ".");
        }
        upkeep.put("remainingAmount", money(remaining - amount));
        String transactionId = transactionId();
        table("wallet").add(row("idno", student.get("idno"), "amount", money(amount), "finishTime", now(), "mmTransactionId", transactionId));
        String phone = phone(form.get("phone"));
        return object("message", "Withdrawal successful", "displaymessage", "KSh " + money(amount) + " has been sent to M-Pesa "
                + phone + ". Transaction " + transactionId + ". Upkeep balance KSh " + upkeep.get("remainingAmount") + ".");
    }

    private String billed(Map<String, String> form) {
        Map<String, String> student = student(form);
        if (student == null) {
            return "[]";
        }
        return array(rows("billed", "idno", student.get("idno")), "billingmonth", "repaymentrate");
    }

    /** Records an M-Pesa payment prompt as pending; nothing is paid and no balance changes. */
    private String paymentPrompt(Map<String, String> form) {
        Map<String, String> student = byId(form.get("idno"));
        student = student != null ? student : byPhone(form.get("phone"));
        if (student == null) {
            return object("message", "Payment not sent", "displaymessage", "No loan account was found for ID number " + form.get("idno") + ".");
        }
        double amount = number(form.get("amount"));
        if (Double.isNaN(amount) || amount <= 0) {
            return object("message", "Payment not sent", "displaymessage", "Enter a valid amount to pay.");
        }
        String phone = phone(form.get("phone"));
        String reference = "MPX" + String.format(Locale.ROOT, "%04d", table("prompt").size() + 1);
        table("prompt").add(row("reference", reference, "phone", phone, "idno", student.get("idno"), "name", student.get("name"),
                "amount", money(amount), "action", form.getOrDefault("action", ""), "status", "PENDING", "time", now()));
        return object("message", "Payment request sent", "displaymessage", "An M-Pesa request to pay KSh " + money(amount)
                + " towards the loan of " + student.get("name") + " (ID " + student.get("idno") + ") has been sent to " + phone
                + ". Enter your M-Pesa PIN on your phone to complete it. Reference " + reference + ".");
    }

    private String kyc(Map<String, String> form) {
        String idno = form.getOrDefault("idno", "").trim();
        Map<String, String> student = byId(idno);
        if (student == null) {
            return object("status", "no", "studentname", "", "message", "No student with ID number " + idno + " was found.");
        }
        return object("status", "yes", "studentname", student.get("name"), "message", "Student " + student.get("name") + " found.");
    }

    // ---- loan status, statement, scholarships ----

    private String loanStatus(Map<String, String> form) {
        Map<String, String> student = student(form);
        if (student == null) {
            return "[]";
        }
        return array(forYear(rows("application", "idno", student.get("idno")), "academicyear", form.get("academicyear")),
                "loan_status_desc", "academicyear", "adm_category_desc", "applicant_type_desc", "productname", "loanserialno",
                "institutionname", "coursename", "upkeep_amount", "tuition_amount");
    }

    private String statement(Map<String, String> form) {
        Map<String, String> student = student(form);
        if (student == null) {
            return "[]";
        }
        return array(rows("loan", "idno", student.get("idno")), "productname", "productdesc", "loanprincipal", "outstandingprincipal",
                "outstandinginterest", "accruedinterest", "outstandingpenalty", "totalamountpaid", "runningloanbalance", "totalloanbalance");
    }

    private String scholarships(Map<String, String> form) {
        Map<String, String> student = student(form);
        if (student == null) {
            return "[]";
        }
        List<Map<String, String>> list = forYear(rows("scholarship", "idno", student.get("idno")), "academic_year", form.get("academicyear"));
        for (Map<String, String> row : list) {
            row.put("studname", student.get("name"));
        }
        return array(list, "academic_year", "studname", "semester", "institution_Name", "programme_Name", "paymentStatus");
    }

    private static List<Map<String, String>> forYear(List<Map<String, String>> list, String key, String year) {
        if (year != null) {
            list.removeIf(row -> !row.get(key).equalsIgnoreCase(year.trim()));
        }
        return list;
    }

    // ---- products ----

    private String openProducts(Map<String, String> form) {
        String type = form.getOrDefault("type", "");
        List<Map<String, String>> open = new ArrayList<>();
        if (student(form) != null) {
            for (Map<String, String> product : table("product")) {
                if (product.get("type").equalsIgnoreCase(type) && product.get("status").equals("open")) {
                    open.add(product);
                }
            }
        }
        return open.isEmpty() ? "[]" : array(open, "id", "name", "type", "value", "idcre", "productid", "productcode",
                "studentgrouping", "academicyear", "status", "closedate", "partnership");
    }

    private Map<String, String> product(Map<String, String> form) {
        for (Map<String, String> product : table("product")) {
            if (product.get("productcode").equals(form.get("productcode")) || product.get("productid").equals(form.get("productid"))) {
                return product;
            }
        }
        return null;
    }

    private String qualify(Map<String, String> form) {
        Map<String, String> student = student(form);
        Map<String, String> product = product(form);
        if (student == null) {
            return notFound();
        }
        if (product == null || !product.get("status").equals("open")) {
            return object("result", "fail", "message", "This product is not open for applications.");
        }
        String refusal = flag(student, "noqualify");
        if (refusal != null) {
            return object("result", "fail", "message", refusal);
        }
        String serial = product.get("productcode") + "-" + student.get("idno") + "-" + String.format(Locale.ROOT, "%04d", table("qualification").size() + 1);
        table("qualification").add(row("serialnumber", serial, "idno", student.get("idno"), "productcode", product.get("productcode"),
                "academicyear", product.get("academicyear"), "time", now()));
        return object("result", "success", "message", student.get("name") + " qualifies for " + product.get("name") + " (" + product.get("academicyear") + ").",
                "serialnumber", serial);
    }

    private String productInstitution(Map<String, String> form) {
        Map<String, String> student = student(form);
        if (student == null) {
            return notFound();
        }
        if (student.get("institution").isEmpty()) {
            return object("result", "fail", "message", "No institution is on record for you. Report it so that it can be added.");
        }
        return object("result", "success", "details", "[" + institutionRecord(student) + "]",
                "message", "Is this your institution? " + student.get("institution") + ", " + student.get("course") + ", admitted "
                        + student.get("academicyear") + ", admission number " + student.get("admission") + ".");
    }

    private String disbursement(Map<String, String> form, String option) {
        Map<String, String> student = student(form);
        if (student == null) {
            return notFound();
        }
        for (Map<String, String> payment : rows("payment", "idno", student.get("idno"))) {
            if (payment.get("option").equals(option)) {
                String where = option.equals("MOBILE") ? "M-Pesa number " : "bank account ";
                return object("result", "success", "message", "The money will be paid to " + where + payment.get("value") + ". Is this correct?",
                        "disbursementoption", option, "disbursementoptionvalue", payment.get("value"));
            }
        }
        return object("result", "fail", "message", option.equals("MOBILE") ? "No M-Pesa number is on record for payments." : "No bank account is on record for payments.");
    }

    private String report(String action, Map<String, String> form) {
        Map<String, String> report = new LinkedHashMap<>(form);
        report.put("report", action);
        report.put("time", now());
        table("report").add(report);
        return object("result", "success", "message", "Report " + action + " number " + table("report").size() + " recorded.");
    }

    private String submit(Map<String, String> form) {
        Map<String, String> student = student(form);
        if (student == null) {
            return notFound();
        }
        for (Map<String, String> done : rows("submission", "idno", student.get("idno"))) {
            if (done.get("productcode").equals(form.get("productcode")) && done.get("academicyear").equals(form.get("academicyear"))) {
                return object("result", "fail", "message", "You already applied for " + form.get("name") + " for " + form.get("academicyear")
                        + " (serial number " + done.get("serialnumber") + ").");
            }
        }
        Map<String, String> submission = new LinkedHashMap<>(form);
        submission.put("idno", student.get("idno"));
        submission.putIfAbsent("productcode", "");
        submission.putIfAbsent("academicyear", "");
        submission.putIfAbsent("serialnumber", "");
        submission.put("time", now());
        table("submission").add(submission);
        return object("result", "success", "message", "Your application for " + form.get("name") + " (" + form.get("academicyear")
                + ") of KSh " + form.get("loanamount") + " was received. Serial number " + submission.get("serialnumber") + ".");
    }

    // ---- chat ----

    private String chat(Map<String, String> form) {
        Map<String, String> student = student(form);
        String message = form.getOrDefault("message", "").trim();
        String text = message.toLowerCase(Locale.ROOT);
        String phone = phone(form.get("phone"));
        String reply;
        if (text.contains("human") || text.contains("person") || text.contains("agent")) {
            String reference = "CHR-" + (table("chatrequest").size() + 1);
            table("chatrequest").add(row("reference", reference, "idno", form.getOrDefault("idno", ""), "phone", phone, "message", message, "time", now()));
            reply = "I have asked a support officer to call you on " + phone + ". Your request number is " + reference + ".";
        } else if (text.contains("interest") || text.contains("rate") && !text.contains("pay")) {
            reply = "The HELB loan interest rate is " + setting("interestrate") + ".";
        } else if (student == null && (text.contains("status") || text.contains("pay"))) {
            reply = "I could not find an account for " + phone + ". Please sign in again.";
        } else if (text.contains("repay") || text.contains("pay")) {
            List<Map<String, String>> bills = rows("billed", "idno", student.get("idno"));
            reply = bills.isEmpty() ? "You have no billed loan repayment yet."
                    : "Your billed monthly repayment is KSh " + money(number(bills.get(bills.size() - 1).get("repaymentrate")))
                    + " (" + bills.get(bills.size() - 1).get("billingmonth") + ").";
        } else if (text.contains("status")) {
            Map<String, String> latest = null;
            for (Map<String, String> row : rows("application", "idno", student.get("idno"))) {
                if (latest == null || row.get("academicyear").compareTo(latest.get("academicyear")) >= 0) {
                    latest = row;
                }
            }
            reply = latest == null ? "You have no loan applications on record."
                    : "Your latest loan application (" + latest.get("academicyear") + ", " + latest.get("productname") + ", serial "
                    + latest.get("loanserialno") + ") is: " + latest.get("loan_status_desc") + ".";
        } else {
            reply = "I can tell you your loan application status, your monthly loan repayment and the interest rate, "
                    + "or ask a person to contact you. Which one do you need?";
        }
        table("chat").add(row("idno", form.getOrDefault("idno", ""), "phone", phone, "androidid", form.getOrDefault("androidid", ""),
                "message", message, "response", reply, "time", now()));
        return object("response", reply);
    }

    // ---- store helpers ----

    private List<Map<String, String>> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private Map<String, String> find(String kind, String key, String value) {
        for (Map<String, String> row : table(kind)) {
            if (row.get(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** Copies of the rows of a kind whose key holds value. */
    private List<Map<String, String>> rows(String kind, String key, String value) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> row : table(kind)) {
            if (row.get(key).equals(value)) {
                list.add(new LinkedHashMap<>(row));
            }
        }
        return list;
    }

    private Map<String, String> byPhone(String phone) {
        String wanted = phone(phone);
        return wanted.isEmpty() ? null : find("student", "phone", wanted);
    }

    private Map<String, String> byId(String idno) {
        return idno == null || idno.trim().isEmpty() ? null : find("student", "idno", idno.trim());
    }

    /** The student a request is about: by any of its phone keys, else by its ID number. */
    private Map<String, String> student(Map<String, String> form) {
        for (String key : PHONE_KEYS) {
            Map<String, String> student = byPhone(form.get(key));
            if (student != null) {
                return student;
            }
        }
        Map<String, String> student = byId(form.get("idno"));
        return student != null ? student : byId(form.get("id_no"));
    }

    private static String flag(Map<String, String> student, String name) {
        for (String pair : student.get("flags").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                return pair.substring(eq + 1).trim();
            }
        }
        return null;
    }

    private static Map<String, String> row(String... keyValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    private void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    private static String notFound() {
        return object("result", "fail", "message", "No student record matches this phone number.");
    }

    /** Kenyan numbers in one form: 07XXXXXXXX (from +2547XXXXXXXX or 2547XXXXXXXX). */
    private static String phone(String value) {
        if (value == null) {
            return "";
        }
        String digits = value.replaceAll("[\\s-]", "");
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        if (digits.startsWith("254") && digits.length() == 12) {
            digits = "0" + digits.substring(3);
        }
        return digits;
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value.replace(",", "").trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** An M-Pesa style transaction id: ten upper-case letters and digits. */
    private String transactionId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }

    // ---- JSON ----

    /** A JSON object of string values from key/value pairs. */
    private static String object(String... keyValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(keyValues[i])).append(':').append(quote(keyValues[i + 1]));
        }
        return json.append('}').toString();
    }

    /** A JSON array of objects holding the given keys of each row. */
    private static String array(List<Map<String, String>> rows, String... keys) {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            String[] keyValues = new String[keys.length * 2];
            for (int i = 0; i < keys.length; i++) {
                keyValues[2 * i] = keys[i];
                keyValues[2 * i + 1] = row.get(keys[i]);
            }
            json.append(json.length() > 1 ? "," : "").append(object(keyValues));
        }
        return json.append(']').toString();
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder json = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '"': json.append("\\\""); break;
                case '\\': json.append("\\\\"); break;
                case '\n': json.append("\\n"); break;
                case '\r': json.append("\\r"); break;
                case '\t': json.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        json.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                    } else {
                        json.append(c);
                    }
            }
        }
        return json.append('"').toString();
    }
}
