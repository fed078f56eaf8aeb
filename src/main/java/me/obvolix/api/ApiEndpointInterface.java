/*
 * Declares the server's HTTP endpoints as Retrofit methods; ApiService hands this interface to
 * Retrofit.create and enqueues the Call each method returns. Every path starts with a slash, so
 * Retrofit resolves it against the host of the base URL and drops any path that the base URL
 * carries. Authenticated calls send the session token in the x-api-token header, and {lock} or
 * {bikeId} segments are filled from the long argument.
 */
package me.obvolix.api;

import java.util.List;

import me.obvolix.api.request.ChangePasswordRequest;
import me.obvolix.api.request.FeedbackRequest;
import me.obvolix.api.request.ForgotPasswordRequest;
import me.obvolix.api.request.LocksByMacRequest;
import me.obvolix.api.request.LoginRequest;
import me.obvolix.api.request.LogoutResponse;
import me.obvolix.api.request.RegisterRequest;
import me.obvolix.api.request.ReportProblemRequest;
import me.obvolix.api.request.ReturnRequest;
import me.obvolix.api.request.UpdateLockStatusRequest;
import me.obvolix.api.response.ChangePasswordResponse;
import me.obvolix.api.response.ForgotPasswordResponse;
import me.obvolix.api.response.LoginResponse;
import me.obvolix.api.response.RegisterResponse;
import me.obvolix.api.response.RentResponse;
import me.obvolix.api.response.RentedResponse;
import me.obvolix.api.response.ReportProblemResponse;
import me.obvolix.api.response.UpdateLockStatusResponse;
import me.obvolix.data.Bike;
import me.obvolix.data.Station;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiEndpointInterface {

    @POST("/api/v1/user/register")
    Call<RegisterResponse> register(@Body RegisterRequest request);

    @POST("/api/v1/user/login")
    Call<LoginResponse> login(@Body LoginRequest request);

    /**
     * Logout is a GET with no body; the token header is the whole request.
     */
    @GET("/api/v1/user/logout")
    Call<LogoutResponse> logout(@Header("x-api-token") String accessToken);

    @POST("/api/v1/user/forgotpassword")
    Call<ForgotPasswordResponse> forgotPassword(@Body ForgotPasswordRequest request);

    @PATCH("/api/v1/user/changepassword")
    Call<ChangePasswordResponse> changePassword(@Header("x-api-token") String accessToken, @Body ChangePasswordRequest request);

    /**
     * A POST carries the MAC list in the JSON body; the reply is a bare JSON array that Gson maps
     * straight to a list of Bike, with no wrapper object.
     */
    @POST("/api/v1/lock/locksbymac")
    Call<List<Bike>> getLocksByMac(@Header("x-api-token") String accessToken, @Body LocksByMacRequest request);

    @GET("/api/v1/lock/rented")
    Call<RentedResponse> getRentedBike(@Header("x-api-token") String accessToken);

    /**
     * Renting is a POST with no body: the lock id in the path and the token header make up the
     * request.
     */
    @POST("/api/v1/lock/{lock}/state")
    Call<RentResponse> rentBike(@Header("x-api-token") String accessToken, @Path("lock") long bikeId);

    @PATCH("/api/v1/lock/{lock}/return")
    Call<RentResponse> returnBike(@Header("x-api-token") String accessToken, @Path("lock") long bikeId, @Body ReturnRequest request);

    @GET("/api/v1/lock/station")
    Call<List<Station>> getAllStations(@Header("x-api-token") String accessToken);

    @POST("/api/v1/lock/{bikeId}/reportproblem")
    Call<ReportProblemResponse> reportProblem(@Header("x-api-token") String accessToken, @Path("bikeId") long bikeId, @Body ReportProblemRequest request);

    /**
     * Typed as Object, so Gson reads any JSON reply into generic maps, lists or primitives;
     * ApiService only tests it for null.
     */
    @POST("/api/v1/lock/feedback")
    Call<Object> sendFeedback(@Header("x-api-token") String accessToken, @Body FeedbackRequest request);

    @PATCH("/api/v1/lock/{lock}/changeState")
    Call<UpdateLockStatusResponse> updateLockStatus(@Header("x-api-token") String accessToken, @Path("lock") long lockId,
                                                    @Body UpdateLockStatusRequest request);
}
