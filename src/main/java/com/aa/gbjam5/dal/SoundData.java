package com.aa.gbjam5.dal;

/**
 * Description of one sound effect, built fluently in SoundLibrary. The path has no extension;
 * with variants > 0 the files are path + "1" .. path + variants, one picked at random per play.
 */
public class SoundData
{
    private final String path;
    private final int variants;

    private float volume = 1f;
    /**
     * 0 .. SoundManager.NUMBER_OF_PRIORITIES - 1.
     */
    private int priority = 0;
    private float pitchMin = 1f;
    private float pitchMax = 1f;
    /**
     * Menu sounds keep playing while gameplay audio is paused.
     */
    private boolean menuSound;
    private SoundData fallback;

    public SoundData(String path, int variants)
    {
        this.path = path;
        this.variants = Math.max(0, variants);
    }

    public void setVolume(float volume)
    {
        this.volume = volume;
    }

    public SoundData prio(int priority)
    {
        this.priority = priority;
        return this;
    }

    /**
     * Random pitch between min and max for each play.
     */
    public SoundData pitch(float min, float max)
    {
        this.pitchMin = Math.min(min, max);
        this.pitchMax = Math.max(min, max);
        return this;
    }

    public SoundData menuSound()
    {
        this.menuSound = true;
        return this;
    }

    /**
     * Sound played instead when this one's file is missing.
     */
    public SoundData fallback(SoundData fallback)
    {
        this.fallback = fallback;
        return this;
    }

    public String getName()
    {
        return path;
    }

    public int getVariants()
    {
        return variants;
    }

    public float getVolume()
    {
        return volume;
    }

    public int getPriority()
    {
        return priority;
    }

    public float getPitchMin()
    {
        return pitchMin;
    }

    public float getPitchMax()
    {
        return pitchMax;
    }

    public boolean isMenuSound()
    {
        return menuSound;
    }

    /**
     * No sound belongs to a volume group, so SoundManager applies only the master volume.
     */
    public String getGroup()
    {
        return null;
    }

    public SoundData getFallback()
    {
        return fallback;
    }

    @Override
    public String toString()
    {
        return path;
    }
}
