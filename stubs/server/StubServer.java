// Stands in for the app's backend server: a small working server with its state in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Speaks the protocol of api.ApiClient: POST /{call} with a JSON object (holding "token" for a
 * logged-in user), answered by a JSON object, or {"error": message} when refused. The catalog,
 * banners, special offer, updates, questions and first accounts are read from CATALOG; accounts,
 * orders, transactions, tickets and payments then live in memory. GET /pay?id=N is the online
 * payment page, which cannot take money and so sends the app back unpaid.
 */
public class StubServer {
    public static final String CATALOG = "stubs/server/catalog.json";
    private static final int PAGE = 15;

    private final HttpServer http;
    private final JSONObject catalog;
    private final long offerEnds;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<Integer, JSONObject> tickets = new HashMap<>();
    private final Map<Integer, JSONObject> payments = new HashMap<>();
    private final Set<String> purchaseTokens = new HashSet<>();
    private int lastId = 0;

    private static class Account {
        int id;
        String phone = "", email = "", password, token = "";
        int credit;
        boolean twoStep, offerTaken;
        final List<JSONObject> transactions = new ArrayList<>();
        final List<JSONObject> orders = new ArrayList<>();

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("token", token).put("credit", credit)
                    .put("phone", phone).put("email", email).put("twoStep", twoStep);
        }
    }

    public StubServer(int port) throws IOException {
        try {
            catalog = new JSONObject(new String(Files.readAllBytes(Paths.get(CATALOG)), StandardCharsets.UTF_8));
            JSONArray seeds = catalog.getJSONArray("accounts");
            for (int i = 0; i < seeds.length(); i++) {
                JSONObject seed = seeds.getJSONObject(i);
                Account account = newAccount(seed.getString("password"));
                account.phone = seed.getString("phone");
                account.email = seed.getString("email");
                account.credit = seed.getInt("credit");
                JSONArray orders = seed.getJSONArray("orders");
                for (int j = 0; j < orders.length(); j++)
                    account.orders.add(orders.getJSONObject(j));
            }
            offerEnds = System.currentTimeMillis() + catalog.getJSONObject("offer").getLong("seconds") * 1000;
        } catch (JSONException e) {
            throw new IOException(CATALOG + ": " + e.getMessage(), e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(1);
        try {
            if (call.equals("pay")) {
                pay(exchange);
                return;
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer;
            synchronized (this) {
                answer = answer(call, request);
            }
            send(exchange, answer == null ? 404 : 200, answer == null ? "{}" : answer.toString());
        } catch (JSONException e) {
            send(exchange, 400, "{}");
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A payment the gateway was opened for ends unpaid: back to the app's deep link. */
    private synchronized void pay(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        JSONObject payment = null;
        if (query != null && query.matches("id=\\d+"))
            payment = payments.get(Integer.parseInt(query.substring(3)));
        if (payment == null || payment.optBoolean("paid")) {
            send(exchange, 404, "{}");
            return;
        }
        exchange.getResponseHeaders().set("Location", "inshop://pay?status=failed");
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", message);
    }

    private JSONObject answer(String call, JSONObject in) throws JSONException {
        switch (call) {
            case "login": return login(in.getString("phone"), in.getString("password"));
            case "fetchData": return fetchData(byToken(in));
            case "loadServices": return loadServices(in.getInt("networkId"), in.getInt("categoryId"));
            case "loadUpdates": return loadUpdates();
            case "requestPacks": return requestPacks(in.getInt("serviceId"));
            case "getCategories": return getCategories();
            case "getQuestions": return getQuestions(in.getInt("categoryId"));
        }
        Account account = byToken(in);
        if (account == null)
            return error("Please log in again.").put("relogin", true);
        switch (call) {
            case "getProfile": return new JSONObject().put("account", account.toJson());
            case "changePassword": return changePassword(account, in.getString("current"), in.getString("password"));
            case "setTwoStep":
                account.twoStep = in.getBoolean("enabled");
                return new JSONObject();
            case "addContact": return addContact(account, in.getBoolean("email"), in.getString("value").trim());
            case "submitOrder": return submitOrder(account, in.getInt("serviceId"), in.getInt("quantity"), in.getString("links"), in.getString("comments"));
            case "getGuestTransactions": return getTransactions(account, in.getInt("offset"));
            case "getOrders": return new JSONObject().put("orders", new JSONArray(account.orders));
            case "sendTicket": return sendTicket(account, in.getString("title").trim(), in.getString("orderId").trim(), in.getString("message").trim(), in.getInt("ticketId"));
            case "getTicketMessages": return getTicketMessages(account, in.getInt("ticketId"));
            case "getTickets": return getTickets(account);
            case "getOfferPayment": return getOfferPayment(account, in.getString("code"));
            case "verifyPayment": return verifyPayment(account, in.getInt("paymentId"), in.getString("productId"), in.optString("purchaseToken"));
            default: return null;
        }
    }

    private Account byToken(JSONObject in) {
        String token = in.optString("token");
        for (Account account : accounts)
            if (!token.isEmpty() && token.equals(account.token))
                return account;
        return null;
    }

    private Account newAccount(String password) {
        Account account = new Account();
        account.id = ++lastId;
        account.password = password;
        accounts.add(account);
        return account;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static boolean validPassword(String password) {
        return password.length() >= 4 && password.length() <= 10;
    }

    /** An unknown phone (or email) signs up with the password given. */
    private JSONObject login(String phone, String password) throws JSONException {
        phone = phone.trim();
        Account found = null;
        for (Account account : accounts)
            if (phone.equals(account.phone) || phone.equals(account.email))
                found = account;
        if (found == null) {
            if (!validPassword(password))
                return error("The password must have 4 to 10 characters.");
            found = newAccount(password);
            if (phone.contains("@")) found.email = phone;
            else found.phone = phone;
        } else if (!found.password.equals(password)) {
            return error("The phone number or password is wrong.");
        }
        found.token = UUID.randomUUID().toString();
        return new JSONObject().put("account", found.toJson());
    }

    private JSONObject changePassword(Account account, String current, String password) throws JSONException {
        if (!account.password.equals(current))
            return error("The current password is wrong.");
        if (!validPassword(password))
            return error("The password must have 4 to 10 characters.");
        account.password = password;
        account.token = UUID.randomUUID().toString();
        return new JSONObject().put("account", account.toJson());
    }

    private JSONObject addContact(Account account, boolean email, String value) throws JSONException {
        if (email ? !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !value.matches("\\+?\\d{10,13}"))
            return error(email ? "This email address is not valid." : "This phone number is not valid.");
        for (Account other : accounts)
            if (other != account && value.equals(email ? other.email : other.phone))
                return error("This contact belongs to another account.");
        if (email) account.email = value;
        else account.phone = value;
        return new JSONObject();
    }

    private JSONObject activeOffer(Account account) throws JSONException {
        JSONObject offer = catalog.getJSONObject("offer");
        boolean active = offer.has("code") && System.currentTimeMillis() < offerEnds && (account == null || !account.offerTaken);
        return active ? offer : null;
    }

    private JSONObject fetchData(Account account) throws JSONException {
        JSONArray networks = new JSONArray();
        JSONArray all = catalog.getJSONArray("networks");
        for (int i = 0; i < all.length(); i++) {
            JSONObject network = all.getJSONObject(i);
            JSONArray categories = new JSONArray();
            for (int j = 0; j < network.getJSONArray("categories").length(); j++) {
                JSONObject category = network.getJSONArray("categories").getJSONObject(j);
                categories.put(new JSONObject().put("id", category.getInt("id")).put("title", category.getString("title")));
            }
            networks.put(new JSONObject().put("id", network.getInt("id")).put("title", network.getString("title"))
                    .put("urlBase", network.getString("urlBase")).put("icon", network.getString("icon")).put("categories", categories));
        }
        String notice = catalog.getString("notice");
        JSONObject answer = new JSONObject().put("networks", networks).put("directBuy", catalog.getBoolean("directBuy"))
                .put("banners1", catalog.getJSONArray("banners1")).put("banners2", catalog.getJSONArray("banners2"))
                .put("pending", new JSONObject().put("finished", notice.isEmpty()).put("message", notice));
        JSONObject offer = activeOffer(account);
        if (offer != null)
            answer.put("offer", new JSONObject().put("type", offer.getInt("type")).put("paymentType", offer.getInt("paymentType"))
                    .put("code", offer.getString("code")).put("imageUrl", offer.getString("imageUrl")).put("message", offer.getString("message"))
                    .put("remainingTime", (offerEnds - System.currentTimeMillis()) / 1000));
        if (account != null)
            answer.put("credit", account.credit);
        return answer;
    }

    private JSONObject loadServices(int networkId, int categoryId) throws JSONException {
        JSONArray networks = catalog.getJSONArray("networks");
        for (int i = 0; i < networks.length(); i++) {
            if (networks.getJSONObject(i).getInt("id") != networkId)
                continue;
            JSONArray categories = networks.getJSONObject(i).getJSONArray("categories");
            for (int j = 0; j < categories.length(); j++)
                if (categories.getJSONObject(j).getInt("id") == categoryId)
                    return new JSONObject().put("services", categories.getJSONObject(j).getJSONArray("services"));
        }
        return error("There is no such category.");
    }

    private JSONObject service(int serviceId) throws JSONException {
        JSONArray networks = catalog.getJSONArray("networks");
        for (int i = 0; i < networks.length(); i++) {
            JSONArray categories = networks.getJSONObject(i).getJSONArray("categories");
            for (int j = 0; j < categories.length(); j++) {
                JSONArray services = categories.getJSONObject(j).getJSONArray("services");
                for (int k = 0; k < services.length(); k++)
                    if (services.getJSONObject(k).getInt("id") == serviceId)
                        return services.getJSONObject(k);
            }
        }
        return null;
    }

    private static int unitPrice(JSONObject service) throws JSONException {
        return service.getInt("priceOff") > 0 ? service.getInt("priceOff") : service.getInt("price");
    }

    private JSONObject loadUpdates() throws JSONException {
        JSONArray updates = catalog.getJSONArray("updates");
        List<JSONObject> newestFirst = new ArrayList<>();
        for (int i = 0; i < updates.length(); i++)
            newestFirst.add(updates.getJSONObject(i));
        newestFirst.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
        return new JSONObject().put("updates", new JSONArray(newestFirst));
    }

    private JSONObject requestPacks(int serviceId) throws JSONException {
        JSONObject service = service(serviceId);
        if (service == null)
            return error("There is no such service.");
        JSONArray counts = service.getJSONArray("packs");
        JSONArray packs = new JSONArray();
        for (int i = 0; i < counts.length(); i++)
            packs.put(new JSONObject().put("id", i + 1).put("count", counts.getInt(i)).put("price", counts.getInt(i) * unitPrice(service)));
        return new JSONObject().put("packs", packs).put("message", service.getString("message"));
    }

    /**
     * One order for each non-empty line of links. A custom-data service orders one unit for each
     * non-empty comment line. An order outside the service's limits, or one the credit cannot pay
     * for, fails with status 0; a placed order lowers the credit and is listed in transactions and,
     * newest first, in the account's orders with status 0 (pending; 1 in progress, 2 completed,
     * 3 canceled).
     * A service the server does not know is answered with status 5 alone (no message to show).
     */
    private JSONObject submitOrder(Account account, int serviceId, int quantity, String links, String comments) throws JSONException {
        JSONObject service = service(serviceId);
        if (service == null)
            return new JSONObject().put("status", 5);
        if (!service.getBoolean("visible"))
            return error("This service is not available now.");
        if (!catalog.getString("notice").isEmpty())
            return error(catalog.getString("notice"));
        if (service.getBoolean("needCustomData"))
            quantity = (int) comments.lines().filter(line -> !line.trim().isEmpty()).count();
        JSONArray results = new JSONArray();
        for (String link : links.split("\\r?\\n")) {
            if ((link = link.trim()).isEmpty())
                continue;
            int cost = quantity * unitPrice(service);
            JSONObject result = new JSONObject().put("link", link).put("orderId", 0);
            if (quantity < service.getInt("min") || quantity > service.getInt("max")) {
                result.put("status", 0).put("message", "The quantity must be from " + service.getInt("min") + " to " + service.getInt("max") + ".");
            } else if (cost > account.credit) {
                result.put("status", 0).put("message", "Your credit is not enough for this order.");
            } else {
                int orderId = ++lastId;
                account.credit -= cost;
                service.put("orderCount", service.getInt("orderCount") + 1);
                account.transactions.add(0, new JSONObject().put("id", orderId).put("title", service.getString("title") + " x " + quantity)
                        .put("amount", -cost).put("date", now()));
                account.orders.add(0, new JSONObject().put("number", orderId).put("service", service.getString("title")).put("link", link)
                        .put("quantity", quantity).put("price", cost).put("status", 0).put("date", now()));
                result.put("status", 1).put("message", "Order " + orderId + " is placed.").put("orderId", orderId);
            }
            results.put(result);
        }
        if (results.length() == 0)
            return error("Enter a link to order for.");
        return new JSONObject().put("results", results).put("account", account.toJson());
    }

    private JSONObject getTransactions(Account account, int offset) throws JSONException {
        List<JSONObject> all = account.transactions;
        int from = Math.min(Math.max(offset, 0), all.size());
        return new JSONObject().put("transactions", new JSONArray(all.subList(from, Math.min(from + PAGE, all.size()))));
    }

    private JSONObject getCategories() throws JSONException {
        JSONArray faq = catalog.getJSONArray("faq");
        JSONArray categories = new JSONArray();
        for (int i = 0; i < faq.length(); i++)
            categories.put(new JSONObject().put("id", faq.getJSONObject(i).getInt("id")).put("title", faq.getJSONObject(i).getString("title")));
        return new JSONObject().put("categories", categories);
    }

    private JSONObject getQuestions(int categoryId) throws JSONException {
        JSONArray faq = catalog.getJSONArray("faq");
        for (int i = 0; i < faq.length(); i++)
            if (faq.getJSONObject(i).getInt("id") == categoryId)
                return new JSONObject().put("questions", faq.getJSONObject(i).getJSONArray("questions"));
        return error("There is no such category.");
    }

    private JSONObject ownTicket(Account account, int ticketId) throws JSONException {
        JSONObject ticket = tickets.get(ticketId);
        return ticket != null && ticket.getInt("accountId") == account.id ? ticket : null;
    }

    /** ticketId 0 opens a ticket; otherwise the message is added to the user's open ticket. */
    private JSONObject sendTicket(Account account, String title, String orderId, String message, int ticketId) throws JSONException {
        if (message.isEmpty())
            return error("Write a message.");
        JSONObject ticket;
        if (ticketId == 0) {
            if (title.isEmpty())
                return error("Write a title.");
            ticketId = ++lastId;
            ticket = new JSONObject().put("accountId", account.id).put("title", title).put("orderId", orderId)
                    .put("status", 1).put("messages", new JSONArray());
            tickets.put(ticketId, ticket);
        } else if ((ticket = ownTicket(account, ticketId)) == null) {
            return error("There is no such ticket.");
        } else if (ticket.getInt("status") == 3) {
            return error("This ticket is closed.");
        }
        ticket.getJSONArray("messages").put(new JSONObject().put("message", message).put("date", now()).put("fromSupport", false));
        return new JSONObject().put("ticketId", ticketId);
    }

    private JSONObject getTicketMessages(Account account, int ticketId) throws JSONException {
        JSONObject ticket = ownTicket(account, ticketId);
        if (ticket == null)
            return error("There is no such ticket.");
        JSONArray messages = ticket.getJSONArray("messages");
        JSONArray newestFirst = new JSONArray();
        for (int i = messages.length() - 1; i >= 0; i--)
            newestFirst.put(messages.getJSONObject(i));
        return new JSONObject().put("messages", newestFirst);
    }

    /** The user's tickets, newest first, each with its first message. */
    private JSONObject getTickets(Account account) throws JSONException {
        JSONArray list = new JSONArray();
        for (int id : new TreeSet<>(tickets.keySet()).descendingSet()) {
            JSONObject ticket = ownTicket(account, id);
            if (ticket != null)
                list.put(new JSONObject().put("id", id).put("title", ticket.getString("title")).put("status", ticket.getInt("status"))
                        .put("message", ticket.getJSONArray("messages").getJSONObject(0).getString("message")));
        }
        return new JSONObject().put("tickets", list);
    }

    /** Opens a payment for the active special offer, to be paid in a store or at /pay. */
    private JSONObject getOfferPayment(Account account, String code) throws JSONException {
        JSONObject offer = activeOffer(account);
        if (offer == null || !offer.getString("code").equals(code))
            return error("This offer is no longer available.");
        int paymentId = ++lastId;
        JSONObject payment = new JSONObject().put("paymentId", paymentId).put("productId", offer.getString("productId"))
                .put("chargeAmount", String.valueOf(offer.getInt("chargeAmount")));
        payments.put(paymentId, new JSONObject(payment.toString()).put("accountId", account.id).put("code", code).put("paid", false));
        return payment;
    }

    /** A store purchase token pays for the account's open payment once; a token seen before is refused. */
    private JSONObject verifyPayment(Account account, int paymentId, String productId, String purchaseToken) throws JSONException {
        if (purchaseTokens.contains(purchaseToken))
            return error("TokenExist");
        JSONObject payment = payments.get(paymentId);
        if (purchaseToken.isEmpty() || payment == null || payment.getInt("accountId") != account.id
                || payment.getBoolean("paid") || !payment.getString("productId").equals(productId))
            return error("There is no such payment.");
        purchaseTokens.add(purchaseToken);
        int amount = Integer.parseInt(payment.getString("chargeAmount"));
        payment.put("paid", true);
        account.credit += amount;
        account.offerTaken = true;
        account.transactions.add(0, new JSONObject().put("id", paymentId).put("title", "Offer " + payment.getString("code"))
                .put("amount", amount).put("date", now()));
        return new JSONObject().put("account", account.toJson()).put("payment", new JSONObject().put("paymentId", paymentId)
                .put("productId", productId).put("chargeAmount", payment.getString("chargeAmount")));
    }
}
