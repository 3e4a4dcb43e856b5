/*
 * Exercises InAppMessage built from JSON. Each kind must map to its own Panel class and keep its
 * first panel, and a message must survive Java serialization. Colours read as RRGGBBAA, with bad
 * ones falling back to zero, and kind and updated_at must parse the same under a Turkish locale
 * and a non-UTC zone. Unknown kinds and missing required fields are rejected, and only HTML
 * messages with a panel build a message API URL. The last two tests check what Event.toJson writes
 * and drops.
 */
package io.repro.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;

import io.repro.android.message.model.BannerPanel;
import io.repro.android.message.model.ControlGroupPanel;
import io.repro.android.message.model.DialogImageOnlyPanel;
import io.repro.android.message.model.DialogPanel;
import io.repro.android.message.model.InAppMessage;
import io.repro.android.message.model.OverlayPanel;
import io.repro.android.message.model.Panel;
import io.repro.android.message.model.html.HtmlMessagePanel;
import io.repro.android.message.trigger.Event;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

  /**
   * Builds the JSON every test starts from: id m1, variant group g1, a launch trigger, and the
   * given kind. The panels text is spliced in unquoted, so it must itself be valid JSON.
   */
  private static JSONObject message(String kind, String panels) throws JSONException {
    return new JSONObject("{\"id\":\"m1\",\"variant_group_id\":\"g1\",\"kind\":\"" + kind + "\","
        + "\"trigger\":{\"event\":\"launch\"},\"panels\":" + panels + "}");
  }

  /**
   * Writes the message with Java serialization and reads it back, so the test fails if anything
   * reachable from the message is not Serializable.
   */
  private static InAppMessage roundTrip(InAppMessage message) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(message);
    }
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
      return (InAppMessage) in.readObject();
    }
  }

  @Test
  public void eachKindKeepsItsFirstPanelAndTriggerAndSerializes() throws Exception {
    // Maps each kind string to the Panel subclass the message must pick; map order is irrelevant
    // because each entry is checked on its own.
    Map<String, Class<? extends Panel>> kinds = new HashMap<>();
    kinds.put("banner", BannerPanel.class);
    kinds.put("overlay", OverlayPanel.class);
    kinds.put("dialog", DialogPanel.class);
    kinds.put("dialog_image_only", DialogImageOnlyPanel.class);
    kinds.put("control_group", ControlGroupPanel.class);
    kinds.put("html", HtmlMessagePanel.class);
    for (Map.Entry<String, Class<? extends Panel>> kind : kinds.entrySet()) {
      // Two panels are given so the test can tell that the first one is kept. message_api_url sits
      // on the first panel because html panels need it; the second panel lacks it, yet no
      // exception is expected.
      InAppMessage message = new InAppMessage(message(kind.getKey(),
          "[{\"header\":\"first\",\"message_api_url\":\"https://api.test/messages\"},{\"header\":\"second\"}]"), false);
      // The kind string is the assertion message, so a failure names the kind that picked the
      // wrong class.
      assertSame(kind.getKey(), kind.getValue(), message.getPanel().getClass());
      assertEquals("first", message.getPanel().getTitle());
      assertNotNull(message.getTrigger());

      InAppMessage copy = roundTrip(message);
      assertEquals("m1", copy.getId());
      assertEquals("first", copy.getPanel().getTitle());
      assertNotNull(copy.getTrigger());
    }
    // An empty panels array still builds a message, which must then report itself empty.
    assertTrue(new InAppMessage(message("banner", "[]"), false).isEmpty());
  }

  @Test
  public void panelColoursAreParsedAsRRGGBBAAAndBadOnesFallBackToZero() throws Exception {
    Panel panel = new InAppMessage(message("dialog", "[{\"header_text_color\":\"FF000080\","
        + "\"body_text_color\":\"12345\"}]"), true).getPanel();
    // FF000080 gives red FF, green 00, blue 00 and alpha 80.
    assertEquals(Color.argb(0x80, 0xFF, 0, 0), panel.getTitleTextColor());
    // 12345 has five digits, so it reads as 0 rather than throwing.
    assertEquals("wrong length", 0, panel.getBodyTextColor());
    assertEquals("missing", 0, panel.getWindowBackgroundColor());
  }

  @Test
  public void kindAndUpdatedAtReadTheSameInATurkishLocaleOutsideUtc() throws Exception {
    Locale locale = Locale.getDefault();
    TimeZone zone = TimeZone.getDefault();
    try {
      // In the Turkish locale, i upper-cases to a dotted capital İ, so a kind lookup that
      // upper-cased with the default locale would miss DIALOG.
      Locale.setDefault(new Locale("tr", "TR"));
      // Tokyo is nine hours ahead of UTC, so a parser that ignored the Z would land nine hours
      // off.
      TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
      InAppMessage message = new InAppMessage(message("dialog", "[{\"updated_at\":\"2020-01-02T03:04:05.678Z\"}]"), false);
      assertEquals(InAppMessage.Kind.DIALOG, message.getKind());
      // 1577934245678 is 2020-01-02T03:04:05.678 UTC in epoch milliseconds: 1577836800 seconds for
      // 2020-01-01, plus 86400, 10800, 240 and 5 seconds, plus 678 ms.
      assertEquals(1577934245678L, message.getUpdatedAtAsDate().getTime());
    } finally {
      // The defaults are JVM-wide, so they are restored even on failure to keep other tests
      // unaffected.
      Locale.setDefault(locale);
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void badKindsAndMissingFieldsAreRejected() throws Exception {
    // popup is not a known kind; it must be rejected with IllegalArgumentException, not
    // JSONException.
    try {
      new InAppMessage(message("popup", "[]"), false);
      fail("unknown kind");
    } catch (IllegalArgumentException expected) {
    }
    // Each required key is removed from a fresh message, so each turn of the loop tests exactly
    // one missing field.
    for (String required : new String[] {"id", "variant_group_id", "kind", "trigger"}) {
      JSONObject data = message("banner", "[]");
      data.remove(required);
      try {
        new InAppMessage(data, false);
        fail(required);
      } catch (JSONException expected) {
      }
    }
    try {
      // An html panel without message_api_url must fail construction with JSONException.
      new InAppMessage(message("html", "[{}]"), false);
      fail("html panel without message_api_url");
    } catch (JSONException expected) {
    }
  }

  @Test
  public void onlyAnHtmlMessageWithAPanelBuildsItsMessageApiUrl() throws Exception {
    InAppMessage html = new InAppMessage(message("html", "[{\"message_api_url\":\"https://api.test/messages\"}]"), false);
    // The URL is the panel's message_api_url followed by a slash and the message id.
    assertEquals("https://api.test/messages/m1", html.buildMessageApiURL());
    // A non-html kind, and an html message with no panel, both give null instead of throwing.
    assertNull(new InAppMessage(message("dialog", "[{}]"), false).buildMessageApiURL());
    assertNull(new InAppMessage(message("html", "[]"), false).buildMessageApiURL());
  }

  @Test
  public void eventToJsonHoldsNameTimeAndPresentParts() throws Exception {
    Map<String, Object> properties = new HashMap<>();
    properties.put("level", 3);
    // A null property value must come out as JSON null rather than be dropped.
    properties.put("none", null);
    JSONObject json = new Event.EventBuilder()
        .setName("clear")
        .setTimestamp(new Date(0))
        .setProperties(properties)
        .setExtras(Collections.<String, Object>emptyMap())
        .setMetadata(new JSONObject("{\"k\":\"v\"}"))
        .build()
        .toJson();

    assertEquals("clear", json.getString("name"));
    // Date(0) is the epoch, so tracked_at must read exactly 1970-01-01T00:00:00.000Z in UTC.
    assertEquals("1970-01-01T00:00:00.000Z", json.getString("tracked_at"));
    assertEquals(3, json.getJSONObject("properties").getInt("level"));
    assertTrue(json.getJSONObject("properties").isNull("none"));
    assertFalse("empty extras are left out", json.has("extras"));
    assertEquals("v", json.getJSONObject("metadata").getString("k"));
  }

  @Test
  public void eventPropertiesWithANonFiniteNumberAreDropped() {
    // A single NaN value drops the whole properties object, not just its key.
    JSONObject json = new Event.EventBuilder()
        .setName("bad")
        .setProperties(Collections.<String, Object>singletonMap("x", Double.NaN))
        .build()
        .toJson();
    assertFalse(json.has("properties"));
    // tracked_at is present though no timestamp was set, so the event supplies one itself.
    assertTrue(json.has("tracked_at"));
  }
}
