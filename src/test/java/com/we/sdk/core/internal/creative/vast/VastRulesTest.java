/*
 * Builds VAST 3.0 XML around given MediaFile elements and parses it with VastParser. It turns the
 * document into a VastAd with the Robolectric application as context and checks the tracking URLs,
 * the click-through and the media file chosen. The template pads the impression CDATA with spaces
 * and the ClickThrough with newlines and indentation, so the expected values show that this
 * whitespace is trimmed.
 */
package com.we.sdk.core.internal.creative.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.we.sdk.core.internal.creative.vast.model.VastDocument;
import com.we.sdk.core.internal.creative.vast.parser.VastParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VastRulesTest {
    /**
     * Each document has one inline linear creative with a 15-second duration, a five-second skip
     * offset, one start tracking event, one click-tracking URL and the given media files.
     */
    private static String vast(String mediaFiles) {
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>s</AdSystem>"
                + "<Impression id=\"a\"><![CDATA[ http://h/imp ]]></Impression>"
                + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:15</Duration>"
                + "<TrackingEvents><Tracking event=\"start\">http://h/start</Tracking></TrackingEvents>"
                + "<VideoClicks>\n <ClickThrough>\n  http://h/landing\n </ClickThrough>"
                + "<ClickTracking><![CDATA[http://h/click]]></ClickTracking></VideoClicks>"
                + "<MediaFiles>" + mediaFiles + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /**
     * size carries the width and height attributes, or is empty for a file with no size.
     */
    private static String media(String size, String url) {
        return "<MediaFile delivery=\"progressive\" type=\"video/mp4\" " + size + "><![CDATA[" + url + "]]></MediaFile>";
    }

    @Test
    public void parsesTheSubsetThePlayerReads() {
        VastDocument document = VastParser.parse(vast(media("width=\"640\" height=\"360\"", "http://h/v.mp4")));
        assertTrue(document.isValid());
        VastAd ad = VastAd.fromDocument(RuntimeEnvironment.getApplication(), document);
        assertEquals(Collections.singletonList("http://h/imp"), ad.getImpressionUrls());
        assertEquals("http://h/landing", ad.getVideoClicks().getClickThrough());
        assertEquals(Collections.singletonList("http://h/click"), ad.getClickTrackingUrls());
        assertEquals("http://h/v.mp4", ad.getMediaFile().getMediaUrl());
        // 640 by 360 is wider than it is tall, so the file is not portrait.
        assertFalse(ad.getMediaFile().isPortrait());
    }

    @Test
    public void rejectsUnreadableOrMediaLessDocuments() {
        // Text that is not XML yields null rather than a document, while XML without media files
        // yields a document that is not valid.
        assertNull(VastParser.parse("not xml"));
        assertFalse(VastParser.parse(vast("")).isValid());
    }

    @Test
    public void choosesTheMediaFileClosestToTheScreen() {
        // On Robolectric's default screen the 480 by 270 file is expected over the portrait 720 by
        // 1280 file and the 1920 by 1080 file.
        String xml = vast(media("width=\"720\" height=\"1280\"", "http://h/portrait.mp4")
                + media("width=\"480\" height=\"270\"", "http://h/fit.mp4")
                + media("width=\"1920\" height=\"1080\"", "http://h/big.mp4"));
        VastAd ad = VastAd.fromDocument(RuntimeEnvironment.getApplication(), VastParser.parse(xml));
        assertEquals("http://h/fit.mp4", ad.getMediaFile().getMediaUrl());

        // Files without width and height give nothing to compare, and the first one in document
        // order is expected.
        String unsized = vast(media("", "http://h/first.mp4") + media("", "http://h/second.mp4"));
        VastAd fallback = VastAd.fromDocument(RuntimeEnvironment.getApplication(), VastParser.parse(unsized));
        assertEquals("http://h/first.mp4", fallback.getMediaFile().getMediaUrl());
        assertEquals(Arrays.asList("http://h/imp"), fallback.getImpressionUrls());
    }
}
