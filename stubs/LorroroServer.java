/*
 * Stand-in for a team's Lorroro server (outside code that can't be had here): the driver API
 * under /api/driver/ over HTTPS on this machine only, with a self-signed certificate made at
 * start, so that the app pairs with it. Team code and vehicles come from stubs/team.json; tokens,
 * tracking flags and received points live in memory, and each stored point is printed on a line.
 *
 *   java stubs.LorroroServer [port] [data file]     (port 8090 and stubs/team.json by default)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorroroServer {
    private static final char[] PASSWORD = "lorroro".toCharArray();

    private final JSONObject team;
    private final Map<String, Session> sessions = new HashMap<>();
    private final HttpsServer server;

    static final class Session {
        final JSONObject vehicle;
        final String driver;
        boolean tracking;
        final JSONArray points = new JSONArray();

        Session(JSONObject vehicle, String driver) {
            this.vehicle = vehicle;
            this.driver = driver;
        }
    }

    static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public LorroroServer(int port, Path data) throws Exception {
        team = new JSONObject(Files.readString(data));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        server.createContext("/api/driver/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes a fresh key pair and certificate for localhost with the JDK's keytool. */
    private static SSLContext selfSigned() throws Exception {
        File store = File.createTempFile("lorroro-stub", ".p12");
        store.delete();
        store.deleteOnExit();
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "EC",
                "-groupname", "secp256r1", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-validity", "30", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = body.isBlank() ? new JSONObject() : new JSONObject(body);
            String path = ex.getRequestURI().getPath().substring("/api/driver/".length());
            boolean post = ex.getRequestMethod().equals("POST");
            synchronized (this) {
                answer = route(path, post, in, ex.getRequestHeaders().getFirst("Authorization")).toString();
            }
        } catch (Failure f) {
            status = f.status;
            answer = error(f.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = error("Ungültige Anfrage: " + e.getMessage());
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }

    private JSONObject route(String path, boolean post, JSONObject in, String auth) throws Failure, JSONException {
        if (path.equals("me") == post) throw new Failure(405, "Methode nicht erlaubt.");
        switch (path) {
            case "vehicles":
                checkCode(in);
                return new JSONObject().put("vehicles", team.getJSONArray("vehicles"));
            case "login": {
                checkCode(in);
                String driver = in.optString("driver").trim();
                if (driver.isEmpty()) throw new Failure(400, "Bitte einen Namen angeben.");
                JSONObject vehicle = vehicle(in.optLong("vehicleId", -1));
                String token = UUID.randomUUID().toString();
                sessions.put(token, new Session(vehicle, driver));
                return new JSONObject().put("token", token).put("vehicle", vehicle).put("driver", driver);
            }
            case "me": {
                Session s = session(auth);
                return new JSONObject().put("vehicle", s.vehicle).put("driver", s.driver).put("tracking", s.tracking);
            }
            case "tracking": {
                Session s = session(auth);
                s.tracking = in.getBoolean("tracking");
                System.out.println(s.vehicle.optString("plate") + " tracking=" + s.tracking);
                return new JSONObject().put("tracking", s.tracking);
            }
            case "positions": {
                Session s = session(auth);
                JSONArray points = in.getJSONArray("points");
                for (int i = 0; i < points.length(); i++) {
                    JSONObject p = points.getJSONObject(i);
                    if (!p.has("ts") || !p.has("lat") || !p.has("lng"))
                        throw new Failure(400, "Punkt ohne ts, lat oder lng.");
                }
                for (int i = 0; i < points.length(); i++) {
                    JSONObject p = points.getJSONObject(i);
                    s.points.put(p);
                    StringBuilder line = new StringBuilder(s.vehicle.optString("plate"));
                    for (String key : new String[] {"ts", "lat", "lng", "acc", "speed", "heading", "battery", "charging"})
                        line.append(' ').append(key).append('=').append(p.opt(key));
                    System.out.println(line);
                }
                return new JSONObject().put("stored", points.length());
            }
            case "logout":
                sessions.values().remove(session(auth));
                return new JSONObject().put("ok", true);
            default:
                throw new Failure(404, "Unbekannter Pfad.");
        }
    }

    private void checkCode(JSONObject in) throws Failure, JSONException {
        if (!team.getString("code").equalsIgnoreCase(in.optString("code").trim()))
            throw new Failure(403, "Unbekannter Team-Code.");
    }

    private JSONObject vehicle(long id) throws Failure, JSONException {
        JSONArray vehicles = team.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++)
            if (vehicles.getJSONObject(i).getLong("id") == id) return vehicles.getJSONObject(i);
        throw new Failure(404, "Fahrzeug nicht gefunden.");
    }

    private Session session(String auth) throws Failure {
        Session s = auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7)) : null;
        if (s == null) throw new Failure(401, "Nicht angemeldet.");
        return s;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8090"));
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/team.json");
        LorroroServer s = new LorroroServer(port, data);
        System.out.println("Lorroro-Stub auf https://localhost:" + s.port() + " (Team-Code "
                + s.team.getString("code") + ")");
        Thread.currentThread().join();
    }
}
