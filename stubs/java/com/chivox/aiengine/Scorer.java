/*
 * Stand-in for the chivox speech-evaluation engine (see Engine): the rule that scores an answer
 * from its 16-bit mono PCM. No speech is recognised. A 20 ms frame is voiced when its RMS level is
 * at least 500; each reference word is taken to need 400 ms of voice. The share of the words
 * covered by the voiced time gives integrity (the first words count as read, the rest as missed);
 * each silence of 300 ms or more between voiced frames is a pause and costs 10 points of fluency;
 * accuracy is the mean of the two, and overall weighs accuracy, integrity and fluency 5:3:2. Scene
 * answers count the same share of their keywords, first ones first, as hit. Scores are out of the
 * request's rank (100 when not given).
 */
package com.chivox.aiengine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Scorer {

    private static final int VOICED_RMS = 500;
    private static final int MILLISECONDS_PER_WORD = 400;
    private static final int PAUSE_FRAMES = 15;

    private Scorer() {
    }

    static JSONObject score(byte[] pcm, int sampleRate, JSONObject request) throws JSONException {
        int frameSamples = Math.max(1, sampleRate / 50);
        int samples = pcm.length / 2;
        int voicedFrames = 0;
        int pauses = 0;
        int silentRun = 0;
        boolean heardVoice = false;
        for (int start = 0; start + frameSamples <= samples; start += frameSamples) {
            double sum = 0;
            for (int i = start; i < start + frameSamples; i++) {
                int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
                sum += (double) sample * sample;
            }
            if (Math.sqrt(sum / frameSamples) >= VOICED_RMS) {
                if (heardVoice && silentRun >= PAUSE_FRAMES) {
                    pauses++;
                }
                heardVoice = true;
                silentRun = 0;
                voicedFrames++;
            } else {
                silentRun++;
            }
        }
        long totalMs = samples * 1000L / Math.max(1, sampleRate);
        boolean scene = request.optString("coreType").contains("scne");
        List<String> words = words(scene ? first(request.optJSONObject("refText")) : request.optString("refText"));
        int wordCount = Math.max(1, words.size());
        double coverage = Math.min(1, voicedFrames * 20.0 / (wordCount * MILLISECONDS_PER_WORD));
        int spoken = (int) Math.round(wordCount * coverage);
        int integrity = 100 * spoken / wordCount;
        int fluency = spoken == 0 ? 0 : Math.max(0, 100 - 10 * pauses);
        int accuracy = (integrity + fluency) / 2;
        double rank = request.optInt("rank", 100) / 100.0;

        JSONObject result = new JSONObject();
        if (scene) {
            JSONArray keywords = request.optJSONArray("keyWords");
            int keywordCount = keywords == null ? 0 : keywords.length();
            int hits = (int) Math.round(keywordCount * coverage);
            JSONArray items = new JSONArray();
            for (int i = 0; i < keywordCount; i++) {
                items.put(new JSONObject().put("char", text(keywords.get(i))).put("hits", i < hits ? 1 : 0));
            }
            int content = keywordCount == 0 ? integrity : 100 * hits / keywordCount;
            int grammar = (content + fluency) / 2;
            result.put("overall", Math.round((accuracy * 5 + content * 3 + fluency * 2) / 10.0 * rank));
            result.put("details", new JSONObject()
                    .put("multi_dim", new JSONObject().put("flu", Math.round(fluency * rank))
                            .put("pron", Math.round(accuracy * rank)).put("cnt", Math.round(content * rank))
                            .put("grammar", Math.round(grammar * rank)))
                    .put("keywords", new JSONObject().put("count", hits).put("item_info", items)));
        } else {
            JSONArray wordResults = new JSONArray();
            for (int i = 0; i < words.size(); i++) {
                wordResults.put(new JSONObject().put("text", words.get(i)).put("is_err", i < spoken ? "0" : "2"));
            }
            result.put("overall", Math.round((accuracy * 5 + integrity * 3 + fluency * 2) / 10.0 * rank));
            result.put("accuracy", Math.round(accuracy * rank));
            result.put("integrity", Math.round(integrity * rank));
            result.put("fluency", new JSONObject().put("overall", Math.round(fluency * rank)).put("pause", pauses)
                    .put("speed", totalMs == 0 ? 0 : spoken * 60000L / totalMs));
            result.put("details", new JSONArray().put(new JSONObject().put("words", wordResults)));
        }
        return result;
    }

    /** The first reference answer of a scene question ({"lm": [...]}). */
    private static String first(JSONObject refText) {
        JSONArray answers = refText == null ? null : refText.optJSONArray("lm");
        return answers == null || answers.length() == 0 ? "" : text(answers.opt(0));
    }

    private static String text(Object value) {
        return value instanceof JSONObject ? ((JSONObject) value).optString("text", value.toString()) : String.valueOf(value);
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.replaceAll("<[^>]*>", " ").split("[^A-Za-z0-9']+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }
}
