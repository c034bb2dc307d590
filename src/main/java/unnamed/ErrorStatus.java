/*
 * Holds one int result code: 0 (NO_ERROR) means success and any other value counts as an error.
 * setCode overwrites the code, so setting NO_ERROR again clears an earlier error. The extra
 * methods are aliases with identical behaviour.
 */
package unnamed;

public class ErrorStatus {
    public static final int NO_ERROR = 0;
    public static final int COMMON_ERROR = 1;
    private int code;

    public ErrorStatus() {
        this.code = NO_ERROR;
    }

    public ErrorStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isOk() {
        return this.code == NO_ERROR;
    }

    // The names the network callers use for isOk(), getCode() and setCode().
    public boolean isValid() { return isOk(); }
    public boolean isSuccessful() { return isOk(); }
    public boolean isSuccess() { return isOk(); }
    public int getStatusCode() { return getCode(); }
    public void setState(int code) { setCode(code); }
    public void setError(int code) { setCode(code); }
    public void setErrorCode(int code) { setCode(code); }
}
