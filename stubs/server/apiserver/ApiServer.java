// Stand-in for the app's API server (JDK only): each user's cards and wallet in memory, keyed by
// the Authorization header. No payment gateway is rebuilt: PayHere's URLs only point back here.
// Alone: java stubs/server/apiserver/ApiServer.java PORT
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class ApiServer {
    private static final String PREFIX = "/multi-service-v1/public/api/user/";
    private final Map<String, Account> accounts = new HashMap<>();
    private int lastId;

    private static class Account {
        final Map<String, Map<String, String>> cards = new LinkedHashMap<>();
        BigDecimal wallet = BigDecimal.ZERO;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("API stand-in on http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort() + "/");
    }

    // port 0: a free one
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiServer api = new ApiServer();
        server.createContext("/", exchange -> {
            byte[] body;
            synchronized (api) {
                body = api.answer(exchange).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private String answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null) {
            return reply("0", "Not signed in", null);
        }
        Account account = accounts.computeIfAbsent(token, t -> new Account());
        String path = exchange.getRequestURI().getPath();
        BigDecimal amount = positive(form.get("amount"));
        switch (path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path) {
            case "cards":
                return account.cards.isEmpty() ? reply("0", "No cards saved yet", null) : reply("1", "Your cards", new ArrayList<>(account.cards.values()));
            case "card/save":
                return saveCard(account, form);
            case "card/delete":
                return account.cards.remove(form.get("card_id")) == null ? reply("0", "No such card", null) : reply("1", "Card deleted", null);
            case "card/make-payment":
                Map<String, String> card = account.cards.get(form.get("card_id"));
                if (card == null || amount == null) {
                    return reply("0", card == null ? "No such card" : "Amount must be a positive number", null);
                }
                return reply("1", "Charged " + amount + " " + form.get("currency") + " to card " + card.get("card_number"), null);
            case "wallet/addMoney":
                if (amount == null) {
                    return reply("0", "Amount must be a positive number", null);
                }
                account.wallet = account.wallet.add(amount);
                return reply("1", "Wallet balance: " + account.wallet, null);
            case "PayHere/AddCard":
                String self = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/payhere/";
                Map<String, String> order = new LinkedHashMap<>();
                order.put("merchant_id", "stand-in-merchant");
                order.put("order_id", "ORDER-" + ++lastId);
                order.put("items", "Card verification");
                order.put("currency", "LKR");
                order.put("url", self + "checkout");
                order.put("return_url", self + "return");
                order.put("cancel_url", self + "cancel");
                order.put("notify_url", self + "notify");
                // no user profile here
                for (String field : new String[]{"first_name", "last_name", "email", "phone", "address", "city", "country"}) {
                    order.put(field, "");
                }
                return reply("1", "PayHere order created", order);
            default:
                return reply("0", "Unknown path " + path, null);
        }
    }

    private String saveCard(Account account, Map<String, String> form) {
        String number = form.getOrDefault("card_number", "").replace(" ", "");
        String year = form.getOrDefault("exp_year", "");
        int month = number(form.get("exp_month"));
        if (!number.matches("\\d{12,19}")) {
            return reply("0", "The card number must have 12 to 19 digits", null);
        } else if (month < 1 || month > 12) {
            return reply("0", "The expiry month must be 1 to 12", null);
        } else if (!year.matches("\\d{4}") || YearMonth.of(number(year), month).isBefore(YearMonth.now())) {
            return reply("0", "The expiry year must be this year or later, in four digits", null);
        } else if (!form.getOrDefault("cvv", "").matches("\\d{3,4}")) {
            return reply("0", "The CVV must have 3 or 4 digits", null);
        }
        Map<String, String> card = new LinkedHashMap<>();
        card.put("card_id", String.valueOf(++lastId));
        card.put("card_number", "**** " + number.substring(number.length() - 4));
        card.put("exp_month", String.valueOf(month));
        card.put("exp_year", year);
        card.put("card_type", number.startsWith("4") ? "VISA" : number.startsWith("5") ? "MASTER" : "OTHER");
        account.cards.put(card.get("card_id"), card);
        return reply("1", "Card saved", null);
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static BigDecimal positive(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 ? amount : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String reply(String result, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        reply.put("message", message);
        reply.put("data", data);
        return json(reply);
    }

    private static String json(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof Map) {
            StringJoiner object = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) value).forEach((key, item) -> object.add(json(key) + ":" + json(item)));
            return object.toString();
        } else if (value instanceof List) {
            StringJoiner array = new StringJoiner(",", "[", "]");
            ((List<?>) value).forEach(item -> array.add(json(item)));
            return array.toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
