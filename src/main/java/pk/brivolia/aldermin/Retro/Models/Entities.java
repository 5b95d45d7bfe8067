/*
 * Gson model used both for the lookup reply and for each institution in it. The reply object fills
 * success, message and the app_entities list, and each item of that list is another Entities that
 * fills dbname, app_entities_projname and app_entities_code. Gson fills only the keys present in a
 * JSON object and leaves the other fields null.
 */
package pk.brivolia.aldermin.Retro.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of the institution-code lookup, and each institution in it.
 */
public class Entities {

    @SerializedName("success")
    private String success;
    @SerializedName("message")
    private String message;
    /**
     * Typed as the class itself, so every item is parsed with these same mappings; null when the
     * reply has no app_entities key.
     */
    @SerializedName("app_entities")
    private List<Entities> entities;
    @SerializedName("dbname")
    private String dbName;
    @SerializedName("app_entities_projname")
    private String projName;
    @SerializedName("app_entities_code")
    private String code;

    public String getSuccess() { return success; }

    public String getMessage() { return message; }

    public List<Entities> getEntities() { return entities; }

    public String getDbName() { return dbName; }

    public String getProjName() { return projName; }

    public String getCode() { return code; }
}
