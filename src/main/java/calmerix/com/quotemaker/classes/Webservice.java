/*
 * Sends requests to the app API, or to any given URL, with the AndroidNetworking library and turns
 * the replies into WebserviceListener callbacks. Each of the three request methods first checks
 * connectivity. When offline, it reports Constant.NO_INTERNET_CODE, shows a toast and sends
 * nothing. The two API methods add the stored session token to the parameters, count a JSON "code"
 * of 200 as success and anything else as an error, and log the user out on 401. Replies arrive
 * asynchronously through the library's listener, and an exception thrown while building a request
 * is reported to the same listener with code 0.
 */
package calmerix.com.quotemaker.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import calmerix.com.quotemaker.MainActivity;

public class Webservice {
    /**
     * Lazily created; the request methods use it only for the network check.
     */
    private static Webservice _instance;
    public Error error;
    public JSONObject response;

    private Webservice() {
    }

    /**
     * Not synchronized; the first caller creates the instance.
     */
    public static Webservice getInstance() {
        if (_instance == null) {
            _instance = new Webservice();
        }
        return _instance;
    }


    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network; a connected network does not prove that the API
        // is reachable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Request parameters as text for logging, with the session token left out
    private static String withoutToken(JSONObject params) {
        try {
            // The copy is made through toString so the token stays in the caller's object, which
            // is still sent; if copying fails, an empty string is logged instead of the token.
            JSONObject copy = new JSONObject(params.toString());
            copy.remove("token");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }


    /**
     * Sends params as GET query parameters; the caller's map is changed, because the token is put
     * into it.
     */
    public static void getRequestWithParameter(Context context, HashMap<String,Object > params, WebserviceListener listener) {
        try {
            if (!getInstance().isNetworkAvailable(context)) {
                // The listener is told first, then the toast shows; nothing is sent.
                listener.errorResponse( new Error("No internet connection", Constant.NO_INTERNET_CODE, null));
                Toast.makeText(context,"No internet connection",Toast.LENGTH_SHORT).show();
                return;
            }
            // The token is added only when one is stored, so with no session the request goes out
            // without it.
            String token = General.getToken(context);
            if(token != null){
                params.put("token",token);
            }
            // The unchecked double cast lets the Object-valued map pass as Map<String, String>;
            // the values are not converted to strings here.
            AndroidNetworking.get(Constant.API_URL)
                    .addQueryParameter((Map<String, String>) (Map) params)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // A body that is not JSON, or has no "code", throws JSONException
                                // and ends in the catch below as an error with code 0.
                                if (json.getInt("code") == 200) {
                                    listener.getResponse(json);
                                } else {
                                    if(json.getInt("code") == 401){
                                        // Any 401 logs the user out, passing true unless the
                                        // request came from MainActivity itself; the listener
                                        // still gets the error afterwards.
                                        if(!(context instanceof MainActivity)){
                                            General.logout(context,true);
                                        }else{
                                            General.logout(context,false);

                                        }
                                    }
                                    Log.wtf("WFT",response);
                                    // The Error carries the server's message, code and parsed
                                    // body; a missing "message" throws into the catch, so the
                                    // listener is still called exactly once.
                                    listener.errorResponse(new Error(json.getString("message"), json.getInt("code"), new JSONObject(response)));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.errorResponse( new Error(e.getLocalizedMessage(), 0, null));
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Transport failures and non-2xx HTTP statuses arrive here, always
                            // reported with code 0.
                            anError.printStackTrace();
                            listener.errorResponse( new Error(anError.getMessage(), 0, null));
                        }
                    });

        } catch (Exception e) {
            // Covers failures while checking the network or building the request, such as a
            // missing connectivity service.
            listener.errorResponse( new Error(e.getMessage(), 0, null));
        }
    }


    /**
     * Sends params as one form field named "data" that holds the whole JSON text, token included;
     * the caller's object gets the token put into it.
     */
    public static void postRequestWithParameter(Context context, JSONObject params, WebserviceListener listener) {
        try {
            if (!getInstance().isNetworkAvailable(context)) {
                listener.errorResponse( new Error("No internet connection", Constant.NO_INTERNET_CODE, null));
                Toast.makeText(context,"No internet connection",Toast.LENGTH_SHORT).show();
                return;
            }
            String token = General.getToken(context);
            if(token != null) {
                params.put("token", token);
            }
            Map<String, String> bodyParams = new HashMap<>();
            bodyParams.put("data", params.toString());
            // Logged through withoutToken, so the session token never reaches the log.
            Log.d("PRINT",withoutToken(params));
            AndroidNetworking.post(Constant.API_URL)
                    .addBodyParameter(bodyParams)
                    .doNotCacheResponse()
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            // params is the same object that was sent, so this logs the request
                            // again next to its response.
                            Log.d("PRINT",withoutToken(params));
                            Log.d("TAG", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.getInt("code") == 200) {
                                    listener.getResponse(json);
                                } else {
                                    if(json.getInt("code") == 401){
                                        // Unlike the GET method, a 401 here always passes true,
                                        // whatever the calling context.
                                        General.logout(context,true);
                                    }
                                    Log.wtf("WFT",response);
                                    listener.errorResponse(new Error(json.getString("message"), json.getInt("code"), new JSONObject(response)));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.errorResponse( new Error(e.getLocalizedMessage(), 0, null));
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            listener.errorResponse( new Error(anError.getMessage(), 0, null));
                            Log.d("TAG", anError.toString());

                        }
                    });

        } catch (Exception e) {
            listener.errorResponse( new Error(e.getMessage(), 0, null));
        }
    }


    /**
     * Posts plain form fields to any URL, adds no token and does no "code" check. Any JSON body
     * goes to getResponse, any other body to errorResponse.
     */
    public static void postRequestWithParameter(Context context, String url, Map<String,String> params, WebserviceListener listener) {
        try {
            if (!getInstance().isNetworkAvailable(context)) {
                listener.errorResponse( new Error("No internet connection", Constant.NO_INTERNET_CODE, null));
                Toast.makeText(context,"No internet connection",Toast.LENGTH_SHORT).show();
                return;
            }
            // The url is used as given, and params go out as separate form fields, not wrapped in
            // "data".
            AndroidNetworking.post(url).addBodyParameter(params).doNotCacheResponse().build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("TAG", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                listener.getResponse(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.errorResponse( new Error(e.getLocalizedMessage(), 0, null));
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            listener.errorResponse( new Error(anError.getMessage(), 0, null));
                            Log.d("TAG", anError.toString());

                        }
                    });
        } catch (Exception e) {
            listener.errorResponse( new Error(e.getMessage(), 0, null));
        }
    }

}
