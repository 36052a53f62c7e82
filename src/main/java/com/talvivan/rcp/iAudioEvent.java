package com.talvivan.rcp;

/**
 * Audio-jack reader events: the audio paths have started, and the headset jack was plugged or
 * unplugged.
 */
public interface iAudioEvent {
    void onAudioInitialized();
    void onPlugged(boolean plugged);
}
