#ifdef GL_ES
precision mediump float;
#endif

// Maps the four grey shades of the art to the four palette colours (u_palette, a 4x1 texture on
// unit 1). Below the water line (a*x + b*y + c < 0 in window pixels) everything is drawn one
// shade darker; all-zero coefficients mean no water.
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_palette;
uniform float u_water_a;
uniform float u_water_b;
uniform float u_water_c;

void main() {
    vec4 texel = texture2D(u_texture, v_texCoords);
    float index = clamp(floor(texel.r * 4.0), 0.0, 3.0);
    if (u_water_a * gl_FragCoord.x + u_water_b * gl_FragCoord.y + u_water_c < 0.0) {
        index = max(index - 1.0, 0.0);
    }
    vec3 color = texture2D(u_palette, vec2((index + 0.5) / 4.0, 0.5)).rgb;
    gl_FragColor = vec4(color, texel.a * v_color.a);
}
