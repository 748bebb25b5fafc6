/*
 * Holds the shared HTTP logic for protobuf operations. The constructor appends the protocol number
 * to the root URL, so protocol 1234 becomes root plus "1234". execute builds an OkHttp request,
 * lets the subclass fill in the method and body through initializeBuilder, adds the cookie and
 * custom headers, and runs the call synchronously. It registers the operation with HTTPManager for
 * the duration of the call. A successful response is then passed to processReply as a
 * CommModel.Reply parsed with this operation's extension, or to processReplyFile as a stream when
 * setFile was called. A socket timeout goes to timeOut, which retries through
 * ProtobufBaseOperation.
 */
package vn.briveren.ott.core.operation;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.CoreLog;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.HTTPManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.operation.http.HttpClientInstance;

public abstract class HTTPOperation extends ProtobufBaseOperation {
	static final String ROOT_POST = "http://api.example/vt/r/";
    static final String ROOT_3G_POST = "http://api.example/vt/r/";

	public static final MediaType FORM_OCTET_STREAM = MediaType.parse("application/octet-stream");
	public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
	public static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");

	/**
	 * The root can be overridden with the system property ott.api.root; the protocol is appended
	 * to it at construction.
	 */
	protected String url = System.getProperty("ott.api.root", "http://api.example/vt/r/");
	/**
	 * Applied with header(), which replaces any earlier value under the same name.
	 */
	protected HashMap<String, String> customerHeader = new HashMap<>();
	protected Request.Builder builder;
	protected Request request;
	protected OkHttpClient client;
    protected String cookie;
	protected String method = "";
    /**
     * Set only by setFile; it decides whether the body is streamed or parsed as protobuf.
     */
    private boolean isFile = false;

	public HTTPOperation(int protocol, GeneratedMessage.GeneratedExtension extension) {
		// These constructors default the priority to 10.
		super(protocol, extension, 10);
		url += protocol;
	}

	public HTTPOperation(int protocol, GeneratedMessage.GeneratedExtension extension,int priority) {
		super(protocol, extension, priority);
		url += protocol;
	}

	public HTTPOperation(boolean useAuth, int protocol, GeneratedMessage.GeneratedExtension extension) {
		super(protocol, extension, 10);
		url += protocol;
	}

	public String getUrl() {
		return url;
	}

    public HTTPOperation setMethod(String method) {
		this.method = method;
		return this;
	}

    public void setFile(){
        isFile = true;
    }

	/**
	 * Subclasses override this to add interceptors; execute calls it again on each run.
	 */
	protected OkHttpClient getClient() {
		return HttpClientInstance.getInstance().getClient();
	}

    @Override
    public <T> T execute() {
		client = getClient();
        // url is read here, so a subclass that changes it in its constructor is used for the
        // request.
        builder = new Request.Builder().url(url);
		// Must run before build(), because it sets the HTTP method and the body.
		initializeBuilder();

        if (cookie != null) {
            builder.addHeader("Cookie", cookie);
        }

        if (customerHeader.size() > 0) {
            for (Map.Entry<String, String> entry : customerHeader.entrySet()) {
                // Adding headers HashMap values into request
                builder.header(entry.getKey(), entry.getValue());
            }
        }

		request = builder.build();
		Call call = client.newCall(request);
        /**
         * Add HTTPOperation into wating queue - dumb queue
         */
        HTTPManager.getInstance().add(this);

		Response response = null;
		try {
            // If stop was set before this point, no call is made and response stays null, which is
            // logged as an error below.
            if (!stop) {
                AppLog.tagApp().detailDebug(url + " http request");
                response = call.execute();
                AppLog.tagApp().detailDebug(url + " execute done");
            }

			if (response == null) {
				AppLog.tagApp().detailError(url + "http request error - response is null" );
			} else {
				if (!response.isSuccessful()) {
					AppLog.tagApp().detailError(url + "http request not success - error code = " + response.code());
				} else {
					// A stop that arrives during the call still prevents the reply from being
					// processed.
					if (stop) {
						AppLog.tagApp().detailInfo("stopped execute " + url);
					}else {
                        if(isFile){
                            if(response.body() == null) {
                                AppLog.tagApp().detailError("response.body() null");
                            }else {
                                // The stream is handed over as is; processReplyFile decides how to
                                // read it.
                                processReplyFile(response.body().byteStream());
                            }
                        } else {
                            // The registry must contain this operation's extension, or its payload
                            // would not be recognized when the Reply is parsed.
                            ExtensionRegistry extensionRegistry = ExtensionRegistry.newInstance();
                            extensionRegistry.add(getGeneratedExtension());

                            CommModel.Reply replyModel = CommModel.Reply.parseFrom(response.body().bytes(), extensionRegistry);
                            if (replyModel == null) {
                                CoreLog.tagCore().detailError("replyModel null - error");
                            } else {
                                processReply(replyModel);
                            }
                        }
					}
				}
			}
		} catch (SocketTimeoutException e) {
			CoreLog.tagCore().detailError(url + " http execute time out exception " + e.toString());
			if (!stop) {
                timeOut();
            }
			return null;
		} catch (InvalidProtocolBufferException e) {
            CoreLog.tagCore().detailError(url + " parse data error " + e.toString());
			return null;
		} catch (IOException e) {
			CoreLog.tagCore().detailError(url + " http execute IOException " + e.toString());
			return null;
		} catch (Exception e) {
			CoreLog.tagCore().detailError(url + " http execute exception " + e.toString());
			return null;
		} finally {
			HTTPManager.getInstance().remove(getUniqueID());
		}

		// Returns the raw response, including non-successful ones; null is returned only on the
		// exception paths or when no call was made.
		return (T) response;

	}

	protected abstract void initializeBuilder();

    /**
     * Each timeout counts as one retry; see ProtobufBaseOperation.retry for the limit.
     */
    public void timeOut() {
		CoreLog.tagCore().detailDebug(url + " http execute time out default!!!");
        retry();
	}

    @Override
    public void maximumRetry() {
        CoreLog.tagCore().detailWarning();
		// Once retries run out, a HideProgressEvent is posted.
		AppBusManager.instance().post(new HideProgressEvent());
    }

	public abstract void processReply(CommModel.Reply replyModel);

    /**
     * Empty by default; file operations override it to consume the downloaded stream.
     */
    public void processReplyFile(InputStream inputStream){

    }

	public static String getRootPost() {
		return ROOT_POST;
	}
}
