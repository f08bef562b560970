package lv.inbox.http.client.http.mime;

/**
 * A JSON body, sent as UTF-8.
 */
public class TypedJson extends TypedString {

  public TypedJson(String json) {
    super(json, "application/json; charset=UTF-8");
  }
}
