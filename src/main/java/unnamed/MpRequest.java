package unnamed;

public class MpRequest extends GetRequest2 {
    public MpRequest() {
        // No token, parameters or server override are set.
        super("mp", "v1");
    }
}
