package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static stubserver.Api.D;
import static stubserver.Api.o;

/** Weather, tides, sun and moon computed from a place's climate inputs (seed.json), in the place's solar zone, and generated PNG images. */
final class Sky {
	static final long HOUR = 3600000L, DAY = 24 * HOUR, TIDE = 44714160L, NEW_MOON = 947182440000L;
	static final String[] PHASES = {"new", "waxing crescent", "first quarter", "waxing gibbous", "full", "waning gibbous", "last quarter", "waning crescent"};
	static final String[] DIRS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
	static final String[] DESC = {"Sunny", "Partly cloudy", "Cloudy", "Overcast", "Light rain", "Heavy rain"};
	static final int[] CODES = {113, 116, 119, 122, 296, 308};

	private final JsonObject c;
	private final double lat, lon;
	private final String icons;
	private final TimeZone zone;

	Sky(JsonObject climate, double lat, double lon, String base) {
		this.c = climate;
		this.lat = lat;
		this.lon = lon;
		this.icons = base + "media/wx/";
		this.zone = new SimpleTimeZone((int) (Math.round(lon / 15) * HOUR), "solar");
	}

	/** Repeatable value in [-1, 1] for this place, day and quantity. */
	private double noise(long day, int k) {
		long h = Double.doubleToLongBits(lat * 31 + lon) ^ day * 0x9E3779B97F4A7C15L ^ k * 0xC2B2AE3D27D4EB4FL;
		h ^= h >>> 33; h *= 0xff51afd7ed558ccdL; h ^= h >>> 33;
		return (h & 0xffff) / 32767.5 - 1;
	}

	static Calendar cal(long t, TimeZone zone) {
		Calendar k = Calendar.getInstance(zone);
		k.setTimeInMillis(t);
		return k;
	}

	long dayStart(long t) {
		Calendar k = cal(t, zone);
		k.set(Calendar.HOUR_OF_DAY, 0); k.set(Calendar.MINUTE, 0); k.set(Calendar.SECOND, 0); k.set(Calendar.MILLISECOND, 0);
		return k.getTimeInMillis();
	}

	/** Conditions at time t, in the feed's hourly shape. */
	JsonObject at(long t) {
		Calendar k = cal(t, zone);
		long day = Math.floorDiv(t, DAY);
		double season = Math.cos(2 * Math.PI * (k.get(Calendar.DAY_OF_YEAR) - 196) / 365.0) * Math.signum(lat == 0 ? 1 : lat);
		double hour = k.get(Calendar.HOUR_OF_DAY) + k.get(Calendar.MINUTE) / 60.0;
		int temp = (int) Math.round(D(c, "mean_temp_c") + D(c, "season_swing_c") * season
				+ D(c, "daily_swing_c") / 2 * Math.cos(2 * Math.PI * (hour - 15) / 24) + 2 * noise(day, 1));
		int cloud = (int) Math.max(0, Math.min(100, 50 + 50 * noise(day, 2) + 15 * noise(day * 24 + (long) hour, 3)));
		double rain = cloud > 70 ? Math.round((cloud - 70) / 10.0 * D(c, "rain_mm") * 10) / 10.0 : 0;
		int cond = rain > D(c, "rain_mm") * 2 ? 5 : rain > 0 ? 4 : cloud / 25;
		int wind = (int) Math.round(D(c, "wind_kmph") * (1 + 0.5 * noise(day, 4)));
		int deg = (int) ((D(c, "wind_deg") + 90 * noise(day, 5) + 360) % 360);
		return o("tempC", temp, "temp_C", temp, "weatherIconUrl", vals(icons + CODES[cond] + ".png"), "weatherDesc", vals(DESC[cond]),
				"windspeedKmph", wind, "winddir16Point", DIRS[(int) Math.round(deg / 22.5) % 16], "pressure", (int) Math.round(1013 + 12 * noise(day, 6) - rain * 2));
	}

	private static JsonArray vals(String v) {
		JsonArray a = new JsonArray();
		a.add(o("value", v));
		return a;
	}

	static String phase(long t) {
		double age = ((t - NEW_MOON) / (double) DAY % 29.530588853 + 29.530588853) % 29.530588853;
		return PHASES[(int) Math.round(age / 29.530588853 * 8) % 8];
	}

	/** Sunrise and sunset from the solar declination, moonrise shifted by the moon's age, in the place's solar zone. */
	JsonObject astronomy(long day) {
		int doy = cal(day, zone).get(Calendar.DAY_OF_YEAR);
		double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + doy) / 365.0));
		double h = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, -Math.tan(Math.toRadians(lat)) * Math.tan(decl))))) / 15;
		double noon = 12 - lon / 15 + Math.round(lon / 15), age = ((day - NEW_MOON) / (double) DAY % 29.530588853 + 29.530588853) % 29.530588853;
		double rise = noon - h, moon = rise + age / 29.530588853 * 24;
		return o("sunrise", clock(rise), "sunset", clock(noon + h), "moonrise", clock(moon), "moonset", clock(moon + 12.4));
	}

	private static String clock(double hours) {
		int m = (int) Math.round(((hours % 24) + 24) % 24 * 60) % 1440;
		return String.format(Locale.US, "%02d:%02d %s", (m / 60 + 11) % 12 + 1, m % 60, m < 720 ? "AM" : "PM");
	}

	/** One forecast day from local midnight: eight 3-hourly readings, extremes, moon and astronomy. */
	JsonObject day(long start) {
		JsonArray hourly = new JsonArray();
		int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
		for (int i = 0; i < 8; i++) {
			JsonObject w = at(start + i * 3 * HOUR + HOUR / 2);
			max = Math.max(max, w.get("tempC").getAsInt());
			min = Math.min(min, w.get("tempC").getAsInt());
			hourly.add(w);
		}
		JsonArray astro = new JsonArray();
		astro.add(astronomy(start));
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		date.setTimeZone(zone);
		return o("date", date.format(start), "maxtempC", max, "mintempC", min, "moonphase_data", phase(start + 12 * HOUR),
				"astronomy", astro, "hourly", hourly);
	}

	/** Semi-diurnal tides (12.42 h) from the place's range and offset, larger near full and new moon. */
	JsonArray tides(long from, int days) {
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmm"), local = new SimpleDateFormat("yyyyMMddHHmm");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		local.setTimeZone(zone);
		long offset = (long) ((D(c, "tide_offset_h") + lon / 360 * 24.84) * HOUR);
		JsonArray a = new JsonArray();
		for (long n = Math.floorDiv(from - offset, TIDE / 2); offset + n * TIDE / 2 < from + days * DAY; n++) {
			long t = offset + n * TIDE / 2;
			if (t < from) continue;
			double amp = D(c, "tide_range_m") / 2 * (1 + 0.2 * Math.cos(4 * Math.PI * (t - NEW_MOON) / (29.530588853 * DAY)));
			boolean high = n % 2 == 0;
			a.add(o("TIDE_HEIGHT", Math.round((D(c, "tide_range_m") / 2 + 0.2 + (high ? amp : -amp)) * 100) / 100.0,
					"UTC_AT", utc.format(t), "AT", local.format(t), "TIDE_STATE", high ? "High" : "Low"));
		}
		return a;
	}

	/** weather_location_details: current conditions, a 7-day forecast and 8 days of tides. */
	JsonObject details(long now) {
		long today = dayStart(now);
		JsonArray days = new JsonArray(), current = new JsonArray();
		for (int i = 0; i < 7; i++) days.add(day(dayStart(today + i * DAY + 12 * HOUR)));
		current.add(at(now));
		return o("tide_data", tides(today, 8), "forecast_data", o("data", o("current_condition", current, "weather", days)));
	}

	/** weather_past: the given day (from its midnight in the server's zone) with its moon phase and tides (that day and the next). */
	JsonObject past(long midnight) {
		long day = dayStart(midnight + 12 * HOUR);
		JsonArray days = new JsonArray();
		days.add(day(day));
		return o("data", o("weather", days, "moonphase_data", phase(day + 12 * HOUR), "tide_data", tides(day, 2)));
	}

	/** A 160x100 PNG: a fish-like shape on a background, colours taken from the key. */
	static byte[] png(String key) {
		int w = 160, h = 100, rgb = key.hashCode() * 0x45d9f3b;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				double ex = (x - 70) / 50.0, ey = (y - 50) / 25.0;
				boolean body = ex * ex + ey * ey <= 1 || (x > 115 && x < 150 && Math.abs(y - 50) < (x - 115) * 0.8);
				for (int s = 16; s >= 0; s -= 8) {
					int v = (rgb >>> s) & 0xff;
					raw.write(body ? v / 2 : 128 + v / 2 - y / 2);
				}
			}
		}
		try {
			ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
