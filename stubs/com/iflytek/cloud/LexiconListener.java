/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, msc): the user-lexicon upload callback. */
package com.iflytek.cloud;

public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
