#ifdef GL_ES
precision mediump float;
#endif

// Draws every visible pixel in the batch colour (the high-contrast silhouettes).
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

void main() {
    vec4 texel = texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(v_color.rgb, v_color.a * texel.a);
}
