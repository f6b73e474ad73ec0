/*
 * Builds a new Gson on every call, with the app's own adapters for dates, weather, forecasts,
 * users, catches, fish, spots, booleans and tutorial content. Null fields are written out when
 * serializing. Classes passed in excludeItems skip their custom adapter and fall back to Gson's
 * default handling. Adapters that need a Context get the one passed in, and nothing is cached, so
 * every call creates new adapter instances.
 */
package com.zalvitro.util;

import android.content.Context;

import com.zalvitro.entity.BooleanDeserializer;
import com.zalvitro.entity.CachedUserWrapperSerializer;
import com.zalvitro.entity.DateDeserializer;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.FishCatchDeserializer;
import com.zalvitro.entity.FishDeserializer;
import com.zalvitro.entity.Forecast;
import com.zalvitro.entity.ForecastDeserializer;
import com.zalvitro.entity.HowItWorks;
import com.zalvitro.entity.HowItWorksDeserializer;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.SpotDeserializer;
import com.zalvitro.entity.User;
import com.zalvitro.entity.UserCatch;
import com.zalvitro.entity.UserCatchDeserializer;
import com.zalvitro.entity.UserDeserializer;
import com.zalvitro.entity.Weather;
import com.zalvitro.entity.WeatherDeserializer;
import com.zalvitro.entity.WeatherPast;
import com.zalvitro.entity.WeatherPastDeserializer;
import com.zalvitro.entity.cache.CachedUserWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class GsonHelper {

    private GsonHelper() {}

	public static Gson getGsonNewInstance(Context context, Class<?>... excludeItems) {
		GsonBuilder bld = new GsonBuilder();
        // An empty varargs call gives an empty list, so nothing is excluded by default.
        List<Class<?>> exclude = Arrays.asList(excludeItems);
        reg(bld, exclude, Date.class, new DateDeserializer());
        reg(bld, exclude, Weather.class, new WeatherDeserializer());
        reg(bld, exclude, Forecast.class, new ForecastDeserializer());
        reg(bld, exclude, WeatherPast.class, new WeatherPastDeserializer());
        reg(bld, exclude, CachedUserWrapper.class, new CachedUserWrapperSerializer(context));
        reg(bld, exclude, User.class, new UserDeserializer(context));
        reg(bld, exclude, FishCatch.class, new FishCatchDeserializer(context));
        reg(bld, exclude, Fish.class, new FishDeserializer(context));
        reg(bld, exclude, Spot.class, new SpotDeserializer(context));
        reg(bld, exclude, UserCatch.class, new UserCatchDeserializer(context));
        // The primitive and boxed boolean types are registered separately, so excluding one leaves
        // the other in place.
        reg(bld, exclude, boolean.class, new BooleanDeserializer());
        reg(bld, exclude, Boolean.class, new BooleanDeserializer());

        reg(bld, exclude, HowItWorks.class, new HowItWorksDeserializer());
		// serializeNulls only changes output, making null fields appear as JSON null instead of
		// being omitted.
		return bld.serializeNulls().create();
	}

    private static void reg(GsonBuilder builder, List<Class<?>> excludeList, Class<?> clazz, Object typeAdapter) {
        // contains compares classes by equality, so excluding a parent class does not exclude its
        // subclasses.
        if (!excludeList.contains(clazz)) {
            builder.registerTypeAdapter(clazz, typeAdapter);
        }
    }

}
