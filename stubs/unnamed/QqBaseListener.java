// Stand-in for the QQ SDK: the listener for a QQ authorisation, with nothing done by default.
package unnamed;

public class QqBaseListener {
    public void onComplete(Object response) {
    }

    public void onError(QqError error) {
    }

    public void onCancel() {
    }
}
