/*
 * Stand-in for our game server (a game's server is not rebuilt): an HTTP server on loopback with the
 * rules the SDK's calls rest on. Requests are POST form fields; answers are {"code","msg","data"},
 * code 0 for success. Tests start it with start(0) on a free port; main starts it on the port given.
 */
package com.drametor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {

    private interface Rule {
        String answer(Map<String, String> fields) throws Refusal;
    }

    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer mServer;
    private final Map<String, String> mAccounts = new ConcurrentHashMap<>(); // token -> accountId
    private final Set<String> mPaid = ConcurrentHashMap.newKeySet(); // the SDK's order ids
    private final List<String> mQuits = new CopyOnWriteArrayList<>(); // tokens

    private GameServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/login", new Rule() {
            @Override
            public String answer(Map<String, String> fields) throws Refusal {
                String sid = fields.getOrDefault("sid", "").trim();
                if (sid.isEmpty()) throw new Refusal(1001, "sid为空");
                String token = UUID.randomUUID().toString();
                String accountId = md5(sid).substring(0, 16);
                mAccounts.put(token, accountId);
                return json("token", token, "accountId", accountId);
            }
        });
        route("/order/create", new Rule() {
            @Override
            public String answer(Map<String, String> fields) throws Refusal {
                String accountId = account(fields);
                String cpOrderId = UUID.randomUUID().toString();
                String amount = fields.getOrDefault("amount", "");
                String callbackInfo = fields.getOrDefault("orderId", "");
                String notifyUrl = getUrl() + "/order/notify";
                String sign = md5("accountId=" + accountId + "amount=" + amount + "callbackInfo=" + callbackInfo
                        + "cpOrderId=" + cpOrderId + "notifyUrl=" + notifyUrl);
                return json("callbackInfo", callbackInfo, "amount", amount, "notifyUrl", notifyUrl,
                        "cpOrderId", cpOrderId, "accountId", accountId, "signType", "MD5", "sign", sign);
            }
        });
        route("/order/notify", new Rule() {
            @Override
            public String answer(Map<String, String> fields) {
                mPaid.add(fields.getOrDefault("orderId", ""));
                return json();
            }
        });
        route("/order/check", new Rule() {
            @Override
            public String answer(Map<String, String> fields) {
                return json("payStatus", mPaid.contains(fields.getOrDefault("orderId", "")) ? 1 : 0);
            }
        });
        route("/quit", new Rule() {
            @Override
            public String answer(Map<String, String> fields) throws Refusal {
                account(fields);
                mQuits.add(fields.get("token"));
                return json();
            }
        });
        mServer.start();
    }

    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("我方服务器 " + start(Integer.parseInt(args[0])).getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The tokens whose quit was reported. */
    public List<String> getQuits() {
        return mQuits;
    }

    public void stop() {
        mServer.stop(0);
    }

    private String account(Map<String, String> fields) throws Refusal {
        String accountId = mAccounts.get(fields.getOrDefault("token", ""));
        if (accountId == null) throw new Refusal(1002, "token无效");
        return accountId;
    }

    private void route(String path, final Rule rule) {
        mServer.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> fields = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) fields.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
                String answer;
                try {
                    answer = "{\"code\":0,\"msg\":\"ok\",\"data\":" + rule.answer(fields) + "}";
                } catch (Refusal r) {
                    answer = "{\"code\":" + r.code + ",\"msg\":" + quote(r.getMessage()) + "}";
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
    }

    private static String json(Object... keyValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            if (i > 0) sb.append(',');
            Object value = keyValues[i + 1];
            sb.append(quote((String) keyValues[i])).append(':').append(value instanceof Number ? value : quote(String.valueOf(value)));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
