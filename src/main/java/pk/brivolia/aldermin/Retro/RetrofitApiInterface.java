package pk.brivolia.aldermin.Retro;

import pk.brivolia.aldermin.Retro.Models.Entities;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The backend calls made through Retrofit: the institution-code lookup of url_slct_entities_bycode.
 */
public interface RetrofitApiInterface {

    /**
     * Sends the code as the form field app_entities_code, and Gson parses the reply into Entities.
     */
    @FormUrlEncoded
    @POST("slct_entities_bycode")
    Call<Entities> verifySecurityCode(@Field("app_entities_code") String code);
}
