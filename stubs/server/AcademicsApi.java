package server;

/**
 * The admin's students, diary, class timings, attendance and remarks.
 */
public class AcademicsApi {

    public static void register(Backend b) {
        b.on("slct_batches", r -> {
            java.util.List<org.json.JSONObject> rows = new java.util.ArrayList<>();
            for (org.json.JSONObject batch : b.where("si_batches", "si_batches_schlid", r.p("si_batches_schlid"))) {
                rows.add(Backend.join(batch, b.first("si_classes", "si_classes_id", batch.getString("si_batches_classid"))));
            }
            return Backend.ok("si_batches", rows);
        });
    }
}
