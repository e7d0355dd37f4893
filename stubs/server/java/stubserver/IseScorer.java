/*
 * Stub server (see StubServer): the speech-evaluation side that stands in for the engine behind the
 * iFlytek SDK (SpeechEvaluator posts to msp.do) and its scoring websocket (open-ise). It scores
 * 16 kHz 16-bit mono PCM by a simple rule of its own: 20 ms frames count as voiced when loud enough;
 * the voiced time is set against the time the expected text needs (0.4 s a word) and against the
 * span from first to last voiced frame. It writes the result XML that the client parses, and keeps
 * the audio (as WAV) and the XML under keys served by the meepo download host.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class IseScorer {

    /** One scoring: the session id, the keys of the audio and of the XML, and the XML. */
    static final class Result {
        final String sid;
        final String audioKey;
        final String resultKey;
        final String xml;

        Result(String sid, String audioKey, String resultKey, String xml) {
            this.sid = sid;
            this.audioKey = audioKey;
            this.resultKey = resultKey;
            this.xml = xml;
        }
    }

    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_SAMPLES = 320;
    private static final double VOICED_RMS = 400;
    private static final double SECONDS_PER_WORD = 0.4;
    private static final double MIN_VOICED_SECONDS = 0.2;

    /** Key to stored file: the audio of a scoring as WAV, or its XML. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Scores pcm against text; keeps the audio and the XML. */
    Result score(byte[] pcm, String text, String category) {
        boolean[] voiced = voicedFrames(pcm);
        int first = -1;
        int last = -1;
        int voicedCount = 0;
        for (int i = 0; i < voiced.length; i++) {
            if (voiced[i]) {
                voicedCount++;
                last = i;
                if (first < 0) {
                    first = i;
                }
            }
        }
        String[] words = text.trim().isEmpty() ? new String[0] : text.trim().split("\\s+");
        double voicedSeconds = voicedCount * (double) FRAME_SAMPLES / SAMPLE_RATE;
        double expectedSeconds = Math.max(1, words.length) * SECONDS_PER_WORD;
        boolean rejected = voicedSeconds < MIN_VOICED_SECONDS;
        double integrity = rejected ? 0 : 5 * Math.min(1, voicedSeconds / expectedSeconds);
        double fluency = rejected ? 0 : 5.0 * voicedCount / (last - first + 1);
        double accuracy = rejected ? 0 : 5 * Math.min(voicedSeconds, expectedSeconds) / Math.max(voicedSeconds, expectedSeconds);
        double total = (integrity + fluency + accuracy) / 3;

        String tag = "read_word".equals(category) ? "read_word" : "read_chapter";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xml_result><")
                .append(tag).append(" lan=\"en\"><rec_paper><").append(tag)
                .append(" accuracy_score=\"").append(fmt(accuracy))
                .append("\" fluency_score=\"").append(fmt(fluency))
                .append("\" integrity_score=\"").append(fmt(integrity))
                .append("\" standard_score=\"").append(fmt(accuracy))
                .append("\" total_score=\"").append(fmt(total))
                .append("\" is_rejected=\"").append(rejected)
                .append("\" except_info=\"").append(rejected ? "28673" : "0")
                .append("\" content=\"").append(escape(text)).append("\"><sentence content=\"").append(escape(text)).append("\">");
        // each word gets an equal share of the voiced span; its score is the voiced part of it
        int span = first < 0 ? 0 : last - first + 1;
        for (int w = 0; w < words.length; w++) {
            int from = first + span * w / words.length;
            int to = first + span * (w + 1) / words.length;
            int wordVoiced = 0;
            for (int i = from; i < to && i >= 0; i++) {
                wordVoiced += voiced[i] ? 1 : 0;
            }
            double share = to > from ? (double) wordVoiced / (to - from) : 0;
            xml.append("<word content=\"").append(escape(words[w].replaceAll("[^A-Za-z0-9'-]", "")))
                    .append("\" dp_message=\"").append(share >= 0.3 ? "0" : "16")
                    .append("\" total_score=\"").append(fmt(5 * share)).append("\"/>");
        }
        xml.append("</sentence></").append(tag).append("></rec_paper></").append(tag).append("></xml_result>");

        String audioKey = newKey();
        String resultKey = newKey();
        files.put(audioKey, wav(pcm));
        files.put(resultKey, xml.toString().getBytes(StandardCharsets.UTF_8));
        return new Result("ets" + UUID.randomUUID().toString().replace("-", ""), audioKey, resultKey, xml.toString());
    }

    /** A stored file by key, or null. */
    byte[] file(String key) {
        return key == null ? null : files.get(key);
    }

    /** Keys start with "dx": the client builds meepo-dx.xf-yun.com download addresses from them. */
    private static String newKey() {
        return "dx" + UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean[] voicedFrames(byte[] pcm) {
        boolean[] voiced = new boolean[pcm.length / (FRAME_SAMPLES * 2)];
        for (int f = 0; f < voiced.length; f++) {
            double sum = 0;
            for (int s = 0; s < FRAME_SAMPLES; s++) {
                int at = (f * FRAME_SAMPLES + s) * 2;
                short sample = (short) ((pcm[at] & 0xFF) | (pcm[at + 1] << 8));
                sum += (double) sample * sample;
            }
            voiced[f] = Math.sqrt(sum / FRAME_SAMPLES) >= VOICED_RMS;
        }
        return voiced;
    }

    private static byte[] wav(byte[] pcm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + pcm.length);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16);
        le(out, 1 | (1 << 16));
        le(out, SAMPLE_RATE);
        le(out, SAMPLE_RATE * 2);
        le(out, 2 | (16 << 16));
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, pcm.length);
        out.writeBytes(pcm);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value) {
        for (int i = 0; i < 4; i++) {
            out.write(value >> (8 * i));
        }
    }

    private static String fmt(double score) {
        return String.format(Locale.ROOT, "%.2f", score);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
