/*
 * Checks that Utils.parseError turns a Retrofit error response body into an ApiError.
 */
package me.obvolix.utils;

import me.obvolix.api.ApiError;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UtilsTest {

    @Test
    public void parseErrorReadsTheErrorBody() {
        MediaType json = MediaType.parse("application/json");
        ApiError error = Utils.parseError(Response.error(401, ResponseBody.create(json, "{\"code\": 208, \"value\": \"Wrong password\"}")));
        assertEquals(208, error.getCode());
        assertEquals("Wrong password", error.getValue());

        // An empty body must still give an ApiError, with code 0 and a null value.
        ApiError empty = Utils.parseError(Response.error(502, ResponseBody.create(json, "")));
        assertEquals(0, empty.getCode());
        assertNull(empty.getValue());
    }
}
