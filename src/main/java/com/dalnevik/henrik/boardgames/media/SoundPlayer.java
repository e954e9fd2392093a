/*
 * Loads a fixed set of game sound effects into one SoundPool and plays them by name. loadSounds
 * must run first: it creates the pool and fills the id fields that playSound reads. release frees
 * the pool when the sounds are no longer needed. playSound maps an event name to a sound and a
 * volume. For moves, a second name, the game, picks which move sound to play.
 */
package com.dalnevik.henrik.boardgames.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.dalnevik.henrik.checkers.R;

import kotlin.jvm.internal.Intrinsics;

public final class SoundPlayer {
    /**
     * Stays null until loadSounds runs, so calling playSound or release before then fails on this
     * field.
     */
    public SoundPool soundPool;
    private int winSoundId;
    private int loseSoundId;
    private int kingSoundId;
    private int startSoundId;
    private int chatSoundId;
    private int correctSoundId;
    private int incorrectSoundId;
    private int clockSoundId;
    private int chessMoveSoundId;
    private int checkersMoveSoundId;
    private int reversiMoveSoundId;
    private int defaultMoveSoundId;
    private int tictactoeMoveSoundId;

    public final void loadSounds(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Lollipop and later use the builder, and older versions use the stream-type constructor.
        // Both allow a single stream, so at most one sound plays at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool soundPool = new SoundPool.Builder().setMaxStreams(1).build();
            Intrinsics.checkNotNullExpressionValue(soundPool, "SoundPool.Builder()\n    \u2026                 .build()");
            this.soundPool = soundPool;
        } else {
            this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // Each load returns the pool's id for that sound, which play takes later. The last
        // argument is the load priority, which is 2 only for the clock.
        winSoundId = this.soundPool.load(context, R.raw.sound_win_new, 1);
        loseSoundId = this.soundPool.load(context, R.raw.sound_lose_new, 1);
        kingSoundId = this.soundPool.load(context, R.raw.sound_king, 1);
        chatSoundId = this.soundPool.load(context, R.raw.sound_chat, 1);
        startSoundId = this.soundPool.load(context, R.raw.sound_game_start, 1);
        correctSoundId = this.soundPool.load(context, R.raw.sound_correct, 1);
        incorrectSoundId = this.soundPool.load(context, R.raw.sound_incorrect, 1);
        clockSoundId = this.soundPool.load(context, R.raw.sound_clock, 2);
        chessMoveSoundId = this.soundPool.load(context, R.raw.chess_move, 1);
        checkersMoveSoundId = this.soundPool.load(context, R.raw.move_checkers, 1);
        tictactoeMoveSoundId = this.soundPool.load(context, R.raw.move_tictactoe, 1);
        reversiMoveSoundId = this.soundPool.load(context, R.raw.move_reversi, 1);
        // The default move id comes from a second load of the reversi move sound, so unrecognized
        // games play the Reversi move sound.
        defaultMoveSoundId = this.soundPool.load(context, R.raw.move_reversi, 1);
    }

    public final void playSound(String soundId, String gameId) {
        Intrinsics.checkNotNullParameter(soundId, "soundId");
        Intrinsics.checkNotNullParameter(gameId, "gameId");
        // Names are matched exactly and case-sensitively, and an unknown name plays nothing. Every
        // call plays at equal left and right volume, with priority 0, no loop and normal rate.
        // Only the volume differs: 0.5 for start and moves, 0.6 for win, 0.8 for king and lose,
        // and 1.0 for the rest.
        switch (soundId) {
            case "incorrect":
                this.soundPool.play(this.incorrectSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                return;
            case "king":
                this.soundPool.play(this.kingSoundId, 0.8f, 0.8f, 0, 0, 1.0f);
                return;
            case "chat":
                this.soundPool.play(this.chatSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                return;
            case "lose":
                this.soundPool.play(this.loseSoundId, 0.8f, 0.8f, 0, 0, 1.0f);
                return;
            // gameId is used only in this case; for example, playSound("move", "Chess") plays the
            // chess move sound at volume 0.5.
            case "move":
                playMove(gameId);
                return;
            case "clock":
                this.soundPool.play(this.clockSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                return;
            case "win":
                this.soundPool.play(this.winSoundId, 0.6f, 0.6f, 0, 0, 1.0f);
                return;
            case "start":
                this.soundPool.play(this.startSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
                return;
            case "correct":
                this.soundPool.play(this.correctSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                return;
            default:
                return;
        }
    }

    private void playMove(String gameId) {
        this.soundPool.play(getMoveSoundId(gameId), 0.5f, 0.5f, 0, 0, 1.0f);
    }

    private int getMoveSoundId(String gameId) {
        // Memory has no sound of its own and uses the reversi move sound. Any other id, including
        // "chess" in lower case, gets the default.
        switch (gameId) {
            case "Tictactoe":
                return tictactoeMoveSoundId;
            case "Checkers":
                return checkersMoveSoundId;
            case "Chess":
                return chessMoveSoundId;
            case "Memory":
                return reversiMoveSoundId;
            case "Reversi":
                return reversiMoveSoundId;
            default:
                return defaultMoveSoundId;
        }
    }

    /**
     * After release the pool can no longer be used, and loadSounds must run again before further
     * playSound calls.
     */
    public final void release() {
        this.soundPool.release();
    }
}
