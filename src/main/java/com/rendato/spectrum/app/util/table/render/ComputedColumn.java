package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.render.Renderer;

/**
 * The ComputedColumn class is used to hold renderers for generic table models.
 */

public class ComputedColumn {
    Renderer renderer;
    String name;

    /**
     * The renderer is null when the column configuration has no content.
     */
    public ComputedColumn(Renderer newRenderer, String newName) {
        renderer = newRenderer;
        name = newName;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public String getName() {
        return name;
    }
}
