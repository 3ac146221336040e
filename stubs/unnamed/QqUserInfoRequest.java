// Stand-in for the QQ SDK: answers the nickname that the QQ authorisation result carried for the token's open id.
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public class QqUserInfoRequest {
    private final QqToken token;

    public QqUserInfoRequest(Context context, QqToken token) {
        this.token = token;
    }

    /** Answers {"nickname": ...} at once, or onError when the token is incomplete or its open id's nickname is unknown. */
    public void getUserInfo(QqUserInfoCallback callback) {
        if (token == null || isEmpty(token.openId) || isEmpty(token.accessToken)) {
            callback.onError(new QqError(-1, "no open id or access token"));
            return;
        }
        String nickName = QqAuthHelper.nickNameOf(token.openId);
        if (nickName == null) {
            callback.onError(new QqError(-1, "no user info for open id " + token.openId));
            return;
        }
        JSONObject userInfo = new JSONObject();
        userInfo.put("nickname", nickName);
        callback.onComplete(userInfo);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
