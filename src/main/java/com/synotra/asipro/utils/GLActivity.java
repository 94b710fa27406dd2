/*
 * Opens a short-lived translucent OpenGL ES surface just to read the GL driver's details and
 * return them to the caller as HTML. onCreate sets up a GLSurfaceView with this activity as its
 * renderer. When the GL thread creates the surface, onSurfaceCreated reads the version, vendor,
 * renderer and extension strings, returns them as the "result" extra with RESULT_OK, and finishes.
 * The draw and resize callbacks only clear the screen and set the viewport while the view is
 * briefly shown.
 */
package com.synotra.asipro.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.synotra.asipro.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLActivity extends Activity implements GLSurfaceView.Renderer {

	private GLSurfaceView glSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glSurfaceView = new GLSurfaceView(this);
		
		// Requests 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil; the alpha bits match the translucent holder format set below.
		glSurfaceView.setEGLConfigChooser(8,8,8,8, 16, 0);
		glSurfaceView.setRenderer(this);
		glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(glSurfaceView);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT |GL10.GL_DEPTH_BUFFER_BIT );
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onSurfaceCreated(GL10 gl, EGLConfig arg1) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        
        StringBuffer sb = new StringBuffer();
		// GL strings can only be read on the GL thread while a context is current, which is why
		// the report is built in this callback.
		sb.append("<b><u>OpenGL Version supported</u> : </b>" + ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).getDeviceConfigurationInfo().getGlEsVersion() + "<br>");
		Resources r = getResources();
		sb.append("<b><u>"+ r.getString(R.string.openglversionsuported) +"</u> : </b>" + gl.glGetString(GL10.GL_VERSION) + "<br>");
		sb.append("<b><u>"+ r.getString(R.string.vendor) +"</u> : </b>" + gl.glGetString(GL10.GL_VENDOR) + "<br>");
		sb.append("<b><u>"+ r.getString(R.string.renderer) +"</u> : </b>" + gl.glGetString(GL10.GL_RENDERER) + "<br>");
		sb.append("<b><u>"+ r.getString(R.string.extensions) +"</u> : </b><br>" + gl.glGetString(GL10.GL_EXTENSIONS) + "<br>");

	
		Intent data = new Intent().putExtra("result", sb.toString());
		setResult(Activity.RESULT_OK, data);
		
		finish();
        
	}

}
