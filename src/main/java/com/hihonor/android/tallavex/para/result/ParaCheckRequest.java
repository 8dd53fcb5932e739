/*
 * Sends the para version check and turns the answer into a ParaResult. The request body lists
 * every module in ParaRegisterManager's cached map as an itemId and version pair; the answer's
 * "components" array is read into ParaComponent objects with Gson. A null return means the check
 * could not be done, while an empty ParaResult means the server offered nothing, so callers can
 * tell the two apart.
 */
package com.hihonor.android.tallavex.para.result;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.manager.request.ServerRequest;
import com.hihonor.android.tallavex.check.model.result.ParaResult;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.register.ParaRegisterInfo;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.util.log.OucLog;

import update.response.DownloadResponse;

import java.nio.charset.StandardCharsets;

/**
 * Asks the para server which parameter packages are newer than the registered modules' versions:
 * the request names each module (item id, version); the answer lists the offered components.
 */
public final class ParaCheckRequest {
    /** Path of the para check on the update server */
    public static final String CHECK_PATH = "/para/v1/version/check";

    private ParaCheckRequest() {
    }

    /**
     * @return the offered components (possibly none), null when the server could not be asked
     */
    public static ParaResult request() {
        JsonArray modules = new JsonArray();
        // With no cached modules, the body carries an empty components array and the request is
        // still sent.
        for (ParaRegisterInfo info : ParaRegisterManager.getInstance().getCachedInfoMap().values()) {
            JsonObject module = new JsonObject();
            module.addProperty("itemId", info.getItemId());
            // A null version is sent as JSON null, since addProperty stores null that way.
            module.addProperty("version", info.getVersion());
            modules.add(module);
        }
        JsonObject body = new JsonObject();
        body.add("components", modules);
        String url = TallaVexApplication.getSettings().getServerUrl() + CHECK_PATH;
        DownloadResponse response = ServerRequest.sendXml(url, null,
                body.toString().getBytes(StandardCharsets.UTF_8), true);
        // Any status other than 200, or a response with no content, returns null just like a
        // failed request.
        if (response.getStatusCode() != 200 || response.getContent() == null) {
            OucLog.warn("PARA_OUC", "para check failed, http " + response.getStatusCode());
            return null;
        }
        try {
            // A top level that is not an object throws IllegalStateException here, and a missing
            // "status" field throws NullPointerException below; both are caught and return null.
            JsonObject answer = JsonParser.parseString(new String(response.getContent(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            ParaResult result = new ParaResult();
            JsonArray offered = answer.getAsJsonArray("components");
            // A status other than 0, or no components array, gives an empty result rather than
            // null.
            if (answer.get("status").getAsInt() == 0 && offered != null) {
                Gson gson = new Gson();
                for (JsonElement element : offered) {
                    result.getParaComponents().add(gson.fromJson(element, ParaComponent.class));
                }
            }
            OucLog.info("PARA_OUC", "para check offers " + result.getParaComponents().size());
            return result;
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            OucLog.warn("PARA_OUC", "para check answer unreadable");
            return null;
        }
    }
}
