/*
 * Generic CRM response: the parsed body is read through ConfigReader, alongside the status and raw
 * headers. CrmCallContext attaches itself and its listener through setCallContext, which is what
 * lets checkValues run the same call again.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;

import java.util.Hashtable;

public class CrmResponse extends ConfigReader implements ResponseStatus {
    /**
     * Builds a plain CrmResponse for requests with no specialised response type.
     */
    public final static ResponseFactory builder = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable parsedContent, Hashtable headers, int status) {
            return new CrmResponse(parsedContent, headers, status);
        }
    };

    /**
     * When built by CrmCallContext, this is the mapped status, e.g. -1000 for unparsable content
     * or -2000 for a code without a case, rather than the raw HTTP code.
     */
    public final int responseCode;
    public final Hashtable headers;
    public String requestTag;
    private ResponseListener callback;
    private NetworkCallContext callContext;

    public CrmResponse(Hashtable parsedContent, Hashtable headers, int statusCode)
    {
        super(parsedContent);
        this.responseCode = statusCode;
        this.headers = headers;
    }

    @Override
    public int getStatusCode() {
        return responseCode;
    }

    void setCallContext(NetworkCallContext context, ResponseListener callback)
    {
        this.callContext = context;
        this.callback = callback;
    }

    /**
     * Runs the call again through the context it was issued with.
     * Fails with -1003 when no context has been set.
     */
    public HttpResult checkValues()
    {
        if(callContext == null)
            return new HttpResult(new ErrorStatus(-1003));
        return callContext.execute(callback);
    }
}
