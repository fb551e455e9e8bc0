package com.aa.tonigdx.dal.audio;

import com.aa.gbjam5.dal.SoundData;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Sound effects through Gdx.audio. A SoundData with n variants (n > 0) plays one of the files
 * "&lt;path&gt;1" to "&lt;path&gt;n" at random, otherwise the file "&lt;path&gt;"; the extension is the
 * first of ogg, wav, mp3 that exists. Missing files are remembered, so they are searched only once.
 */
public class GdxAudioSoundService implements SoundService {

    private static final Array<String> EXTENSIONS = Array.with("ogg", "wav", "mp3");
    /**
     * A kept reference that is not looping is forgotten after this many act() calls; by then the
     * sound has long ended.
     */
    private static final int REFERENCE_LIFETIME = 60 * 30;

    /**
     * Loaded sounds by file name (without extension). A missing file is cached as null.
     */
    private final ObjectMap<String, Sound> sounds = new ObjectMap<>();
    /**
     * Sounds that are not menu sounds, for pausing and stopping gameplay audio.
     */
    private final Array<Sound> gameplaySounds = new Array<>();
    private final Array<GdxSoundReference> references = new Array<>();

    private float audioSpeed = 1f;
    private boolean gameplayPaused;

    @Override
    public void preload(SoundData soundData) {
        if (soundData.getVariants() > 0) {
            for (int i = 1; i <= soundData.getVariants(); i++) {
                loadSound(soundData.getName() + i, soundData.isMenuSound());
            }
        } else {
            loadSound(soundData.getName(), soundData.isMenuSound());
        }
    }

    @Override
    public void act() {
        for (int i = references.size - 1; i >= 0; i--) {
            GdxSoundReference reference = references.get(i);
            reference.age++;
            if (!reference.looping && reference.age > REFERENCE_LIFETIME) {
                references.removeIndex(i);
            }
        }
    }

    @Override
    public SoundFXReference play(SoundData soundData, float volume, boolean wrapInCallback) {
        String fileName = soundData.getName();
        if (soundData.getVariants() > 0) {
            fileName += MathUtils.random(1, soundData.getVariants());
        }
        boolean menuSound = soundData.isMenuSound();
        Sound sound = loadSound(fileName, menuSound);
        if (sound == null) {
            return null;
        }
        // Gameplay sounds started while the game is paused stay silent until it resumes.
        if (!menuSound && gameplayPaused) {
            return new DummySFReference();
        }
        float pitch = MathUtils.random(soundData.getPitchMin(), soundData.getPitchMax());
        if (!menuSound) {
            pitch *= audioSpeed;
        }
        long id = sound.play(volume, pitch, 0f);
        if (id == -1) {
            // No free voice; the sound is treated as played but cannot be controlled.
            return new DummySFReference();
        }
        GdxSoundReference reference = new GdxSoundReference(sound, id, pitch / (menuSound ? 1f : audioSpeed), menuSound);
        if (wrapInCallback) {
            references.add(reference);
        }
        return reference;
    }

    private Sound loadSound(String fileName, boolean menuSound) {
        if (sounds.containsKey(fileName)) {
            return sounds.get(fileName);
        }
        Sound sound = null;
        FileHandle file = SoundManager.findFileWithFallback(fileName, EXTENSIONS);
        if (file == null && SoundManager.loadFromExternal) {
            // External loading falls back to the packaged files.
            for (String extension : EXTENSIONS) {
                FileHandle internal = Gdx.files.internal(fileName + '.' + extension);
                if (internal.exists()) {
                    file = internal;
                    break;
                }
            }
        }
        if (file != null) {
            try {
                sound = Gdx.audio.newSound(file);
            } catch (GdxRuntimeException e) {
                Gdx.app.error("SFX", "Could not load sound " + file.path(), e);
            }
        }
        sounds.put(fileName, sound);
        if (sound != null && !menuSound) {
            gameplaySounds.add(sound);
        }
        return sound;
    }

    @Override
    public void pause() {
        for (Sound sound : sounds.values()) {
            if (sound != null) sound.pause();
        }
    }

    @Override
    public void resume() {
        for (Sound sound : sounds.values()) {
            if (sound != null && (!gameplayPaused || !gameplaySounds.contains(sound, true))) sound.resume();
        }
    }

    @Override
    public void dispose() {
        clearCachedSounds();
    }

    @Override
    public void clearCachedSounds() {
        for (Sound sound : sounds.values()) {
            if (sound != null) sound.dispose();
        }
        sounds.clear();
        gameplaySounds.clear();
        for (GdxSoundReference reference : references) {
            reference.released = true;
        }
        references.clear();
    }

    @Override
    public void setGameplayPaused(boolean paused) {
        if (paused == gameplayPaused) {
            return;
        }
        gameplayPaused = paused;
        for (Sound sound : gameplaySounds) {
            if (paused) sound.pause();
            else sound.resume();
        }
    }

    @Override
    public void setAudioSpeed(float speed) {
        if (speed == audioSpeed) {
            return;
        }
        audioSpeed = speed;
        for (GdxSoundReference reference : references) {
            if (!reference.menuSound && !reference.released) {
                reference.sound.setPitch(reference.id, reference.pitch * audioSpeed);
            }
        }
    }

    @Override
    public void killAllGameplaySounds() {
        for (Sound sound : gameplaySounds) {
            sound.stop();
        }
        for (int i = references.size - 1; i >= 0; i--) {
            if (!references.get(i).menuSound) {
                references.get(i).released = true;
                references.removeIndex(i);
            }
        }
    }

    /**
     * One playing instance: a libGDX Sound and the id that play() returned.
     */
    private class GdxSoundReference implements SoundFXReference {
        final Sound sound;
        final long id;
        final boolean menuSound;
        /**
         * Pitch before the audio speed is applied.
         */
        float pitch;
        boolean looping;
        boolean released;
        int age;

        GdxSoundReference(Sound sound, long id, float pitch, boolean menuSound) {
            this.sound = sound;
            this.id = id;
            this.pitch = pitch;
            this.menuSound = menuSound;
        }

        @Override
        public void setLooping(boolean looping) {
            if (released) return;
            this.looping = looping;
            sound.setLooping(id, looping);
        }

        @Override
        public void setPitch(float pitch) {
            if (released) return;
            this.pitch = pitch;
            sound.setPitch(id, menuSound ? pitch : pitch * audioSpeed);
        }

        @Override
        public void setVolume(float volume) {
            if (released) return;
            sound.setVolume(id, volume);
        }

        @Override
        public void stopThisInstance() {
            if (released) return;
            sound.stop(id);
        }

        @Override
        public void release() {
            released = true;
            references.removeValue(this, true);
        }

        @Override
        public void ungrab() {
            // The instance keeps playing to its end (a loop is ended after its current pass).
            if (!released && looping) {
                sound.setLooping(id, false);
            }
            release();
        }
    }
}
