/*
 * Receives the events NewTVPlayer relays: its player's start and stop, SDK playback and buffering
 * events with null strings turned into "", and replay clicks.
 */
package com.prisaren.familybox.childrentv.wlds.player;

public interface NewTVPlayerCallback {

    void OnStart();

    void OnStop();

    void OnPrepared();

    void OnError(int errId, int sourceId, String message);

    void OnComplete();

    void OnSeekComplete();

    void OnBufferStarted(String info);

    void OnBufferEnded(String info);

    void OnTimeout();
    
    void OnPauseReplay();

}
