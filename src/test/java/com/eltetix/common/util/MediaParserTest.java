/*
 * Feeds feed JSON to MediaParser.parse and checks what it builds: a topic with its resources, a
 * video inside it, and the inputs that give null. The plain Android Application is configured, so
 * the app's own Application class does not run for these tests.
 */
package com.eltetix.common.util;

import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.Topic;
import com.eltetix.common.model.Video;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaParserTest {

    @Test
    public void parsesFeedItems() throws Exception {
        JSONObject topicJson = new JSONObject("{\"type\":\"topic\",\"theme_id\":\"t1\",\"title\":\"Best\",\"topic_type\":2,"
                + "\"resources\":[{\"type\":\"video\",\"id\":\"v1\",\"title\":\"One\",\"runtime\":90,\"cracked\":true},"
                + "{\"type\":\"mv\",\"id\":\"v2\"},{\"type\":\"album\",\"id\":\"x\"}]}");
        MediaItem item = MediaParser.parse(topicJson);
        assertTrue(item instanceof Topic);
        Topic topic = (Topic) item;
        assertEquals("t1", topic.getId());
        // Only two of the three resources become items, and the first one is the video v1.
        assertEquals(2, topic.items.size());
        Video first = (Video) topic.items.get(0);
        assertEquals("v1", first.id);
        // The parsed runtime is the JSON value times 1000, so 90 gives 90000.
        assertEquals(90000, first.runtime);
        assertTrue(first.cracked);
        // Each item takes its topicId from the topic's theme_id.
        assertEquals("t1", first.topicId);

        // p_type "video" wins over type; unsupported topic types, unknown and untyped items give null.
        assertTrue(MediaParser.parse(new JSONObject("{\"p_type\":\"video\",\"type\":\"topic\",\"id\":\"v3\"}")) instanceof Video);
        assertNull(MediaParser.parse(new JSONObject("{\"type\":\"topic\",\"topic_type\":1}")));
        assertNull(MediaParser.parse(new JSONObject("{\"type\":\"song\",\"id\":\"s\"}")));
        assertNull(MediaParser.parse(new JSONObject("{\"id\":\"s\"}")));
    }
}
