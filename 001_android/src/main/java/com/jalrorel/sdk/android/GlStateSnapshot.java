package com.jalrorel.sdk.android;

import javax.microedition.khronos.opengles.GL11;

public class GlStateSnapshot {
	private int[] viewport = new int[4];
	private int matrixMode = 0;
	private boolean blendEnabled = false;
	private int blendSrc = 0;
	private int blendDst = 0;
	private boolean texture2dEnabled = false;
	private int perspectiveHint = 0;
	private int shadeModel = 0;
	private boolean depthTestEnabled = false;
	private boolean ditherEnabled = false;
	private boolean lightingEnabled = false;
	private int textureBinding = 0;
	private int frontFace = 0;
	private boolean cullFaceEnabled = false;
	private boolean scissorEnabled = false;
	private int[] scissorBox = new int[4];

	private int[] scratch = new int[4];

	/**
	 * Snapshots the current GL state.
	 * @param gl present api
	 */
	public final void save(GL11 gl) {
		// -- viewport
		gl.glGetIntegerv(GL11.GL_VIEWPORT, scratch, 0);
		System.arraycopy(scratch, 0, viewport, 0, viewport.length);
		// -- matrix mode
		gl.glGetIntegerv(GL11.GL_MATRIX_MODE, scratch, 0);
		matrixMode = scratch[0];
		// -- blend enabled
		blendEnabled = gl.glIsEnabled(GL11.GL_BLEND);
		// -- blend src
		gl.glGetIntegerv(GL11.GL_BLEND_SRC, scratch, 0);
		blendSrc = scratch[0];
		// -- blend dest
		gl.glGetIntegerv(GL11.GL_BLEND_DST, scratch, 0);
		blendDst = scratch[0];
		// -- texture 2d enabled
		texture2dEnabled = gl.glIsEnabled(GL11.GL_TEXTURE_2D);
		// -- perspective correction hint
		gl.glGetIntegerv(GL11.GL_PERSPECTIVE_CORRECTION_HINT, scratch, 0);
		perspectiveHint = scratch[0];
		// -- shade model
		gl.glGetIntegerv(GL11.GL_SHADE_MODEL, scratch, 0);
		shadeModel = scratch[0];
		// -- depth test enabled
		depthTestEnabled = gl.glIsEnabled(GL11.GL_DEPTH_TEST);
		// -- dither enabled
		ditherEnabled = gl.glIsEnabled(GL11.GL_DITHER);
		// -- lighting enabled
		lightingEnabled = gl.glIsEnabled(GL11.GL_LIGHTING);
		// -- texture binding
		gl.glGetIntegerv(GL11.GL_TEXTURE_BINDING_2D, scratch, 0);
		textureBinding = scratch[0];
		// -- front face
		gl.glGetIntegerv(GL11.GL_FRONT_FACE, scratch, 0);
		frontFace = scratch[0];
		// -- cull face enabled
		cullFaceEnabled = gl.glIsEnabled(GL11.GL_CULL_FACE);
		// -- scissor enabled
		scissorEnabled = gl.glIsEnabled(GL11.GL_SCISSOR_TEST);
		// -- scissor box
		gl.glGetIntegerv(GL11.GL_SCISSOR_BOX, scratch, 0);
		System.arraycopy(scratch, 0, scissorBox, 0, scissorBox.length);
	}
}
