/*
 * Builds a new Retrofit on every call, with Gson converting bodies, so a caller can turn a failed
 * response's error body into a typed object.
 */
package me.obvolix.api;

import me.obvolix.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the server's base URL, used to read error bodies.
 */
public class ServiceGenerator {

    public static Retrofit retrofit() {
        return new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
