package com.aa.gbjam5.dal;

/**
 * The two independently adjustable audio channels.
 */
public enum VolumeType
{
    MUSIC,
    SFX
}
