// Stand-in for the app's REST backend (/api/v1.0/...): an in-memory server written from what the app
// sends and reads (not the vendor's code). Run alone: java -cp <classes>:<org.json> stubs.backend.Backend [port]
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

    public static class Customer {
        public String otp, device;
        public boolean blocked;
        String id, name, phone, password, email;
        int credits;
        boolean verified;
        final JSONArray subscriptions = new JSONArray();
    }

    public static class Call {
        public String reason, status = "ONGOING";
        String id;
        Customer customer;
        JSONObject host;
        int price, charged, seconds;
        boolean recharged;
        final String startTime = Instant.now().toString();
        final long start = System.currentTimeMillis();
    }

    static class Order {
        String id, status = "PENDING";
        Customer customer;
        int amount, credits;
    }

    public static final Map<String, Customer> customers = new HashMap<>();   // by phone
    public static final Map<String, Call> calls = new HashMap<>();
    static final Map<String, Customer> tokens = new HashMap<>();
    static final Map<String, Order> orders = new HashMap<>();
    static final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    static JSONObject catalogue;
    static HttpServer server;
    static int seq;

    public static void main(String[] args) throws Exception {
        System.out.println("Backend stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    public static String start() throws Exception {
        return start(0);
    }

    // Starts once per class loader; returns the base URL (scheme, host and port) for talklive.backend.
    static synchronized String start(int port) throws Exception {
        if (server == null) {
            catalogue = new JSONObject(new String(Backend.class.getResourceAsStream("catalogue.json").readAllBytes(), StandardCharsets.UTF_8));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/api/v1.0/", Backend::handle);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // The pushes sent to a device since the last take, each as the data map Firebase would deliver.
    public static synchronized List<Map<String, String>> takePushes(String deviceId) {
        List<Map<String, String>> list = pushes.remove(deviceId);
        return list == null ? new ArrayList<>() : list;
    }

    // A request that sends no token (empty, or the app's "default" for none stored) is served; one with an
    // unknown or revoked token gets 401.
    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/v1.0/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = ex.getRequestHeaders().getFirst("token");
        JSONObject reply = null;
        int code = 401;
        synchronized (Backend.class) {
            if (token == null || token.isEmpty() || token.equals("default") || tokens.containsKey(token)) {
                try {
                    reply = reply(path, body.isEmpty() ? new JSONObject() : new JSONObject(body));
                    code = reply == null ? 404 : 200;
                } catch (Exception e) {
                    code = 400;
                }
            }
        }
        System.out.println(ex.getRequestMethod() + " /api/v1.0/" + path + " " + body + " -> " + code + " " + (reply == null ? "" : reply));
        byte[] out = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static JSONObject r(int rc) throws Exception {
        return new JSONObject().put("r_c", rc);
    }

    private static JSONObject fail(String msg) throws Exception {
        return r(1).put("msg", msg);
    }

    private static String next(String prefix) {
        return prefix + (++seq);
    }

    private static Customer byId(String id) {
        for (Customer c : customers.values())
            if (c.id.equals(id)) return c;
        return null;
    }

    // Every catalogue entry of a kind, each marked with the type it is listed under.
    private static List<JSONObject> all(String kind) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONObject byType = catalogue.getJSONObject(kind);
        for (Iterator<String> types = byType.keys(); types.hasNext(); ) {
            String type = types.next();
            for (int i = 0; i < byType.getJSONArray(type).length(); i++)
                list.add(byType.getJSONArray(type).getJSONObject(i).put("type", type));
        }
        return list;
    }

    private static JSONObject host(String id) throws Exception {
        List<JSONObject> hosts = all("astrologers");
        hosts.addAll(all("agents"));
        for (JSONObject host : hosts)
            if (host.optString("agentId", host.optString("astrologerId")).equals(id)) return host;
        return null;
    }

    private static void sendOtp(Customer c) {
        c.otp = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
        System.out.println("OTP for " + c.phone + ": " + c.otp);
    }

    private static Call open(Customer c, JSONObject host) throws Exception {
        Call call = new Call();
        call.id = next("call");
        call.customer = c;
        call.host = host.put("status", "BUSY");
        call.price = host.getInt("minuteValue");
        calls.put(call.id, call);
        return call;
    }

    // Ends a call, bills every started minute not yet charged (as far as the credits go) and sums it up.
    private static JSONObject close(Call call, int seconds, String status) throws Exception {
        if (call.status.equals("ONGOING")) {
            int due = Math.min(Math.max(0, (seconds + 59) / 60 * call.price - call.charged), call.customer.credits);
            call.customer.credits -= due;
            call.charged += due;
            call.seconds = seconds;
            call.status = status;
            call.host.put("status", "ONLINE");
        }
        return r(0).put("credits", call.customer.credits).put("msg", "Call duration: " + call.seconds / 60 + " min " + call.seconds % 60
                + " sec. Amount charged: Rs. " + call.charged + ". Balance: " + call.customer.credits + " credits.");
    }

    private static JSONObject reply(String path, JSONObject q) throws Exception {
        Customer c = customers.get(q.optString("phone"));
        Call call = calls.get(q.optString("callLogId"));
        Order order = orders.get(q.optString(q.has("orderId") ? "orderId" : "transactionId"));
        switch (path) {
            // accounts
            case "customer/":
                if (c != null && c.verified) return r(4);
                boolean known = c != null;
                if (!known) {
                    c = new Customer();
                    c.id = next("cust");
                    c.phone = q.getString("phone");
                    customers.put(c.phone, c);
                }
                c.name = q.optString("name");
                c.password = q.optString("password");
                c.email = q.optString("email");
                sendOtp(c);
                return r(known ? 18 : 0);
            case "customer/generateOTP":
                if (c == null) return fail("Phone number not registered.");
                sendOtp(c);
                return r(0);
            case "customer/verifySignUpOTP":
            case "customer/verifyForgotPasswordOTP":
                if (c == null || c.otp == null || !c.otp.equals(q.optString("otp"))) return fail("Wrong OTP.");
                c.otp = null;
                if (path.endsWith("SignUpOTP")) c.verified = true;
                else c.password = q.getString("password");
                return r(0);
            case "signIn/customer/v2":
                if (c == null || !c.password.equals(q.optString("password"))) return fail("Wrong phone number or password.");
                if (c.blocked) return r(8).put("msg", "Your account has been blocked. Please contact support.");
                String token = UUID.randomUUID().toString();
                tokens.put(token, c);
                if (!c.verified) sendOtp(c);
                return r(c.verified ? 0 : 18).put("access_token", token).put("user",
                        new JSONObject().put("name", c.name).put("userid", c.id).put("email", c.email).put("credits", c.credits));
            case "customer/update":
                c = byId(q.optString("userId"));
                if (c == null) return fail("No such customer.");
                c.name = q.optString("name", c.name);
                c.password = q.optString("password", c.password);
                c.email = q.optString("email", c.email);
                return r(0);
            case "customer/sign-out":
            case "customer/force-signout":
                c = byId(q.optString("userId", q.optString("custId")));
                if (c == null) return fail("No such customer.");
                tokens.values().removeAll(Collections.singleton(c));
                if (q.optString("deviceId").equals(c.device)) c.device = null;
                return r(0);
            case "customer/getCredits":
                return c == null ? fail("No such customer.") : r(0).put("credits", c.credits);
            case "devices":
                c = byId(q.optString("customer_id"));
                if (c == null) return fail("No such customer.");
                c.device = q.getString("device_id");
                return r(0);

            // lists
            case "customer/showbypooja":
                return r(0).put("astrologers", catalogue.getJSONObject("astrologers").optJSONArray(q.optString("type")));
            case "customer/showbycategory":
                return r(0).put("agents", catalogue.getJSONObject("agents").optJSONArray(q.optString("type")));
            case "packages/getPackages":
                return r(0).put("packages", catalogue.getJSONObject("packages").optJSONArray(q.optString("type")));
            case "subscriptions/getSubscriptionsByUser":
                c = byId(q.optString("userId"));
                return c == null ? fail("No such customer.") : r(0).put("subscriptions", c.subscriptions);
            case "callLogs/getCallLogsByUserId": {
                if (c == null) return fail("No such customer.");
                JSONArray logs = new JSONArray();
                for (Call each : calls.values())
                    if (each.customer == c)
                        logs.put(new JSONObject().put("startTime", each.startTime).put("callCost", each.charged).put("duration", each.seconds)
                                .put("serviceType", each.host.getString("type")).put("callType", "VIDEO"));
                return r(0).put("callLogs", logs);
            }
            case "broadcastName/getAllBroadcastName":
                return r(0).put("broadcasts", catalogue.getJSONArray("broadcasts"));
            case "broadcastName/getActiveBroadcastName":
                for (int i = 0; i < catalogue.getJSONArray("broadcasts").length(); i++)
                    if (catalogue.getJSONArray("broadcasts").getJSONObject(i).getString("status").equals("ACTIVE"))
                        return r(0).put("name", catalogue.getJSONArray("broadcasts").getJSONObject(i).getString("broadcastName"));
                return fail("No live broadcast.");
            case "values/audio-call-cost":
                return r(0).put("price", catalogue.getJSONObject("audioCall").getString("price"));

            // payments
            case "gateway/razorpay/createOrder":
            case "gateway/paytm/createOrder":
            case "gateway/getTransactionId": {
                order = new Order();
                order.customer = byId(q.optString(q.has("userId") ? "userId" : "customerId"));
                if (order.customer == null) return fail("No such customer.");
                order.id = next("order");
                for (JSONObject pack : all("packages"))
                    if (pack.getString("packageId").equals(q.optString("packageId"))) {
                        order.amount = pack.getInt("amount");
                        order.credits = pack.getInt("credits");
                    }
                if (order.credits == 0 && q.has("packageId")) return fail("No such package.");
                orders.put(order.id, order);
                JSONObject merchant = catalogue.getJSONObject("merchant");
                String txnToken = UUID.randomUUID().toString();
                if (path.contains("razorpay"))
                    return r(0).put("razorpayOrderId", order.id).put("razorpayKeyId", merchant.getString("razorpayKeyId"))
                            .put("razorpayKeySecret", merchant.getString("razorpayKeySecret")).put("transactionId", order.id);
                if (path.contains("paytm"))
                    return r(0).put("orderId", order.id).put("mid", merchant.getString("paytmMid")).put("token", txnToken);
                return r(0).put("transactionId", order.id).put("token", txnToken);
            }
            case "gateway/razorpay/verifySignature":
            case "gateway/paytm/verifySignature": {
                if (order == null || !order.status.equals("PENDING")) return fail("No such pending order.");
                boolean paid = q.optString("status").equals("true");
                order.status = paid ? "SUCCESS" : "FAILED";
                if (paid) {
                    order.customer.credits += order.credits;
                    for (Call each : calls.values())
                        if (each.customer == order.customer && each.status.equals("ONGOING")) each.recharged = true;
                }
                order.customer.subscriptions.put(new JSONObject().put("transactionId", order.id).put("amount", order.amount)
                        .put("transactionDate", Instant.now().toString()).put("status", order.status));
                return r(0).put("msg", paid ? order.credits + " credits added." : "Payment failed.");
            }
            case "gateway/getTransactionStatus":
                if (order == null) return fail("No such transaction.");
                return r(order.status.equals("SUCCESS") ? 0 : 17).put("credits", order.customer.credits);
            case "gateway/cancelTransaction":
                if (order == null || !order.status.equals("PENDING")) return fail("No such pending transaction.");
                order.status = "CANCELLED";
                return r(0);

            // calls
            case "videoCallV2/customer/createCall":
            case "callLogs": {
                c = byId(q.optString(q.has("userId") ? "userId" : "customerId"));
                JSONObject host = host(q.optString(q.has("astrologerId") ? "astrologerId" : "agentId"));
                if (c == null || host == null) return fail("No such customer or host.");
                if (!host.getString("status").equals("ONLINE"))
                    return r(21).put("msg", host.getString("name") + " is " + host.getString("status").toLowerCase() + " right now.");
                if (c.credits < host.getInt("minuteValue")) return r(16);
                call = open(c, host);
                if (path.startsWith("videoCall")) {
                    Map<String, String> push = new HashMap<>();
                    push.put("type", "SESSION_TOKEN");
                    push.put("apiKey", catalogue.getJSONObject("merchant").getString("opentokApiKey"));
                    push.put("sessionId", "session-" + call.id);
                    push.put("token", UUID.randomUUID().toString());
                    push.put("callLogId", call.id);
                    push.put("allowedMinutes", String.valueOf(c.credits / call.price));
                    pushes.computeIfAbsent(q.optString("customerDeviceId", c.device), k -> new ArrayList<>()).add(push);
                }
                return r(0).put("callLogId", call.id);
            }
            case "callLogsV2/updateByMinuteV2":
                if (call == null) return fail("No such call.");
                int seconds = q.optInt("durationInSeconds");
                if (q.optString("callEnded").equals("true")) return close(call, seconds, "ENDED");
                if (!call.status.equals("ONGOING") || call.customer.credits < call.price) {
                    close(call, seconds, "NO_CREDITS");
                    return r(22);
                }
                call.customer.credits -= call.price;
                call.charged += call.price;
                JSONObject minute = r(0).put("newRecharge", String.valueOf(call.recharged));
                if (call.recharged) minute.put("newAllowedMinutes", 1 + call.customer.credits / call.price);
                call.recharged = false;
                return minute;
            case "callLogs/update":
                return call == null ? fail("No such call.") : close(call, (int) ((System.currentTimeMillis() - call.start) / 1000), "ENDED");
            case "videoCall/endCallCustomer":
                for (Call each : calls.values())
                    if (each.status.equals("ONGOING") && each.customer.id.equals(q.optString("user2")) && each.host == host(q.optString("user1")))
                        return close(each, (int) ((System.currentTimeMillis() - each.start) / 1000), "ENDED");
                return fail("No ongoing call.");
            case "videoCallV2/customer/callTimeout":
            case "videoCallV2/customer/callDropped":
                if (call == null) return fail("No such call.");
                return close(call, 0, path.endsWith("Timeout") ? "TIMEOUT" : "DROPPED");
            case "callLogsV2/updateDisconnectReason":
                if (call == null) return fail("No such call.");
                call.reason = q.optString("reason");
                return r(0);
            case "customer/audioCallInit":
                if (c == null) return fail("No such customer.");
                if (c.credits < catalogue.getJSONObject("audioCall").getInt("price")) return r(16);
                return r(0).put("msg", catalogue.getJSONObject("audioCall").getString("number"));
        }
        return null;
    }
}
