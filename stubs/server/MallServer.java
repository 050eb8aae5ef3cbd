/*
 * Stand-in for the mall's app server, which can't be had: a small HTTP server on loopback that
 * serves the two form-encoded POSTs the app makes, App/MEERUEAppApi/publicApps and
 * App/MEERUEAppApi/ChangePW, computing each answer from the request and a data file of groups,
 * app packages and accounts (stubs/server/mall-data.json).
 */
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class MallServer {
    public static final String DATA = "stubs/server/mall-data.json";

    private interface Call {
        JSONObject answer(Map<String, String> form) throws JSONException;
    }

    private final JSONObject data;
    private final HttpServer http;

    public MallServer(int port, JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/App/MEERUEAppApi/publicApps", exchange -> answer(exchange, this::publicApps));
        http.createContext("/App/MEERUEAppApi/ChangePW", exchange -> answer(exchange, this::changePassword));
        http.start();
    }

    public static JSONObject readData() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private JSONObject publicApps(Map<String, String> form) throws JSONException {
        JSONObject packages = data.getJSONObject("packages");
        JSONObject group = data.getJSONObject("groups").optJSONObject(String.valueOf(form.get("groupID")));
        JSONObject app = packages.optJSONObject(String.valueOf(form.get("packageName")));
        if (group == null || app == null || group.getJSONArray("apps").length() == 0) {
            return new JSONObject().put("result", 0x5004);
        }
        JSONArray apps = group.getJSONArray("apps");
        JSONArray appList = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            appList.put(new JSONObject().put("PACKAGE", apps.getString(i))
                    .put("VERSION", packages.getJSONObject(apps.getString(i)).getString("version")));
        }
        return new JSONObject().put("result", 0)
                .put("homeURL", group.getString("homeURL"))
                .put("userModel", group.getString("userModel"))
                .put("appList", appList.toString())
                .put("appInfo", new JSONObject().put("version", app.getString("version"))
                        .put("updateType", app.getInt("updateType"))
                        .put("path", app.getString("path")));
    }

    private JSONObject changePassword(Map<String, String> form) throws JSONException {
        JSONObject accounts = data.getJSONObject("accounts");
        String account = String.valueOf(form.get("account"));
        if (!accounts.has(account) || !accounts.getString(account).equals(form.get("password"))) {
            return new JSONObject().put("result", 0x5001);
        }
        accounts.put(account, form.get("newPassword"));
        return new JSONObject().put("result", 0);
    }

    private void answer(HttpExchange exchange, Call call) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                body = "POST only";
            } else {
                Map<String, String> form = new HashMap<>();
                String query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : query.split("&")) {
                    String[] field = pair.split("=", 2);
                    form.put(URLDecoder.decode(field[0], "UTF-8"),
                            field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
                }
                body = new JSONObject().put("result", "OK").put("value", call.answer(form)).toString();
            }
        } catch (JSONException e) {
            status = 500;
            body = String.valueOf(e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
