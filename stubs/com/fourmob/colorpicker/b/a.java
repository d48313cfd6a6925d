/*
 * Stand-in (stubs/) for the colour picker library's swatch listener, which no registry serves:
 * receives the colour that was tapped in the colour picker dialog com.fourmob.colorpicker.a.
 */
package com.fourmob.colorpicker.b;

public interface a {
    void a(int color);
}
