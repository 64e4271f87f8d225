/*
 * Sends form-encoded POST requests through one shared Volley queue to the URI given to each
 * Controller instance. A reply goes to the instance's ServerResponseHandler if one is set;
 * otherwise it goes to GameSpecific.processResponse. An error reaches only a set handler.
 * setContext must run before the first request, because the shared queue is built from that
 * context.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.mellavo.GameSpecific;

import java.util.HashMap;
import java.util.Map;

public class Controller{

	private String uri = null;
	/**
	 * Static and shared by every instance; the queue is created lazily from the context.
	 */
	private static Context context;
	private static RequestQueue queue;

	public static void setContext(Context ctx){context = ctx;}
	/**
	 * Subclasses override both methods; where one is not overridden, its logging default runs.
	 */
	public static abstract class ServerResponseHandler {

		public void onSuccess(String response){Log.e("jigsaw","ServerResponseHandler onSuccess not handled");};
		public void onFailure(VolleyError error){Log.e("jigsaw","ServerResponseHandler onFailure not handled");};
	}

	public Controller(String uri){
		this.uri = uri;	
	}

	/**
	 * Optional. When it is left null, replies fall through to GameSpecific and errors are dropped.
	 */
	public ServerResponseHandler responseHandler = null;
	public void setServerRespHandlerObject(ServerResponseHandler srh){
		responseHandler = srh;
	}
	
	/**
	 * controller and action appear only in log lines; param becomes the POST form body. Any
	 * exception while building or queuing the request is reported to Crashlytics rather than
	 * thrown.
	 */
	public void sendHttpRequest(final String controller, final String action,final HashMap<String, String> param)
	{
		try{
		
		// One request queue serves every call; it is created on the first.
		if (queue == null) queue = Volley.newRequestQueue(context);

		StringRequest postRequest = new StringRequest(Request.Method.POST, uri,
		new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				Log.i("jigsaw", "Controller:"+controller + ";Action:" + action + " success response" + response);

				// Volley calls these listeners on the main thread by default, so handlers may
				// touch the UI directly.
				processResponse(response);

			}
		},
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				Log.i("jigsaw", "Controller:" + controller + ";Action:" + action + " error response:" + error.getMessage());

                // error.getMessage() in the log above may be null; only the VolleyError itself is
                // passed on.
                processError(error);

			}             
		}) 
		{
			@Override
			protected Map<String, String> getParams(){
				// Posting parameters
				return param;

			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Replaces the default headers with only the form-encoded content type that
				// matches the getParams body.
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}   
		};

		queue.add(postRequest);
		}
		catch(Exception ex){
			
			Analytics.logException(ex);
		}

	}

	public void processResponse(String response)
	{
		if(responseHandler != null)
		{
			responseHandler.onSuccess(response);	
		}
		else
		{
			GameSpecific.processResponse(response);
		}
	}

	/**
	 * Without a handler the error goes nowhere beyond the log line written in the error listener.
	 */
	public void processError(VolleyError error){

		if(responseHandler != null)
		{
			responseHandler.onFailure(error);
		}
	}
}
