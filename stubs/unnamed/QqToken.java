// Stand-in for the QQ SDK: the open id and access token of a QQ authorisation.
package unnamed;

public class QqToken {
    final String openId;
    final String accessToken;
    final String expiresIn;

    QqToken(String openId, String accessToken, String expiresIn) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }
}
