/*
 * Every public call builds its URL from the server base that Settings holds, runs it on one shared
 * OkHttp client and hands the body to a model's static fromJson. Single records are parsed
 * directly, while arrays go through list(), which parses each element in turn. GET and POST handle
 * failure differently: get() throws on a status outside 2xx, but post() always returns the status
 * code and leaves the caller to judge it. Each call waits for the reply, so none can run on the
 * main thread.
 */
package ru.branerio.dacha.api;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.branerio.dacha.MyApplication;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.data.UserInfo;
import ru.branerio.dacha.db.entity.ContactModel;
import ru.branerio.dacha.db.entity.DjModel;
import ru.branerio.dacha.db.entity.HoroscopeModel;
import ru.branerio.dacha.db.entity.MoonModel;
import ru.branerio.dacha.db.entity.NewsModel;
import ru.branerio.dacha.db.entity.ProgramModel;
import ru.branerio.dacha.db.entity.RegionInfoModel;
import ru.branerio.dacha.db.entity.StationInfoModel;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.db.entity.WeatherModel;

/**
 * Blocking calls to the station's server, made from worker threads. Paths are relative to
 * Settings.getServerUrl(). A reply that is not 2xx is an IOException; a body that is not the
 * expected JSON is a JSONException.
 */
public class ApiClient {

    /**
     * One client serves every call, so all requests share its configuration.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private static String url(String path) {
        // The base is read from Settings on every call, so a changed server address applies from
        // the next request. The path is appended as it is, so the base must already end where a
        // path can follow, for example with a slash.
        return Settings.create(MyApplication.getAppContext()).getServerUrl() + path;
    }

    private static String get(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            // The body is closed before throwing because a response that is never read or closed
            // keeps its connection tied up.
            response.body().close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        // string() reads the whole body into memory and closes it.
        return response.body().string();
    }

    private static int post(String url, RequestBody body) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
        // Only the status matters here, so the body is closed unread; unlike get(), a 4xx or 5xx
        // status comes back as a value and is not thrown.
        response.body().close();
        return response.code();
    }

    /**
     * Lets list() take any model's static fromJson as a method reference.
     */
    private interface Parser<T> {
        T fromJson(JSONObject json) throws JSONException;
    }

    /**
     * The JSON array at url, each record built by its model's fromJson. A record that parses to
     * null (a station without ID) is left out.
     */
    private static <T> List<T> list(String url, Parser<T> parser) throws JSONException, IOException {
        // The reply must be a top-level JSON array. An element that is not an object makes
        // getJSONObject throw, so one bad record fails the whole list rather than being skipped.
        JSONArray array = new JSONArray(get(url));
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            T model = parser.fromJson(array.getJSONObject(i));
            if (model != null) {
                list.add(model);
            }
        }
        return list;
    }

    public static Iterable<StationModel> getStationsArray() throws JSONException, IOException {
        return list(url("stations"), StationModel::fromJson);
    }

    /**
     * url is the station's LINK as the server sent it.
     */
    public static StationInfoModel getStationsInfo(String url) throws JSONException, IOException {
        // Unlike the other calls, this URL does not go through url() and is fetched exactly as
        // given.
        return StationInfoModel.fromJson(new JSONObject(get(url)));
    }

    public static List<NewsModel> getNewsArray(int page) throws JSONException, IOException {
        // Pages go in the query string, for example page 2 gives base + "news?page=2".
        return list(url("news?page=" + page), NewsModel::fromJson);
    }

    public static Iterable<ProgramModel> getProgramsArray() throws JSONException, IOException {
        return list(url("programs"), ProgramModel::fromJson);
    }

    public static Iterable<DjModel> getDjsArray() throws JSONException, IOException {
        return list(url("djs"), DjModel::fromJson);
    }

    public static DjModel getDjInfo(int id) throws JSONException, IOException {
        // The id goes into the path, for example id 7 gives base + "djs/7".
        return DjModel.fromJson(new JSONObject(get(url("djs/" + id))));
    }

    public static Iterable<ContactModel> getContactsArray() throws JSONException, IOException {
        return list(url("contacts"), ContactModel::fromJson);
    }

    public static Iterable<HoroscopeModel> getHoroscopeArray() throws JSONException, IOException {
        return list(url("horoscope"), HoroscopeModel::fromJson);
    }

    public static Iterable<RegionInfoModel> getRegionInfoArray() throws JSONException, IOException {
        return list(url("regions"), RegionInfoModel::fromJson);
    }

    public static WeatherModel getWeather() throws JSONException, IOException {
        return WeatherModel.fromJson(new JSONObject(get(url("weather"))));
    }

    public static MoonModel getMoon() throws JSONException, IOException {
        return MoonModel.fromJson(new JSONObject(get(url("moon"))));
    }

    /**
     * Returns the HTTP status; 200 means the server took the token.
     */
    public static int registerForPush(String token) throws IOException {
        // The token is sent as the form field TOKEN in a URL-encoded POST body.
        return post(url("push"), new FormEncodingBuilder().add("TOKEN", token).build());
    }

    /**
     * Returns the HTTP status; 200 means the message was sent.
     */
    public static Integer sendMessageToRadio(UserInfo userInfo, String message) throws IOException {
        // The int status from post() is boxed to the Integer return type.
        return post(url("messages"), new FormEncodingBuilder()
                .add("NAME", userInfo.getName())
                .add("EMAIL", userInfo.getEmail())
                .add("PHONE", userInfo.getPhone())
                .add("KEY", userInfo.getKey())
                .add("MESSAGE", message)
                .build());
    }
}
