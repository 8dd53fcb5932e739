/*
 * Loads the bundled country list from an asset JSON file, saves its entries as rows of a country
 * table and as a country-name-to-server map in preferences, and then reports the result to the
 * caller's Handler. run reads the asset, parseResponse checks resCode and the countryInfo array,
 * and saveCountryList rewrites the table from scratch. Because sendResult runs in a finally block,
 * once parsing starts exactly one WHAT_SUCCESS or WHAT_FAILURE message is posted, even when an
 * error is thrown. parseResponse also stores the default locale's country code through
 * RomSurveyUtils.setRomUuid.
 */
package com.hihonor.android.tallavex.romsurvey.protocol;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.android.tallavex.adapter.DbHelper;
import com.hihonor.android.tallavex.romsurvey.utils.AssetConfigReader;
import com.hihonor.android.tallavex.romsurvey.utils.RomSurveyUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import app.survey.db.CountryListDbHelper;

import prefs.SurveyPrefs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryListTask implements Runnable {
    /**
     * Used as Message.what; the receiving Handler tells the outcome apart by WHAT_FAILURE = 1 and
     * WHAT_SUCCESS = 2.
     */
    public static final int WHAT_FAILURE = 1;

    public static final int WHAT_SUCCESS = 2;

    private static final String TASK_TAG = "GetCountryListTask";

    private static final String COUNTRY_FILE_NAME = "country.json";

    /**
     * resCode is read as a string and parsed as an int, so both "0" and a numeric 0 in the JSON
     * count as success.
     */
    private static final int RES_CODE_SUCCESS = 0;

    private static final String KEY_NAME = "name";

    private static final String KEY_COUNTRY_CODE = "countryCode";

    private static final String KEY_COUNTRY_NAME = "countryName";

    private static final String KEY_LANG_SHOW = "langShow";

    private static final String KEY_SERVER_ADDRESS = "serverAddress";

    private Handler handler;

    private Context context;

    public CountryListTask(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    /**
     * Returns true only when the special config is off and the code equals "tw" in any case;
     * saveCountryList skips entries for which this returns true.
     */
    private boolean isNeedFilterCountry(String country) {
        if (RomSurveyUtils.isSpecialConfig()) {
            return false;
        }
        if (!"tw".equalsIgnoreCase(country)) {
            return false;
        }
        OucLog.info("SURV_OUC", TASK_TAG + ", isNeedFilterCountry is true");
        return true;
    }

    private void saveCountryList(JSONArray countryList) throws JSONException {
        SQLiteDatabase db = CountryListDbHelper.openDatabase(context);
        // The old table is dropped before any insert, so each run replaces the stored list rather
        // than adding to it.
        CountryListDbHelper.deleteTableIfExists(context, "countrylist_tab");
        Map<String, String> countryMap = new HashMap<>();
        int len = countryList.length();
        for (int i = 0; i < len; i++) {
            // getString throws JSONException when countryCode, countryName or serverAddress is
            // missing; the loop then stops, rows inserted so far remain, the map is not saved and
            // run reports failure.
            JSONObject country = countryList.getJSONObject(i);
            String countryCode = country.getString(KEY_COUNTRY_CODE);
            if (!isNeedFilterCountry(countryCode)) {
                ContentValues values = new ContentValues();
                values.put(KEY_NAME, country.getString(KEY_COUNTRY_NAME));
                values.put(KEY_COUNTRY_CODE, countryCode);
                values.put(KEY_LANG_SHOW, country.getString(KEY_COUNTRY_NAME));
                // language is fixed at "en-us", langShow repeats the country name, and continent
                // falls back to "" when areaName is absent.
                values.put("language", "en-us");
                values.put("continent", country.optString("areaName", ""));

                DbHelper.insertRecord(db, "countrylist_tab", null, values);
                // The key is the country name, not the code, so a later entry with the same name
                // overwrites the earlier server address.
                countryMap.put(country.getString(KEY_COUNTRY_NAME), country.getString(KEY_SERVER_ADDRESS));
            }
        }
        SurveyPrefs.saveCountryServerMap(context, countryMap);
        db.close();
    }

    /**
     * Any flag other than WHAT_SUCCESS, including unexpected values, is sent as WHAT_FAILURE.
     */
    private void sendResult(int flag) {
        Message msg = Message.obtain();
        if (flag == WHAT_SUCCESS) {
            msg.what = WHAT_SUCCESS;
            handler.sendMessage(msg);
        } else {
            msg.what = WHAT_FAILURE;
            handler.sendMessage(msg);
        }
    }

    /**
     * An empty or null input fails at once. Input like {"resCode":"0","countryInfo":[{...}]}
     * succeeds if the array is non-empty. A non-numeric resCode throws NumberFormatException, and
     * a missing key throws JSONException.
     */
    private int parseResponse(String result) throws JSONException, NumberFormatException {
        OucLog.info("SURV_OUC", TASK_TAG + " parserResponse");
        if (TextUtils.isEmpty(result)) {
            return WHAT_FAILURE;
        }
        JSONObject json = new JSONObject(result);
        if (Integer.parseInt(json.getString("resCode")) == RES_CODE_SUCCESS) {
            OucLog.info("SURV_OUC", TASK_TAG + " RESPONSE_GET_COUNTRY_LIST_SUCCESS");
            JSONArray countryArray = json.getJSONArray("countryInfo");

            // The country is upper-cased with the English locale so the result does not depend on
            // the device locale; setRomUuid runs before the array check, so it happens even when
            // failure is returned.
            String preferCountryCode = Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
            if (!TextUtils.isEmpty(preferCountryCode)) {
                RomSurveyUtils.setRomUuid(preferCountryCode);
            } else {
                RomSurveyUtils.setRomUuid("");
            }
            OucLog.info("SURV_OUC", TASK_TAG + " preferCountryCode=" + preferCountryCode);
            if (countryArray != null && countryArray.length() != 0) {
                saveCountryList(countryArray);
                return WHAT_SUCCESS;
            }
        }
        return WHAT_FAILURE;
    }

    /**
     * A null context yields "", which parseResponse treats as failure.
     */
    private String readCountryJson() {
        if (context == null) {
            return "";
        }
        return AssetConfigReader.readAssetFile(context, COUNTRY_FILE_NAME);
    }

    @Override
    public void run() {
        String countryList = readCountryJson();
        OucLog.info("SURV_OUC", TASK_TAG + " read countryList " + (countryList == null ? 0 : countryList.length()));
        // Defaults to failure so that both exception paths below still deliver WHAT_FAILURE
        // through the finally block.
        int delivery = WHAT_FAILURE;
        try {
            delivery = parseResponse(countryList);
        } catch (NumberFormatException ex) {
            OucLog.error("SURV_OUC", TASK_TAG + "GetCountryListTask--->NumberFormatException" + ex.getMessage());
        } catch (JSONException ex) {
            OucLog.error("SURV_OUC", TASK_TAG + "GetCountryListTask--->Exception");
        } finally {
            sendResult(delivery);
        }
    }
}
