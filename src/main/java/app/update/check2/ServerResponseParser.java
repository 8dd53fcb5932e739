/*
 * Turns response JSON into a CheckResponse, either through the project's JSON helper or directly
 * with a new Gson instance on each call.
 */
package app.update.check2;

import com.google.gson.Gson;
import com.hihonor.android.tallavex.adapter.JsonHelper;

import bl.check.response.CheckResponse;

/*
服务器响应 JSON → CheckResponse 对象（反序列化）
*/
public class ServerResponseParser {

    public CheckResponse parseWithAdapter(String rspNetData){
        return new JsonHelper().fromJson2(rspNetData, CheckResponse.class);
    }

    public CheckResponse parseWithGson(String rspNetData){
        return new Gson().fromJson(rspNetData, CheckResponse.class);
    }
}
