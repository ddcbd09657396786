/*
 * Models one account two ways: as the JSON reply the auth endpoints send back, and as the
 * signed-in user the app stores. It also runs the account flows against the server. Each static
 * method either posts form fields with Volley or, for profile details, calls a Retrofit service,
 * then parses the reply into a User and reports through OnUserActionListener. A reply counts as
 * good only when success is true and status is 1, and most flows also need a non-null data
 * payload. Registration fills the caller's User with token and otpAuth for OTP verification and
 * resend to read later, and forgot-password returns data whose resetCode feeds the reset-OTP
 * check. The stored login and Firebase token live in AppPreferences, and Parcelable support lets
 * the whole object, nested data included, pass between components.
 */
package com.calnenia.videoApp.pojos;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.calnenia.videoApp.utills.ApiService;
import com.calnenia.videoApp.utills.AppConstants;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.utills.AppVolleyController;
import com.calnenia.videoApp.utills.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User implements Parcelable {
	/**
	 * Reply fields filled by Gson from every auth reply. The flows treat a reply as good only when
	 * success is true and status equals 1, and otherwise show message in a toast.
	 */
	public boolean success;
	public int status;
	public String message;

	public long id;
	public String name;
	public String mobile;
	public String password;
	public String email;
	public String loginToken;
	public String token;
	public String otp;


	public String resetCode;
	public String otpAuth;
	/**
	 * Nested payload of a reply, parsed as another User. The flows copy id, token, otpAuth or
	 * profile fields from here, and forgotPassword, varifyForgetPassword and updatePassword hand
	 * it straight to the listener.
	 */
	public User data;
    public String displayName;
    public String primaryMobile;
    public String primaryEmail;
    public String createdAt;
    public String modifiedAt;
    public String createdBy;
    public String modifiedBy;
    public String profileImgUrl;
    public String roles;
    /**
     * Set by getUserDetails from the stored Firebase token. hitUserDetailsApi fetches a new token
     * while this is null or empty, while id is 0, or when no login is stored.
     */
    public String fcm_id;

    public User profileDetail;
    /**
     * Starts empty so a new User holds a list. Gson builds objects through the no-argument
     * constructor, so this default survives when the reply has no such key.
     */
    public List<EnrolledClass> courseSubscriptions = new ArrayList<>();

	/**
	 * Used by Gson to build parsed replies, and by resendOtp, which passes an empty User to its
	 * listener.
	 */
	public User() {}

	/**
	 * Posts name, mobile, email and password to the register endpoint. On success it copies id,
	 * token, status and otpAuth from the reply's data into userLogin itself and passes that same
	 * object on. varifyOTPAfterRegistration and resendOtp later read token and otpAuth from it.
	 * Failure paths call onFailure with an empty string; the user sees the server message or a
	 * generic text.
	 */
	public static void createRegistrationRequest(final Context context, final User userLogin, final OnUserActionListener onLoginListener) {

        MyLog.debug("https://api.tutorapp.example/v1/auth/register", User.class);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "/v1/auth/register", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					User user = new Gson().fromJson(response, User.class);
                    MyLog.debug("" + response, User.class);
                    if(user != null){

                        if(user.success){

                            // Both checks matter: data is dereferenced right below, and a success
                            // flag with a status other than 1 is still reported as failure with
                            // the server message.
                            if(user.data!=null && user.status == 1) {
                            	userLogin.id = user.data.id;
							    userLogin.token = user.data.token;
							    userLogin.status = user.status;
 								userLogin.otpAuth=user.data.otpAuth;
								onLoginListener.onSuccess(userLogin);
							}else{
                                onLoginListener.onFailure("");
                                AppUtils.showLongToast(context, ""+user.message);
                            }

                        }else{
                            // A false success flag means the server refused the request, so its
                            // message is shown and no account fields are copied.
                            AppUtils.showLongToast(context, ""+user.message);
                            onLoginListener.onFailure("");
                        }

                    }else{
                        // Gson returns null for an empty reply body, which lands here.
                        onLoginListener.onFailure("");
                    }

				} catch (Exception e) {
					// Reached when Gson cannot map the reply to User or a step above throws; the
					// user sees a generic message.
					MyLog.printException(e);
					AppUtils.showLongToast(context, "Something went wrong");
					onLoginListener.onFailure("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley calls this for timeouts, connection errors and non-2xx status codes once
				// its retries are used up. The listener hears first, then the error is logged and
				// handed to AppUtils for the message shown.
				onLoginListener.onFailure("");
				MyLog.printVolleyError(error);
				AppUtils.handleVolleyError(error, context,false);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("EXM_CLIENT", "android,1.0");
				return params;
			}

			@Override
			protected Map<String, String> getParams() {
				// Volley sends these as form-encoded body fields. It calls getParams when it
				// builds the body, so the values are read from userLogin then, not when the
				// request is created.
				Map<String, String> params = new HashMap<>();
				params.put("name", userLogin.name);
				params.put("mobile", userLogin.mobile);
				params.put("emailId", userLogin.email);
				params.put("password", userLogin.password);
				return params;
			}
		};

		// A 30 s first timeout, up to 2 retries and a backoff multiplier of 2. Volley adds the
		// current timeout times the multiplier on each retry, so attempts wait about 30 s, 90 s
		// and 270 s before the error listener fires.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2f));
		// All requests here share this one tag when queued.
		AppVolleyController.getInstance().addToRequestQueue(stringRequest,
				"API_REQUEST_TAG_LOGIN");
	}

	/**
	 * Checks the OTP entered after registration. The authCode query parameter comes from
	 * userLogin.token, and the body carries otp, mobile and otpAuth, so createRegistrationRequest
	 * must have filled those fields first. Success needs only success true and status 1; data is
	 * not read, and the same userLogin is handed back.
	 */
	public static void varifyOTPAfterRegistration(final Context context, final User userLogin, final OnUserActionListener onLoginListener) {


		String baseUrl = AppConstants.BASE_URL + "/v1/auth/verify-mobile";
		// The token is read once here, so changing userLogin.token after this call does not affect
		// the URL of this request.
		String url = baseUrl + "?authCode="+userLogin.token;
        MyLog.debug(baseUrl, User.class);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
                            MyLog.debug("" + response, User.class);
							User user = new Gson().fromJson(response, User.class);
							if(user != null){

								if(user.success){

									if(user.status == 1) {
                                        onLoginListener.onSuccess(userLogin);
                                    }else{
										onLoginListener.onFailure("");
									}
									// The server message is shown whether status is 1 or not,
									// unlike the other flows, which toast only on failure.
									AppUtils.showLongToast(context, ""+user.message);

								}else{
                                    AppUtils.showLongToast(context, ""+user.message);
                                    onLoginListener.onFailure("");
                                }

							}else{
                                onLoginListener.onFailure("");
                            }

						} catch (Exception e) {
							MyLog.printException(e);
							AppUtils.showLongToast(context, "Something went wrong");
							onLoginListener.onFailure("");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onLoginListener.onFailure("");
						MyLog.printVolleyError(error);
						AppUtils.handleVolleyError(error, context,false);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("EXM_CLIENT", "android,1.0");
				return params;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
                params.put("otp", userLogin.otp);
                params.put("mobile", userLogin.mobile);
				params.put("otpAuth",userLogin.otpAuth);
				return params;
			}
		};

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2f));
		AppVolleyController.getInstance().addToRequestQueue(stringRequest,
				"API_REQUEST_TAG_LOGIN");
	}

	/**
	 * Asks the server to resend an OTP for the given purpose. The reply body is only logged, never
	 * parsed: any response Volley delivers as success calls onSuccess with an empty User, and only
	 * network or HTTP errors reach onFailure.
	 */
	public static void resendOtp(final Context context, final int purpose, final User userLogin, final OnUserActionListener onLoginListener) {
        MyLog.debug("https://api.tutorapp.example/v1/auth/resend-otp", User.class);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "/v1/auth/resend-otp", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
                    MyLog.debug("" + response, User.class);
                    onLoginListener.onSuccess(new User());

				} catch (Exception e) {
					MyLog.printException(e);
					AppUtils.showLongToast(context, "Something went wrong");
					onLoginListener.onFailure("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				onLoginListener.onFailure("");
				MyLog.printVolleyError(error);
				AppUtils.handleVolleyError(error, context,false);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("EXM_CLIENT", "android,1.0");
				return params;
			}
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("mobile",userLogin.mobile);
				params.put("purpose",""+purpose);
				// Purpose 1 sends the reset code, any other purpose the auth code and its OTP auth
				String token;
				// Example: purpose 1 sends mobile, purpose=1 and otpAuth=resetCode, while purpose
				// 2 sends mobile, purpose=2, authCode=token and otpAuth=otpAuth. The token
				// variable is reused, so the map gets whatever it holds last.
				if(purpose == 1){
                    token= userLogin.resetCode ;
                }else{
					// The empty-string prefix makes the value a String for the map; authCode is
					// sent only for purposes other than 1.
					token= ""+userLogin.token;
                    params.put("authCode",token);
					token= userLogin.otpAuth;
                }
				params.put("otpAuth",token);
				return params;
			}
		};

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2f));
		AppVolleyController.getInstance().addToRequestQueue(stringRequest,
				"API_REQUEST_TAG_LOGIN");
	}
	 /**
	  * Starts a password reset for a mobile number. On success the listener gets the reply's data
	  * object rather than the whole reply, and varifyForgetPassword reads resetCode from the User
	  * it is given, which this data can supply.
	  */
	 public static void forgotPassword(final Context context,   final String mobile, final OnUserActionListener onLoginListener) {
			MyLog.debug("https://api.tutorapp.example/v1/auth/forgot", User.class);
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					AppConstants.BASE_URL + "/v1/auth/forgot", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {

					try {
                        MyLog.debug("" + response, User.class);
                        User user = new Gson().fromJson(response, User.class);
                        if(user != null){

                            if(user.success){
                                if(user.data!=null && user.status == 1){
                                    onLoginListener.onSuccess(user.data);
                                }else{
                                    onLoginListener.onFailure("");
                                    AppUtils.showLongToast(context, ""+user.message);
                                }
                            }else{
                                AppUtils.showLongToast(context, ""+user.message);
                                onLoginListener.onFailure("");
                            }

                        }else{
                            onLoginListener.onFailure("");
                        }

					} catch (Exception e) {
						MyLog.printException(e);
						AppUtils.showLongToast(context, "Something went wrong");
						onLoginListener.onFailure("");
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					onLoginListener.onFailure("");
					MyLog.printVolleyError(error);
					AppUtils.handleVolleyError(error, context,false);
				}
			}) {
				@Override
				public Map<String, String> getHeaders() {
					Map<String, String> params = new HashMap<>();
					params.put("EXM_CLIENT", "android,1.0");
					return params;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();
					params.put("mobile",mobile);
					return params;
				}
			};
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2f));
			AppVolleyController.getInstance().addToRequestQueue(stringRequest,
					"API_REQUEST_TAG_LOGIN");
		}


	 /**
	  * Checks the reset OTP by posting mobile, otp and data.resetCode, and on success hands the
	  * reply's data to the listener. That object can serve as the data argument of updatePassword,
	  * which reads only its token.
	  */
	 public static void varifyForgetPassword(final Context context,   final User data,  final String mobile,final String otp, final OnUserActionListener onLoginListener) {
		 MyLog.debug("https://api.tutorapp.example/v1/auth/verify-otp-forgot-password", User.class);
		 StringRequest stringRequest = new StringRequest(Request.Method.POST,
				 AppConstants.BASE_URL + "/v1/auth/verify-otp-forgot-password", new Response.Listener<String>() {

			 @Override
			 public void onResponse(String response) {

				 try {
                     MyLog.debug("" + response, User.class);
                     User user = new Gson().fromJson(response, User.class);
                     if(user != null){

                         if(user.success){
                             if(user.data!=null && user.status == 1){
                                 onLoginListener.onSuccess(user.data);
                             }else{
                                 onLoginListener.onFailure("");
                                 AppUtils.showLongToast(context, ""+user.message);
                             }
                         }else{
                             AppUtils.showLongToast(context, ""+user.message);
                             onLoginListener.onFailure("");
                         }

                     }else{
                         onLoginListener.onFailure("");
                     }
				 } catch (Exception e) {
					 MyLog.printException(e);
					 AppUtils.showLongToast(context, "Something went wrong");
					 onLoginListener.onFailure("");
				 }
			 }
		 }, new Response.ErrorListener() {

			 @Override
			 public void onErrorResponse(VolleyError error) {
				 onLoginListener.onFailure("");
				 MyLog.printVolleyError(error);
				 AppUtils.handleVolleyError(error, context, false);
			 }
		 }) {
			 @Override
			 public Map<String, String> getHeaders() {
				 Map<String, String> params = new HashMap<>();
				 params.put("EXM_CLIENT", "android,1.0");
				 return params;
			 }

			 @Override
			 protected Map<String, String> getParams() {
				 Map<String, String> params = new HashMap<>();
				 params.put("mobile", mobile);
				 // data must not be null here; its resetCode is read when Volley builds the body.
				 params.put("resetCode", data.resetCode);
				 params.put("otp",otp);
				 return params;
			 }
		 };
		 stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2f));
		 AppVolleyController.getInstance().addToRequestQueue(stringRequest,
				 "API_REQUEST_TAG_LOGIN");
	 }

	/**
	 * Sets a new password for the account named by data.token, which goes in the authCode query
	 * parameter. The token is read at once, so a null data throws in the caller before anything is
	 * queued. The same password is sent as both password and confirmPassword.
	 */
	public static void updatePassword(final Context context,   final User data,   final String password, final OnUserActionListener onLoginListener) {

		 String baseUrl = AppConstants.BASE_URL + "/v1/auth/update-password";
		 String url = baseUrl + "?authCode=" + data.token;
        MyLog.debug(baseUrl, User.class);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,       url, new Response.Listener<String>() {

			 @Override
			 public void onResponse(String response) {

				 try {
                     MyLog.debug("" + response, User.class);
                     User user = new Gson().fromJson(response, User.class);
                     if(user != null){

                         if(user.success){
                             if(user.data!=null && user.status == 1){
                                 onLoginListener.onSuccess(user.data);
                             }else{
                                 onLoginListener.onFailure("");
                                 AppUtils.showLongToast(context, ""+user.message);
                             }
                         }else{
                             AppUtils.showLongToast(context, ""+user.message);
                             onLoginListener.onFailure("");
                         }

                     }else{
                         onLoginListener.onFailure("");
                     }
				 } catch (Exception e) {
					 MyLog.printException(e);
					 AppUtils.showLongToast(context, "Something went wrong");
					 onLoginListener.onFailure("");
				 }
			 }
		 }, new Response.ErrorListener() {

			 @Override
			 public void onErrorResponse(VolleyError error) {
				 onLoginListener.onFailure("");
				 MyLog.printVolleyError(error);
				 AppUtils.handleVolleyError(error, context, false);
			 }
		 }) {
			 @Override
			 public Map<String, String> getHeaders() {
				 Map<String, String> params = new HashMap<>();
				 params.put("EXM_CLIENT", "android,1.0");
				 return params;
			 }

			 @Override
			 protected Map<String, String> getParams() {
				 Map<String, String> params = new HashMap<>();
				 params.put("confirmPassword", password);
				 params.put("password", password);
				 return params;
			 }
		 };
		 stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2f));
		 AppVolleyController.getInstance().addToRequestQueue(stringRequest,
				 "API_REQUEST_TAG_LOGIN");
	 }


	/**
	 * Logs in with username and password. Unlike the other flows, onSuccess receives the whole
	 * reply rather than user.data, so the account is in its data field. A parse failure gives
	 * onFailure the text Something went wrong with no toast, whereas the other flows show that
	 * text and pass an empty string.
	 */
	public static void createLoginRequest(final Context context, final String p_uname, final String p_pass,
										  final OnUserActionListener onLoginListener) {
		MyLog.debug("https://api.tutorapp.example/v1/auth/login", User.class);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "/v1/auth/login", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {

                    // toString on a String returns the same string, so the reply is parsed as
                    // received.
                    MyLog.debug("" + response.toString(), User.class);
					User user = new Gson().fromJson(response.toString(), User.class);

                    if(user != null){
                        if(user.success){
                            if(user.data!=null && user.status == 1){
                                onLoginListener.onSuccess(user);
                            }else{
                                onLoginListener.onFailure("");
                                AppUtils.showLongToast(context, ""+user.message);
                            }
                        }else{
                            AppUtils.showLongToast(context, ""+user.message);
                            onLoginListener.onFailure("");
                        }
                    }else{
                        onLoginListener.onFailure("");
                    }

				} catch (Exception e) {
					MyLog.printException(e);
					onLoginListener.onFailure("Something went wrong");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				onLoginListener.onFailure("");
				MyLog.printVolleyError(error);
				AppUtils.handleVolleyError(error, context,false);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("EXM_CLIENT", "android,1.0");
				return params;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("username", p_uname);
				params.put("password", p_pass);
				return params;
			}
		};

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2f));
		AppVolleyController.getInstance().addToRequestQueue(stringRequest,
				"API_REQUEST_TAG_LOGIN");
	}

	/**
	 * Refreshes the stored login with profile fields from the server, using the stored token and
	 * the stored Firebase token. When no login is stored, it returns at once, calling the
	 * listener's onFailure only when called from the splash screen.
	 */
	public static void getUserDetails(final Context context, final OnUserActionListener onLoginListener, boolean fromSplashScreen) {
		final User userLogin = AppPreferences.getInstance(context).getUserLogin();
		if(userLogin == null) {
			// Called from anywhere else, a missing login returns silently and the listener gets no
			// callback at all.
			if(fromSplashScreen) onLoginListener.onFailure("");
			return;
		}

		// Both arguments are read now, from the stored login and the preferences, before the call
		// is queued.
		Call<User> call = RetrofitClient.buildRetrofit(context).create(ApiService.class)
				.getUser(userLogin.token,AppPreferences.getInstance(context).getFirebaseToken());
		// Retrofit on Android runs these callbacks on the main thread, so the toasts and
		// preference writes below happen there.
		call.enqueue(new Callback<User>() {

			@Override
			public void onResponse(Call<User> call, retrofit2.Response<User> response) {
				try {
					// The status code goes to AppUtils before the body is checked. For a non-2xx
					// code Retrofit leaves body null, so the flow then falls to onFailure with no
					// toast.
					AppUtils.handleResponseCode(response.code(), context, false);
					MyLog.debug("" + new Gson().toJson(response.body()), User.class);
					User user = response.body();
					if(user != null){
						if(user.success){
							if(user.data!=null && user.status == 1){
								// Only profile fields are overwritten. Name, mobile, token and the
								// other login fields of the stored object are kept, so the stored
								// token is reused by later calls.
								userLogin.id=user.data.id;
								userLogin.displayName=user.data.displayName;
								userLogin.primaryMobile=user.data.primaryMobile;
								userLogin.primaryEmail=user.data.primaryEmail;
								userLogin.createdAt=user.data.createdAt;
								userLogin.modifiedAt=user.data.modifiedAt;
								userLogin.createdBy=user.data.createdBy;
								userLogin.modifiedBy=user.data.modifiedBy;
								userLogin.profileImgUrl=user.data.profileImgUrl;
								userLogin.roles=user.data.roles;
								userLogin.courseSubscriptions=user.data.courseSubscriptions;
								// Records the Firebase token that was just sent, which lets
								// hitUserDetailsApi skip the fetch next time as long as id is
								// non-zero.
								userLogin.fcm_id=AppPreferences.getInstance(context).getFirebaseToken();

								// Saved before the listener is notified, so a listener that reads
								// AppPreferences already sees the refreshed profile.
								AppPreferences.getInstance(context).saveUserLogin(userLogin);

								onLoginListener.onSuccess(userLogin);
							}else{
								onLoginListener.onFailure("");
								AppUtils.showLongToast(context, ""+user.message);
							}
						}else{
							AppUtils.showLongToast(context, ""+user.message);
							onLoginListener.onFailure("");
						}
					}else{
						onLoginListener.onFailure("");
					}
				} catch (Exception e) {
                    MyLog.printException(e);
                    AppUtils.showLongToast(context, "Something went wrong");
					onLoginListener.onFailure("");
                }
			}

			@Override
			public void onFailure(Call<User> call, Throwable t) {
				// Reached on network failure or on an error while making the request or reading
				// the reply; no toast is shown here.
				onLoginListener.onFailure("");
				MyLog.printException(t);
			}
		});
	}

	/**
	 * Refreshes the FCM token and profile in the background and reports no result. Example: a
	 * stored user with id 42 and fcm_id set causes nothing. With fcm_id empty, a new token is
	 * fetched, saved, and getUserDetails runs. With no stored login the token is still saved, but
	 * getUserDetails returns at once because fromSplashScreen is false.
	 */
	public static void hitUserDetailsApi(Context context) {

		final User user = AppPreferences.getInstance(context).getUserLogin();
		// Fetch a new FCM token unless a registered user already has one stored
		if(user == null || user.id == 0 || (user.fcm_id == null || user.fcm_id.equalsIgnoreCase(""))){
			// Only a success listener is attached, so a failed token fetch leaves the preferences
			// and profile unchanged.
			FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
				@Override
				public void onSuccess(InstanceIdResult instanceIdResult) {
					String newToken = instanceIdResult.getToken();
					// Saved before getUserDetails runs, because that method reads the Firebase
					// token from preferences for both the request and fcm_id.
					AppPreferences.getInstance(context).saveFirebaseToken(newToken);

					User.getUserDetails(context, new OnUserActionListener() {
						@Override
						public void onSuccess(User refreshedUser) {
							// getUserDetails has already saved this object before calling here, so
							// this stores the same values again.
							AppPreferences.getInstance(context).saveUserLogin(refreshedUser);
						}

						@Override
						public void onFailure(String msg) {

						}
					}, false);
				}
			});
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
	 * field in one method without the other shifts every later value.
	 */
	protected User(Parcel in) {
		// The flag travels as one byte: 1 for true, 0 for false.
		success = in.readByte() != 0;
		status = in.readInt();
		id = in.readLong();
		name = in.readString();
		mobile = in.readString();
		password = in.readString();
		email = in.readString();
		loginToken = in.readString();
		token = in.readString();
		otp = in.readString();
		message = in.readString();
		resetCode = in.readString();
		otpAuth = in.readString();
		// Nested Users are rebuilt recursively through CREATOR, and a null written for data or
		// profileDetail comes back as null.
		data = in.readParcelable(User.class.getClassLoader());
		profileDetail = in.readParcelable(User.class.getClassLoader());
		displayName = in.readString();
		primaryMobile = in.readString();
		primaryEmail = in.readString();
		createdAt = in.readString();
		modifiedAt = in.readString();
		createdBy = in.readString();
		modifiedBy = in.readString();
		profileImgUrl = in.readString();
		roles = in.readString();
		// Needs EnrolledClass.CREATOR. A list written as null comes back null, replacing the empty
		// default from the field initializer.
		courseSubscriptions = in.createTypedArrayList(EnrolledClass.CREATOR);
		fcm_id = in.readString();
	}

	/**
	 * Lets Android rebuild Users, and arrays of them, from a Parcel through the protected
	 * constructor.
	 */
	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes every field, nested data and profileDetail included, in the order the Parcel
	 * constructor reads them, and passes flags down to the nested writes.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (success ? 1 : 0));
		dest.writeInt(status);
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(mobile);
		dest.writeString(password);
		dest.writeString(email);
		dest.writeString(loginToken);
		dest.writeString(token);
		dest.writeString(otp);
		dest.writeString(message);
		dest.writeString(resetCode);
		dest.writeString(otpAuth);
		dest.writeParcelable(data, flags);
		dest.writeParcelable(profileDetail, flags);
		dest.writeString(displayName);
		dest.writeString(primaryMobile);
		dest.writeString(primaryEmail);
		dest.writeString(createdAt);
		dest.writeString(modifiedAt);
		dest.writeString(createdBy);
		dest.writeString(modifiedBy);
		dest.writeString(profileImgUrl);
		dest.writeString(roles);
		// Writes the list size, or -1 for null, followed by each EnrolledClass.
		dest.writeTypedList(courseSubscriptions);
		dest.writeString(fcm_id);
	}
}
