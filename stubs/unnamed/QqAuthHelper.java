// Stand-in for the QQ SDK: reports QQ as not installed, logs nobody in itself, and reads a QQ authorisation result intent.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QqAuthHelper {
    /** The request code of a QQ login result. */
    public static final int REQUEST_LOGIN = 11101;
    /** The result intent's String extra: {"openid":..,"access_token":..,"expires_in":..[,"nickname":..]}. */
    public static final String KEY_RESPONSE = "key_response";

    /** Nickname per open id, as carried by the result intents seen so far. */
    private static final Map<String, String> NICK_NAMES = new ConcurrentHashMap<>();

    private String openId;
    private String accessToken;
    private String expiresIn;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public QqToken getQqToken() {
        return new QqToken(openId, accessToken, expiresIn);
    }

    /** No QQ client is present here. */
    public boolean isQqInstalled(Context context) {
        // Always false in this stub, unlike the QQ SDK, which checks whether the QQ app is
        // installed.
        return false;
    }

    /** No QQ client is present to authorise with, so the listener is told so. */
    public void login(Activity activity, String scope, QqBaseListener listener) {
        // Fails at once here, where the QQ SDK would start a QQ or web login.
        listener.onError(new QqError(-1, "QQ client not installed"));
    }

    /**
     * For the QQ login request code, passes the listener the JSON object in the intent's
     * KEY_RESPONSE extra (remembering its nickname for its open id), or onCancel when there is
     * none.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, QqBaseListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        String text = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (text == null || text.trim().isEmpty()) {
            listener.onCancel();
            return;
        }
        JSONObject response = JSON.parseObject(text);
        if (response == null) {
            listener.onCancel();
            return;
        }
        String resultOpenId = response.getString("openid");
        String nickName = response.getString("nickname");
        if (resultOpenId != null && nickName != null) {
            NICK_NAMES.put(resultOpenId, nickName);
        }
        listener.onComplete(response);
    }

    static String nickNameOf(String openId) {
        return NICK_NAMES.get(openId);
    }
}
