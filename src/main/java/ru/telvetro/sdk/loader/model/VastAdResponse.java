/*
 * Parses a VAST ad XML string into playback fields, reading only the first Ad element. fillData
 * sets the duration and the media, banner and click URLs, and fillEvents gathers error, impression
 * and tracking URLs into eventUrls by event name. parseExtensions runs last, so its Extension
 * values set the flags, times and link text. With no Ad element, empty stays true and every other
 * field keeps its default. checkIntegrity reports whether the parsed result has the URLs playback
 * needs.
 */
package ru.telvetro.sdk.loader.model;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VastAdResponse implements Serializable {

    /**
     * True only when the XML holds no Ad element.
     */
    public boolean empty;

    /**
     * Cap of 120,000 ms (two minutes) on the parsed Duration.
     */
    private static final int MAX_DURATION = 120000;

    public boolean isClickable;
    public boolean bannerIsActive;

    public long duration;
    public long startTime;
    public long skipTime1;
    public long skipTime2;

    public String clickUrl;
    public String linkText = "Реклама";
    public String bannerUrl;
    public String mediaUrl;

    /**
     * Maps each event name to its URLs without duplicates, in order of first appearance.
     */
    public Map<String, ArrayList<String>> eventUrls = new HashMap<>();

    public String cachedBannerUri;

    public VastAdResponse(String vastAdXml) throws ParserConfigurationException, IOException, SAXException, ParseException {
        // Set before parsing, so both the early return and any exception leave the object marked
        // empty.
        empty = true;

        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // never resolve external entities from the ad response
        db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document dom = db.parse(new InputSource(new StringReader(vastAdXml)));
        Element docElement = dom.getDocumentElement();

        // getElementsByTagName searches all descendants, so an Ad nested at any depth counts.
        NodeList nodeList = docElement.getElementsByTagName("Ad");
        if (nodeList.getLength() == 0) {
            return;
        }

        empty = false;

        Element firstAd = (Element) nodeList.item(0);

        fillData(firstAd);
        fillEvents(firstAd);
        parseExtensions(firstAd);

        // isClickable comes only from an extension and defaults to false, so without an
        // "isClickable" value of "1" the ClickThrough URL is dropped.
        if (!isClickable)
            clickUrl = null;
    }

    private void fillData(Element element) throws ParseException {
        Node durationNode = element.getElementsByTagName("Duration").item(0);

        // The ad must contain a Duration element; otherwise item(0) is null here.
        String durationString = durationNode.getTextContent().trim();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The UTC zone makes the parsed epoch value equal the clock length: "00:01:30" gives
        // 90,000 ms, and "00:03:00" gives 180,000, which is capped to 120,000.
        duration = Math.min(MAX_DURATION, sdf.parse(durationString).getTime());

        NodeList mediaFiles = element.getElementsByTagName("MediaFile");
        // A MediaFile with an http URL and id "1" wins and ends the loop; otherwise the last http
        // file whose type contains "audio" wins. Each MediaFile needs both id and type attributes.
        for (int i = 0; i < mediaFiles.getLength(); i++) {
            Node node = mediaFiles.item(i);

            String id = node.getAttributes().getNamedItem("id").getTextContent().trim();
            String type = node.getAttributes().getNamedItem("type").getTextContent().trim();
            String url = node.getTextContent().trim();
            if (url.toLowerCase().startsWith("http")) {
                if (id.equals("1")) {
                    mediaUrl = url;
                    break;
                }

                if (type.contains("audio"))
                    mediaUrl = url;
            }
        }

        NodeList staticResources = element.getElementsByTagName("Icon");

        for (int i = 0; i < staticResources.getLength(); i++) {
            Node node = staticResources.item(i);

            NodeList list = node.getChildNodes();
            // The break leaves only this inner loop, so a later Icon with an http StaticResource
            // overwrites bannerUrl.
            for (int j = 0; j < list.getLength(); j++) {
                if (list.item(j).getNodeName().equals("StaticResource")) {
                    String url = list.item(j).getTextContent().trim();
                    if (url.toLowerCase().startsWith("http")) {
                        bannerUrl = url;
                        break;
                    }
                }
            }
        }

        NodeList clickThroughs = element.getElementsByTagName("ClickThrough");
        if (clickThroughs.getLength() > 0)
            clickUrl = clickThroughs.item(0).getTextContent().trim();
    }

    private void fillEvents(Element element) {
        NodeList errorUrls = element.getElementsByTagName("Error");
        // Only the first Error and the first Impression are recorded, and the ad must contain
        // both.
        addEvent("error", errorUrls.item(0).getTextContent().trim());

        NodeList impressionUrls = element.getElementsByTagName("Impression");
        addEvent("impression", impressionUrls.item(0).getTextContent().trim());

        NodeList trackingUrls = element.getElementsByTagName("Tracking");
        for (int i = 0; i < trackingUrls.getLength(); i++) {
            Node node = trackingUrls.item(i);
            // Every Tracking element needs an event attribute; its URL is filed under that name.
            String event = node.getAttributes().getNamedItem("event").getTextContent().trim();

            addEvent(event, node.getTextContent().trim());
        }
    }

    private void parseExtensions(Element element) throws ParseException {
        NodeList extensions = element.getElementsByTagName("Extension");
        for (int i=0; i< extensions.getLength(); i++) {
            Node node= extensions.item(i);

            String value= node.getTextContent().trim();
            String type= node.getAttributes().getNamedItem("type").getTextContent().trim();
            // Unknown types are ignored. A repeated type overwrites scalar fields, while skipAd
            // and addClick URLs accumulate as event lists under their own names.
            switch (type) {
                case "isClickable":
                    isClickable= value.equals("1");
                    break;
                case "startTime":
                    startTime= parseTimeString(value);
                    break;
                case "skipTime":
                    skipTime1= parseTimeString(value);
                    break;
                case "skipTime2":
                    skipTime2= parseTimeString(value);
                    break;
                case "linkTxt":
                    linkText= value;
                    break;
                case "skipAd":
                    addEvent(type,value);
                    break;
                case "BannerIsActive":
                    bannerIsActive= value.equals("1");
                    break;
                case "addClick":
                    addEvent(type, value);
                    break;
            }
        }
    }

    /**
     * Creates the list on first use of an event name and skips a URL already in it.
     */
    private void addEvent(String event, String url) {
        ArrayList<String> eventArray;

        if (eventUrls.containsKey(event)) {
            eventArray = eventUrls.get(event);
        } else {
            eventArray = new ArrayList<>();
            eventUrls.put(event, eventArray);
        }

        if (!eventArray.contains(url))
            eventArray.add(url);
    }

    /**
     * Returns -1 for a null or blank value; an absent extension leaves the field at 0 instead.
     * "01:30" parses to 90,000 ms, and malformed text throws ParseException out of the
     * constructor.
     */
    private long parseTimeString(String text) throws ParseException {
        if (text == null) {
            return -1;
        }

        String trimmedString = text.trim();
        if (trimmedString.isEmpty()) {
            return -1;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.parse(trimmedString).getTime();
    }

    /**
     * Fails when clickable without a click URL, or when no media URL was found, which includes
     * every empty response.
     */
    public boolean checkIntegrity() {
        if (isClickable)
            if (clickUrl == null || clickUrl.isEmpty())
                return false;

        if (mediaUrl == null || mediaUrl.isEmpty()) {
            return false;
        }

        return true;
    }
}
