/*
 * Stand-in for the survey server. From the data it is given (the activation date of each serial
 * number, the batch config, the survey of each batch, the privacy statement of each language) it
 * answers the survey client's calls in the server's reply envelope: the server's clock, the
 * device's activation record, the batch config, the survey of the batch asked for (or error 305003
 * when there is none), the privacy statement page in the language asked for (404 when there is
 * none), and it keeps every answer sent, save those it is told to refuse (error 500).
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class NpsRoutes {
    private static final int NO_SURVEY = 305003;

    private static final int REFUSED = 500;

    private final Map<String, String> activationDates;

    private final String batchConfig;

    private final Map<String, String> surveys;

    private final Map<String, String> privacyStatements;

    private final List<String> answers = new CopyOnWriteArrayList<>();

    private final AtomicInteger refusals = new AtomicInteger();

    private NpsRoutes(Map<String, String> activationDates, String batchConfig, Map<String, String> surveys,
            Map<String, String> privacyStatements) {
        this.activationDates = new HashMap<>(activationDates);
        this.batchConfig = batchConfig;
        this.surveys = new HashMap<>(surveys);
        this.privacyStatements = new HashMap<>(privacyStatements);
    }

    /**
     * @param activationDates the activation date ("yyyy/MM/dd") of each serial number
     * @param batchConfig the survey batches, as "id:firstDay-lastDay;..."
     * @param surveys the survey (its questions, as JSON) of each batch id
     * @param privacyStatements the privacy statement text of each language code ("langCode")
     */
    public static NpsRoutes register(LocalUpdateServer server, Map<String, String> activationDates, String batchConfig,
            Map<String, String> surveys, Map<String, String> privacyStatements) {
        NpsRoutes routes = new NpsRoutes(activationDates, batchConfig, surveys, privacyStatements);
        server.route("/nps/time", (method, path, query, body) ->
                ok("{\"serverTime\":\"" + System.currentTimeMillis() / 1000 + "\"}"));
        server.route("/nps/device", (method, path, query, body) -> routes.device(body));
        server.route("/nps/interval", (method, path, query, body) -> ok("{\"batch\":\"" + batchConfig + "\"}"));
        server.route("/nps/survey", (method, path, query, body) -> routes.survey(body));
        server.route("/nps/answer", (method, path, query, body) -> routes.answer(body));
        server.route("/nps/audio", (method, path, query, body) -> routes.answer(body));
        server.route("/nps/privacy", "text/html; charset=utf-8",
                (method, path, query, body) -> routes.privacy(query));
        return routes;
    }

    public List<String> answers() {
        return answers;
    }

    /**
     * The next count answers are refused and not kept.
     */
    public void refuseAnswers(int count) {
        refusals.set(count);
    }

    private String device(String body) {
        String date = activationDates.get(field(body, "sn"));
        if (date == null) {
            return ok("{}");
        }
        return ok("{\"device\":{\"productType\":\"phone\",\"recordList\":[{\"deviceBussCode\":\"05\",\"dateTime\":\""
                + date + "\"}]}}");
    }

    private String survey(String body) {
        String batch = field(body, "npsId");
        String survey = surveys.get(batch);
        if (survey == null) {
            return "{\"responseCode\":" + NO_SURVEY + ",\"responseDesc\":\"no survey for batch " + batch + "\"}";
        }
        return ok("{\"queryTimes\":\"" + batch + "\",\"id\":\"survey-" + batch + "\",\"npsContent\":" + survey + "}");
    }

    private String privacy(String query) {
        String statement = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("langCode=")) {
                statement = privacyStatements.get(URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8));
            }
        }
        return statement == null ? null : "<html><body><p>" + statement + "</p></body></html>";
    }

    private String answer(String body) {
        if (refusals.getAndUpdate(left -> Math.max(0, left - 1)) > 0) {
            return "{\"responseCode\":" + REFUSED + ",\"responseDesc\":\"answer refused\"}";
        }
        answers.add(body);
        return ok("{}");
    }

    private static String field(String body, String name) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        return json.has(name) ? json.get(name).getAsString() : null;
    }

    private static String ok(String data) {
        return "{\"responseCode\":200,\"responseData\":" + data + "}";
    }
}
