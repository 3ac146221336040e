// Stand-in for the QQ SDK: the callback for a QQ user-info request.
package unnamed;

public interface QqUserInfoCallback {
    void onComplete(Object response);

    void onError(QqError error);

    void onCancel();
}
