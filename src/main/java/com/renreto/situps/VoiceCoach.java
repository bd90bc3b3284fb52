/*
 * Speaks workout prompts with text-to-speech and plays short beeps, each only once setVoiceEnabled
 * or setBeepEnabled has turned it on. The constructor starts a thread that creates the speech
 * engine, audio manager, focus request and tone generator. Until that is done and onInit has
 * accepted a language, the calls do nothing. Each prompt takes transient ducking audio focus,
 * which the progress listener or release gives back. onInit uses the device language when it is in
 * a fixed list, else US English, and the announce methods pick their string set from that
 * fallback.
 */
package com.renreto.situps;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public class VoiceCoach implements TextToSpeech.OnInitListener {

    private Context context;
    private TextToSpeech tts;
    private ToneGenerator toneGenerator;
    private Bundle ttsParams;
    private AudioManager audioManager;
    private AudioFocusRequest focusRequest;
    /**
     * Set only in onInit once a language is accepted; speak stays silent until then.
     */
    private boolean ttsReady = false;
    /**
     * True when US English is used; the announce methods then pick the _v strings instead of the
     * _v2 ones.
     */
    private boolean englishFallback = false;
    /**
     * Both switches start false, so no sound is made until the owner enables them.
     */
    private boolean beepEnabled = false;
    private boolean voiceEnabled = false;

    /**
     * Returns at once; the engine and audio objects are created on a new thread, and the engine
     * calls onInit after that. Until then tts and toneGenerator are null, which speak and playBeep
     * check for.
     */
    VoiceCoach(Context c) {
        context = c;
        Thread thread = new Thread() {
            @Override public void run() {
                tts = new TextToSpeech(context, VoiceCoach.this);
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                configureAudio();
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            }
        };
        thread.start();
    }

    /**
     * Focus changes are not acted on. The request accepts delayed gain, and such a request must
     * have a listener or building it throws.
     */
    private static void onAudioFocusChanged(int focusChange) {
    }

    private void configureAudio() {
        ttsParams = new Bundle();
        // The engine takes the stream as a string in the params bundle; speech goes to the music
        // stream.
        ttsParams.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));

        AudioManager.OnAudioFocusChangeListener focusListener = VoiceCoach::onAudioFocusChanged;

        // Media usage with speech content describes the prompts to the system when focus is
        // requested.
        final AudioAttributes attrs =
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();

        // Transient "may duck" focus lets other audio lower its volume during a prompt instead of
        // stopping. onDone, onError and release give the focus back.
        focusRequest =
                new AudioFocusRequest
                        .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                        .setAudioAttributes(attrs)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(focusListener)
                        .build();
    }

    /**
     * Plays a 200 ms tone on the notification stream at the generator's maximum volume, on a new
     * thread for each call. Nothing happens while beeps are off or there is no generator.
     */
    public void playBeep() {
        if (toneGenerator != null && beepEnabled) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
                }
            };
            thread.start();
        }
    }

    public void setBeepEnabled(boolean enabled) {
        beepEnabled = enabled;
    }

    public void setVoiceEnabled(boolean enabled) {
        voiceEnabled = enabled;
    }

    /**
     * QUEUE_FLUSH drops whatever is playing or queued, so a newer prompt cuts off an older one;
     * each utterance uses the same id. Focus is requested before every utterance.
     */
    public void speak(String text) {
        if (ttsReady && tts != null && voiceEnabled) {
            audioManager.requestAudioFocus(focusRequest);
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, ttsParams, "TTS NOTIF");
        }
    }

    /**
     * Called by the engine once it has started; only SUCCESS with an existing engine goes on,
     * otherwise ttsReady stays false.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS && tts != null) {
            // Sixteen language codes below get a locale of the bare language; any other code goes
            // to US English and sets the fallback.
            String language = Locale.getDefault().getLanguage();
            Locale ttsLocale;
            int result;

            if (language.equalsIgnoreCase("de")) {
                ttsLocale = new Locale("de");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("fr")) {
                ttsLocale = new Locale("fr");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("it")) {
                ttsLocale = new Locale("it");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("pt")) {
                ttsLocale = new Locale("pt");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("es")) {
                ttsLocale = new Locale("es");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("ru")) {
                ttsLocale = new Locale("ru");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("nl")) {
                ttsLocale = new Locale("nl");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("pl")) {
                ttsLocale = new Locale("pl");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("tr")) {
                ttsLocale = new Locale("tr");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("ms")) {
                ttsLocale = new Locale("ms");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("in")) {
                ttsLocale = new Locale("in");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("uk")) {
                ttsLocale = new Locale("uk");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("fil")) {
                ttsLocale = new Locale("fil");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("sr")) {
                ttsLocale = new Locale("sr");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("sv")) {
                ttsLocale = new Locale("sv");
                result = tts.setLanguage(ttsLocale);
            } else if (language.equalsIgnoreCase("cs")) {
                ttsLocale = new Locale("cs");
                result = tts.setLanguage(ttsLocale);
            } else {
                try {
                    result = tts.setLanguage(Locale.US);
                    englishFallback = true;
                } catch (Exception e) {
                    result = -5;
                }
            }

            // A language the engine lacks, or lacks data for, is retried as US English, and speech
            // stays off only if that fails too. Example: device language sv without Swedish data
            // gives LANG_MISSING_DATA, then Locale.US is set, and the _v strings are spoken.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED){
                result = tts.setLanguage(Locale.US);
                englishFallback = true;
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    ttsReady = false;
                } else {
                    ttsReady = true;
                }
            } else {
                ttsReady = true;
            }

            if (ttsReady) {
                // Registered only when ready; each finished or failed utterance abandons the
                // audio focus that speak requested.
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        audioManager.abandonAudioFocusRequest(focusRequest);
                    }

                    @Override
                    public void onError(String utteranceId) {
                        audioManager.abandonAudioFocusRequest(focusRequest);
                    }
                });
            }
        }
    }

    /**
     * Each announce method speaks the _v resource under the English fallback and the _v2 resource
     * otherwise; all go through speak, so they are silent under the same conditions.
     */
    public void announceRestFor30() {
        if (englishFallback) {
            speak(context.getResources().getString(R.string.restFor30_v));
        } else {
            speak(context.getString(R.string.restFor30_v2));
        }
    }

    public void announceRestFor60() {
        if (englishFallback) {
            speak(context.getResources().getString(R.string.restFor60_v));
        } else {
            speak(context.getString(R.string.restFor60_v2));
        }
    }

    public void announceGetReady() {
        if (englishFallback) {
            speak(context.getResources().getString(R.string.get_ready_v));
        } else {
            speak(context.getResources().getString(R.string.get_ready_v2));
        }
    }

    public void announceGo() {
        if (englishFallback) {
            speak(context.getResources().getString(R.string.go_v));
        } else {
            speak(context.getResources().getString(R.string.go_v2));
        }
    }

    public void announceNewRecord() {
        if (englishFallback) {
            speak(context.getResources().getString(R.string.new_record_v));
        } else {
            speak(context.getResources().getString(R.string.new_record_v2));
        }
    }

    /**
     * The given quantity goes before the text, separated by one space.
     */
    public void announceSitUpsToGo(String quantity) {
        if (englishFallback) {
            speak(quantity + " " + context.getResources().getString(R.string.sit_ups_to_go_v));
        } else {
            speak(quantity + " " + context.getResources().getString(R.string.sit_ups_to_go_v2));
        }
    }


    /**
     * Stops any utterance, shuts the engine down and frees the tone generator; the null fields
     * make later speak and playBeep calls do nothing.
     */
    public void release() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        // A prompt cut off here never reaches onDone, so its focus is given back here.
        if (focusRequest != null) audioManager.abandonAudioFocusRequest(focusRequest);

        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
