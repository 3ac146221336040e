// Stand-in for the QQ SDK: answers the nickname that the QQ authorisation result carried for the token's open id.
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public class QqUserInfoRequest {
    private final QqToken token;

    public QqUserInfoRequest(Context context, QqToken token) {
        this.token = token;
    }

    /** Answers {"nickname": ...} at once, or onError when the open id's nickname is unknown. */
    public void getUserInfo(QqUserInfoCallback callback) {
        // Answered at once from memory; the QQ SDK fetches user info online.
        String nickName = QqAuthHelper.nickNameOf(token.openId);
        if (nickName == null) {
            callback.onError(new QqError(-1, "no user info for open id " + token.openId));
            return;
        }
        JSONObject userInfo = new JSONObject();
        userInfo.put("nickname", nickName);
        callback.onComplete(userInfo);
    }
}
