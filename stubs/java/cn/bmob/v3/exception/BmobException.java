package cn.bmob.v3.exception;

/**
 * Stand-in for the Bmob SDK's error: a code and a message.
 */
public class BmobException extends Exception {

    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "BmobException[" + errorCode + "]: " + getMessage();
    }
}
