package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the backend stand-in (see Backend): the endpoints of one area of the app.
 * An employee's documents, gallery, tasks, blog, email, events, news, and own attendance, leave and payroll.
 * The email endpoints serve every user: the student's and the parent's mail pages use them too.
 */
public class EmpCollabApi {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register(Backend b) {
        // ---- documents and gallery: own folders and albums, and the ones others shared in the user's schools ----

        b.on("slct_userdoc_foremp", r -> {
            String userid = r.p("si_user_doc_userid");
            List<String> schools = CollabApi.schools(b, userid);
            List<JSONObject> mine = new ArrayList<>();
            List<JSONObject> shared = new ArrayList<>();
            for (JSONObject f : b.table("si_user_doc_folder")) {
                if (f.getString("si_user_doc_folder_userid").equals(userid)) {
                    mine.add(f);
                } else if (f.getString("si_user_doc_folder_accesstype").equals("shared")
                        && schools.contains(f.getString("si_user_doc_folder_schlid"))) {
                    shared.add(f);
                }
            }
            return Backend.ok().put("my_documents", documents(b, mine)).put("shared_documents", documents(b, shared));
        });

        b.on("slct_gallery_foremp", r -> CollabApi.galleries(b, r.p("si_user_doc_userid"), CollabApi.schools(b, r.p("si_user_doc_userid"))));

        // ---- blog ----

        // The school's blogs, their posts (newest first, with the author's and the blog's name) and the posts' comments.
        b.on("slct_blog_foremp", r -> {
            List<JSONObject> blogs = b.where("si_blog", "si_blog_schlid", r.p("si_blog_schlid"));
            List<JSONObject> posts = new ArrayList<>();
            List<JSONObject> comments = new ArrayList<>();
            for (JSONObject blog : blogs) {
                for (JSONObject p : b.where("si_blog_post", "si_blog_post_blogid", blog.getString("si_blog_id"))) {
                    JSONObject author = b.first("si_appusers", "si_appusers_userid", p.getString("si_blog_post_userid"));
                    posts.add(Backend.join(p).put("si_appusers_firstname", author == null ? "" : author.getString("si_appusers_firstname"))
                            .put("si_appusers_lastname", author == null ? "" : author.getString("si_appusers_lastname"))
                            .put("si_blog_name", blog.getString("si_blog_name")));
                    comments.addAll(comments(b, p.getString("si_blog_post_id")));
                }
            }
            posts.sort(Comparator.comparing((JSONObject p) -> p.optString("si_blog_post_postdate")).reversed());
            return Backend.ok("si_blog", blogs).put("si_blog_post", new JSONArray(posts)).put("si_blog_post_comment", new JSONArray(comments));
        });

        // A post without comments is answered as not found: the screen shows its "no comments" text on a failure.
        b.on("slct_blog_post_cmmnt_bypostid", r -> {
            List<JSONObject> rows = comments(b, r.p("si_blog_post_id"));
            return rows.isEmpty() ? Backend.fail("No comments found") : Backend.ok("si_blog_post_comment", rows);
        });

        b.on("ins_blogcomment", r -> {
            JSONObject post = b.first("si_blog_post", "si_blog_post_id", r.p("si_blog_post_comment_postid"));
            if (post == null) return Backend.fail("No such post");
            if (r.p("si_blog_post_comment_cmmnt").trim().isEmpty()) return Backend.fail("Write a comment");
            if (b.first("si_appusers", "si_appusers_userid", r.p("si_blog_post_comment_cmmntbyuserid")) == null) return Backend.fail("Unknown user");
            JSONObject row = b.insert("si_blog_post_comment", "si_blog_post_comment_id", new JSONObject()
                    .put("si_blog_post_comment_cmmnt", r.p("si_blog_post_comment_cmmnt"))
                    .put("si_blog_post_comment_cmmntdate", LocalDateTime.now().format(STAMP))
                    .put("si_blog_post_comment_blogid", post.getString("si_blog_post_blogid"))
                    .put("si_blog_post_comment_postid", post.getString("si_blog_post_id"))
                    .put("si_blog_post_comment_cmmntbyuserid", r.p("si_blog_post_comment_cmmntbyuserid"))
                    .put("si_blog_post_comment_schlid", post.getString("si_blog_post_schlid")));
            return Backend.ok().put("si_blog_post_comment_id", row.getString("si_blog_post_comment_id"));
        });

        // ---- email (any user) ----

        // The current user's mailbox: the messages received and the messages sent, newest first.
        b.on("slct_email_bysndrid", r -> {
            String userid = r.p("si_email_inbox_sendruserid");
            List<JSONObject> inbox = new ArrayList<>();
            for (JSONObject m : b.where("si_email_inbox", "si_email_inbox_rcvruserid", userid)) {
                inbox.add(Backend.join(m).put("sender_name", name(b, m.getString("si_email_inbox_sendruserid")))
                        .put("reciever_name", name(b, userid)));
            }
            List<JSONObject> sent = new ArrayList<>();
            for (JSONObject m : b.where("si_email_sent_item", "si_email_sent_item_sendruserid", userid)) {
                sent.add(Backend.join(m).put("sender_name", name(b, userid))
                        .put("reciever_name", name(b, m.getString("si_email_sent_item_rcvruserid"))));
            }
            inbox.sort(Comparator.comparing((JSONObject m) -> m.optString("si_email_inbox_dttime")).reversed());
            sent.sort(Comparator.comparing((JSONObject m) -> m.optString("si_email_inbox_dttime")).reversed());
            return Backend.ok("si_email_inbox", inbox).put("si_email_sent_item", new JSONArray(sent));
        });

        // The people of a school who can be mailed: employees, students and families that have an app user
        // (an employee's app user id goes under the key the app reads it with).
        b.on("slct_reciepents_forempemail", r -> {
            String school = r.p("si_schools_id");
            List<JSONObject> emps = new ArrayList<>();
            for (JSONObject e : b.where("si_emps", "si_emps_schlid", school, "si_emps_active", "1")) {
                if (e.getString("si_emps_userid").isEmpty()) continue;
                JSONObject dept = b.first("si_depts", "si_depts_id", e.getString("si_emps_dept"));
                emps.add(Backend.join(e).put("si_depts_department", dept == null ? "" : dept.getString("si_depts_department"))
                        .put("si_appusers_userid", e.getString("si_emps_userid")));
            }
            List<JSONObject> stds = new ArrayList<>();
            List<JSONObject> families = new ArrayList<>();
            for (JSONObject s : b.where("si_students", "si_students_schlid", school, "si_students_active", "1")) {
                if (!s.getString("si_students_userid").isEmpty()) stds.add(s);
                JSONObject family = b.first("si_family", "si_family_id", s.getString("si_students_familyid"));
                if (family != null && !family.getString("si_family_uid").isEmpty() && !families.contains(family)) families.add(family);
            }
            return Backend.ok("si_emps", emps).put("si_students", new JSONArray(stds)).put("si_family", new JSONArray(families));
        });

        // One message to one receiver: it lands in the receiver's inbox, unread, and in the sender's sent items.
        b.on("ins_email", r -> {
            String sender = r.p("si_email_inbox_sendruserid"), receiver = r.p("si_email_inbox_rcvruserid");
            if (b.first("si_appusers", "si_appusers_userid", sender) == null) return Backend.fail("Unknown sender");
            if (b.first("si_appusers", "si_appusers_userid", receiver) == null) return Backend.fail("Unknown receiver");
            String now = LocalDateTime.now().format(STAMP);
            JSONObject in = b.insert("si_email_inbox", "si_email_inbox_id", new JSONObject()
                    .put("si_email_inbox_rcvruserid", receiver).put("si_email_inbox_sendruserid", sender)
                    .put("si_email_inbox_subject", r.p("si_email_inbox_subject")).put("si_email_inbox_message", r.p("si_email_inbox_message"))
                    .put("si_email_inbox_dttime", now).put("si_email_inbox_stat", r.p("si_email_inbox_stat").isEmpty() ? "unread" : r.p("si_email_inbox_stat"))
                    .put("si_email_inbox_schlid", r.p("si_email_inbox_schlid")));
            in.put("si_email_inbox_msgcode", "MSG" + in.getString("si_email_inbox_id"));
            b.insert("si_email_sent_item", "si_email_sent_item_id", new JSONObject()
                    .put("si_email_sent_item_sendruserid", sender).put("si_email_sent_item_rcvruserid", receiver)
                    .put("si_email_sent_item_schlid", r.p("si_email_inbox_schlid")).put("si_email_sent_item_emailinboxid", in.getString("si_email_inbox_id"))
                    .put("si_email_inbox_subject", r.p("si_email_inbox_subject")).put("si_email_inbox_message", r.p("si_email_inbox_message"))
                    .put("si_email_inbox_dttime", now));
            return Backend.ok();
        });

        b.on("upd_emailstat", r -> {
            JSONObject m = b.first("si_email_inbox", "si_email_inbox_id", r.p("si_email_inbox_id"));
            if (m == null) return Backend.fail("No such message");
            m.put("si_email_inbox_stat", "read");
            return Backend.ok();
        });

        // ---- my leave and payroll ----

        // The employee's own ledger is the one the admin sees for that employee.
        b.on("slct_empleaveledger_foremp", r -> b.endpoints.get("slct_empleaveledger_foradmin").answer(r));

        b.on("slct_empsalperiods", r -> Backend.ok("si_empsalperiods", b.where("si_empsalperiods", "si_empsalperiods_schlid", r.p("si_depts_schlid"))));

        // The employee's payslips of a school, with the period's name and the net salary of the payslip's lines.
        b.on("slct_emppayslip", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : b.where("si_emppayslip", "si_emppayslip_empid", r.p("si_emppayslip_empid"), "si_emppayslip_schlid", r.p("si_emppayslip_schlid"))) {
                long net = 0;
                for (JSONObject d : b.where("si_emppayslipdet", "si_emppayslipdet_emppayslipid", p.getString("si_emppayslip_id"))) {
                    net += (d.getString("si_emppayslipdet_cattype").equalsIgnoreCase("deduction") ? -1 : 1) * d.getLong("si_emppayslipdet_amount");
                }
                JSONObject period = b.first("si_empsalperiods", "si_empsalperiods_id", p.getString("si_emppayslip_salperid"));
                rows.add(Backend.join(p).put("si_empsalperiods_name", period == null ? "" : period.getString("si_empsalperiods_name"))
                        .put("si_emppayslip_netsal", String.valueOf(net)));
            }
            return Backend.ok("si_emppayslip", rows);
        });

        b.on("slct_emppayslipdet_bypayslipid", r -> Backend.ok("si_emppayslipdet",
                b.where("si_emppayslipdet", "si_emppayslipdet_emppayslipid", r.p("si_emppayslip_id"))));
    }

    /** The folders and, in one list, the documents of those folders. */
    static JSONObject documents(Backend b, List<JSONObject> folders) throws Exception {
        List<JSONObject> docs = new ArrayList<>();
        for (JSONObject f : folders) {
            docs.addAll(b.where("si_user_doc", "si_user_doc_folderid", f.getString("si_user_doc_folder_id")));
        }
        return new JSONObject().put("si_user_doc_folder", new JSONArray(folders)).put("si_user_doc", new JSONArray(docs));
    }

    /** The comments of a post, oldest first, with the commenter's name and picture. */
    static List<JSONObject> comments(Backend b, String postid) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : b.where("si_blog_post_comment", "si_blog_post_comment_postid", postid)) {
            JSONObject u = b.first("si_appusers", "si_appusers_userid", c.getString("si_blog_post_comment_cmmntbyuserid"));
            rows.add(Backend.join(c).put("si_appusers_firstname", u == null ? "" : u.getString("si_appusers_firstname"))
                    .put("si_appusers_lastname", u == null ? "" : u.getString("si_appusers_lastname"))
                    .put("si_appusers_userpic", u == null ? "" : u.getString("si_appusers_userpic")));
        }
        rows.sort(Comparator.comparing((JSONObject c) -> c.optString("si_blog_post_comment_cmmntdate")));
        return rows;
    }

    /** The full name of an app user, or "" for an unknown one. */
    static String name(Backend b, String userid) throws Exception {
        JSONObject u = b.first("si_appusers", "si_appusers_userid", userid);
        return u == null ? "" : u.getString("si_appusers_firstname") + " " + u.getString("si_appusers_lastname");
    }
}
