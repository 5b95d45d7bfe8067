package pk.brivolia.aldermin.Retro;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the backend. BASE_URL is the api folder under url_root in
 * strings.xml.
 */
public class RetrofitApiClient {

    public static final String BASE_URL = "http://localhost:8086/api/";
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // Built on the first call and reused by every later one. Retrofit requires the base URL to
        // end with a slash, as this one does.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }
}
