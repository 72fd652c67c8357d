package com.weltatia.mywheel.service.cloud.api_client.services;

import b.b.a_2;
import b.b.f;
import b.b.i;
import b.b.k;
import b.b.l;
import b.b.o;
import b.b.p;
import b.b.q;
import b.b.t;
import b.b_2;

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

import okhttp3.x;

/**
 * getUser and updateUser share the path and its ?populate=accounts query, so both return the user
 * in the same form.
 */
public interface AccountService {

    @f(a = "/api/v1/users/me?populate=accounts")
    b_2<ServerResponse<User>> getUser();

    @p(a = "/api/v1/users/me?populate=accounts")
    b_2<ServerResponse<User>> updateUser(@a_2 User user);

    /**
     * logout, loginViaEmail and refreshToken share /api/v1/oauth/token and differ only in
     * annotation, header and body.
     */
    @b.b.b_2(a = "/api/v1/oauth/token")
    b_2<ServerResponse> logout();

    @o(a = "/api/v1/signup")
    b_2<SpAccountTokenResponse> registerUser(@a_2 SpAccountRegisterRequest request);

    /**
     * The escaped quotes close the part name and append filename="picture", so editing them
     * changes the part's metadata.
     */
    @l
    @k(a = "Content-Encoding: identity")
    @o(a = "/api/v1/users/me/avatar")
    b_2<ServerResponse<Object>> updateAvatar(@q(a = "picture\"; filename=\"picture\" ") x image);

    /**
     * Login and refresh calls take the user agent per call as an explicit header value, and they
     * are declared as SpAccountTokenResponse, not ServerResponse.
     */
    @o(a = "/api/v1/oauth/token")
    b_2<SpAccountTokenResponse> loginViaEmail(@i(a = "user-agent") String userAgent, @a_2 SpAccountEmailUserAuthRequest request);

    @o(a = "/api/v1/oauth/fb")
    b_2<SpAccountTokenResponse> loginViaFacebook(@i(a = "user-agent") String userAgent, @a_2 SpAccountFacebookUserAuthRequest request);

    @o(a = "/api/v1/oauth/google")
    b_2<SpAccountTokenResponse> loginViaGoogle(@i(a = "user-agent") String userAgent, @a_2 SpAccountGoogleUserAuthRequest request);

    @o(a = "/api/v1/oauth/token")
    b_2<SpAccountTokenResponse> refreshToken(@i(a = "user-agent") String userAgent, @a_2 SpRefreshTokenRequest request);

    /**
     * Unlike its neighbours, this path has no /api/v1 prefix.
     */
    @o(a = "/email/verify")
    b_2<ServerResponse<Object>> verifyEmail(@a_2 VerifyEmail verifyEmail);

    @o(a = "/api/v1/actions/resend-verification-email")
    b_2<ServerResponse<Object>> resendVerificationEmail(@a_2 ResendVerificationEmail request);

    @o(a = "/api/v1/actions/change-password")
    b_2<ServerResponse<Object>> changePassword(@a_2 PasswordReset passwordReset);

    @o(a = "/api/v1/actions/request-change-password")
    b_2<ServerResponse<Object>> requestPasswordReset(@a_2 PasswordResetRequest passwordResetRequest);

    @f(a = "/api/v1/actions/validate-change-password-token")
    b_2<ServerResponse<Object>> validateChangePasswordToken(@t(a = "token") String token);
}
