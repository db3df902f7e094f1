// Stand-in of the school ERP's REST backend: My profile (photo upload, contact details, parents,
// medical history, documents, fee payers and their look-ups, disciplinary actions and incidents)
// and the stored documents they download. Each reply holds the keys the app's code reads, built
// from the store.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn.Reply;
import backend.BackendStandIn.Request;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.get;
import static backend.BackendStandIn.page;
import static backend.BackendStandIn.post;
import static backend.Json.obj;
import static backend.Store.same;
import static backend.Store.text;

final class ProfileEndpoints {

    private ProfileEndpoints() {
    }

    static void register() {
        post("rest/personImage/uploadeB64Image", ProfileEndpoints::uploadPhoto);
    }

    // ---------------------------------------------------------------- photo

    /**
     * A data URL image (multipart fields personId, fileName, file="data:image/...;base64,...") becomes
     * the person's photo, stored under /persons/{personId}/; the old one is dropped. Replies its path.
     */
    private static Object uploadPhoto(Request r, Store s) {
        Map<String, Object> p = s.byId("persons", r.need("personId"));
        if (p == null) throw fail(404, "No person " + r.param("personId"));
        String file = r.need("file");
        String name = r.need("fileName").replaceAll("[^A-Za-z0-9._-]", "_");
        if (!file.matches("(?s)data:image/[a-z]+;base64,.+")) throw fail(400, "file must be a base64 image data URL");
        byte[] bytes = Base64.getMimeDecoder().decode(file.substring(file.indexOf(',') + 1));
        String old = text(p, "photoPath");
        s.list("files").removeIf(f -> same(f.get("path"), old));
        String path = "/persons/" + p.get("id") + "/" + name;
        s.insert("files", obj("path", path, "contentType", file.substring(5, file.indexOf(';')),
                "base64", Base64.getEncoder().encodeToString(bytes)));
        p.put("photoPath", path);
        return obj("success", true, "path", path);
    }
}
