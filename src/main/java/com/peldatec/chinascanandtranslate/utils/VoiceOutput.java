/*
 * Wraps one Android TextToSpeech engine in a singleton. It speaks text and reports engine
 * readiness and the start and end of speech to a single static TTSInterface listener. The engine
 * starts asynchronously: isInitialized turns true only in the init callback, and say and setLocale
 * do nothing until then. onDestroy shuts the engine down and clears the instance, so the next
 * getInstance builds a new one.
 */
package com.peldatec.chinascanandtranslate.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public class VoiceOutput
{
    private static boolean isSpeaking;

    private float mSpeechRate;

    private TextToSpeech mTextToSpeech;

    /**
     * Static, so one listener serves whichever instance exists and outlives onDestroy; setting a
     * new one replaces the old.
     */
    private static TTSInterface mInitInterface;
    private boolean isInitialized;

    private static VoiceOutput instance = null;

    private VoiceOutput(Context context)
    {
        //Init speech rate
        float speechRate = SharedPreferencesUtils.getInstance(context)
                .getFloat(SharedPreferencesUtils.SETTINGS_SPEECH_RATE_KEY, SharedPreferencesUtils.SETTINGS_SPEECH_RATE_DEFAULT);
        // Maps the stored setting to an engine rate that is continuous at 0.5. For example, 0.25
        // gives 0.75, the default 0.5 gives 1.0, and 0.75 gives 1.5.
        mSpeechRate = speechRate <= 0.5 ? 0.5F + speechRate : 2 * speechRate;
        // Uses the application context so the engine does not keep the calling Activity alive.
        mTextToSpeech = new TextToSpeech(context.getApplicationContext(),
                status ->
                {
                    if (status == TextToSpeech.SUCCESS)
                    {
                        isInitialized = true;
                        // English stays the language until setLocale changes it.
                        mTextToSpeech.setLanguage(Locale.ENGLISH);
                        if (mInitInterface != null)
                        {
                            mInitInterface.voiceOutputIsReady();
                        }
                    }
                });
        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener()
        {
            @Override
            public void onStart(String utteranceId)
            {
                isSpeaking = true;
                if (mInitInterface != null)
                {
                    mInitInterface.voiceOutputStartSpeech(utteranceId);
                }
            }

            @Override
            public void onDone(String utteranceId)
            {
                isSpeaking = false;
                if (mInitInterface != null)
                {
                    mInitInterface.voiceOutputEndSpeech();
                }
            }

            @Override
            public void onError(String utteranceId)
            {
                isSpeaking = false;
                if (mInitInterface != null)
                {
                    mInitInterface.voiceOutputEndSpeech();
                }
            }
        });

        mTextToSpeech.setPitch(1F);
        mTextToSpeech.setSpeechRate(mSpeechRate);
    }

    public void say(String word, String utteranceId)
    {
        if (isInitialized)
        {
            // QUEUE_FLUSH cuts off any utterance still playing or queued, and the id given here
            // comes back in onStart.
            mTextToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        }
    }

    public void setLocale(Locale locale)
    {
        if (isInitialized)
        {
            mTextToSpeech.stop();
            mTextToSpeech.setLanguage(locale);
        }
    }

    public void setRate(float rate)
    {
        mSpeechRate = rate <= 0.5 ? 0.5F + rate : 2 * rate;
        if (mTextToSpeech != null)
        {
            mTextToSpeech.setSpeechRate(mSpeechRate);
        }
    }

    public boolean isAvailableForLocale(Locale locale)
    {
        // Negative results mean the language data is missing or unsupported. LANG_AVAILABLE and
        // the country-level codes above it all count as available.
        return mTextToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE;
    }

    public static void stopTextToSpeech()
    {
        if (instance != null)
        {
            instance.mTextToSpeech.stop();
        }
    }

    public static void onDestroy()
    {
        if (instance != null)
        {
            instance.mTextToSpeech.stop();
            instance.mTextToSpeech.shutdown();
        }
        // Cleared even when no instance existed, so the next getInstance creates a fresh engine.
        instance = null;
    }

    public static synchronized VoiceOutput getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new VoiceOutput(context);
        }

        return instance;
    }

    public static void setInitInterface(TTSInterface ttsInterface)
    {
        mInitInterface = ttsInterface;
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    public interface TTSInterface
    {
        void voiceOutputIsReady();

        void voiceOutputStartSpeech(String id);

        void voiceOutputEndSpeech();
    }
}
