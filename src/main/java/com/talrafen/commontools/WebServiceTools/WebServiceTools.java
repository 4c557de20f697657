package com.talrafen.commontools.WebServiceTools;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services whose replies are parsed by Gson and returned as RxJava 2 observables.
 */
public class WebServiceTools {

    /**
     * Creates the service for the given base URL. Replies of the given result types (and Strings,
     * which are a reply's error code and a plain string result) go through {@link StringAdapter},
     * so a placeholder "NODATA", "[]" or "" arrives as null. A type parsed by the adapter is read
     * with a plain Gson, so the String fields inside it (the models' fields) stay as sent.
     */
    public static <T> T createService(Class<T> service, String baseUrl, Type... resultTypes) {
        GsonBuilder gsonBuilder = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .registerTypeAdapter(String.class, new StringAdapter());
        for (Type type : resultTypes)
            gsonBuilder.registerTypeAdapter(type, new StringAdapter());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(service);
    }
}
