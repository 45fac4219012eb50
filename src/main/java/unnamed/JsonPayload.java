/*
 * Mutable holder for a JSON object and a label. withJson and withLabel each set one field and
 * return the same instance, so calls can be chained.
 */
package unnamed;

import org.json.JSONObject;

public final class JsonPayload {

  public JSONObject json;
  public String label;

  public JSONObject getJson() {
    return json;
  }

  public String getLabel() {
    return label;
  }

  public JsonPayload withJson(final JSONObject json) {
    this.json = json;
    return this;
  }

  public JsonPayload withLabel(final String label) {
    this.label = label;
    return this;
  }
}
