/*
 * Packs widget outlines into flat float arrays of six values each: shape type, bounds left, top,
 * right and bottom, and the first corner radius. packWidgets fills a fixed 60-float array from a
 * list of hosts, and packLight packs a single outline.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import java.util.List;

import ui.shadow.OutlineBounds;

class WidgetBufferBuilder {
    public static final int ATTRIBUTE_COUNT = 6;
    public static final int MAX_WIDGETS = 10;

    private static void writeWidgetAttributes(float[] buffer, int offset, OutlineBounds widget) {
        buffer[offset] = widget.getShapeType();
        buffer[offset + 1] = widget.getBounds().left;
        buffer[offset + 2] = widget.getBounds().top;
        buffer[offset + 3] = widget.getBounds().right;
        buffer[offset + 4] = widget.getBounds().bottom;
        float[] corners = widget.getCornerRadii();
        // Only the first corner radius is kept, so an outline with uneven corners is packed as one
        // radius.
        float r = corners[0];
        buffer[offset + 5] = r;
    }

    public static float[] packWidgets(List<EffectHost> sessions) {
        // The array always holds 60 floats whatever the list size, and unused slots stay 0.
        float[] b = new float[ATTRIBUTE_COUNT * MAX_WIDGETS];
        // Hosts past the tenth are ignored. A host with no outline leaves its six slots at zero,
        // and later hosts keep their own index, so gaps are possible.
        for (int i = 0; i < sessions.size() && i < MAX_WIDGETS; i++) {
            if (sessions.get(i).getWidget() != null) {
                writeWidgetAttributes(b, i * ATTRIBUTE_COUNT, sessions.get(i).getWidget());
            }
        }
        return b;
    }

    /**
     * Expects a non-null outline with at least one corner radius, because writeWidgetAttributes
     * reads it without checks.
     */
    public static float[] packLight(OutlineBounds widget) {
        float[] b = new float[ATTRIBUTE_COUNT];
        writeWidgetAttributes(b, 0, widget);
        return b;
    }
}
