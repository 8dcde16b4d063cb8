// Part of the server stand-in (StandInServer): reads the one-to-one chat messages that prosody keeps in its archive
// (mod_mam, XEP-0313, stored in SQLite; see .ci/prosody.cfg.lua), for chat/history.json.
package com.ralberex.server;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** A user's archived messages with one buddy, asked of prosody over XMPP as that user (Message Archive Management). */
final class ChatArchive {

    private static final String MAM = "urn:xmpp:mam:2";

    static {
        // each archived message comes as <result id=...><forwarded><delay/><message><body/></message></forwarded></result>
        ProviderManager.getInstance().addExtensionProvider("result", MAM, new PacketExtensionProvider() {
            @Override
            public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
                DefaultPacketExtension result = new DefaultPacketExtension("result", MAM);
                result.setValue("id", parser.getAttributeValue("", "id"));
                while (parser.next() != XmlPullParser.END_TAG || !parser.getName().equals("result")) {
                    if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("body")) {
                        result.setValue("body", parser.nextText());
                    }
                }
                return result;
            }
        });
    }

    private ChatArchive() {
    }

    /**
     * The last 50 messages between the user and the buddy (a bare JID) that prosody archived up to that time (seconds; 0: now),
     * oldest first, each as chat/history.json lists it: chat_id (the archive's id), timestamp (the sender's ts) and body.
     */
    static List<JSONObject> messages(String user, String password, final String buddy, long upTo) throws Exception {
        XMPPConnection connection = AppApi.prosody();
        try {
            connection.connect();
            connection.login(user, password, "archive");
            final String end = upTo == 0 ? "" : "<field var='end'><value>" + utc(upTo) + "</value></field>";
            IQ query = new IQ() {
                @Override
                public String getChildElementXML() {
                    return "<query xmlns='" + MAM + "'><x xmlns='jabber:x:data' type='submit'>"
                            + "<field var='FORM_TYPE' type='hidden'><value>" + MAM + "</value></field>"
                            + "<field var='with'><value>" + buddy + "</value></field>" + end + "</x>"
                            + "<set xmlns='http://jabber.org/protocol/rsm'><max>50</max><before/></set></query>";
                }
            };
            query.setType(IQ.Type.SET);
            PacketCollector results = connection.createPacketCollector(new PacketExtensionFilter("result", MAM));
            PacketCollector answer = connection.createPacketCollector(new PacketIDFilter(query.getPacketID()));
            connection.sendPacket(query);
            IQ done = (IQ) answer.nextResult(10000);
            if (done == null || done.getType() != IQ.Type.RESULT) {
                throw new IllegalStateException("prosody's archive did not answer: " + (done == null ? "no answer" : done.toXML()));
            }
            // prosody sends the results before its answer, oldest first
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (Packet p = results.pollResult(); p != null; p = results.pollResult()) {
                DefaultPacketExtension result = (DefaultPacketExtension) p.getExtension("result", MAM);
                JSONObject body = new JSONObject(result.getValue("body"));
                list.add(new JSONObject().put("chat_id", result.getValue("id")).put("timestamp", body.getString("ts")).put("body", body));
            }
            return list;
        } finally {
            connection.disconnect();
        }
    }

    private static String utc(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }
}
