/*
 * Builds the Retrofit clients for the account, wheel, upload-storage, config and consumer
 * endpoints, and exposes their calls through IAndroidApiClient. Authenticated clients share one
 * access/refresh token pair held in mToken and mRefreshToken. One interceptor stamps that token on
 * each request. A second catches 401 replies whose body reports a bad or missing token, refreshes
 * the token synchronously through the account service, and retries the request once. Tokens are
 * loaded per user from the persistent map at construction and on each NewUserEvent, and written
 * back after login or refresh. Paged list endpoints are walked page by page and handed to the
 * caller as one combined response.
 */
package com.weltatia.mywheel.service.cloud.api_client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.gson.GsonBuilder;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.SpVersionConfig;
import com.weltatia.mywheel.service.cloud.api_client.services.AccountService;
import com.weltatia.mywheel.service.cloud.api_client.services.ConsumerService;
import com.weltatia.mywheel.service.cloud.api_client.services.PartnerHubDeserializer;
import com.weltatia.mywheel.service.cloud.api_client.services.S3Service;
import com.weltatia.mywheel.service.cloud.api_client.services.SpConfigService;
import com.weltatia.mywheel.service.cloud.api_client.services.WheelServiceV2;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.models.ApiV2ListResponse;
import com.weltatia.mywheel.service.cloud.models.EventLogS3Upload;
import com.weltatia.mywheel.service.cloud.models.EventLogSummary;
import com.weltatia.mywheel.service.cloud.models.PartnerHub;
import com.weltatia.mywheel.service.cloud.models.PartnerHubsWrapper;
import com.weltatia.mywheel.service.cloud.models.PushToken;
import com.weltatia.mywheel.service.cloud.models.S3UploadUrl;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.TripSummary;
import com.weltatia.mywheel.service.cloud.models.UploadUrlRequest;
import com.weltatia.mywheel.service.cloud.models.account.PasswordReset;
import com.weltatia.mywheel.service.cloud.models.account.PasswordResetRequest;
import com.weltatia.mywheel.service.cloud.models.account.ResendVerificationEmail;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountEmailUserAuthRequest;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountRegisterRequest;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountTokenResponse;
import com.weltatia.mywheel.service.cloud.models.account.SpRefreshTokenRequest;
import com.weltatia.mywheel.service.cloud.models.account.VerifyEmail;
import com.weltatia.mywheel.service.cloud.models.shared.NameOnlyUser;
import com.weltatia.mywheel.service.cloud.models.shared.ServerResponse;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.models.wheel.FirmwareBuild;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelAccessRequest;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelCertificate;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelComponent;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelOwnerPatch;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelRegistrationCheck;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.threeten.bp.ZonedDateTime;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton scope means every injected user shares the same token fields, so a refresh done for
 * one request is seen by all later requests on every authenticated service.
 */
@Singleton
public class AndroidApiClient implements IAndroidApiClient {
  /**
   * Gson pattern for java.util.Date fields: a three-digit millisecond fraction followed by a
   * numeric zone offset such as +0100. ZonedDateTime fields use their own adapter instead.
   */
  public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
  /**
   * V2 requests send "Bearer weltatia <token>", while V1 requests send "Bearer <token>".
   */
  private static final String BEARER_V2 = "Bearer weltatia ";
  private static final String LOG_TAG = AndroidApiClient.class.getSimpleName();
  /**
   * Used for account-service requests, and by the refresh interceptor when retrying any path that
   * does not contain "wheel-api".
   */
  protected static final String BEARER_V1 = "Bearer ";

  /**
   * Current access token, read fresh by the token interceptor on every request. Null is the signal
   * that refreshToken must fetch a new one; while it is non-null, refreshToken returns true
   * without a network call.
   */
  protected String mToken;
  /**
   * Sent in the refresh request and replaced by the refresh token from each successful login or
   * refresh response.
   */
  protected String mRefreshToken;
  /**
   * True while refreshToken is waiting on the server. While set, the 401 interceptor leaves mToken
   * alone instead of clearing it.
   */
  protected boolean mIsRefreshingToken = false;
  /**
   * Set only from NewUserEvent. While it is null, refreshToken does nothing, and its user id is
   * the key under which refreshed tokens are stored.
   */
  protected User mCurrentUser;

  protected AccountService mAccountService;
  protected WheelServiceV2 mWheelServiceV2;
  protected SpConfigService mSpConfigService;
  protected ConsumerService mConsumerService;
  protected S3Service mS3Service;

  /**
   * Persisted map from user id to the last token response. It is read by updateApiToken and
   * written after login and after each successful refresh.
   */
  protected PersistenceMap<String, SpAccountTokenResponse> mUserToTokenMap;

  public Context mContext;
  public SharedPrefUtils mSharedPrefsUtils;
  /**
   * Filled in by initializeServices. It goes out as the user-agent header on authenticated
   * requests and as an explicit argument on login and refresh calls.
   */
  public String USER_AGENT_HEADER;

  /**
   * This client registers itself here to receive NewUserEvent, and posts UnableToGetUserTokenEvent
   * when no usable token can be obtained.
   */
  public Bus mBus;

  /**
   * Order matters. Services and the user-agent string are built first because the interceptors and
   * token calls use them. The bus registration comes next, and the stored token is loaded last;
   * that load may post UnableToGetUserTokenEvent.
   */
  @Inject
  public AndroidApiClient(final Context context,
                          final Bus bus,
                          final PersistenceMap<String, SpAccountTokenResponse> userToTokenMap,
                          final SharedPrefUtils sharedPrefUtils) {
    mContext = context;
    mBus = bus;
    mUserToTokenMap = userToTokenMap;
    mSharedPrefsUtils = sharedPrefUtils;

    initializeServices();

    mBus.register(this);

    updateApiToken();
  }

  /**
   * Only the account and wheel clients get the token and refresh interceptors. The upload-storage
   * client shares the wheel host but sends no Authorization header and gzips its requests. The
   * config and consumer clients are plain, so their empty bearer string is never used.
   */
  public void initializeServices() {
    mAccountService = getRetrofit("https://account.vendor.example", BEARER_V1,
        true, false).create(AccountService.class);

    mWheelServiceV2 = getRetrofit("https://wheels.vendor.example", BEARER_V2,
        true, false).create(WheelServiceV2.class);

    mS3Service = getRetrofit("https://wheels.vendor.example", BEARER_V2,
            false, true).create(S3Service.class);

    mSpConfigService = getRetrofit("https://cdn.vendor.example/production/", "",
        false, false).create(SpConfigService.class);

    mConsumerService = getRetrofit("https://www.vendor.example/", "",
        false, false).create(ConsumerService.class);

    // Whitespace in the device model is removed so the header stays space-separated into three
    // fields; a model "Some Model X" becomes "SomeModelX".
    USER_AGENT_HEADER = "Android/" + Build.VERSION.RELEASE
            + " MyWheel/2.14.1 " +
            Build.MODEL.replaceAll("\\s+", "");
  }

  /**
   * Called by the bus on NewUserEvent. The user is taken from the event, but updateApiToken
   * reloads the token using the user stored in SharedPrefUtils.
   */
  @Subscribe
  public void onUserChange(final SpUserManager.NewUserEvent event) {
    mCurrentUser = event.getUser();
    updateApiToken();
  }

  /**
   * Each call builds its own OkHttpClient and Gson converter, so the five services do not share
   * interceptors or connection pools.
   */
  protected Retrofit getRetrofit(String baseUrl,
                               String bearerString,
                               boolean authenticated,
                               boolean useGzip) {
    Retrofit retrofit = new Retrofit.Builder()
          .baseUrl(baseUrl)
          .addConverterFactory(buildGsonConverterFactory())
          .client(getClient(bearerString, authenticated, useGzip))
          .build();
    return retrofit;
  }

  /**
   * The same Gson setup serves all five services. The adapters override the default handling for
   * ZonedDateTime, SpVersionConfig and PartnerHub.
   */
  private GsonConverterFactory buildGsonConverterFactory() {
    // Register the custom type adapters and the date format
    return GsonConverterFactory.create(new GsonBuilder()
        .registerTypeAdapter(ZonedDateTime.class, new MicrosecondDateAdapterFactory())
        .registerTypeAdapter(SpVersionConfig.class, new SpVersionDeserializer())
        .registerTypeAdapter(PartnerHub.class, new PartnerHubDeserializer())
        .setDateFormat(TIME_FORMAT)
        .create());
  }

  /**
   * Application interceptors run in the order added: gzip, then token, then refresh, then logging.
   * The refresh interceptor therefore sees a request that already carries Authorization and
   * user-agent, and its retry still passes through logging.
   */
  public OkHttpClient getClient(String bearer, boolean authenticated, boolean useGzip) {
    OkHttpClient.Builder client = new OkHttpClient.Builder();
    if (useGzip) {
      client.addInterceptor(new GzipInterceptor());
    }

    if (authenticated) {
      // The token interceptor must come before the refresh interceptor so the retried request,
      // rebuilt from the one the refresh interceptor received, keeps the user-agent header and
      // only needs Authorization replaced.
      client.addInterceptor(getTokenInterceptor(bearer));
      client.addInterceptor(getRefreshTokenInterceptor());
    }

    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    // BASIC logs request lines and response codes only.
    logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
    client.addInterceptor(logging);

    try {
      TrustManager tms[] = getTrustManager();
      SSLContext ctx = SSLContext.getInstance("SSL");
      ctx.init(null, tms, new SecureRandom());
      // OkHttp needs the X509TrustManager matching the socket factory; the default
      // TrustManagerFactory yields an X509 manager as its first entry.
      client.sslSocketFactory(ctx.getSocketFactory(), (X509TrustManager) tms[0]);
    } catch (Exception ex) {
      // Any failure is logged and the builder keeps its default socket factory, so the client
      // still builds and uses the platform's default trust.
      SpLog.i(AndroidApiClient.class.getSimpleName(), "Exception building Trust Store: ", ex);
    }

    return client.build();
  }

  /**
   * Builds one trust store holding every certificate parsed from the bundled raw resource plus
   * every certificate in the Android system CA store. It then returns trust managers built from
   * that union. An empty resource raises IllegalArgumentException, which getClient catches with
   * the other exceptions.
   */
  public TrustManager[] getTrustManager() throws
      CertificateException,
      KeyStoreException,
      NoSuchAlgorithmException,
      IOException,
      UnrecoverableKeyException {

    char[] password = "".toCharArray();
    InputStream is = mContext.getResources().openRawResource(R.raw.account_weltatia);
    BufferedInputStream bis = new BufferedInputStream(is);

    // Bundled certificates are stored under the aliases "0", "1", "2", … in parse order.
    int index = 0;
    Collection<? extends Certificate> certificatesCollection;
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      certificatesCollection = cf.generateCertificates(bis);
    } finally {
      // Closed in finally so the resource stream is released even when parsing throws.
      bis.close();
    }
    if(certificatesCollection.isEmpty()) {
      throw new IllegalArgumentException("Generated Zero Certs");
    }

    KeyStore caKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
    // Loading from a null stream creates an empty key store to fill by hand.
    caKeyStore.load(null, password);
    for (Certificate c : certificatesCollection) {
      caKeyStore.setCertificateEntry(Integer.toString(index++), c);
    }

    // Load up all system certs on Android
    KeyStore systemCaKeystore = KeyStore.getInstance("AndroidCAStore");
    systemCaKeystore.load(null, null);
    // Each system certificate is copied under its own alias, so the bundled certificates are added
    // to the system set rather than replacing it.
    for(Enumeration<String> aliasIt = systemCaKeystore.aliases(); aliasIt.hasMoreElements();) {
      String alias = aliasIt.nextElement();
      caKeyStore.setCertificateEntry(alias, (X509Certificate) systemCaKeystore.getCertificate(alias));
    }

    // Build KeyManagerFactory from certificates + system keystore
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(caKeyStore, password);

    // Create TrustManagerFactory
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // Trust anchors are the full contents of caKeyStore: bundled plus system certificates.
    tmf.init(caKeyStore);

    // Get trust managers from TMF
    TrustManager[] tms = tmf.getTrustManagers();
    return tms;
  }

  /**
   * mToken is read when each request runs, not when the interceptor is built, so a refreshed token
   * applies to later requests without rebuilding clients.
   */
  private Interceptor getTokenInterceptor(final String bearerString) {
    return new Interceptor() {
      @Override public okhttp3.Response intercept(Chain chain) throws IOException {
        Request newRequest = chain.request().newBuilder()
            .header("Authorization", bearerString + mToken)
            .header("user-agent", USER_AGENT_HEADER).build();
        return chain.proceed(newRequest);
      }
    };
  }

  /**
   * Passes each request through and inspects the reply. On a qualifying 401 it refreshes the token
   * and retries once. Because the body stream can be read only once, every body that was read is
   * rebuilt from its string before returning.
   */
  private Interceptor getRefreshTokenInterceptor() {
    return new Interceptor() {
      @Override public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        okhttp3.Response response = chain.proceed(request);
        // Captured before the body is consumed so the rebuilt body keeps the original media type.
        MediaType contentType = response.body().contentType();

        // Refresh the token if needed
        String bodyString = null;
        // HEAD replies carry no body to inspect. Paths containing "oauth" are excluded so a 401
        // from the token endpoints cannot trigger a refresh of its own. Only status 401 is
        // considered.
        if (!"HEAD".equals(request.method()) &&
            !(request.url().url().getPath().contains("oauth")) &&
            response.code() == 401) {
          bodyString = response.body().string();
          // Only these body phrases count as a token problem. Any other 401 is returned unchanged,
          // apart from its body being rebuilt.
          if (bodyString.contains("Token is expired") ||
              bodyString.contains("Token is invalid") ||
              bodyString.contains("No credentials provided") ||
              bodyString.contains("credentials were not provided")) {
            // Acquire new token
            SpLog.i(LOG_TAG, "invalid token, refreshing");
            if (!mIsRefreshingToken) {
              // Clearing the token is what makes refreshToken contact the server, since it returns
              // true at once while mToken is non-null.
              mToken = null; // Force a new token unless one is already being refreshed
            }
            // refreshToken is synchronized, so concurrent 401s queue up. For example, two requests
            // fail together: the first fetches a new token, the second then finds mToken set,
            // returns true at once and retries with that token.
            if (refreshToken()) {
              // Modify and retry request
              Request.Builder newRequest = request.newBuilder();
              // Wheel-API paths need the V2 prefix and all others the V1 prefix, matching how
              // their clients were built.
              if (request.url().url().getPath().contains("wheel-api")) {
                newRequest.header("Authorization", BEARER_V2 + mToken);
              } else {
                newRequest.header("Authorization", BEARER_V1 + mToken);
              }
              response = chain.proceed(newRequest.build());
              // The retried reply's body is read here so the common rebuild below can wrap it.
              bodyString = response.body().string();
            } else {
              SpLog.i(LOG_TAG, "Token refresh failed");
              // When refresh fails, the original 401 is returned with its already-read body
              // restored; no retry is made.
              return response.newBuilder().body(ResponseBody.create(contentType, bodyString)).build();
            }
          }
        }

        // The body has been read, so rebuild it from the string
        okhttp3.Response newResponse;
        // A null bodyString means the body was never read, so the reply is passed on as a copy
        // with its stream intact.
        if (bodyString == null) {
          newResponse = response.newBuilder().build();
        } else {
          ResponseBody newBody = ResponseBody.create(contentType, bodyString);
          newResponse = response.newBuilder().body(newBody).build();
        }
        return newResponse;
      }
    };
  }

  // Blocks until the refresh call completes, so do not call from the main thread
  private synchronized boolean refreshToken() throws IOException {
    // Returns true with no call when a token is already present or no user is set. Otherwise it
    // enqueues the refresh and blocks on the latch until either callback counts down, then reports
    // whether mToken ended up non-null. A successful reply with an empty body leaves mToken null,
    // so the result is false.
    if (mToken == null && mCurrentUser != null) {
      mIsRefreshingToken = true;
      final CountDownLatch latch = new CountDownLatch(1);
      mAccountService.refreshToken(USER_AGENT_HEADER,
          new SpRefreshTokenRequest(mRefreshToken))
          .enqueue(new SpCallback<SpAccountTokenResponse>(false) {
        @Override public void onActualSuccess(Response<SpAccountTokenResponse> result) {
          SpAccountTokenResponse token = result.body();
          if (token != null) {
            mToken = token.access_token;
            mRefreshToken = token.refresh_token;
            // Storing the new pair under the current user id lets updateApiToken restore it after
            // a restart or a user change.
            mUserToTokenMap.put(mCurrentUser.getUserId(), token);
            mIsRefreshingToken = false;
          }
          latch.countDown();
        }

        @Override public void onActualFailure(Throwable t) {
          SpLog.i(LOG_TAG,"Error trying to refresh token: ", t);
          // A failure whose message is exactly "401" means the refresh token itself was rejected,
          // so listeners are told a new login is needed.
          if ("401".equals(t.getMessage())) {
            // Refresh token is invalid, log user out.
            SpLog.i(LOG_TAG, "Refresh token invalid, logging out user");
            mBus.post(new UnableToGetUserTokenEvent());
          }
          latch.countDown();
        }
      });

      try {
        // The latch guarantees the callback has run, so mToken is final for this attempt before it
        // is checked.
        latch.await();
      } catch (InterruptedException e) {
        SpLog.e(LOG_TAG, "Unexpected exception waiting for latch", e);
      }
      // Cleared here as well because the failure path and the interrupt path never reset the flag.
      mIsRefreshingToken = false;

      return mToken != null;
    }
    return true;
  }

  /**
   * Loads the token pair for the user saved in SharedPrefUtils. With no saved user or an empty id,
   * nothing changes. A user with no stored token triggers UnableToGetUserTokenEvent and keeps the
   * current fields.
   */
  private void updateApiToken() {
    User user = mSharedPrefsUtils.getUser();
    if (user != null && user.getUserId() != null && !user.getUserId().isEmpty()) {
      SpAccountTokenResponse token = mUserToTokenMap.get(user.getUserId());
      if (token == null) {
        SpLog.i(LOG_TAG, "Error: no tokens found for user, must require new login");
        mBus.post(new UnableToGetUserTokenEvent());
      } else {
        mToken = token.access_token;
        mRefreshToken = token.refresh_token;
      }
    }
  }

  /**
   * Posted on the bus whenever a usable token cannot be found or refreshed; it carries no data.
   */
  public static class UnableToGetUserTokenEvent {
  }

  /**
   * MyWheel new account methods
   */

  @Override
  public void registerUser(final String username, final String password,
                           final IResultHandler<User> handler) {
    mToken = null; mRefreshToken = null; // Ensure nothing is passed into this call
    // On success the registration reply is ignored and the same credentials are used to log in, so
    // the handler receives a User and the new tokens are stored exactly as for a normal login.
    mAccountService.registerUser(new SpAccountRegisterRequest(
        "YOUR_CLIENT_ID",
        "YOUR_CLIENT_SECRET",
        username, password))
        .enqueue(new SpCallback<SpAccountTokenResponse>(false) {
          @Override public void onActualSuccess(Response<SpAccountTokenResponse> result) {
            loginViaEmail(username, password, new IResultHandler<User>() {
              @Override public void handleResult(User result) {
                handler.handleResult(result);
              }

              @Override public void handleException(Exception exc) {
                handler.handleException(exc);
              }
            });
          }

          @Override public void onActualFailure(Throwable t) {
            handler.handleException(new Exception(t));
          }
        });
  }

  @Override
  public void getUser(SpCallback<ServerResponse<User>> callback) {
    mAccountService.getUser().enqueue(callback);
  }

  @Override
  public void updateUser(User user, SpCallback<ServerResponse<User>> callback) {
    mAccountService.updateUser(user).enqueue(callback);
  }

  @Override
  public void loginViaEmail(final String username, final String password,
                            final IResultHandler<User> handler) {

    // Email login, like the two token-based logins below, hands its reply to handleLoginSuccess;
    // transport or server failures go to the handler wrapped in an Exception.
    mAccountService.loginViaEmail(USER_AGENT_HEADER,
        new SpAccountEmailUserAuthRequest(username, password))
        .enqueue(new SpCallback<SpAccountTokenResponse>(false) {
          @Override public void onActualSuccess(Response<SpAccountTokenResponse> result) {
            handleLoginSuccess(result, handler);
          }

          @Override public void onActualFailure(Throwable t) {
            handler.handleException(new Exception(t));
          }
        });
  }

  @Override
  public void loginViaFacebook(String facebookToken, final IResultHandler<User> handler) {
    // Exchanges a token from the third-party sign-in for this service's own token pair.
    mAccountService.loginViaFacebook(USER_AGENT_HEADER,
        new SpAccountFacebookUserAuthRequest(facebookToken))
        .enqueue(new SpCallback<SpAccountTokenResponse>(false) {
          @Override public void onActualSuccess(Response<SpAccountTokenResponse> result) {
            handleLoginSuccess(result, handler);
          }

          @Override public void onActualFailure(Throwable t) {
            handler.handleException(new Exception(t));
          }
        });
  }

  @Override
  public void loginViaGoogle(String googleToken, final IResultHandler<User> handler) {
    // Same flow as the other logins, using a third-party sign-in token.
    mAccountService.loginViaGoogle(USER_AGENT_HEADER,
        new SpAccountGoogleUserAuthRequest(googleToken))
        .enqueue(new SpCallback<SpAccountTokenResponse>(false) {
          @Override public void onActualSuccess(Response<SpAccountTokenResponse> result) {
            handleLoginSuccess(result, handler);
          }

          @Override public void onActualFailure(Throwable t) {
            handler.handleException(new Exception(t));
          }
        });
  }

  /**
   * Sets the token fields before calling getUser because that call goes through the token
   * interceptor and needs the new access token. Once the user comes back, the token is stored
   * under that user's id and the user is passed to the handler.
   */
  private void handleLoginSuccess(final Response<SpAccountTokenResponse> result,
                                  final IResultHandler<User> handler) {
    final SpAccountTokenResponse token = result.body();
    if (token == null) return;

    mToken = token.access_token;
    mRefreshToken = token.refresh_token;

    // Report the user fetched with the new token, and store the tokens under its id
    mAccountService.getUser()
        .enqueue(new SpCallback<ServerResponse<User>>(true) {
          @Override public void onActualSuccess(Response<ServerResponse<User>> result) {
            User user = result.body().getPayload();

            mUserToTokenMap.put(user.getUserId(), token);
            handler.handleResult(user);
          }

          @Override public void onActualFailure(Throwable t) {
            handler.handleException(new Exception(t));
          }
        });
  }

  @Override
  public void logout(final SpCallback<ServerResponse> cb) {
    // Tokens are cleared on both success and failure, so the local session ends whatever the
    // server replies.
    mAccountService.logout().enqueue(new SpCallback<ServerResponse>(true) {
      @Override public void onActualSuccess(Response<ServerResponse> result) {
        mToken = null; mRefreshToken = null;
        cb.onActualSuccess(result);
      }

      @Override public void onActualFailure(Throwable t) {
        mToken = null; mRefreshToken = null;
        cb.onActualFailure(t);
      }
    });
  }

  @Override
  @SuppressLint("NewApi")
  public void uploadUserPicture(User user, Bitmap bitmap, final IResultHandler<Boolean> handler) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // PNG is lossless; the quality argument does not reduce the image.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    RequestBody body = RequestBody.create(MediaType.parse("image/png"), stream.toByteArray());

    // Success and failure are both reported through handleResult as true or false; handleException
    // is never called here.
    mAccountService.updateAvatar(body).enqueue(new SpCallback<ServerResponse<Object>>(true) {
      @Override public void onActualSuccess(Response<ServerResponse<Object>> result) {
        handler.handleResult(true);
      }

      @Override public void onActualFailure(Throwable t) {
        handler.handleResult(false);
      }
    });
  }

  @Override
  public void requestPasswordReset(String email, SpCallback<ServerResponse<Object>> callback) {
    // Each account helper below wraps its arguments in the matching request model and enqueues it,
    // forwarding the caller's callback unchanged.
    PasswordResetRequest request = new PasswordResetRequest(email);
    mAccountService.requestPasswordReset(request).enqueue(callback);
  }

  @Override
  public void verifyEmail(VerifyEmail email, SpCallback<ServerResponse<Object>> callback) {
    mAccountService.verifyEmail(email).enqueue(callback);
  }

  @Override
  public void changePassword(String token, String password,
                             SpCallback<ServerResponse<Object>> callback) {
    PasswordReset passwordReset = new PasswordReset(token, password);
    mAccountService.changePassword(passwordReset).enqueue(callback);
  }

  @Override
  public void validatePasswordResetToken(String token, SpCallback<ServerResponse<Object>> callback) {
    mAccountService.validateChangePasswordToken(token).enqueue(callback);
  }

  @Override
  public void resendVerificationEmail(String email, SpCallback<ServerResponse<Object>> callback) {
    mAccountService.resendVerificationEmail(new ResendVerificationEmail(email)).enqueue(callback);
  }

  /**
   * Wheel methods
   */

  @Override
  public void registerWheel(String userId, String wheelId, SpCallback<ApiV2ListResponse<Wheel>> cb) {
    WheelOwnerPatch patch = new WheelOwnerPatch();
    // The owner is sent as a resource URL; for ("users", "42") the value ends in
    // /wheel-api/v2/users/42/.
    patch.current_owner = getResourcelUrl("users", userId);
    mWheelServiceV2.registerWheel(wheelId, patch).enqueue(cb);
  }

  @Override
  public void getWheelAccessRequests(SpCallback<ApiV2ListResponse<WheelAccessRequest>> cb) {
    // Starts paging from the first page with an empty accumulator; the caller gets one combined
    // response.
    getWheelAccessRequests(cb, null /* url */, new ArrayList<WheelAccessRequest>());
  }

  @Override
  public void createWheelAccessRequest(WheelAccessRequest request, SpCallback<Void> cb) {
   mWheelServiceV2.createAccessRequest(request).enqueue(cb);
  }

  @Override
  public void patchWheelAccessRequest(String requestId, WheelAccessRequest request,
                                      SpCallback<Void> cb) {
    mWheelServiceV2.patchAccessRequest(requestId, request).enqueue(cb);
  }

  /**
   * A null url fetches the first page from the fixed endpoint; later pages use the full next URL
   * returned by the server. The same list is passed through every page. A failure on any page goes
   * to the caller, and rows already gathered are discarded.
   */
  private void getWheelAccessRequests(final SpCallback<ApiV2ListResponse<WheelAccessRequest>> cb,
                                      final String url,
                                      final ArrayList<WheelAccessRequest> accessRequestsDownloaded) {

    SpCallback<ApiV2ListResponse<WheelAccessRequest>> accessRequestsCallback =
        new SpCallback<ApiV2ListResponse<WheelAccessRequest>>(false) {
      @Override public void onActualSuccess(
          Response<ApiV2ListResponse<WheelAccessRequest>> result) {
        handleDownloadedAccessRequests(cb, result.body(), accessRequestsDownloaded);
      }

      @Override public void onActualFailure(Throwable t) {
        cb.onActualFailure(t);
        SpLog.i(LOG_TAG, "Unable to download wheel access requests");
      }
    };

    if (url == null) {
      mWheelServiceV2.getWheelAccessRequests().enqueue(accessRequestsCallback);
    } else {
      mWheelServiceV2.getWheelAccessRequests(url).enqueue(accessRequestsCallback);
    }
  }

  /**
   * Appends the page, then either requests the next page or finishes. For pages of 20, 20 and 5
   * rows where the last has no next URL, the caller receives count 45 and 45 results.
   */
  private void handleDownloadedAccessRequests(
      SpCallback<ApiV2ListResponse<WheelAccessRequest>> cb,
      ApiV2ListResponse<WheelAccessRequest> response,
      ArrayList<WheelAccessRequest> accessRequestsDownloaded) {
    // Add to list
    Collections.addAll(accessRequestsDownloaded, response.results);

    // If has a next url, immediately start fetching next, otherwise finish up
    if (response.next != null) {
      getWheelAccessRequests(cb, response.next, accessRequestsDownloaded);
    } else {
      ApiV2ListResponse<WheelAccessRequest> fullResponse = new ApiV2ListResponse<>();
      // The count is recomputed from the rows actually gathered, not copied from the server's
      // page.
      fullResponse.count = accessRequestsDownloaded.size();
      fullResponse.results = accessRequestsDownloaded
          .toArray(new WheelAccessRequest[accessRequestsDownloaded.size()]);
      // Wrapped in a synthetic successful Response so the caller sees the same callback shape as a
      // single-page call.
      cb.onActualSuccess(Response.success(fullResponse));
    }
  }

  @Override
  public void getWheels(SpCallback<ApiV2ListResponse<Wheel>> cb) {
    // Same paging pattern as access requests: start at the first page with an empty list.
    getWheels(cb, null /* url */, new ArrayList<Wheel>());
  }

  @Override
  public void patchWheel(String wheelId, Wheel wheel, SpCallback<Void> cb) {
    mWheelServiceV2.patchWheel(wheelId, wheel).enqueue(cb);
  }

  /**
   * Fetches one page of wheels and hands it to handleDownloadedWheels, which may call back here
   * with the next URL.
   */
  private void getWheels(final SpCallback<ApiV2ListResponse<Wheel>> cb,
                         final String url,
                         final ArrayList<Wheel> wheelsDownloaded) {

    SpCallback<ApiV2ListResponse<Wheel>> wheelsCallback =
        new SpCallback<ApiV2ListResponse<Wheel>>(false) {
          @Override public void onActualSuccess(Response<ApiV2ListResponse<Wheel>> result) {
            handleDownloadedWheels(cb, result.body(), wheelsDownloaded);
          }

          @Override public void onActualFailure(Throwable t) {
            cb.onActualFailure(t);
            SpLog.i(LOG_TAG, "Unable to download wheels", t);
          }
        };

    if (url == null) {
      mWheelServiceV2.getWheels().enqueue(wheelsCallback);
    } else {
      mWheelServiceV2.getWheels(url).enqueue(wheelsCallback);
    }
  }

  /**
   * Appends this page's wheels; a non-null next URL continues paging, otherwise the combined list
   * is delivered with its size as count.
   */
  private void handleDownloadedWheels(SpCallback<ApiV2ListResponse<Wheel>> cb,
                                      ApiV2ListResponse<Wheel> response,
                                      ArrayList<Wheel> wheelsDownloaded) {
    // Add to list
    Collections.addAll(wheelsDownloaded, response.results);

    // If has a next url, immediately start fetching next, otherwise finish up
    if (response.next != null) {
      getWheels(cb, response.next, wheelsDownloaded);
    } else {
      ApiV2ListResponse<Wheel> fullResponse = new ApiV2ListResponse<>();
      fullResponse.count = wheelsDownloaded.size();
      fullResponse.results = wheelsDownloaded.toArray(new Wheel[wheelsDownloaded.size()]);
      cb.onActualSuccess(Response.success(fullResponse));
    }
  }

  @Override
  public void patchCert(String certId, WheelCertificate cert, SpCallback<Void> cb) {
    mWheelServiceV2.patchCert(certId, cert).enqueue(cb);
  }

  @Override
  public void patchWheelComponent(String componentId, WheelComponent component, SpCallback<Void> cb) {
    mWheelServiceV2.patchWheelComponent(componentId, component).enqueue(cb);
  }

  @Override
  public void getCerts(final SpCallback<ApiV2ListResponse<WheelCertificate>> cb) {
    // Same paging pattern again, collecting certificates across all pages.
    getCerts(cb, null /* url */, new ArrayList<WheelCertificate>());
  }

  /**
   * Fetches one certificate page; the first page uses the fixed endpoint, later ones the next URL.
   */
  private void getCerts(final SpCallback<ApiV2ListResponse<WheelCertificate>> cb,
                        final String url,
                        final ArrayList<WheelCertificate> certsDownloaded) {

    SpCallback<ApiV2ListResponse<WheelCertificate>> certsCallback =
        new SpCallback<ApiV2ListResponse<WheelCertificate>>(false) {
          @Override public void onActualSuccess(Response<ApiV2ListResponse<WheelCertificate>> result) {
            handleDownloadedCerts(cb, result.body(), certsDownloaded);
          }

          @Override public void onActualFailure(Throwable t) {
            cb.onActualFailure(t);
            SpLog.i(LOG_TAG, "Unable to download wheels", t);
          }
        };

    if (url == null) {
      mWheelServiceV2.getCerts().enqueue(certsCallback);
    } else {
      mWheelServiceV2.getCerts(url).enqueue(certsCallback);
    }
  }

  /**
   * Appends the page and either follows next or delivers all certificates gathered, with count set
   * to their number.
   */
  private void handleDownloadedCerts(SpCallback<ApiV2ListResponse<WheelCertificate>> cb,
                                     ApiV2ListResponse<WheelCertificate> response,
                                     ArrayList<WheelCertificate> certsDownloaded) {
    // Add to list
    Collections.addAll(certsDownloaded, response.results);

    // If has a next url, immediately start fetching next, otherwise finish up
    if (response.next != null) {
      getCerts(cb, response.next, certsDownloaded);
    } else {
      ApiV2ListResponse<WheelCertificate> fullResponse = new ApiV2ListResponse<>();
      fullResponse.count = certsDownloaded.size();
      fullResponse.results = certsDownloaded.toArray(new WheelCertificate[certsDownloaded.size()]);
      cb.onActualSuccess(Response.success(fullResponse));
    }
  }

  @Override
  public void checkWheelRegistration(String serialNumber, SpCallback<WheelRegistrationCheck> cb) {
    mWheelServiceV2.checkRegistration(serialNumber).enqueue(cb);
  }

  @Override
  public void getTrips(SpCallback<ApiV2ListResponse<TripSummary>> cb) {
    // Unlike wheels and certificates, trips are returned one page at a time; callers follow the
    // next URL with the overload below.
    mWheelServiceV2.getTrips().enqueue(cb);
  }

  @Override
  public void getTrips(String pageUrl, SpCallback<ApiV2ListResponse<TripSummary>> cb) {
    mWheelServiceV2.getTrips(pageUrl).enqueue(cb);
  }

  @Override
  public void getFullTrip(String wheelId, final UUID tripId, final SpCallback<Trip> cb) {
    // Two steps: the trip summary from the wheel API supplies the details location, then the full
    // trip is fetched from upload storage.
    mWheelServiceV2.getTripSummary(tripId).enqueue(new SpCallback<TripSummary>(false) {
      @Override public void onActualSuccess(final Response<TripSummary> summaryResponse) {
        mS3Service.getTrip(summaryResponse.body().details).enqueue(new SpCallback<Trip>(false) {
          @Override public void onActualSuccess(Response<Trip> result) {
            cb.onActualSuccess(result);
          }

          @Override public void onActualFailure(Throwable t) {
            // On an IOException, fall back to fetching the trip in the old format
            if (t instanceof IOException) {
              // An IOException while reading the new format triggers a second fetch of the same
              // location in the older format, with the caller's callback attached directly.
              mS3Service.getOldTrip(summaryResponse.body().details).enqueue(cb);
            } else {
              cb.onActualFailure(t);
            }
          }
        });
      }

      @Override public void onActualFailure(Throwable t) {
        cb.onActualFailure(t);
      }
    });
  }

  @Override
  public void getUploadUrl(String wheelId, UUID tripId, String s3Path, SpCallback<S3UploadUrl> cb) {
    // Asks the wheel API for an upload URL for the given wheel, trip and storage path.
    UploadUrlRequest urlRequest = new UploadUrlRequest(wheelId, tripId, s3Path);
    mWheelServiceV2.createUploadUrl(urlRequest).enqueue(cb);
  }

  @Override
  public void uploadTripToS3(String url, Trip trip, SpCallback<Void> cb) {
    // Goes through the gzip client, which adds no Authorization header, so access depends only on
    // the URL passed in.
    mS3Service.uploadTrip(url, trip).enqueue(cb);
  }

  @Override
  public void uploadEventsToS3(String url, EventLogS3Upload upload, SpCallback<Void> cb) {
    // Same gzip client and unauthenticated request as trip uploads.
    mS3Service.uploadEvents(url, upload).enqueue(cb);
  }

  @Override
  public void createTripSummary(TripSummary tripSummary, SpCallback<Void> cb) {
    mWheelServiceV2.createTripSummary(tripSummary).enqueue(cb);
  }

  @Override
  public void deleteTripSummary(UUID tripId, SpCallback<Void> cb) {
    mWheelServiceV2.deleteTrip(tripId).enqueue(cb);
  }

  @Override
  public void createEventLogSummary(EventLogSummary eventLogSummary, SpCallback<Void> cb) {
    mWheelServiceV2.createEventLogSummary(eventLogSummary).enqueue(cb);
  }

  @Override
  public void getGuests(String componentId, SpCallback<ApiV2ListResponse<NameOnlyUser>> cb) {
    mWheelServiceV2.getGuests(componentId).enqueue(cb);
  }

  @Override
  public String getResourcelUrl(String resourceType, String id) {
    // Always ends with a slash; getIdFromUrl reverses this, turning the result for ("users", "42")
    // back into "42".
    return "https://wheels.vendor.example/wheel-api/v2/" + resourceType +
        "/" + id + "/";
  }

  /**
   * Config methods
   */

  @Override
  public void getSpVersionConfig(SpCallback<SpVersionConfig> cb) {
    // Uses the unauthenticated config client, so it works before any login.
    mSpConfigService.getSpVersionConfig().enqueue(cb);
  }

  /**
   * Partner Hub methods
   */

  @Override
  public void getPartnerHubs(final SpCallback<PartnerHubsWrapper> cb) {
    // The wrapper passes results through unchanged and only adds a log line on failure.
    SpCallback<PartnerHubsWrapper> partnerHubsCallback =
        new SpCallback<PartnerHubsWrapper>(false) {
          @Override public void onActualSuccess(Response<PartnerHubsWrapper> result) {
            cb.onActualSuccess(result);
          }

          @Override public void onActualFailure(Throwable t) {
            cb.onActualFailure(t);
            SpLog.i(LOG_TAG, "Unable to download partner hubs");
          }
        };

    mConsumerService.getPartnerHubs().enqueue(partnerHubsCallback);
  }

  @Override
  public void getFirmwareBuild(String bauerHardwareVersion, String bootloaderFirmwareVersion,
                               String bleScriptVersion, String bmsFirmwareVersion, String appVersion,
                               SpCallback<ApiV2ListResponse<FirmwareBuild>> cb) {
    // All five version strings are sent as query values and the matching builds come back as a
    // single page.
    mWheelServiceV2.getFirmwareBuilds(bauerHardwareVersion, bootloaderFirmwareVersion,
        bleScriptVersion, bmsFirmwareVersion, appVersion).enqueue(cb);
  }

  @Override
  public void createPushToken(String pushToken, SpCallback<Void> cb) {
    // Registers the device push token with the wheel API under the current access token.
    mWheelServiceV2.createPushToken(new PushToken(pushToken)).enqueue(cb);
  }

  /**
   * Static Methods
   */

  public static String getIdFromUrl(String resourceUrl) {
    // String.split drops trailing empty strings, so a trailing slash is harmless: "…/users/42/"
    // splits to end in "42". An input made only of slashes splits to an empty array, and indexing
    // it throws ArrayIndexOutOfBoundsException.
    String[] parts = resourceUrl.split("/");
    return parts[parts.length - 1];
  }
}
