// Stand-in for the QQ SDK: the error a QQ listener or callback is given.
package unnamed;

public class QqError {
    public final int errorCode;
    public final String errorMessage;

    public QqError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
