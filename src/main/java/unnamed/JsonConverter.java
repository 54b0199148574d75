/*
 * Converts one object to another and may fail with JSON or parse errors.
 */
package unnamed;

import org.json.JSONException;

public interface JsonConverter {
    Object convert(Object obj) throws JSONException, TaskException, ParseFailure;
}
