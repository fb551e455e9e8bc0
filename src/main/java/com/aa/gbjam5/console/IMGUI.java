package com.aa.gbjam5.console;

import imgui.ImGui;
import imgui.type.ImInt;

/**
 * One-line ImGui widgets for debug panels. Each helper shows the widget and returns the (possibly
 * edited) value, so a field is tuned with {@code x = IMGUI.slider(x, "x", 0, 10);}. Only call
 * these between GBJamConfig.beginImGUI and endImGUI.
 */
public class IMGUI
{
    private static final float[] FLOAT_BUFFER = new float[1];
    private static final int[] INT_BUFFER = new int[1];
    private static final ImInt INDEX_BUFFER = new ImInt();

    public static float slider(float value, String label, float min, float max)
    {
        FLOAT_BUFFER[0] = value;
        if(ImGui.sliderFloat(label, FLOAT_BUFFER, min, max))
        {
            return FLOAT_BUFFER[0];
        }
        return value;
    }

    public static int slider(int value, String label, int min, int max)
    {
        INT_BUFFER[0] = value;
        if(ImGui.sliderInt(label, INT_BUFFER, min, max))
        {
            return INT_BUFFER[0];
        }
        return value;
    }

    public static boolean bool(boolean value, String label)
    {
        if(ImGui.checkbox(label, value))
        {
            return !value;
        }
        return value;
    }

    /**
     * A drop-down over all constants of the value's enum. A null value shows the first constant
     * but stays null until the user picks one.
     */
    public static <E extends Enum<E>> E combo(E value, String label, Class<E> type)
    {
        E[] constants = type.getEnumConstants();
        String[] names = new String[constants.length];
        for(int i = 0; i < constants.length; i++)
        {
            names[i] = constants[i].name();
        }

        INDEX_BUFFER.set(value == null ? 0 : value.ordinal());
        if(ImGui.combo(label, INDEX_BUFFER, names))
        {
            return constants[INDEX_BUFFER.get()];
        }
        return value;
    }

    public static <E extends Enum<E>> E combo(E value, String label)
    {
        if(value == null)
        {
            // Without a value the enum type is unknown, so there is nothing to choose from.
            ImGui.text(label + ": null");
            return null;
        }
        return combo(value, label, value.getDeclaringClass());
    }
}
