/*
 * Wraps the Retrofit endpoint interface: each public method builds a request object, enqueues the
 * call and returns at once. Results come back as ApiServiceResult events on the default EventBus,
 * not as return values. The constructor wires a Gson instance that parses DateTime values through
 * Utils.getDateTimeFromString, an OkHttp client with fixed timeouts, and a Retrofit instance
 * rooted at Constants.BASE_URL. Each callback sorts the reply by outcome: a non-null body means
 * success, a null body (which Retrofit gives for non-2xx replies) means the server refused, and
 * onFailure means no usable response arrived. A plain post is not kept for later, so a subscriber
 * must be registered on the default bus before the reply comes in or it misses the event.
 */
package me.obvolix.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.obvolix.Constants;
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
import me.obvolix.utils.Utils;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Keeps no per-user state: the access token is passed into every authenticated method, so one
 * instance can serve any caller.
 */
public class ApiService {

    /**
     * Both timeouts are in seconds. The read timeout bounds each wait for data, so a reply that
     * stalls for more than 10 seconds fails the call and ends in onFailure.
     */
    public static final int CONNECTION_TIMEOUT_SEC = 5;
    public static final int READ_TIMEOUT_SEC = 10;

    /**
     * Retrofit-generated proxy, built once in the constructor and reused by every method, so all
     * requests share the same OkHttp client and Gson setup.
     */
    private ApiEndpointInterface apiService;

    public ApiService() {
        // Gson has no built-in handling for Joda DateTime, so this adapter is what turns a date
        // value into a DateTime wherever that type appears in a response body.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {
                    @Override
                    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        // The JSON value is read as a string and handed over unchanged; which
                        // formats are accepted is decided by Utils.getDateTimeFromString.
                        return Utils.getDateTimeFromString(json.getAsString());
                    }
                })
                .create();

        // A dedicated client, so these timeouts replace OkHttp's defaults; only connect and read
        // are set, and the write timeout keeps its default.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT_SEC, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
                .build();

        // The single Gson converter serialises each @Body request object to JSON and deserialises
        // every response type, including the bare lists and the Object reply.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();

        // The proxy's methods only build a Call; nothing goes over the network until enqueue or
        // execute is called on it.
        apiService = retrofit.create(ApiEndpointInterface.class);
    }

    /**
     * Success posts REGISTER_OK with no value, and a refused request posts REGISTER_ERROR with the
     * parsed ApiError. A failed call posts REGISTER_FAILURE with null, so subscribers can tell a
     * server refusal from a network problem by the code alone.
     */
    public void register(String email, String password, String phoneNumber) {
        RegisterRequest request = new RegisterRequest(email, password, phoneNumber);
        Call<RegisterResponse> call = apiService.register(request);
        // enqueue returns immediately; on Android, Retrofit runs the callback later on the main
        // thread, and each event is posted from there.
        call.enqueue(new Callback<RegisterResponse>() {
            @Override
            public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                RegisterResponse r = response.body();
                // Retrofit leaves the body null for non-2xx statuses, so this null check is the
                // whole success test; no field of the body is read.
                if (r != null) {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.REGISTER_OK, null));
                } else {
                    // Utils.parseError turns the refused response into an ApiError, which
                    // subscribers receive as the event value.
                    ApiError error = Utils.parseError(response);
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.REGISTER_ERROR, error));
                }
            }

            @Override
            public void onFailure(Call<RegisterResponse> call, Throwable t) {
                // onFailure covers calls with no usable HTTP reply, such as a timeout, no network
                // or a body Gson cannot parse, so there are no error details to pass on.
                EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.REGISTER_FAILURE, null));
            }
        });
    }

    /**
     * On success the event value is the access token string. This class stores nothing, so
     * subscribers must keep the token and pass it to later authenticated calls. For example, an
     * accepted login posts result 1 with the token, and a refused one posts 2 with an ApiError.
     */
    public void login(String email, String password) {
        LoginRequest request = new LoginRequest(email, password);
        Call<LoginResponse> call = apiService.login(request);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse r = response.body();
                if (r != null) {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.LOGIN_OK, r.getAccessToken()));
                } else {
                    ApiError error = Utils.parseError(response);
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.LOGIN_ERROR, error));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Unlike register, a failed call reuses LOGIN_ERROR, here with a null value; a
                // subscriber separates it from a server refusal only by that null.
                EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.LOGIN_ERROR, null));
            }
        });
    }

    /**
     * Passes no error details: a refused request and a failed call both post LOGOUT_ERROR with a
     * null value.
     */
    public void logout(String accessToken) {
        Call<LogoutResponse> call = apiService.logout(accessToken);
        call.enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                LogoutResponse r = response.body();
                if (r != null) {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.LOGOUT_OK, null));
                } else {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.LOGOUT_ERROR, null));
                }
            }

            @Override
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.LOGOUT_ERROR, null));
            }
        });
    }

    /**
     * Follows the same three-way mapping as register, using the FORGOT_PWD codes, and needs no
     * token.
     */
    public void forgotPassword(String email) {
        ForgotPasswordRequest request = new ForgotPasswordRequest(email);
        Call<ForgotPasswordResponse> call = apiService.forgotPassword(request);
        call.enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                ForgotPasswordResponse r = response.body();
                if (r != null) {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.FORGOT_PWD_OK, null));
                } else {
                    ApiError error = Utils.parseError(response);
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.FORGOT_PWD_ERROR, error));
                }
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.FORGOT_PWD_FAILURE, null));
            }
        });
    }

    /**
     * Unlike register and forgotPassword, this call needs the token header; the old and new
     * passwords travel together in one body.
     */
    public void changePassword(String accessToken, String oldPassword, String newPassword) {
        ChangePasswordRequest request = new ChangePasswordRequest(oldPassword, newPassword);
        Call<ChangePasswordResponse> call = apiService.changePassword(accessToken, request);
        call.enqueue(new Callback<ChangePasswordResponse>() {
            @Override
            public void onResponse(Call<ChangePasswordResponse> call, Response<ChangePasswordResponse> response) {
                ChangePasswordResponse r = response.body();
                if (r != null) {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.CHANGE_PWD_OK, null));
                } else {
                    ApiError error = Utils.parseError(response);
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.CHANGE_PWD_ERROR, error));
                }
            }

            @Override
            public void onFailure(Call<ChangePasswordResponse> call, Throwable t) {
                EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.CHANGE_PWD_FAILURE, null));
            }
        });
    }

    /**
     * macList is a single String placed into the request body as given; the event value on success
     * is the List of Bike itself. An empty JSON array therefore still posts LOCKS_BY_MAC_OK with
     * an empty list, not an error.
     */
    public void getLocksByMac(String accessToken, String macList) {
        LocksByMacRequest request = new LocksByMacRequest(macList);
        Call<List<Bike>> call = apiService.getLocksByMac(accessToken, request);
        call.enqueue(new Callback<List<Bike>>() {
            @Override
            public void onResponse(Call<List<Bike>> call, Response<List<Bike>> response) {
                List<Bike> bikes = response.body();
                if (bikes != null) {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.LOCKS_BY_MAC_OK, bikes));
                } else {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.LOCKS_BY_MAC_ERROR, null));
                }
            }

            @Override
            public void onFailure(Call<List<Bike>> call, Throwable t) {
                EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.LOCKS_BY_MAC_ERROR, null));
            }
        });
    }

    /**
     * Posts the whole RentedResponse on success, while rent and return unwrap the rent info. A
     * refusal and a failed call get separate codes, 6 and 7, both with a null value.
     */
    public void getRentedBike(String accessToken) {
        Call<RentedResponse> call = apiService.getRentedBike(accessToken);
        call.enqueue(new Callback<RentedResponse>() {
            @Override
            public void onResponse(Call<RentedResponse> call, Response<RentedResponse> response) {
                RentedResponse r = response.body();
                if (r != null) {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.GET_RENTED_BIKE_OK, r));
                } else {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.GET_RENTED_BIKE_ERROR, null));
                }
            }

            @Override
            public void onFailure(Call<RentedResponse> call, Throwable t) {
                EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.GET_RENTED_BIKE_FAILURE, null));
            }
        });
    }

    /**
     * The event value is r.getRentInfo(), not the response, so subscribers cast getValue to that
     * type. A refused request and a failed call both post RENT_ERROR with null.
     */
    public void rentBike(String accessToken, long bikeId) {
        Call<RentResponse> call = apiService.rentBike(accessToken, bikeId);
        call.enqueue(new Callback<RentResponse>() {
            @Override
            public void onResponse(Call<RentResponse> call, Response<RentResponse> response) {
                RentResponse r = response.body();
                if (r != null) {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.RENT_OK, r.getRentInfo()));
                } else {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.RENT_ERROR, null));
                }
            }

            @Override
            public void onFailure(Call<RentResponse> call, Throwable t) {
                EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.RENT_ERROR, null));
            }
        });
    }

    /**
     * The bike id fills the {lock} path segment and the reservation id goes in the body; success
     * carries the same rent info value as rentBike.
     */
    public void returnBike(String accessToken, long bikeId, long reservationId) {
        ReturnRequest request = new ReturnRequest(reservationId);
        Call<RentResponse> call = apiService.returnBike(accessToken, bikeId, request);
        call.enqueue(new Callback<RentResponse>() {
            @Override
            public void onResponse(Call<RentResponse> call, Response<RentResponse> response) {
                RentResponse r = response.body();
                if (r != null) {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.RETURN_OK, r.getRentInfo()));
                } else {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.RETURN_ERROR, null));
                }
            }

            @Override
            public void onFailure(Call<RentResponse> call, Throwable t) {
                EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.RETURN_ERROR, null));
            }
        });
    }

    /**
     * An empty station array still counts as STATIONS_OK with an empty list; only a null body or a
     * failed call posts STATIONS_ERROR.
     */
    public void getAllStations(String accessToken) {
        Call<List<Station>> call = apiService.getAllStations(accessToken);
        call.enqueue(new Callback<List<Station>>() {
            @Override
            public void onResponse(Call<List<Station>> call, Response<List<Station>> response) {
                List<Station> stations = response.body();
                if (stations != null) {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.STATIONS_OK, stations));
                } else {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.STATIONS_ERROR, null));
                }
            }

            @Override
            public void onFailure(Call<List<Station>> call, Throwable t) {
                EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.STATIONS_ERROR, null));
            }
        });
    }

    /**
     * Posts only the OK or ERROR code; the body is checked for null and then dropped.
     */
    public void reportProblem(String accessToken, long bikeId, String message) {
        ReportProblemRequest request = new ReportProblemRequest(message);
        Call<ReportProblemResponse> call = apiService.reportProblem(accessToken, bikeId, request);
        call.enqueue(new Callback<ReportProblemResponse>() {
            @Override
            public void onResponse(Call<ReportProblemResponse> call, Response<ReportProblemResponse> response) {
                ReportProblemResponse r = response.body();
                if (r != null) {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.REPORT_PROBLEM_OK, null));
                } else {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.REPORT_PROBLEM_ERROR, null));
                }
            }

            @Override
            public void onFailure(Call<ReportProblemResponse> call, Throwable t) {
                EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.REPORT_PROBLEM_ERROR, null));
            }
        });
    }

    /**
     * Any non-null JSON reply counts as FEEDBACK_OK, since the body type is Object. Only a null
     * body or a failed call posts FEEDBACK_ERROR.
     */
    public void sendFeedback(String accessToken, long reservationId, int rate, String feedback) {
        FeedbackRequest request = new FeedbackRequest(reservationId, rate, feedback);
        Call<Object> call = apiService.sendFeedback(accessToken, request);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Object r = response.body();
                if (r != null) {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.FEEDBACK_OK, null));
                } else {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.FEEDBACK_ERROR, null));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.FEEDBACK_ERROR, null));
            }
        });
    }

    /**
     * isUnlocked goes into the request body and bikeId fills the {lock} segment. As with
     * reportProblem, the event carries only a code and never a value.
     */
    public void updateLockStatus(String accessToken, final long bikeId, final boolean isUnlocked) {
        UpdateLockStatusRequest request = new UpdateLockStatusRequest(isUnlocked);
        Call<UpdateLockStatusResponse> call = apiService.updateLockStatus(accessToken, bikeId, request);
        call.enqueue(new Callback<UpdateLockStatusResponse>() {
            @Override
            public void onResponse(Call<UpdateLockStatusResponse> call, Response<UpdateLockStatusResponse> response) {
                UpdateLockStatusResponse r = response.body();
                if (r != null) {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.UPDATE_LOCK_STATE_OK, null));
                } else {
                    EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.UPDATE_LOCK_STATE_ERROR, null));
                }
            }

            @Override
            public void onFailure(Call<UpdateLockStatusResponse> call, Throwable t) {
                EventBus.getDefault().post(new ApiServiceResult(ApiServiceResult.UPDATE_LOCK_STATE_ERROR, null));
            }
        });
    }
}
