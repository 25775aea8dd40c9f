/*
 * Reads the recognizer's XML into one request, one meta, one score and a list of words, all
 * created empty together with the object. parse walks the start tags in document order and fills
 * the matching part from their attributes; any other tag is skipped. Calling parse again
 * overwrites the single parts and appends the words a second time.
 */
package com.galteren.android.core.speakresult;

import android.util.Xml;

import com.galteren.android.core.util.EcConstants.SpokenLineStatus;
import com.galteren.android.core.util.EcConstants.SpokenWordEvaluation;
import com.galteren.android.core.util.EcConstants.SpokenWordStatus;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The recognizer's answer for a take, read from its XML:
 * <pre>
 * &lt;speakResult&gt;
 *   &lt;request dialogLineId=".." sessionLineTimeKey=".."/&gt;
 *   &lt;meta xmlUrl=".."/&gt;
 *   &lt;score status="GOOD|OKAY|BAD|FAILED|REJECTED" linePoints=".." maxPoints=".." score=".." errorCode=".." rejectionCode=".."/&gt;
 *   &lt;word wordInstanceId=".." wordRootId=".." status="GOOD|BAD" evaluation="MATCH|SUBSTITUTION|INSERTION|DELETION" startTime=".." endTime=".."/&gt;...
 * &lt;/speakResult&gt;
 * </pre>
 */
public class SpeakResult {

	public static class SpeakResultRequest {
		Long dialogLineId;
		String sessionLineTimeKey;

		public Long getDialogLineId() {
			return dialogLineId;
		}

		public String getSessionLineTimeKey() {
			return sessionLineTimeKey;
		}
	}

	public static class SpeakResultMeta {
		String xmlUrl;

		public String getXmlUrl() {
			return xmlUrl;
		}
	}

	/**
	 * Final and created here, so the getters always return an object, whose fields stay null or
	 * zero until their tag is seen.
	 */
	private final SpeakResultScore speakResultScore = new SpeakResultScore();
	private final SpeakResultRequest speakResultRequest = new SpeakResultRequest();
	private final SpeakResultMeta speakResultMeta = new SpeakResultMeta();
	private final List<SpeakResultWord> speakResultWords = new ArrayList<SpeakResultWord>();

	public SpeakResultScore getSpeakResultScore() {
		return speakResultScore;
	}

	public SpeakResultRequest getSpeakResultRequest() {
		return speakResultRequest;
	}

	public SpeakResultMeta getSpeakResultMeta() {
		return speakResultMeta;
	}

	public List<SpeakResultWord> getSpeakResultWords() {
		return speakResultWords;
	}

	/** Fills this result from the recognizer's XML. */
	public void parse(String xml) throws XmlPullParserException, IOException {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new StringReader(xml));
		for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			// Only START_TAG events matter; text, end tags and the document start are passed over.
			if (e != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = p.getName();
			if ("request".equals(tag)) {
				// Long.valueOf throws NumberFormatException when the attribute is missing or not a
				// number; the parse stops there, with the parts read earlier already filled.
				speakResultRequest.dialogLineId = Long.valueOf(p.getAttributeValue(null, "dialogLineId"));
				speakResultRequest.sessionLineTimeKey = p.getAttributeValue(null, "sessionLineTimeKey");
			} else if ("meta".equals(tag)) {
				speakResultMeta.xmlUrl = p.getAttributeValue(null, "xmlUrl");
			} else if ("score".equals(tag)) {
				// valueOf needs the exact enum name, such as "GOOD"; a missing or unknown status
				// throws.
				speakResultScore.status = SpokenLineStatus.valueOf(p.getAttributeValue(null, "status"));
				speakResultScore.linePoints = intAttr(p, "linePoints");
				speakResultScore.maxPoints = intAttr(p, "maxPoints");
				// The score is parsed as a double; a missing attribute makes parseDouble throw.
				speakResultScore.score = Double.parseDouble(p.getAttributeValue(null, "score"));
				speakResultScore.errorCode = intAttr(p, "errorCode");
				speakResultScore.rejectionCode = intAttr(p, "rejectionCode");
			} else if ("word".equals(tag)) {
				SpeakResultWord word = new SpeakResultWord();
				word.wordInstanceId = Long.valueOf(p.getAttributeValue(null, "wordInstanceId"));
				word.wordRootId = Long.valueOf(p.getAttributeValue(null, "wordRootId"));
				word.status = SpokenWordStatus.valueOf(p.getAttributeValue(null, "status"));
				word.evaluation = SpokenWordEvaluation.valueOf(p.getAttributeValue(null, "evaluation"));
				word.startTime = Long.parseLong(p.getAttributeValue(null, "startTime"));
				word.endTime = Long.parseLong(p.getAttributeValue(null, "endTime"));
				// Words are kept in document order, one per word tag.
				speakResultWords.add(word);
			}
		}
	}

	private static int intAttr(XmlPullParser p, String name) {
		// A missing attribute gives null, which parseInt rejects with NumberFormatException.
		return Integer.parseInt(p.getAttributeValue(null, name));
	}
}
