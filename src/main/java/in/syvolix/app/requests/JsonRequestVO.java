/*
 * toJSON serializes the runtime subclass's fields through Gson, using field names as keys.
 */
package in.syvolix.app.requests;

import com.google.gson.Gson;

public class JsonRequestVO {

    public String toJSON() {
        return new Gson().toJson(this);
    }
}
