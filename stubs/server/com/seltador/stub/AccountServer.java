// Stand-in for the provider's account server, which can't be had: a small working replacement
// on the JDK's own HTTP server. It keeps an in-memory store filled at start from stubs/server/seed.txt
// and computes every apiAction the app sends from that store and the request (see shared/API.md).
// Start by hand: java stubs/server/com/seltador/stub/AccountServer.java [port] [seed file]
package com.seltador.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class AccountServer {

    public static final int DEFAULT_PORT = 8089;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** A failed rule: the reply is responseCode 0 and this message. */
    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    static class User {
        int id, parentId, groupId, numcon, manageNews, viewAny, percent, saleEndConfirm;
        String login, passwd, email, parentComment, ipAccessList = "", saleEndConfirmEmail = "", forumLogin = "", forumPasswd = "";
        double balance;
    }

    static class Sale {
        int id, userId, buyerId, packageId, canceled;
        LocalDate from, end, sold;
        double price;
    }

    static class Payment {
        int id, userId, psId, status;
        String psPaymentId, customer;
        double amount;
        LocalDate date;
    }

    static class Transfer {
        int id, fromId, toId;
        double amount;
        String comment;
        LocalDate date;
    }

    static class LogRow {
        int id, userId;
        String message;
        LocalDate date;
    }

    static class News {
        int id, status;
        String text;
        LocalDate date;
    }

    static class Ban {
        int userId;
        String serverIp;
        LocalDate date;
    }

    private final Map<String, String> prov = new LinkedHashMap<>();
    private final List<String[]> ports = new ArrayList<>(), groups = new ArrayList<>(), servers = new ArrayList<>(),
            packages = new ArrayList<>(), paymentSystems = new ArrayList<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Sale> sales = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private final List<LogRow> logs = new ArrayList<>();
    private final List<News> news = new ArrayList<>();
    private final List<Ban> bans = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private HttpServer http;
    private int port;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.txt");
        start(port, seed);
        System.out.println("Account server stand-in on http://localhost:" + port + "/api");
    }

    /** Reads the seed and serves /api (the actions) and /pay/ (the payment forms' pages). */
    public static AccountServer start(int port, Path seed) throws IOException {
        AccountServer server = new AccountServer();
        server.load(Files.readAllLines(seed, StandardCharsets.UTF_8));
        server.port = port;
        server.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.http.createContext("/api", server::handleApi);
        server.http.createContext("/pay/", server::handlePay);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    // ------------------------------------------------------------------ seed

    private void load(List<String> lines) {
        LocalDate today = LocalDate.now();
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "prov":
                    String[] names = {"provName", "provCurrency", "desKey", "minPackageLen", "forumLink", "androidVersion",
                            "androidUpdate", "downloasdDomainName", "bonusesEnabled"};
                    for (int i = 0; i < names.length; i++) prov.put(names[i], f[i + 1]);
                    break;
                case "port": ports.add(f); break;
                case "group": groups.add(f); break;
                case "server": servers.add(f); break;
                case "package": packages.add(f); break;
                case "ps": paymentSystems.add(f); break;
                case "user":
                    User u = new User();
                    u.id = parseInt(f[1]);
                    u.login = f[2];
                    u.passwd = f[3];
                    u.email = f[4];
                    u.balance = Double.parseDouble(f[5]);
                    u.parentId = parseInt(f[6]);
                    u.groupId = parseInt(f[7]);
                    u.numcon = parseInt(f[8]);
                    u.manageNews = parseInt(f[9]);
                    u.viewAny = parseInt(f[10]);
                    u.percent = parseInt(f[11]);
                    u.parentComment = f[12];
                    users.put(u.id, u);
                    break;
                case "sale":
                    Sale s = new Sale();
                    s.id = parseInt(f[1]);
                    s.userId = s.buyerId = parseInt(f[2]);
                    s.packageId = parseInt(f[3]);
                    s.from = today.plusDays(parseInt(f[4]));
                    s.end = today.plusDays(parseInt(f[5]));
                    s.sold = today.plusDays(parseInt(f[6]));
                    s.price = Double.parseDouble(f[7]);
                    s.canceled = parseInt(f[8]);
                    sales.add(s);
                    break;
                case "payment":
                    Payment p = new Payment();
                    p.id = parseInt(f[1]);
                    p.userId = parseInt(f[2]);
                    p.psId = parseInt(f[3]);
                    p.psPaymentId = f[4];
                    p.amount = Double.parseDouble(f[5]);
                    p.customer = f[6];
                    p.date = today.plusDays(parseInt(f[7]));
                    p.status = parseInt(f[8]);
                    payments.add(p);
                    break;
                case "transfer":
                    Transfer t = new Transfer();
                    t.id = parseInt(f[1]);
                    t.fromId = parseInt(f[2]);
                    t.toId = parseInt(f[3]);
                    t.amount = Double.parseDouble(f[4]);
                    t.comment = f[5];
                    t.date = today.plusDays(parseInt(f[6]));
                    transfers.add(t);
                    break;
                case "log":
                    log(parseInt(f[1]), f[3]).date = today.plusDays(parseInt(f[2]));
                    break;
                case "news":
                    News n = new News();
                    n.id = parseInt(f[1]);
                    n.date = today.plusDays(parseInt(f[2]));
                    n.text = f[3];
                    n.status = parseInt(f[4]);
                    news.add(n);
                    break;
                case "ban":
                    Ban b = new Ban();
                    b.userId = parseInt(f[1]);
                    b.serverIp = f[2];
                    b.date = today.plusDays(parseInt(f[3]));
                    bans.add(b);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown seed record: " + line);
            }
        }
    }

    private LogRow log(int userId, String message) {
        LogRow row = new LogRow();
        row.id = logs.size() + 1;
        row.userId = userId;
        row.message = message;
        row.date = LocalDate.now();
        logs.add(row);
        return row;
    }

    // ------------------------------------------------------------------ HTTP

    private void handleApi(HttpExchange exchange) throws IOException {
        Map<String, String> req = form(exchange);
        String reply;
        synchronized (this) {
            try {
                reply = "<responseCode>1</responseCode>" + dispatch(req);
            } catch (Refusal r) {
                reply = "<responseCode>0</responseCode>" + el("errorMessage", r.getMessage());
            }
        }
        send(exchange, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + reply + "</response>");
    }

    /** The page a payment form posts to: it shows what it was sent. */
    private void handlePay(HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h3>Оплата</h3><table>");
        for (Map.Entry<String, String> e : form(exchange).entrySet()) {
            html.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(esc(e.getValue())).append("</td></tr>");
        }
        send(exchange, "text/html", html.append("</table></body></html>").toString());
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        Map<String, String> ret = new LinkedHashMap<>();
        for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            ret.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return ret;
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    // ------------------------------------------------------------------ actions

    private String dispatch(Map<String, String> req) {
        String action = req.getOrDefault("apiAction", "");
        if (action.equals("apiLogin")) return login(req);
        Integer sessionUserId = sessions.get(req.getOrDefault("sessionId", ""));
        if (sessionUserId == null) throw new Refusal("Сессия не найдена, войдите заново");
        User me = users.get(sessionUserId);
        User user = me;
        if (req.containsKey("userId")) {
            user = users.get(parseInt(req.get("userId")));
            if (user == null || (user.id != me.id && user.parentId != me.id)) {
                throw new Refusal("Нет доступа к этому пользователю");
            }
        }
        switch (action) {
            case "apiStaticData": return staticData();
            case "apiGetTimeBalance": return timeBalance(user);
            case "apiGetServersGroups": return serversGroups(user);
            case "apiSaveUserProfile": return saveUserProfile(me, user, req);
            case "apiUserUndealer": return userUndealer(me, user);
            case "apiGetUserSales": return userSales(user, req);
            case "apiCheckFuturePackageData": return checkFuturePackage(user, req);
            case "apiAddSale": return addSale(me, user, req);
            case "apiStopCancelSale": return stopCancelSale(user, req);
            case "apiGetUserPayments": return userPayments(user, req);
            case "apiGetUserPaymentForms": return paymentForms(user);
            case "apiGetUserInTransfers": return inTransfers(user, req);
            case "apiMakeInTransferToAnyUser": return transferToAnyUser(user, req);
            case "apiMakeInTransferFromSubUser": return transferFromSubUser(user, req);
            case "apiGetUserWorkLog": return workLog(user, req);
            case "apiGetNews": return getNews(user, req);
            case "apiAddSaveNews": return addSaveNews(me, req);
            case "apiGetSubUsersList": return subUsersList(user, req);
            case "apiAddSubUser": return addSubUser(user, req);
            case "apiMoveSubUser": return moveSubUser(user, req);
            case "apiGetUserData": return userData(user);
            case "apiGetBanans": return getBanans(user, req);
            case "apiViewAnyUser": return viewAnyUser(user, req);
            default: throw new Refusal("Неизвестное действие " + action);
        }
    }

    private String login(Map<String, String> req) {
        User user = byLogin(req.getOrDefault("userLogin", ""));
        if (user == null || !user.passwd.equals(req.getOrDefault("userPasswd", ""))) {
            throw new Refusal("Неверный логин или пароль");
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, user.id);
        log(user.id, "Вход в систему");
        return el("sessionId", sessionId) + el("dateTime", LocalDate.now().format(DATE))
                + "<userData>" + el("userLogin", user.login) + userFields(user) + "</userData>";
    }

    private String userFields(User u) {
        return el("userId", u.id) + el("userPercent", u.percent) + el("userBalance", u.balance) + el("userPasswd", u.passwd)
                + el("userEmail", u.email) + el("serverId", serverOf(u.groupId)[1]) + el("serversGroupId", u.groupId)
                + el("edwsNumcon", u.numcon) + el("ipAccessList", u.ipAccessList) + el("saleEndConfirm", u.saleEndConfirm)
                + el("saleEndConfirmEmail", u.saleEndConfirmEmail) + el("voblaForumLogin", u.forumLogin)
                + el("voblaForumPasswd", u.forumPasswd) + el("canManageNews", u.manageNews) + el("canViewAnyUser", u.viewAny);
    }

    private String staticData() {
        StringBuilder x = new StringBuilder("<provData>");
        prov.forEach((k, v) -> x.append(el(k, v)));
        x.append("<provProtocolPorts2>");
        for (String[] p : ports) x.append("<port>").append(el("protocolName", p[1])).append(el("protocolPort", p[2])).append("</port>");
        x.append("</provProtocolPorts2></provData>");
        x.append("<serversGroupsList>").append(groupsXml(groups)).append("</serversGroupsList>");
        x.append("<serversList>").append(el("count", servers.size()));
        for (String[] s : servers) {
            x.append("<serverData>").append(el("serverId", s[1])).append(el("serverIp", s[2])).append(el("serverDomainName", s[3]))
                    .append(el("serverVisible", s[4])).append(el("groupId", s[5])).append("</serverData>");
        }
        x.append("</serversList><packagesList>").append(el("count", packages.size()));
        for (String[] p : packages) {
            // The app reads these by position: an empty packageChans between name and price, an
            // empty packageComments, then the settings block.
            x.append("<packageData>").append(el("packageId", p[1])).append(el("packageName", p[2])).append(el("packageChans", ""))
                    .append(el("packagePrice", p[3])).append(el("packageStatus", p[4])).append(el("packageSell", p[5]))
                    .append(el("packageComments", "")).append("<packageSettingsData>").append(el("packagePorts", p[6]))
                    .append(el("packageCaidIdents", p[7])).append("</packageSettingsData></packageData>");
        }
        x.append("</packagesList><paymentSystemsList>").append(el("count", paymentSystems.size()));
        for (String[] p : paymentSystems) {
            x.append("<paymentSystemData>").append(el("paymentSystemId", p[1])).append(el("paymentSystemName", p[2]))
                    .append(el("paymentIdMask", p[3])).append(el("paymentIdMaskDesc", p[4])).append(el("paymentSystemDesc", p[5]))
                    .append(el("paymentPriceMarkup", p[6])).append(el("fundAbility", p[7])).append("</paymentSystemData>");
        }
        return x.append("</paymentSystemsList>").toString();
    }

    private String groupsXml(List<String[]> list) {
        StringBuilder x = new StringBuilder(el("count", list.size()));
        for (String[] g : list) {
            x.append("<sgData>").append(el("groupId", g[1])).append(el("groupName", g[2])).append(el("groupDomainName", g[3])).append("</sgData>");
        }
        return x.toString();
    }

    private String timeBalance(User user) {
        return el("userBalance", user.balance) + el("workingUserSales", runningSales(user).isEmpty() ? 0 : 1)
                + el("dateTime", LocalDate.now().format(DATE));
    }

    /** All groups with a running sale, else only the user's current one. */
    private List<String[]> groupsFor(User user) {
        if (!runningSales(user).isEmpty()) return groups;
        return groups.stream().filter(g -> parseInt(g[1]) == user.groupId).collect(Collectors.toList());
    }

    private String serversGroups(User user) {
        return groupsXml(groupsFor(user));
    }

    private String saveUserProfile(User me, User user, Map<String, String> req) {
        String passwd = req.getOrDefault("userPasswd", "");
        int groupId = parseInt(req.get("groupId"));
        int numcon = parseInt(req.get("edwsNumcon"));
        if (passwd.isEmpty()) throw new Refusal("Пароль не может быть пустым");
        if (groupsFor(user).stream().noneMatch(g -> parseInt(g[1]) == groupId)) throw new Refusal("Эта группа серверов вам недоступна");
        if (numcon != 1 && numcon != 2) throw new Refusal("Неверный тип ресивера");
        user.passwd = passwd;
        user.groupId = groupId;
        user.numcon = numcon;
        user.email = req.getOrDefault("userEmail", user.email);
        user.ipAccessList = req.getOrDefault("ipAccessList", user.ipAccessList);
        user.saleEndConfirm = parseInt(req.getOrDefault("saleEndConfirm", "0"));
        user.saleEndConfirmEmail = req.getOrDefault("saleEndConfirmEmail", user.saleEndConfirmEmail);
        user.forumLogin = req.getOrDefault("voblaForumLogin", user.forumLogin);
        user.forumPasswd = req.getOrDefault("voblaForumPasswd", user.forumPasswd);
        // The comment is the parent's note on a sub-user: only the parent writes it.
        if (user != me) user.parentComment = req.getOrDefault("commentsParent", user.parentComment);
        log(user.id, "Сохранение профиля");
        return "";
    }

    private String userUndealer(User me, User user) {
        if (user == me) throw new Refusal("Нельзя убрать самого себя");
        user.parentId = 0;
        log(me.id, "Пользователь " + user.login + " убран из подпользователей");
        return "";
    }

    // ------------------------------------------------------------------ tickets

    private List<Sale> runningSales(User user) {
        LocalDate today = LocalDate.now();
        return sales.stream().filter(s -> s.userId == user.id && s.canceled == 0 && !s.from.isAfter(today) && !s.end.isBefore(today))
                .collect(Collectors.toList());
    }

    private String userSales(User user, Map<String, String> req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Sale s : sales) {
            if (s.userId != user.id) continue;
            rows.add(row("saleId", s.id, "salePrice", s.price, "saleDateTime", s.sold, "packageId", s.packageId,
                    "dateFrom", s.from, "dateEnd", s.end, "buyerId", s.buyerId, "saleIsCanceled", s.canceled,
                    "saleLen", ChronoUnit.DAYS.between(s.from, s.end), "packageName", pkg(s.packageId)[2]));
        }
        return page(rows, req, "saleData", "saleId", "salePrice", "saleDateTime", "packageId", "dateFrom", "dateEnd",
                "buyerId", "saleIsCanceled", "saleLen");
    }

    private String[] pkg(int id) {
        return packages.stream().filter(p -> parseInt(p[1]) == id).findFirst().orElse(null);
    }

    /** Checks a purchase and returns {price, days}. */
    private double[] checkSale(Map<String, String> req) {
        String[] p = pkg(parseInt(req.get("packageId")));
        if (p == null || parseInt(p[5]) != 1) throw new Refusal("Этот пакет не продаётся");
        LocalDate from, end;
        try {
            from = LocalDate.parse(req.getOrDefault("dateFrom", ""), DATE);
            end = LocalDate.parse(req.getOrDefault("dateEnd", ""), DATE);
        } catch (RuntimeException e) {
            throw new Refusal("Неверная дата");
        }
        if (from.isBefore(LocalDate.now())) throw new Refusal("Дата начала не может быть в прошлом");
        if (!end.isAfter(from)) throw new Refusal("Дата окончания должна быть позже даты начала");
        long days = ChronoUnit.DAYS.between(from, end);
        int minLen = parseInt(prov.get("minPackageLen"));
        if (days < minLen) throw new Refusal("Минимальная длительность пакета " + minLen + " дн.");
        double price = Math.round(Double.parseDouble(p[3]) * days / 30 * 100) / 100.0;
        return new double[]{price, days};
    }

    private String checkFuturePackage(User user, Map<String, String> req) {
        double[] check = checkSale(req);
        return el("salePrice", check[0]) + el("saleLen", (long) check[1]);
    }

    private String addSale(User me, User user, Map<String, String> req) {
        double[] check = checkSale(req);
        if (user.balance < check[0]) throw new Refusal("Недостаточно средств на балансе");
        user.balance = round(user.balance - check[0]);
        Sale s = new Sale();
        s.id = sales.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        s.userId = user.id;
        s.buyerId = me.id;
        s.packageId = parseInt(req.get("packageId"));
        s.from = LocalDate.parse(req.get("dateFrom"), DATE);
        s.end = LocalDate.parse(req.get("dateEnd"), DATE);
        s.sold = LocalDate.now();
        s.price = check[0];
        sales.add(s);
        log(user.id, "Покупка пакета #" + s.id + " (" + pkg(s.packageId)[2] + ") за " + s.price + " " + prov.get("provCurrency"));
        return el("saleId", s.id);
    }

    private String stopCancelSale(User user, Map<String, String> req) {
        int saleId = parseInt(req.get("saleId"));
        Sale s = sales.stream().filter(x -> x.id == saleId && x.userId == user.id).findFirst()
                .orElseThrow(() -> new Refusal("Пакет не найден"));
        LocalDate today = LocalDate.now();
        if (s.canceled == 1) throw new Refusal("Пакет уже отменён");
        if (s.end.isBefore(today)) throw new Refusal("Пакет уже закончился");
        long len = ChronoUnit.DAYS.between(s.from, s.end);
        long unused = ChronoUnit.DAYS.between(s.from.isAfter(today) ? s.from : today, s.end);
        double refund = len > 0 ? round(s.price * unused / len) : s.price;
        s.canceled = 1;
        user.balance = round(user.balance + refund);
        log(user.id, "Остановка пакета #" + s.id + ", возврат " + refund + " " + prov.get("provCurrency"));
        return "";
    }

    // ------------------------------------------------------------------ payments, transfers, log

    private String userPayments(User user, Map<String, String> req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Payment p : payments) {
            if (p.userId != user.id) continue;
            String psName = paymentSystems.stream().filter(ps -> parseInt(ps[1]) == p.psId).map(ps -> ps[2]).findFirst().orElse("");
            rows.add(row("paymentId", p.id, "userId", p.userId, "paymentSystemId", p.psId, "paymentSystemPaymentId", p.psPaymentId,
                    "paymentAmount", p.amount, "paymentCustomer", p.customer, "paymentDateTime", p.date, "paymentStatus", p.status,
                    "paymentSystemName", psName));
        }
        return page(rows, req, "paymentData", "paymentId", "userId", "paymentSystemId", "paymentSystemPaymentId",
                "paymentAmount", "paymentCustomer", "paymentDateTime", "paymentStatus");
    }

    private String paymentForms(User user) {
        StringBuilder x = new StringBuilder();
        for (String[] ps : paymentSystems) {
            if (parseInt(ps[7]) != 1) continue;
            x.append("<pform>").append(el("paymentSystemName", ps[2]))
                    .append(el("action", "http://localhost:" + port + "/pay/" + ps[1])).append(el("method", "POST"))
                    .append("<inputs>").append(input("hidden", "account", user.login)).append(input("hidden", "system", ps[1]))
                    .append(input("text", "amount", "")).append("</inputs></pform>");
        }
        return x.toString();
    }

    private static String input(String type, String name, String value) {
        return "<input>" + el("type", type) + el("name", name) + el("value", value) + "</input>";
    }

    private String inTransfers(User user, Map<String, String> req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Transfer t : transfers) {
            if (t.fromId != user.id && t.toId != user.id) continue;
            rows.add(row("intransferId", t.id, "fromUserId", t.fromId, "toUserId", t.toId, "intransferAmount", t.amount,
                    "intransferComments", t.comment, "intransferDateTime", t.date, "intransferIsCanceled", 0,
                    "fromUserLogin", users.get(t.fromId).login, "toUserLogin", users.get(t.toId).login));
        }
        return page(rows, req, "intransferData", "intransferId", "fromUserId", "toUserId", "intransferAmount",
                "intransferComments", "intransferDateTime", "intransferIsCanceled", "fromUserLogin", "toUserLogin");
    }

    private static double amount(String text) {
        double amount;
        try {
            amount = Double.parseDouble(text.replace(",", "."));
        } catch (RuntimeException e) {
            throw new Refusal("Неверная сумма");
        }
        if (!(amount > 0)) throw new Refusal("Сумма должна быть больше нуля");
        return round(amount);
    }

    private void transfer(User from, User to, double amount, String comment) {
        if (comment.isEmpty()) throw new Refusal("Не указан комментарий");
        if (from.balance < amount) throw new Refusal("Недостаточно средств у " + from.login);
        from.balance = round(from.balance - amount);
        to.balance = round(to.balance + amount);
        Transfer t = new Transfer();
        t.id = transfers.size() + 1;
        t.fromId = from.id;
        t.toId = to.id;
        t.amount = amount;
        t.comment = comment;
        t.date = LocalDate.now();
        transfers.add(t);
        String cur = " " + prov.get("provCurrency");
        log(from.id, "Перевод " + amount + cur + " пользователю " + to.login);
        log(to.id, "Получен перевод " + amount + cur + " от " + from.login);
    }

    private String transferToAnyUser(User user, Map<String, String> req) {
        User to = byLogin(req.getOrDefault("toUserLogin", ""));
        if (to == null) throw new Refusal("Пользователь не найден");
        if (to == user) throw new Refusal("Нельзя перевести деньги самому себе");
        transfer(user, to, amount(req.getOrDefault("toIntransferAmount", "")), req.getOrDefault("toIntransferComments", ""));
        return "";
    }

    private String transferFromSubUser(User user, Map<String, String> req) {
        User from = byLogin(req.getOrDefault("fromUserLogin", ""));
        if (from == null || from.parentId != user.id) throw new Refusal("Это не ваш подпользователь");
        transfer(from, user, amount(req.getOrDefault("fromIntransferAmount", "")), req.getOrDefault("fromIntransferComments", ""));
        return "";
    }

    private String workLog(User user, Map<String, String> req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (LogRow l : logs) {
            if (l.userId == user.id) rows.add(row("rowId", l.id, "logMessage", l.message, "logDateTime", l.date));
        }
        return page(rows, req, "logRowData", "rowId", "logMessage", "logDateTime");
    }

    // ------------------------------------------------------------------ news, sub-users, bans, any user

    private String getNews(User user, Map<String, String> req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (News n : news) {
            if (user.manageNews == 1 || n.status == 1) {
                rows.add(row("newsId", n.id, "newsDateTime", n.date, "newsText", n.text, "newsStatus", n.status));
            }
        }
        return page(rows, req, "newsData", "newsId", "newsDateTime", "newsText", "newsStatus");
    }

    private String addSaveNews(User me, Map<String, String> req) {
        if (me.manageNews != 1) throw new Refusal("Нет прав на управление новостями");
        String text = req.getOrDefault("newsText", "").trim();
        if (text.isEmpty()) throw new Refusal("Текст новости не может быть пустым");
        News n;
        if (req.containsKey("newsId")) {
            int id = parseInt(req.get("newsId"));
            n = news.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Refusal("Новость не найдена"));
        } else {
            n = new News();
            n.id = news.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            n.date = LocalDate.now();
            news.add(n);
        }
        n.text = text;
        n.status = parseInt(req.getOrDefault("newsStatus", "0"));
        return "";
    }

    private String subUsersList(User user, Map<String, String> req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (User u : users.values()) {
            if (u.parentId != user.id) continue;
            long firstEnd = runningSales(u).stream().mapToLong(s -> ChronoUnit.DAYS.between(today, s.end)).min().orElse(-1);
            rows.add(row("userId", u.id, "userLogin", u.login, "userPasswd", u.passwd, "userEmail", u.email,
                    "commentsParent", u.parentComment, "serverId", serverOf(u.groupId)[1], "serverIp", serverOf(u.groupId)[2],
                    "userStatus", 1, "userBalance", u.balance, "groupId", u.groupId, "firstEnd", firstEnd,
                    "salesCount", sales.stream().filter(s -> s.userId == u.id).count(), "edwsNumcon", u.numcon));
        }
        return page(rows, req, "userData", "userId", "userLogin", "userPasswd", "userEmail", "commentsParent", "serverId",
                "serverIp", "userStatus", "userBalance", "groupId", "firstEnd", "salesCount", "edwsNumcon");
    }

    private String addSubUser(User user, Map<String, String> req) {
        String login = req.getOrDefault("userLogin", "").trim();
        String passwd = req.getOrDefault("userPasswd", "");
        if (login.isEmpty()) throw new Refusal("Не указан логин");
        if (passwd.isEmpty()) throw new Refusal("Не указан пароль");
        if (byLogin(login) != null) throw new Refusal("Логин " + login + " уже занят");
        User u = new User();
        u.id = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        u.login = login;
        u.passwd = passwd;
        u.email = req.getOrDefault("userEmail", "");
        u.parentId = user.id;
        u.parentComment = "";
        u.groupId = user.groupId;
        u.numcon = 1;
        users.put(u.id, u);
        return "";
    }

    private String moveSubUser(User user, Map<String, String> req) {
        User u = byLogin(req.getOrDefault("userLogin", ""));
        if (u == null || !u.passwd.equals(req.getOrDefault("userPasswd", ""))) throw new Refusal("Неверный логин или пароль");
        if (u == user) throw new Refusal("Нельзя перенести самого себя");
        if (u.parentId == user.id) throw new Refusal("Пользователь " + u.login + " уже ваш подпользователь");
        u.parentId = user.id;
        return "";
    }

    private String userData(User user) {
        return "<userData>" + el("userLogin", user.login) + el("parentComment", user.parentComment) + userFields(user) + "</userData>";
    }

    private String getBanans(User user, Map<String, String> req) {
        List<Map<String, Object>> rows = bans.stream().filter(b -> users.get(b.userId).parentId == user.id)
                .sorted(Comparator.comparing((Ban b) -> b.date).reversed())
                .map(b -> row("userLogin", users.get(b.userId).login, "serverIp", b.serverIp, "banDateTime", b.date))
                .collect(Collectors.toList());
        return page(rows, req, "banan", "userLogin", "serverIp", "banDateTime");
    }

    private String viewAnyUser(User user, Map<String, String> req) {
        if (user.viewAny != 1) throw new Refusal("Нет прав на просмотр пользователей");
        Pattern like = like(req.getOrDefault("sw", ""));
        StringBuilder html = new StringBuilder("<table border=\"1\"><tr><th>№</th><th>Логин</th><th>E-mail</th><th>Баланс</th><th>Дилер</th></tr>");
        for (User u : users.values()) {
            if (!like.matcher(u.login).matches()) continue;
            User parent = users.get(u.parentId);
            html.append("<tr><td>").append(u.id).append("</td><td>").append(esc(u.login)).append("</td><td>").append(esc(u.email))
                    .append("</td><td>").append(u.balance).append("</td><td>").append(parent == null ? "" : esc(parent.login)).append("</td></tr>");
        }
        html.append("</table>");
        return el("html", Base64.getEncoder().encodeToString(html.toString().getBytes(StandardCharsets.UTF_8)));
    }

    // ------------------------------------------------------------------ helpers

    private User byLogin(String login) {
        return users.values().stream().filter(u -> u.login.equals(login)).findFirst().orElse(null);
    }

    /** The group's first server: {"server", id, ip, domain, visible, groupId}. */
    private String[] serverOf(int groupId) {
        return servers.stream().filter(s -> parseInt(s[5]) == groupId).findFirst().orElse(new String[]{"server", "0", "", "", "0", "0"});
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new Refusal("Неверный параметр: " + s);
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], pairs[i + 1]);
        return row;
    }

    /** SQL LIKE: % matches any run, case-insensitive, the whole value. */
    static Pattern like(String sw) {
        String[] parts = sw.split("%", -1);
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) re.append(".*");
            re.append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
    }

    /**
     * Filters by sc/sw (sc "" searches every column), sorts by orderColumn/orderWay, cuts page
     * pageNum of pageRows, and writes the list header and each row's fields in the given order.
     */
    private static String page(List<Map<String, Object>> rows, Map<String, String> req, String tag, String... fields) {
        String sc = req.getOrDefault("sc", "");
        String sw = req.getOrDefault("sw", "");
        List<Map<String, Object>> list = rows;
        if (!sw.isEmpty()) {
            Pattern like = like(sw);
            list = rows.stream().filter(r -> sc.isEmpty()
                    ? r.values().stream().anyMatch(v -> like.matcher(text(v)).matches())
                    : r.containsKey(sc) && like.matcher(text(r.get(sc))).matches()).collect(Collectors.toList());
        }
        String orderColumn = req.getOrDefault("orderColumn", "");
        if (!list.isEmpty() && list.get(0).containsKey(orderColumn)) {
            Comparator<Map<String, Object>> order = (a, b) -> compare(a.get(orderColumn), b.get(orderColumn));
            list = list.stream().sorted("asc".equalsIgnoreCase(req.get("orderWay")) ? order : order.reversed()).collect(Collectors.toList());
        }
        int pageRows = Math.max(1, parseInt(req.getOrDefault("pageRows", "10")));
        int pageNum = Math.max(1, parseInt(req.getOrDefault("pageNum", "1")));
        int from = Math.min((pageNum - 1) * pageRows, list.size());
        StringBuilder x = new StringBuilder(el("pageNum", pageNum) + el("pageRows", pageRows) + el("orderColumn", orderColumn)
                + el("orderWay", req.getOrDefault("orderWay", "")) + el("count", list.size()));
        for (Map<String, Object> r : list.subList(from, Math.min(from + pageRows, list.size()))) {
            x.append('<').append(tag).append('>');
            for (String f : fields) x.append(el(f, r.get(f)));
            x.append("</").append(tag).append('>');
        }
        return x.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return text(a).compareToIgnoreCase(text(b));
    }

    private static String text(Object value) {
        if (value instanceof LocalDate) return ((LocalDate) value).format(DATE);
        return String.valueOf(value);
    }

    static String el(String name, Object value) {
        return "<" + name + ">" + esc(text(value)) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
