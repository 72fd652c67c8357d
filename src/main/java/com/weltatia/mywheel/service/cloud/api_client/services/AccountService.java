/*
 * Retrofit declarations for the account endpoints: reading and updating the signed-in user,
 * signup, login by email, Facebook or Google, token refresh and logout, avatar upload, and the
 * email-verification and password-reset actions. Paths begin with a slash, so Retrofit resolves
 * them from the base URL's host root rather than from any path in the base URL. Methods returning
 * ServerResponse suit SpCallback's wrapped mode, which casts the body to ServerResponse; the ones
 * returning SpAccountTokenResponse do not.
 */
package com.weltatia.mywheel.service.cloud.api_client.services;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.Call;

import com.weltatia.mywheel.service.cloud.api_client.SpAccountFacebookUserAuthRequest;
import com.weltatia.mywheel.service.cloud.api_client.SpAccountGoogleUserAuthRequest;
import com.weltatia.mywheel.service.cloud.models.account.PasswordReset;
import com.weltatia.mywheel.service.cloud.models.account.PasswordResetRequest;
import com.weltatia.mywheel.service.cloud.models.account.ResendVerificationEmail;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountEmailUserAuthRequest;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountRegisterRequest;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountTokenResponse;
import com.weltatia.mywheel.service.cloud.models.account.SpRefreshTokenRequest;
import com.weltatia.mywheel.service.cloud.models.account.VerifyEmail;
import com.weltatia.mywheel.service.cloud.models.shared.ServerResponse;
import com.weltatia.mywheel.service.cloud.models.shared.User;

import okhttp3.RequestBody;

public interface AccountService {

    /**
     * The populate=accounts query is part of the fixed URL, so both the read and the update of the
     * current user always send it.
     */
    @GET(value = "/api/v1/users/me?populate=accounts")
    Call<ServerResponse<User>> getUser();

    @PUT(value = "/api/v1/users/me?populate=accounts")
    Call<ServerResponse<User>> updateUser(@Body User user);

    /**
     * Logout uses DELETE on the same /oauth/token path that email login and refresh POST to, so
     * the HTTP method alone separates it from them.
     */
    @retrofit2.http.DELETE(value = "/api/v1/oauth/token")
    Call<ServerResponse> logout();

    @POST(value = "/api/v1/signup")
    Call<SpAccountTokenResponse> registerUser(@Body SpAccountRegisterRequest request);

    /**
     * The part name carries embedded quotes so that Retrofit's Content-Disposition header reads
     * name="picture"; filename="picture", giving the image part a filename; Content-Encoding:
     * identity marks the body as not compressed.
     */
    @Multipart
    @Headers(value = "Content-Encoding: identity")
    @POST(value = "/api/v1/users/me/avatar")
    Call<ServerResponse<Object>> updateAvatar(@Part(value = "picture\"; filename=\"picture\" ") RequestBody image);

    /**
     * Email login and refreshToken POST to the same path; only the request body type differs, and
     * each sends the caller's user-agent value as a header.
     */
    @POST(value = "/api/v1/oauth/token")
    Call<SpAccountTokenResponse> loginViaEmail(@Header(value = "user-agent") String userAgent, @Body SpAccountEmailUserAuthRequest request);

    @POST(value = "/api/v1/oauth/fb")
    Call<SpAccountTokenResponse> loginViaFacebook(@Header(value = "user-agent") String userAgent, @Body SpAccountFacebookUserAuthRequest request);

    @POST(value = "/api/v1/oauth/google")
    Call<SpAccountTokenResponse> loginViaGoogle(@Header(value = "user-agent") String userAgent, @Body SpAccountGoogleUserAuthRequest request);

    @POST(value = "/api/v1/oauth/token")
    Call<SpAccountTokenResponse> refreshToken(@Header(value = "user-agent") String userAgent, @Body SpRefreshTokenRequest request);

    @POST(value = "/email/verify")
    Call<ServerResponse<Object>> verifyEmail(@Body VerifyEmail verifyEmail);

    @POST(value = "/api/v1/actions/resend-verification-email")
    Call<ServerResponse<Object>> resendVerificationEmail(@Body ResendVerificationEmail request);

    @POST(value = "/api/v1/actions/change-password")
    Call<ServerResponse<Object>> changePassword(@Body PasswordReset passwordReset);

    @POST(value = "/api/v1/actions/request-change-password")
    Call<ServerResponse<Object>> requestPasswordReset(@Body PasswordResetRequest passwordResetRequest);

    /**
     * The token is sent as a query parameter, for example ?token=abc on this path.
     */
    @GET(value = "/api/v1/actions/validate-change-password-token")
    Call<ServerResponse<Object>> validateChangePasswordToken(@Query(value = "token") String token);
}
