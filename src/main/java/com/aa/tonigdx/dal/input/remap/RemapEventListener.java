package com.aa.tonigdx.dal.input.remap;

public interface RemapEventListener {
    /**
     * @return true to refuse the input of a REMAP_INTENTION (or to mark the event as consumed)
     */
    boolean somethingRemapped(RemapEvent event);
}
