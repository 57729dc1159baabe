/*
 * Every public method turns its arguments into name/value pairs and hands call a parser. call
 * builds the body, adds the token, sends it through post, and routes the reply to the parser, to
 * the refused handler, or, on any exception, to the failed handler. Parsing runs on a pooled
 * daemon thread. Only the Runnable it returns touches callbacks or the session, and it runs on the
 * main handler. Answers that carry an account go through account and keep, so UserSession holds
 * the latest record and balance before the listener runs.
 */
package api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.core.ApplicationLoader;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import callback.ApiCallback;
import callback.CategoriesCallback;
import callback.DataLoadCallback;
import callback.OfferCallback;
import callback.OnProfileResultListener;
import callback.PaymentCallback;
import callback.QuestionsCallback;
import callback.ServiceLoadCallback;
import callback.ServicesLoadCallback;
import callback.TicketLoadCallback;
import callback.TransactionCallback;
import callback.UpdatesCallback;
import core.Banner;
import listener.OnToggleResultListener;
import listener.TicketCallback;
import model.NetworkGroup;
import model.OfferInfo;
import model.OrderInfo;
import model.OrderResult;
import model.PackItem;
import model.PaymentRequest;
import model.PendingRequestState;
import model.QuestionCategory;
import model.QuestionItem;
import model.ServiceCategory;
import model.ServiceItem;
import model.ServiceUpdate;
import model.SpecialOffer;
import model.Ticket;
import session.UserSession;
import util.ErrorLogger;
import util.PreferenceUtils;

/**
 * Client of the app's backend server. Each call POSTs a JSON object to {server}/{call name} on a
 * background thread, with the session token when there is one. The server answers a JSON object,
 * or {"error": message} when it refuses. The answer is parsed on the background thread and the
 * callback is told on the main thread; a request that gets no readable answer counts as failed.
 */
public class ApiClient {
    /**
     * Created when the class loads; every screen shares this one client and its executor.
     */
    private static final ApiClient instance = new ApiClient();
    /**
     * A cached pool makes a new thread when none is idle, so calls run in parallel. Callbacks
     * therefore reach the main thread in the order their requests finish, not the order the calls
     * were made. Daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "ApiClient");
        thread.setDaemon(true);
        return thread;
    });

    public static ApiClient getInstance() {
        return instance;
    }

    /** Parses an accepted answer and returns what to tell the caller on the main thread. */
    private interface Answer {
        /**
         * Runs on the background thread, so it should only read the JSON and build objects. A
         * missing key throws JSONException, which call turns into the failed path. The returned
         * Runnable is what later runs on the main thread.
         */
        Runnable parse(JSONObject answer) throws JSONException;
    }

    /**
     * Sends the name/value pairs to the call name. refused gets the server's error text; failed
     * gets the app's "try again" text when the request or its answer failed.
     */
    private void call(Activity activity, String name, Object[] pairs, Answer answer, Consumer<String> refused, Consumer<String> failed) {
        // The background thread uses the application context for preferences, the token and
        // strings. The activity is still captured for forceLogin and for the main-thread
        // Runnables.
        final Context context = activity.getApplicationContext();
        executor.execute(() -> {
            Runnable result;
            try {
                JSONObject body = new JSONObject();
                // pairs alternates names and values, so {"serviceId", 7} becomes {"serviceId":7}.
                // An odd length or a non-String name throws and ends in failed.
                for (int i = 0; i < pairs.length; i += 2)
                    body.put((String) pairs[i], pairs[i + 1]);
                // Put after the pairs, so a pair named token would be replaced by the session
                // token.
                body.put("token", UserSession.getToken(context));
                JSONObject reply = post(context, name, body);
                // Any answer with an error key counts as a refusal, whatever else it carries, and
                // the parser never sees it.
                String error = reply.has("error") ? reply.getString("error") : null;
                // relogin is honoured only while a session exists, so a refused guest just gets
                // the message.
                if (error != null && reply.optBoolean("relogin") && UserSession.isLoggedIn(context))
                    result = () -> {
                        refused.accept(error);
                        // Runs after the refusal callback on the main thread, so the caller gets
                        // the message before the login screen opens.
                        forceLogin(activity);
                    };
                else
                    result = error != null ? () -> refused.accept(error) : answer.parse(reply);
            } catch (Exception e) {
                // Network, HTTP, JSON and parser errors all land here; callers see only the
                // generic retry text, never the exception.
                ErrorLogger.logError(e);
                String text = context.getString(R.string.try_again_error);
                result = () -> failed.accept(text);
            }
            // Exactly one Runnable is posted per call, so each request ends in exactly one
            // callback.
            ApplicationLoader.getMainHandler().post(result);
        });
    }

    /** The server no longer takes the stored token: it is dropped and the main screen asks for login again. */
    private static void forceLogin(Activity activity) {
        // Cleared first, so the screen opened next already finds no token.
        UserSession.setToken(activity, null);
        // CLEAR_TOP brings an existing guest main activity to the top and finishes those above it
        // in the task; the extra passes forceLogin true to it.
        activity.startActivity(new Intent(activity, ActivityGuestMain.class).putExtra("forceLogin", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /** The address of path on the server: the "SERVER_URL" setting, else R.string.server_url. */
    public static String serverUrl(Context context, String path) {
        // The stored setting wins over the built-in resource, so changing it redirects every later
        // call.
        String base = PreferenceUtils.getString(context, "SERVER_URL", context.getString(R.string.server_url));
        // A slash is added only when the base lacks one: base "api" with path "login" gives
        // "api/login", and so does base "api/".
        return base + (base.endsWith("/") ? "" : "/") + path;
    }

    /**
     * Sends body as UTF-8 JSON and returns the parsed answer. Any status other than 200 throws
     * IOException before the body is read. A body that is not a single JSON object throws
     * JSONException.
     */
    private static JSONObject post(Context context, String name, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(context, name)).openConnection();
        try {
            // 10 s to connect and 20 s per read; a timeout throws, which call reports as failed.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(name + ": HTTP " + connection.getResponseCode());
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream; until then each chunk of up to 8192
                // bytes is appended.
                for (int n; (n = in.read(buffer)) > 0; )
                    text.write(buffer, 0, n);
            }
            // Decoded only after all bytes have arrived, so a multi-byte character split across
            // chunks stays whole.
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            // Runs even when writing, the status check or parsing throws.
            connection.disconnect();
        }
    }

    /**
     * Builds the account record carried by login, profile, order and payment answers. Every key is
     * required, so one missing field fails the whole call.
     */
    private static PaymentRequest account(JSONObject o) throws JSONException {
        PaymentRequest account = new PaymentRequest();
        account.setId(o.getInt("id"));
        account.setToken(o.getString("token"));
        account.setCredit(o.getInt("credit"));
        account.setPhone(o.getString("phone"));
        account.setEmail(o.getString("email"));
        account.setTwoStepEnabled(o.getBoolean("twoStep"));
        return account;
    }

    /** The session keeps the latest account record and its credit. */
    private static void keep(Context context, PaymentRequest account) {
        // Callers invoke this inside their main-thread Runnable, after parsing has fully
        // succeeded, so a broken answer never changes the session.
        UserSession.setCurrentUser(account);
        UserSession.setBalance(context, account.getCredit());
    }

    /**
     * Used for the getOfferPayment answer itself and for the payment object inside the
     * verifyPayment answer; chargeAmount stays a string.
     */
    private static OfferInfo offerInfo(JSONObject o) throws JSONException {
        OfferInfo offer = new OfferInfo();
        offer.setPaymentId(o.getInt("paymentId"));
        offer.setProductId(o.getString("productId"));
        offer.setChargeAmount(o.getString("chargeAmount"));
        return offer;
    }

    /**
     * Keeps the server's order; an empty array yields an empty list, not an error.
     */
    private static ArrayList<Banner> banners(JSONArray array) throws JSONException {
        ArrayList<Banner> banners = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Banner banner = new Banner();
            banner.setImageUrl(array.getJSONObject(i).getString("image"));
            banner.setTitle(array.getJSONObject(i).getString("title"));
            banner.setLink(array.getJSONObject(i).getString("link"));
            banners.add(banner);
        }
        return banners;
    }

    /** Networks with their categories, the two banner lists, the pending state, offer and credit. */
    public void fetchData(Activity activity, DataLoadCallback callback) {
        call(activity, "fetchData", new Object[0], answer -> {
            ArrayList<NetworkGroup> networks = new ArrayList<>();
            JSONArray array = answer.getJSONArray("networks");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                NetworkGroup network = new NetworkGroup();
                network.setId(o.getInt("id"));
                network.setTitle(o.getString("title"));
                network.setUrlBase(o.getString("urlBase"));
                network.setIcon(o.getString("icon"));
                // Every network must carry a categories array, even an empty one, or the whole
                // call fails.
                JSONArray categories = o.getJSONArray("categories");
                for (int j = 0; j < categories.length(); j++) {
                    ServiceCategory category = new ServiceCategory();
                    category.setId(categories.getJSONObject(j).getInt("id"));
                    category.setTitle(categories.getJSONObject(j).getString("title"));
                    network.getCategories().add(category);
                }
                networks.add(network);
            }
            ArrayList<Banner> topBanners = banners(answer.getJSONArray("banners1"));
            ArrayList<Banner> listBanners = banners(answer.getJSONArray("banners2"));
            PendingRequestState state = new PendingRequestState();
            // pending is required; without it nothing is delivered except the failed text.
            state.setFinished(answer.getJSONObject("pending").getBoolean("finished"));
            state.setMessage(answer.getJSONObject("pending").getString("message"));
            SpecialOffer offer = null;
            // With no offer key the value stays null, and storing that null clears any earlier
            // offer in the session.
            if (answer.has("offer")) {
                JSONObject o = answer.getJSONObject("offer");
                offer = new SpecialOffer();
                offer.setType(o.getInt("type"));
                offer.setPaymentType(o.getInt("paymentType"));
                offer.setCode(o.getString("code"));
                offer.setImageUrl(o.getString("imageUrl"));
                offer.setRemainingTime(o.getLong("remainingTime"));
                offer.setMessage(o.getString("message"));
            }
            final SpecialOffer specialOffer = offer;
            // -1 marks a missing credit, so the balance changes only when the server sends one; a
            // credit of 0 is still stored.
            final int credit = answer.optInt("credit", -1);
            final boolean directBuy = answer.optBoolean("directBuy");
            return () -> {
                // The session and the preference are updated before the callback, even when it
                // then goes to onEmpty.
                UserSession.setSpecialOffer(specialOffer);
                PreferenceUtils.putBoolean(activity, "DIRECT_BUY_STATUS", directBuy);
                if (credit >= 0)
                    UserSession.setBalance(activity, credit);
                // Emptiness is judged by networks alone; in that case the banners and pending
                // state parsed above are dropped.
                if (networks.isEmpty())
                    callback.onEmpty();
                else
                    callback.onLoaded(networks, topBanners, listBanners, state);
            };
        }, callback::onError, callback::onError);
    }

    /** The services of one category, with the JSON they came from. */
    public void loadServices(Activity activity, ServicesLoadCallback callback, int networkId, int categoryId) {
        call(activity, "loadServices", new Object[]{"networkId", networkId, "categoryId", categoryId}, answer -> {
            // Parsing is delegated so the same code can rebuild the list later from the saved
            // JSON.
            ArrayList<ServiceItem> services = ServiceRepository.getInstance().parseServices(answer);
            // The whole answer is kept as text, not just the services array.
            String json = answer.toString();
            return () -> {
                if (services.isEmpty())
                    callback.onEmpty();
                else
                    callback.onLoaded(services, json);
            };
        }, callback::onError, callback::onError);
    }

    /** The service change log, newest first. */
    public void loadUpdates(Activity activity, UpdatesCallback callback) {
        call(activity, "loadUpdates", new Object[0], answer -> {
            // Kept in the server's order; nothing here sorts.
            ArrayList<ServiceUpdate> updates = new ArrayList<>();
            JSONArray array = answer.getJSONArray("updates");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ServiceUpdate update = new ServiceUpdate();
                update.setId(o.getInt("id"));
                update.setTitle(o.getString("title"));
                update.setDescription(o.getString("description"));
                update.setDate(o.getString("date"));
                updates.add(update);
            }
            return () -> {
                if (updates.isEmpty())
                    callback.onEmpty();
                else
                    callback.onUpdates(updates);
            };
        }, callback::onError, callback::onError);
    }

    /** The packs of one service; a service without packs answers onMessage("Empty"). */
    public void requestPacks(Activity activity, ServiceLoadCallback callback, int serviceId) {
        call(activity, "requestPacks", new Object[]{"serviceId", serviceId}, answer -> {
            ArrayList<PackItem> packs = new ArrayList<>();
            JSONArray array = answer.getJSONArray("packs");
            for (int i = 0; i < array.length(); i++) {
                PackItem pack = new PackItem();
                pack.setId(array.getJSONObject(i).getInt("id"));
                pack.setPrice(array.getJSONObject(i).getInt("price"));
                pack.setCount(array.getJSONObject(i).getInt("count"));
                packs.add(pack);
            }
            OrderInfo info = new OrderInfo();
            // message is required even when there are no packs.
            info.setMessage(answer.getString("message"));
            return () -> {
                if (packs.isEmpty())
                    callback.onMessage("Empty");
                else
                    callback.onSuccess(packs, info);
            };
        }, callback::onMessage, error -> callback.onError());
    }

    /**
     * Orders quantity for each line of links. Accepted: the per-link results and the account.
     * Refused: no results and a record with status 3 and the server's message, or with the status
     * the server answers instead of results (5: an error without a message).
     */
    public void submitOrder(Activity activity, ApiCallback callback, int serviceId, int quantity, String links, String comments, int type) {
        call(activity, "submitOrder", new Object[]{"serviceId", serviceId, "quantity", quantity, "links", links, "comments", comments, "type", type}, answer -> {
            // An accepted answer without results is a soft refusal: only status is read, and no
            // account is parsed or kept.
            if (!answer.has("results")) {
                PaymentRequest failure = new PaymentRequest();
                failure.setStatus(answer.getInt("status"));
                return () -> callback.onResult(null, failure);
            }
            ArrayList<OrderResult> results = new ArrayList<>();
            JSONArray array = answer.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                OrderResult result = new OrderResult();
                result.setStatus(o.getInt("status"));
                result.setMessage(o.getString("message"));
                result.setLink(o.getString("link"));
                results.add(result);
            }
            // Parsed before the Runnable, so a malformed account fails the call without touching
            // the session.
            PaymentRequest account = account(answer.getJSONObject("account"));
            return () -> {
                // The balance left after the order is stored before the caller sees the results.
                keep(activity, account);
                callback.onResult(results, account);
            };
        }, error -> {
            // A refusal is given the same onResult shape with status 3, so callers handle both
            // cases through one method.
            PaymentRequest refusal = new PaymentRequest();
            refusal.setStatus(3);
            refusal.setMessage(error);
            callback.onResult(null, refusal);
        }, error -> callback.onError());
    }

    /** One page (15) of the account's transactions from offset, newest first. */
    public void getGuestTransactions(Activity activity, TransactionCallback callback, int offset) {
        // offset counts rows, so 30 asks for the third page of 15.
        rows(activity, callback, "getGuestTransactions", "transactions", "offset", offset);
    }

    /** The account's orders, newest first: number, service, link, quantity, price, status, date. */
    public void getOrders(Activity activity, TransactionCallback callback) {
        // Nothing but the token is sent.
        rows(activity, callback, "getOrders", "orders");
    }

    /** Hands the objects of the answer's array key to the callback. */
    private void rows(Activity activity, TransactionCallback callback, String name, String key, Object... pairs) {
        // When no pairs are passed, pairs is an empty array and only the token goes out.
        call(activity, name, pairs, answer -> {
            ArrayList<JSONObject> rows = new ArrayList<>();
            JSONArray array = answer.getJSONArray(key);
            // Rows are passed on as raw JSONObject, so each screen reads its own fields.
            for (int i = 0; i < array.length(); i++)
                rows.add(array.getJSONObject(i));
            return () -> callback.onSuccess(rows);
        }, callback::onError, callback::onError);
    }

    /**
     * Loads the help-question categories. Refusals and failures both reach onCategoriesError, and
     * the server's text is discarded.
     */
    public void getCategories(Activity activity, CategoriesCallback callback) {
        call(activity, "getCategories", new Object[0], answer -> {
            ArrayList<QuestionCategory> categories = new ArrayList<>();
            JSONArray array = answer.getJSONArray("categories");
            for (int i = 0; i < array.length(); i++) {
                QuestionCategory category = new QuestionCategory();
                category.setId(array.getJSONObject(i).getInt("id"));
                category.setTitle(array.getJSONObject(i).getString("title"));
                categories.add(category);
            }
            return () -> callback.onCategoriesLoaded(categories);
        }, error -> callback.onCategoriesError(), error -> callback.onCategoriesError());
    }

    /** The questions of one category; each is type 1 (type 0 is the app's own "others" entry). */
    public void getQuestions(Activity activity, QuestionsCallback callback, int categoryId) {
        call(activity, "getQuestions", new Object[]{"categoryId", categoryId}, answer -> {
            ArrayList<QuestionItem> questions = new ArrayList<>();
            JSONArray array = answer.getJSONArray("questions");
            for (int i = 0; i < array.length(); i++) {
                QuestionItem question = new QuestionItem();
                // Set here because the answer carries no type.
                question.setType(1);
                question.setTitle(array.getJSONObject(i).getString("title"));
                question.setAnswer(array.getJSONObject(i).getString("answer"));
                questions.add(question);
            }
            return () -> callback.onSuccess(questions);
        }, error -> callback.onError(), error -> callback.onError());
    }

    /** Opens a ticket (ticketId 0) or adds a reply to ticket ticketId. */
    public void sendTicket(Activity activity, TicketCallback callback, String title, String orderId, String message, int ticketId) {
        call(activity, "sendTicket", new Object[]{"title", title, "orderId", orderId, "message", message, "ticketId", ticketId}, answer -> {
            // Read as a number and handed on as text.
            String id = String.valueOf(answer.getInt("ticketId"));
            return () -> callback.onSuccess(id);
        }, callback::onError, error -> callback.onFailure());
    }

    /** The messages of one ticket, newest first. */
    public void getTicketMessages(Activity activity, TicketLoadCallback callback, int ticketId) {
        call(activity, "getTicketMessages", new Object[]{"ticketId", ticketId}, answer -> {
            ArrayList<Ticket> messages = new ArrayList<>();
            JSONArray array = answer.getJSONArray("messages");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Ticket message = new Ticket();
                // The answer carries no id per message, so each message takes the requested
                // ticketId.
                message.setId(ticketId);
                message.setMessage(o.getString("message"));
                message.setDate(o.getString("date"));
                message.setFromSupport(o.getBoolean("fromSupport"));
                messages.add(message);
            }
            return () -> callback.onSuccess(messages);
        }, callback::onFailure, error -> callback.onError());
    }

    /** The user's tickets, newest first; message is each ticket's first message. */
    public void getTickets(Activity activity, TicketLoadCallback callback) {
        call(activity, "getTickets", new Object[0], answer -> {
            ArrayList<Ticket> tickets = new ArrayList<>();
            JSONArray array = answer.getJSONArray("tickets");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Ticket ticket = new Ticket();
                ticket.setId(o.getInt("id"));
                ticket.setTitle(o.getString("title"));
                ticket.setMessage(o.getString("message"));
                // status is passed on as the server's number, uninterpreted.
                ticket.setStatus(o.getInt("status"));
                tickets.add(ticket);
            }
            return () -> callback.onSuccess(tickets);
        }, callback::onFailure, error -> callback.onError());
    }

    /** Logs in with phone (or email) and password; an unknown phone signs up. */
    public void login(Activity activity, OnProfileResultListener listener, String phone, String password) {
        profileCall(activity, listener, "login", "phone", phone, "password", password);
    }

    /**
     * Reloads the account and stores it in the session before the listener runs.
     */
    public void getProfile(Activity activity, OnProfileResultListener listener) {
        profileCall(activity, listener, "getProfile");
    }

    /** The answer carries a new token; the old one is no longer accepted. */
    public void changePassword(Activity activity, OnProfileResultListener listener, String currentPassword, String newPassword) {
        profileCall(activity, listener, "changePassword", "current", currentPassword, "password", newPassword);
    }

    /**
     * Shared by login, getProfile and changePassword. The answer's account, token included, is
     * parsed, kept in the session and then given to the listener; both error paths reach onError
     * with text.
     */
    private void profileCall(Activity activity, OnProfileResultListener listener, String name, Object... pairs) {
        call(activity, name, pairs, answer -> {
            PaymentRequest account = account(answer.getJSONObject("account"));
            return () -> {
                keep(activity, account);
                listener.onSuccess(account);
            };
        }, listener::onError, listener::onError);
    }

    /**
     * The answer's content is ignored: any reply without an error key counts as success.
     */
    public void setTwoStep(Activity activity, OnToggleResultListener listener, boolean enabled) {
        call(activity, "setTwoStep", new Object[]{"enabled", enabled}, answer -> listener::onSuccess, listener::onError, listener::onError);
    }

    /** Adds an email address (email true) or a phone number to the account. */
    public void addContact(Activity activity, OnToggleResultListener listener, boolean email, String value) {
        // As with setTwoStep, only the absence of an error key is checked.
        call(activity, "addContact", new Object[]{"email", email, "value", value}, answer -> listener::onSuccess, listener::onError, listener::onError);
    }

    /** Opens a payment for the special offer code; extra is not sent. */
    public void getOfferPayment(Activity activity, OfferCallback callback, String code, int packType, String extra, int paymentType) {
        // The parser reads paymentId, productId and chargeAmount from the top level of the answer.
        call(activity, "getOfferPayment", new Object[]{"code", code, "packType", packType, "paymentType", paymentType}, answer -> {
            OfferInfo offer = offerInfo(answer);
            return () -> callback.onSuccess(offer);
        }, callback::onError, callback::onError);
    }

    /**
     * Hands a store purchase token to the server, which credits the account once per token; a
     * token seen before is refused with "TokenExist".
     */
    public void verifyPayment(Activity activity, PaymentCallback callback, int transactionId, String productId, String purchaseToken, int packType, String offerCode) {
        // transactionId is sent under the name paymentId.
        call(activity, "verifyPayment", new Object[]{"paymentId", transactionId, "productId", productId, "purchaseToken", purchaseToken, "packType", packType, "offerCode", offerCode}, answer -> {
            // Both account and payment must be present, or the call fails before the session
            // changes.
            PaymentRequest account = account(answer.getJSONObject("account"));
            OfferInfo offer = offerInfo(answer.getJSONObject("payment"));
            return () -> {
                keep(activity, account);
                callback.onVerified(account, offer);
            };
        }, callback::onVerifyError, callback::onVerifyError);
    }
}
